package com.newland.reader;

import android.content.Context;

import com.newland.reader.core.SwiperController;
import com.sunrise.reader.CSwiperControllerState;
import com.sunrise.reader.ReaderConfig;

public abstract class CardReader {
	//版本
	public static final String VERSION = "3.2.1_ME11";
	public static final int ERR_UNKNOWN = -1;
	public static final int ERR_TIMEOUT = -2;
	public static final int ERR_CANCEL = -3;
	static private volatile CardReader instance = null;
	
//==============================接口========================================
	/**
	 * 在基本配置的时候，需要先获得读卡器对象。多次调用获取的是同一个对象
	 * @param context 通信设备的上下文，传入Activity 或者Service对应的上下文
	 * @param config 读卡器属性配置
	 * @return 获得读写器对象。
	 */
	public static CardReader getInstance(Context context, ReaderConfig config) {
		// The first call builds the one shared SwiperController under the class lock. Later calls
		// ignore context, and when config differs they stop reading and swap config on the same
		// object.
		if (null == instance) {
			synchronized (CardReader.class) {
				if (null == instance) {
					instance = new SwiperController(context, config);
				}
			}
		} else if (!instance.getConfig().equals(config)) {
			instance.stopReading();
			instance.setConfig(config);
		}
		return instance;
	}
	
	/**
	 * 在不再使用读卡器时必须调用本方法才能完全释放读卡器资源
	 */
	public void release() {
		stopReading();
		// Cleared so that the next getInstance builds a fresh controller.
		instance = null;
	}
	
	public abstract void setPacketSize(int packetSize);
    /**
     * Subclasses must override both. With the base getConfig returning null, the equals check in
     * getInstance would throw.
     */
    protected void setConfig(ReaderConfig config) {}
	protected ReaderConfig getConfig() { return null; }
	/**
	 * 本函数用于禁止/允许当前接口被执行
	 * 
	 * @param enabled
	 *            {@code true}允许执行，{@code false}禁止执行
	 */
	public abstract void setEnabled(boolean enabled);
	
	/**
	 * 本函数用于向读卡器发送数据
	 * 
	 * @param data 要发送的数据
	 * @return {@code true}发送成功，{@code false}发送失败
	 */
	public abstract boolean sendData(byte[] data);
	
	/**
	 * 本函数用判断当前接口是否允许被执行。
	 * 
	 * @return {@code true} 表示可以被执行，{@code false} 表示禁止被执行。
	 */
	public abstract boolean isEnabled();
	
	/**
	 * 本函数用于获得当前读卡器的状态
	 * 
	 * @return CSwiperControllerState读卡器状态对象
	 */
	public abstract CSwiperControllerState getState();
	
	/**
	 * 本函数用于开始读卡器数据读取
	 * 
	 */
	public abstract void startReading();
	
	/**
	 * 本函数用于停止读卡，在使用读卡器时，必须在适当位置调用接口以节省系统资源</br>
	 */
	public abstract void stopReading();	
	
	
	/**
	 * 是否有读卡设备插入
	 * @return true-插入
	 */
	public abstract boolean isHeadsetInserted();
}

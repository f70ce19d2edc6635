/*
 * Concrete reader created by CardReader.getInstance for a device attached through the headset
 * jack. Construction creates a ReaderSession, builds helpers that share that session and one
 * FrameBuffer, and registers a headset-plug receiver. When the controller is idle and a headset is
 * present, startReading starts the detect, card-state and poll helpers under a 10 second timeout.
 * sendData wraps payloads in frames and sends them through PollCommand, while stopReading resets
 * the session flags and stops the helpers. release also unregisters the receiver and clears the
 * singleton.
 */
package com.newland.reader.core;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.newland.reader.CardReader;
import com.sunrise.reader.CSwiperControllerState;
import com.sunrise.reader.ReaderConfig;

import java.util.Timer;
import java.util.TimerTask;

public final class SwiperController extends CardReader {
	/**
	 * Static, so setPacketSize affects every instance; payloads longer than this value are split
	 * into several packets.
	 */
	static int packetSize = 250;
	/**
	 * 0 means idle, 1 means no reader was detected, and 2 means detecting; enterDetecting also
	 * refuses to restart while this is 3.
	 */
	int status;
    
	private CardStateHandler cardStateHandler;
	private DetectTask detectTask;
	PollCommand pollCommand;
	HeadsetChecker headsetChecker;
	private HeadsetReceiver headsetReceiver;
	FrameBuffer frameBuffer;

	static int responseTimeout = 0;

	int retryCount = 0;

	byte[] lastFrame = null;

	/**
	 * Holds the full payload of a multi-packet send; it is null for a single-packet send.
	 */
	byte[] pendingData = null;
	byte[] pendingResponse = null;

	ReaderSession session = null;
	
	 
	 
    private int readerType = 1;
 
    ReaderConfig config;
	boolean enabled;
	

	private Context context;
	CSwiperControllerState state = CSwiperControllerState.STATE_IDLE;
	/**
	 * Set by startDetecting; it decides whether the session is reset on start and whether
	 * stopReading resets state before or after stopping the helpers.
	 */
	private boolean persistent = false;
	String message = "";
	private Timer timer = null;
	private TimerTask timerTask = null;

	
	boolean debugFlag = false;
	

	

	
	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param config
	 */
	public SwiperController(Context context, ReaderConfig config) {
		this(context, config, 1);
	}
	
	private SwiperController(Context context, ReaderConfig config, int readerType) {

		if (readerType != 1) {
			throw new IllegalStateException("Reader Type Error");
		}
		this.readerType = readerType;
		

	
		this.config = config;
		this.context = context;
		// The session must exist before init runs, because every helper built there receives it.
		this.session = new ReaderSession(this, context);
		init();
	}

	/**
	 * 构建发送帧
	 * 
	 * @param data
	 *            {CMD+D1 D2...Dn}
	 * @param type
	 *            帧类型，取高4位
	 */
	public static byte[] buildFrame(byte[] data, byte type) {
		// A frame is the header, two length bytes, the payload, a checksum and an end byte, so its
		// size is the payload length plus 5.
		byte[] newData = new byte[3+data.length + 2]; // 帧头 LC H L CKC ETX

		newData[0] = (byte) 0xA5; // 帧头

		// The high nibble carries the frame type and the low nibble carries bits 8 to 11 of the
		// length; for example 300 bytes (0x12C) with type 0x60 gives 0x61 then 0x2C.
		newData[1] = (byte) ((type & 0xF0) | (data.length >> 8 & 0xF));
		newData[2] = (byte) (data.length & 0xFF);

		System.arraycopy(data, 0, newData, 3, data.length);
		// The checksum call starts at index 1, so the 0xA5 header byte is skipped.
		newData[newData.length - 2] = Checksum.calculate(newData, 1,
				newData.length - 2); // CKC校验尾
		newData[newData.length - 1] = (byte) 0x5A; // ETX

		return newData;

	}


	/**
	 * 开始检测读卡器
	 * 
	 */
	private boolean startDetecting(boolean persistent) {
		
		// A second start while the controller is not idle is refused.
		if (state != CSwiperControllerState.STATE_IDLE) {

			System.out.println("status != CSwiperControllerState.STATE_IDLE");
			return false;
		}
		session.resultText = "";
		session.resultCode = 0;
		session.operating = false;

		this.persistent = persistent;

		headsetChecker.start();
		// With no headset plugged in, this returns false and leaves status at 1, and no helpers
		// are started.
		if (!isHeadsetInserted()) {
			status = 1; // 未检测到读卡器
			return false;
		}

		// A persistent start keeps the session data from the previous run.
		if (!this.persistent) {
			session.reset();
		}

		return enterDetecting();
	}

	/**
	 * 超时处理，10秒钟无应答时触发
	 * 
	 * @param persistent
	 */
	private void startTimeout(boolean persistent) {
		// Any pending timer is cancelled first, so only one TimeoutTask is ever scheduled.
		if (timer != null) {
			cancelTimer();
		}
		timer = new Timer();
		timerTask = new TimeoutTask(this);
		timer.schedule(timerTask, 10 * 1000);
	}

	private void init() {
	if( session.isDebugEnabled() ){
        System.out.println("MANUFACTURER: " + Build.MANUFACTURER);
        System.out.println("BRAND       : " + Build.BRAND);
        System.out.println("PRODUCT     : " + Build.PRODUCT);
        System.out.println("MODEL       : " + Build.MODEL);
        System.out.println("BOARD       : " + Build.BOARD);
        System.out.println("DEVICE      : " + Build.DEVICE);
        System.out.println("DISPLAY     : " + Build.DISPLAY);
	}
		
		state = CSwiperControllerState.STATE_IDLE;
		status = 0;

		// All helpers share this FrameBuffer, so clearing it in enterDetecting or sendData affects
		// each of them.
		frameBuffer = new FrameBuffer();
		detectTask = new DetectTask(session, frameBuffer);
		headsetChecker = new HeadsetChecker(session);
		cardStateHandler = new CardStateHandler(session, frameBuffer);
		pollCommand = new PollCommand(session);

		this.setEnabled(true);

		registerHeadsetReceiver();
	}

	/**
	 * 进入检测状态
	 */
	private boolean enterDetecting() {
		// 2：检测中，3：就绪
		if (status == 2 ||
				status == 3) {
			System.out.println("runStatusChange == STATUS_DETECTING || runStatusChange == STATUS_READY");
			return false;
		}

		// Status is set to detecting before the helpers start, so a repeated call returns false.
		status = 2;
		retryCount = 0;
		
		startTimeout(persistent);

		frameBuffer.clear();
		detectTask.start();
		cardStateHandler.start();
		pollCommand.start();
		// The session timeout during detection is 3500; sendData replaces it with a value derived
		// from the send result.
		session.setTimeout(3500L);

		return true;
	}


	private void registerHeadsetReceiver() {
		try {
			if (null == headsetReceiver) {
				headsetReceiver = new HeadsetReceiver(this);
				IntentFilter filter = new IntentFilter();
				filter.addAction(Intent.ACTION_HEADSET_PLUG);
				filter.addAction(Intent.ACTION_MEDIA_BUTTON);
				filter.setPriority(Integer.MAX_VALUE);
				context.registerReceiver(headsetReceiver, filter);
			}
            
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void unregisterHeadsetReceiver() {
		try {
			if (null != headsetReceiver) {
				context.unregisterReceiver(headsetReceiver);
			}
			headsetReceiver = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Cancels the timer and clears the fields, also when the task has already run.
	 */
	final void cancelTimer() {
		// Does nothing when no task is scheduled.
		if (null != timerTask) {
			timerTask.cancel();
			timer.purge();
			timer.cancel();
			timerTask = null;
			timer = null;
		}
		

	}

	@Override
	public void release() {
		stopReading();
		unregisterHeadsetReceiver();
		// super.release calls stopReading again, which returns at once because status is now 0,
		// and then clears the shared instance.
		super.release();
	}

	@Override
	public void setPacketSize(int packetSize) {
		SwiperController.packetSize = packetSize;
	}
	
	@Override
	protected void setConfig(ReaderConfig config) {
		this.config = config;
	}

	@Override
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public boolean sendData(byte[] data) {
		int dataLength = data.length;
		boolean ret=false;
		// Sends only when the session reports sendReady and the poll helper is running. sendReady
		// is cleared at once, so a second call fails until it is set again.
		if (session.sendReady && pollCommand != null && pollCommand.isRunning()) {
            
            session.sendReady = false;
			frameBuffer.clear();

			byte[] pctData;
			byte type = 0;

			// Single packet: for 100 bytes the frame payload is 17 followed by the data, with type
			// 96 (0x60).
			if (dataLength <= packetSize) {
				pendingData = null;
				session.packetIndex = 0;
				session.packetCount = 0;

				session.lastPacket = false;
				pctData = new byte[1 + dataLength];
				System.arraycopy(data, 0, pctData, 1, data.length); // CMD
				type = (byte) (session.lastPacket ? 112 : 96);
				
			} else {
				pendingData = data;
				session.packetIndex = 0;
				// Ceiling division: 600 bytes with a packetSize of 250 gives 3 packets. Only the
				// first 250 bytes go out here, and pendingData keeps the whole payload.
				session.packetCount = (data.length % packetSize == 0) ? data.length
						/ packetSize : data.length / packetSize + 1;

				session.lastPacket = false;
				pctData = new byte[1 + packetSize];
				System.arraycopy(data, 0, pctData, 1, packetSize);
				type = (byte) (session.lastPacket ? -16 : -32);
			}
			// Command byte 17 comes before every payload.
			pctData[0] = 17;
			lastFrame = buildFrame(pctData, type);
			
			int baud = pollCommand.send(lastFrame);
			// The response timeout grows with the value returned by send; for example 9600 gives
			// 9600 / 96 + 800 = 900.
			responseTimeout = baud / 96 + 800;
			session.setTimeout(responseTimeout);
			session.awaitingResponse = true;
			session.resendCount = 0;
			session.receivedCount = 0;

			ret=true;
		}
		return ret;
	}

	@Override
	public boolean isEnabled() {
		return enabled;
	}

	@Override
	public CSwiperControllerState getState() {
		return state;
	}

	@Override
	public void startReading() {
		
		startDetecting(false);
	}
	
	@Override
	public void stopReading() {
		if (status == 0) {
			return;
		}
		
		cancelTimer(); // 停止超时定时器
		session.submitted = false; // 复位 提交标记
		session.submitIndex = 0; // 复位 提交序号
		session.operating = false; // 复位 操作标记
		
		session.packetCount = 0;
		session.packetIndex = 0;
		pendingData = null; // 复位 发送数据

		session.awaitingResponse = false;
		session.resendCount = 0;
		lastFrame = null; // 复位 发送PCT帧

		session.sendReady = false;
		pendingResponse = null; // 复位 应答PCT数据

		session.responseLength = 0;
		
		// In persistent mode the controller reports idle before the helpers are stopped; otherwise
		// it reports idle only afterwards.
		if (persistent) {
			state = CSwiperControllerState.STATE_IDLE;
			status = 0;
		}
		
		cardStateHandler.stop();
		headsetChecker.stop();

		if (null != pollCommand && pollCommand.isRunning()) {
			pollCommand.stop();
		}
		
		if (detectTask.isRunning()) {
			detectTask.stop();
		}	

		if (!persistent) {
			state = CSwiperControllerState.STATE_IDLE;
			status = 0;
		}
	}
	
	@Override
	public boolean isHeadsetInserted() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_HEADSET_PLUG);
		// Registering a null receiver only returns the last sticky headset-plug broadcast, without
		// registering anything.
		Intent intent = context.registerReceiver(null, filter);
		return HeadsetChecker.isHeadsetPlugged(intent);
	}

	@Override
	protected ReaderConfig getConfig() {
		// CardReader.getInstance compares this with the new config to decide whether to stop
		// reading and reconfigure.
		return config;
	}
}

/*
 * Drives a Bluetooth ID-card reader through the shared BT transport. start and connectBt bind BT
 * to a main-looper Handler and to btCallback, start a ticker thread, and connect to a MAC. Each
 * request method frames a command with BtReaderProto or BtUnicomProto and writes it. It then
 * blocks the calling thread, sleeping in a loop until btCallback fills a shared result field or a
 * poll count runs out. Connection state arrives as Handler message 2 and is mirrored in the static
 * is_bt_connect, which most requests check before writing. start or connectBt must run before any
 * request.
 */
package com.brisara.client;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.brisara.bluetooth.BT;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class BtReaderClient {

	private boolean DEBUG = true;
	private final String TAG = "ReaderClient";

	static {
		// Both native libraries load once, when the class initializes; iskaerNativeMethod depends
		// on them being present.
		System.loadLibrary("wlt2bmp");
		System.loadLibrary("iskaer");
	}

	/**
	 * Directory and file name that getDeviceMac reads; the path is resolved when each instance is
	 * constructed.
	 */
	private final String SET_FILE_DIR = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
	private final String SET_FILE_NAME = "btmac";
	private final String GET_MAC_ACTION = "com.brisara.client.GET_MAC";
	private final String RCV_MAC_ACTION = "com.brisara.client.RCV_MAC";

	private Context mContext = null;
	private boolean isRun = false;

	private IdCardItem mIdcard;
	/**
	 * Static, so it is shared by every instance; stop clears it when a transport exists, after
	 * which card data and state changes are no longer reported.
	 */
	public static IClientCallBack clientCallback = null;

	/**
	 * Assigned only in onBtStateChange on the main thread, and read by blocking requests that run
	 * on other threads.
	 */
	public static boolean is_bt_connect = false;
	private String btMac = null;
	private String btName = null;
	private BT mBT = null;
	private int rssi_value = 0;
	private String mHardVer = "";
	private String mSoftVer = "";
	private int check_state;
	private String kaerKey = null;

	/**
	 * readIDCard raises this for the length of one read and lowers it on each exit path after the
	 * flag is set.
	 */
	public static boolean isReadCard = false;

	/**
	 * Result slots filled by btCallback; the requesting method sets them to 0xff as a "no answer
	 * yet" marker before writing and polls until the value changes.
	 */
	private int deskey_result;
	private int modifyid_result;
	private int major_id = 0;
	private int minor_id = 0;
	private int readid_result;
	private int getRandomResult;
	private byte[] randomKeyData;

	/**
	 * Poll counter shared by every blocking request; btCallback.onRcvHead also writes it, moving
	 * it to 5 when a frame header arrives during a wait.
	 */
	private int read_overtime = 0;
	private BluetoothAdapter mBTAdapter;

	/**
	 * Encrypted record parsed from a command 89 reply; readIDCardS waits for it to become
	 * non-null.
	 */
	private IdCardItemTelecom idCardNew = null;
	/**
	 * Runs on the main looper and receives messages from BT, which is given this handler, and from
	 * sendHandlerMsg. what 1 reconnects to btMac when the adapter is on and no link exists; what 2
	 * carries the transport state in arg1.
	 */
	private Handler btHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1: {
					BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
					if (adapter != null && adapter.isEnabled() && btMac != null) {
						if (!is_bt_connect) {
							try {
								BluetoothDevice mBTDevice = adapter.getRemoteDevice(btMac);
								mBT.connect(mBTDevice);
							} catch (Exception e) {
								log("MESSAGE_CONNECT_BT bt connect Exception!!!");
								e.printStackTrace();
							}
						}
					}
				}
				break;
				case 2:
					// Skips this state while a newer one is queued, so only the newest state is
					// applied.
					if (btHandler.hasMessages(2)) {
						break;
					}
					// arg1 3 counts as connected; 2, 1 and 0 all count as disconnected; other
					// values are ignored.
					switch (msg.arg1) {
						case 3:
							onBtStateChange(true);
							break;
						case 2:
							onBtStateChange(false);
							break;
						case 1:
						case 0:
							onBtStateChange(false);
							break;
					}
					break;
			}
		}
	};

	/**
	 * Calls mBT.rcvTimeHandle about every 100 ms while isRun is true. After stop clears isRun, the
	 * loop ends once the current sleep finishes. timeTick cycles through 1, 2, 3, 4, 5, 0.
	 */
	private class BTConnectThread extends Thread {
		@Override
		public void run() {
			timeTick = 0;
			while (isRun) {
				try {
					Thread.sleep(100);
					timeTick++;
					if (timeTick > 5)
					{
						timeTick = 0;
					}
					mBT.rcvTimeHandle();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private int timeTick = 0;

	private BTConnectThread connectThread;
	private Timer timer;
	private TimerTask timertask;

	/**
	 * The default adapter is captured once; it is null on devices without Bluetooth, and connectBt
	 * checks for that.
	 */
	public BtReaderClient(Context context) {
		mContext = context;
		mBTAdapter = BluetoothAdapter.getDefaultAdapter();
	}

	public void setCallBack(IClientCallBack callback) {
		clientCallback = callback;
	}

	public void setBtMac(String mac) {
		btMac = mac;
	}

	/**
	 * The handler and callback are detached before BT stops, so later transport events do not
	 * reach this client. If start was never called, only isRun changes.
	 */
	public void stop() {
		isRun = false;
		if (mBT != null) {
			mBT.setHandler(null);
			mBT.setCallBack(null);
			mBT.stop();
			clientCallback = null;
		}
	}

	/**
	 * While running, a second call does nothing. BT is a singleton fetched once and bound to this
	 * client's handler and callback. The method always returns true.
	 */
	public boolean start() {
		if (!isRun) {
			Intent intent = new Intent(GET_MAC_ACTION);
			mContext.sendBroadcast(intent);
			if (mBT == null) {
				mBT = BT.getInstance();
				mBT.setContext(mContext);
				mBT.setHandler(btHandler);
				mBT.setCallBack(btCallback);
			}
			isRun = true;
			connectThread = new BTConnectThread();
			connectThread.start();
		}
		return true;
	}

	/**
	 * Returns true at once when already connected. Otherwise it makes sure the client is started,
	 * connects directly and blocks for up to 51 sleeps of 200 ms, about 10.2 s, waiting for the
	 * main-thread handler to set is_bt_connect. Calling it on the main thread would stop that
	 * handler from running during the wait.
	 */
	public boolean connectBt(String bt_mac) {
		if (!is_bt_connect) {
			// Already running: rebinds the shared BT singleton to this instance's handler and
			// callback.
			if (isRun) {
				mBT.setContext(mContext);
				mBT.setHandler(btHandler);
				mBT.setCallBack(btCallback);
			} else {
				btMac = bt_mac;
				Intent intent = new Intent(GET_MAC_ACTION);
				mContext.sendBroadcast(intent);
				if (mBT == null) {
					mBT = BT.getInstance();
					mBT.setContext(mContext);
					mBT.setHandler(btHandler);
					mBT.setCallBack(btCallback);
				}
				isRun = true;
				connectThread = new BTConnectThread();
				connectThread.start();
			}
		} else {
			return true;
		}
		btMac = bt_mac;
		if (btMac == null) {
			Log.e("", "连接超时");
			return false;
		} else {
			if (mBTAdapter == null || !mBTAdapter.isEnabled()) {
				Log.e("", "mBTAdapter is null");
				return false;
			} else {
				if (btMac != null) {
					if (!is_bt_connect) {
						try {
							BluetoothDevice mBTDevice = mBTAdapter.getRemoteDevice(btMac);
							mBT.connect(mBTDevice);
						} catch (Exception e) {
							log("MESSAGE_CONNECT_BT bt connect Exception!!!");
							e.printStackTrace();
						}
					}
				}
				// The increment runs only while still disconnected; wait_count reaching 51 ends
				// the loop after the 51st sleep.
				int wait_count = 0;
				try {
					do {
						Thread.sleep(200);
					} while (!is_bt_connect && ++wait_count <= 50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return is_bt_connect;
			}
		}
	}

	/**
	 * One-shot timer that calls disconnectBt 1 s after scheduling.
	 */
	private void startTimer() {
		timer = new Timer();
		timertask = new TimerTask() {
			@Override
			public void run() {
				disconnectBt();
			}
		};

		timer.schedule(timertask, 1000);
	}

	/**
	 * Sends command 91 with one random byte in 0..126 and waits up to 31 polls of 200 ms for
	 * btCallback to store the reader's 8-byte key as text. It returns the native check's result,
	 * or 0 when no key arrived.
	 */
	private int isKaerKey() {

		byte randomKey = (byte) (Math.random() * 127);

		byte[] keyBytes = new byte[]{randomKey};

		byte[] ret_data = BtReaderProto.FormatDownLinkData((byte) 91, keyBytes);

		kaerKey = null;

		read_overtime = 0;

		mBT.write(ret_data);

		try {
			do {
				Thread.sleep(200);
				if (kaerKey != null) {
					break;
				}

				read_overtime++;
			} while (read_overtime <= 30);

			// no key received from the reader in time
			if (read_overtime > 30) {
				return 0;
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		read_overtime = 0;
		return iskaerNativeMethod(kaerKey);
	}

	public void disconnectBt() {
		if (mBT != null) {
			mBT.stop();
		}
	}

	public String getSoftVer() {
		return mSoftVer;
	}

	public String getHardVer() {
		return mHardVer;
	}

	public boolean getBtState() {
		return is_bt_connect;
	}

	public String getBtName() {
		return btName;
	}

	/**
	 * Hands out the last plain record once: the field is cleared, so the next call returns null
	 * until a new record arrives.
	 */
	public IdCardItem getIdcardInfo() {
		if (mIdcard != null) {
			IdCardItem tmp = mIdcard;
			mIdcard = null;
			return tmp;
		}
		return null;
	}

	/**
	 * Returns status item 3 when disconnected, the decoded record if it arrives within 16 polls of
	 * 200 ms, and status item 2 otherwise.
	 */
	public IdCardItemTelecom readIDCardS() {

		if (!is_bt_connect) {
			return new IdCardItemTelecom(3);
		}

		read_overtime = 0;
		idCardNew = null;
		byte[] ret_data = BtReaderProto.FormatDownLinkData((byte) 89, null);
		mBT.write(ret_data);
		try {
			do {
				Thread.sleep(200);
				if (idCardNew != null) {
					break;
				}

				read_overtime++;
			} while (read_overtime <= 15);

		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		read_overtime = 0;

		if (idCardNew != null) {
			return idCardNew;
		}

		return new IdCardItemTelecom(2);
	}

	/**
	 * Sends the timestamped command 16 and waits a fixed 1.5 s instead of polling. If no reply is
	 * parsed in time, rssi keeps its previous value (0 at first), and so do the version strings.
	 */
	public int getVersionInfo() {
		sendConnectConfirm();
		try {
			Thread.sleep(1500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return rssi_value;
	}

	/**
	 * Shared pattern of the modify and get requests: mark the result 0xff, write, and poll up to
	 * 11 times at 200 ms. Success means the callback stored 0. When disconnected nothing is
	 * written and the result is false.
	 */
	public boolean modifyDesKey(byte[] key_data) {
		boolean modify_res = false;
		if (is_bt_connect) {
			read_overtime = 0;
			deskey_result = 0xff;
			byte[] ret_data = BtReaderProto.FormatDownLinkData((byte) 84, key_data);
			mBT.write(ret_data);
			try {
				do {
					Thread.sleep(200);
					if (deskey_result != 0xff) {
						break;
					}
					read_overtime++;
				} while (read_overtime <= 10);

			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			if (deskey_result == 0) {
				modify_res = true;
			}
		}
		return modify_res;
	}

	/**
	 * Shares modifyid_result with modifyMinorId; the callback writes it for both reply 85 and
	 * reply 86.
	 */
	public boolean modifyMajorId(byte[] id_data) {
		boolean modify_res = false;
		if (is_bt_connect) {
			read_overtime = 0;
			modifyid_result = 0xff;
			byte[] ret_data = BtReaderProto.FormatDownLinkData((byte) 85, id_data);
			mBT.write(ret_data);
			try {
				do {
					Thread.sleep(200);
					if (modifyid_result != 0xff) {
						break;
					}
					read_overtime++;
				} while (read_overtime <= 10);

			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			if (modifyid_result == 0) {
				modify_res = true;
			}
		}
		return modify_res;
	}

	public boolean modifyMinorId(byte[] id_data) {
		boolean modify_res = false;
		if (is_bt_connect) {
			read_overtime = 0;
			modifyid_result = 0xff;
			byte[] ret_data = BtReaderProto.FormatDownLinkData((byte) 86, id_data);
			mBT.write(ret_data);
			try {
				do {
					Thread.sleep(200);
					if (modifyid_result != 0xff) {
						break;
					}
					read_overtime++;
				} while (read_overtime <= 10);

			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			if (modifyid_result == 0) {
				modify_res = true;
			}
		}
		return modify_res;
	}

	/**
	 * On success the values are read through getMajorId and getMinorId.
	 */
	public boolean getMajorMinorId() {
		boolean get_result = false;
		if (is_bt_connect) {
			read_overtime = 0;
			readid_result = 0xff;
			byte[] ret_data = BtReaderProto.FormatDownLinkData((byte) 87, null);
			mBT.write(ret_data);
			try {
				do {
					Thread.sleep(200);
					if (readid_result != 0xff) {
						break;
					}
					read_overtime++;
				} while (read_overtime <= 10);

			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			if (readid_result == 0) {
				get_result = true;
			}
		}
		return get_result;
	}

	/**
	 * Returns null when disconnected or on timeout, since randomKeyData is cleared before the
	 * write and set only by a valid command 88 reply.
	 */
	public byte[] getRandomData() {
		byte[] get_result = null;
		if (is_bt_connect) {
			read_overtime = 0;
			randomKeyData = null;
			getRandomResult = 0xff;
			byte[] ret_data = BtReaderProto.FormatDownLinkData((byte) 88, null);
			mBT.write(ret_data);
			try {
				do {
					Thread.sleep(200);
					if (getRandomResult != 0xff) {
						break;
					}
					read_overtime++;
				} while (read_overtime <= 10);

			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			get_result = randomKeyData;
		}
		return get_result;
	}

	public int getMajorId() {
		return major_id;
	}

	public int getMinorId() {
		return minor_id;
	}

	public String getBtMac() {
		return btMac;
	}

	public String getFactoryName() {
		return "Kaer";
	}

	/**
	 * Payload length is big-endian in bytes 4-5, and frames below 1280 are ignored; for example
	 * 0x05,0x00 gives 1280 and is accepted. Encrypted records go to idCardNew for readIDCardS;
	 * plain ones go to mIdcard and the callback.
	 */
	private void formatIdcardInfo(byte[] proto_data, boolean is_encrypted) {
		int data_len = ((proto_data[4] & 0xff) << 8) + (proto_data[5] & 0xff);
		if (data_len >= 1280) {
			log("BT formatIdcardInfo len = " + data_len);
			if (is_encrypted) {
				IdCardItemTelecom idcard = new IdCardItemTelecom(proto_data);
				if (idcard.is_valid) {
					log("BT formatIdcardInfo is_valid!");
					idCardNew = idcard;
				}
			} else {
				IdCardItem idcard = new IdCardItem(proto_data);
				if (idcard.is_valid) {
					log("BT formatIdcardInfo is_valid!");
					mIdcard = idcard;
					if (clientCallback != null) {
						clientCallback.onIddataHandle(idcard);
					}
				}
			}
		}
	}

	/**
	 * The payload is the current local time as 14 ASCII digits in yyyyMMddHHmmss order.
	 */
	private void sendConnectConfirm() {
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		byte[] tx_data = BtReaderProto.FormatDownLinkData((byte) 16, sDateFormat.format(new Date()).getBytes());
		mBT.write(tx_data);
	}

	/**
	 * Handshake using the Unicom framing: waits up to 81 polls of 100 ms for check_state to become
	 * 0. The callback stores check_state only on success, so a failing reply leaves 0xff and the
	 * wait runs to its end.
	 */
	public boolean ckeckConnectState() {
		if (is_bt_connect) {
			check_state = 0xff;
			read_overtime = 0;
			sendConnectConfirm_unicom();
			try {
				do {
					Thread.sleep(100);
					if (check_state != 0xff) {
						break;
					}
					read_overtime++;
				} while (read_overtime <= 80);

			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			if (check_state == 0) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}

	}

	/**
	 * Runs the handshake, then sends Unicom command 4, polling every 100 ms up to 101 times. The
	 * request is re-sent at the 40th, 60th and 80th poll. Returns status 3 when disconnected and 2
	 * on handshake failure or timeout.
	 */
	public IdCardItem readIDCard() {

		if (!is_bt_connect) {
			return new IdCardItem(3);
		}

		// Stays true for the whole read and is cleared when the handshake fails or after the
		// polling loop.
		isReadCard = true;

		boolean state = ckeckConnectState();

		if (!state) {
			Log.e("check_woshou", "wo shou shi bai");
			isReadCard = false;
			return new IdCardItem(2);
		}

		read_overtime = 0;
		mIdcard = null;
		byte[] ret_data = BtUnicomProto.FormatDownLinkData((byte) 4, null);
		mBT.write(ret_data);
		try {
			do {
				Thread.sleep(100);
				if (mIdcard != null) {
					break;
				}
				read_overtime++;

				// resend the read request while no card data has arrived
				if (read_overtime == 80 || read_overtime == 40 || read_overtime == 60) {
					if (mIdcard == null) {
						mBT.write(ret_data);
					}
				}

			} while (read_overtime <= 100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// True only when the loop ran out rather than breaking on card data.
		if (read_overtime > 100) {
			Log.e("", "读卡超时");
		}
		isReadCard = false;
		read_overtime = 0;
		if (mIdcard != null) {
			return mIdcard;
		}
		return new IdCardItem(2);
	}


	/**
	 * Unicom frames store the length little-endian at bytes 9-10. For example, byte 9 = 0x10 and
	 * byte 10 = 0x05 give 0x0510 = 1296, the smallest length accepted.
	 */
	private void formatIdcardInfo_unicom(byte[] proto_data, boolean is_encrypted) {
		int data_len = ((proto_data[10] & 0xff) << 8) + (proto_data[9] & 0xff);
		byte data_cmd = proto_data[14];
		if (data_len >= 1296) {
			IdCardItem idcard = new IdCardItem(proto_data);
			if (idcard.is_valid) {
				mIdcard = idcard;


				if (clientCallback != null) {
					clientCallback.onIddataHandle(idcard);
				}
			}
		}
	}

	/**
	 * The handshake payload is the single byte 0x53 under Unicom command 1.
	 */
	private void sendConnectConfirm_unicom() {
		byte[] valid_data = new byte[1];
		valid_data[0] = 0x53;
		byte[] tx_data = BtUnicomProto.FormatDownLinkData((byte) 1, valid_data);
		mBT.write(tx_data);
	}

	/**
	 * Dispatches frames on their command byte, index 3 for BtReaderProto frames and index 13 for
	 * Unicom frames. Each result goes into the field that the waiting request polls.
	 */
	private BT.IBtCallback btCallback = new BT.IBtCallback() {
		@Override
		public void onState(boolean is_connect) {

		}

		@Override
		public void onDataHandle(byte[] proto_data) {
			log("BT RCV CMD = " + proto_data[3]);

			switch (proto_data[3]) {
				case 16:
					getReaderVersion(proto_data);
					break;
				case 48:
					formatIdcardInfo(proto_data, false);
					break;
				case 83:
					formatIdcardInfo(proto_data, false);
					break;
				case 84:
					deskey_result = proto_data[6];
					break;
				case 85:
				case 86:
					modifyid_result = proto_data[6];
					break;
				case 87:
					// Each ID is a big-endian 16-bit value, and the mask removes sign extension of
					// the high byte. For example, 0xFF,0x01 gives (-1<<8)+1 = -255, and -255 &
					// 0xffff = 0xFF01 = 65281.
					major_id = (proto_data[6] << 8) + (proto_data[7] & 0xff);
					major_id &= 0xffff;
					minor_id = (proto_data[8] << 8) + (proto_data[9] & 0xff);
					minor_id &= 0xffff;
					readid_result = 0;
					break;
				case 88:
					// The bounds check keeps arraycopy inside the frame. An oversize length leaves
					// getRandomResult at 0xff, so the request times out.
					int random_len = ((proto_data[4] & 0xff) << 8) + (proto_data[5] & 0xff);
					if (random_len > proto_data.length - 6) {
						log("BT random data length out of range: " + random_len);
						break;
					}
					randomKeyData = new byte[random_len];
					System.arraycopy(proto_data, 6, randomKeyData, 0, random_len);
					getRandomResult = 0;
					break;
				case 89:
					formatIdcardInfo(proto_data, true);
					break;
				case 91:
					// The 8 key bytes occupy indexes 6-13, so shorter frames are dropped.
					if (proto_data.length < 14) {
						break;
					}
					byte[] key_data = new byte[8];
					System.arraycopy(proto_data, 6, key_data, 0, 8);
					kaerKey = BtReaderProto.bytesToASCString(key_data);
					System.out.println("iskaer : " + BtReaderProto.bytesToASCString(key_data));
					break;

			}
		}

		@Override
		public void onDataHandle_Unicom(byte[] proto_data) {
			log("BT RCV CMD = " + proto_data[13]);
			switch (proto_data[13]) {
				case 1:
					if (proto_data[14] == 0) {
						log("DEVICE check succ!");
						Log.i("check wo shou", "wo shou success");
						check_state = proto_data[14];
					} else {
						log("DEVICE check fail!");
					}
					break;
				case 4:
					formatIdcardInfo_unicom(proto_data, true);
					break;

			}
		}

		// Ignored when no request is waiting (counter 0).
		@Override
		public void onRcvHead() {
			if (read_overtime != 0) {
				read_overtime = 5;
			}
		}
	};

	/**
	 * The callback fires only on an actual change and runs before the field updates, so during the
	 * callback getBtState still returns the old state.
	 */
	private void onBtStateChange(boolean is_connect) {
		if (is_bt_connect != is_connect) {
			if (clientCallback != null) {
				clientCallback.onBtState(is_connect);
			}
			is_bt_connect = is_connect;
			log("onBtStateChange is_connect=" + is_bt_connect);
		}
	}

	private void sendHandlerMsg(int what) {
		Message msg = new Message();
		msg.what = what;
		btHandler.sendMessage(msg);
	}

	/**
	 * After byte 6 come three length-prefixed fields (phone, soft, hard), then one rssi byte. A
	 * failed length check returns early and keeps the earlier values. Example: lengths 0, 3 and 2
	 * put soft at 8-10, the hard length at 11, hard at 12-13 and rssi at 14, so the frame needs at
	 * least 15 bytes.
	 */
	private void getReaderVersion(byte[] proto_data) {
		byte[] phoneinfor;
		if (proto_data.length < 7) {
			return;
		}
		int phoneinforlen = proto_data[6] & 0xff;
		if (proto_data.length < phoneinforlen + 8) {
			return;
		}
		if (phoneinforlen != 0) {
			phoneinfor = new byte[phoneinforlen];
			for (int i = 0; i < phoneinforlen; i++) {
				phoneinfor[i] = proto_data[i + 7];
			}
		}
		byte[] softinfor;
		int softinforlen = (proto_data[phoneinforlen + 7] & 0xff);
		if (proto_data.length < phoneinforlen + softinforlen + 9) {
			return;
		}
		if (softinforlen != 0) {
			softinfor = new byte[softinforlen];
			for (int i = 0; i < softinforlen; i++) {
				softinfor[i] = proto_data[phoneinforlen + 8 + i];
			}
			mSoftVer = BtReaderProto.bytesToASCString(softinfor);
		}
		byte[] hardinfor;
		int hardinforlen = proto_data[6 + phoneinforlen + softinforlen + 1
				+ 1] & 0xff;
		if (proto_data.length < phoneinforlen + softinforlen + hardinforlen + 10) {
			return;
		}
		if (hardinforlen != 0) {
			hardinfor = new byte[hardinforlen];
			for (int i = 0; i < hardinforlen; i++) {
				hardinfor[i] = proto_data[phoneinforlen + softinforlen + 9 + i];
			}
			mHardVer = BtReaderProto.bytesToASCString(hardinfor);
		}
		rssi_value = (proto_data[phoneinforlen + softinforlen + 9 + hardinforlen] & 0xff);

		log("getReaderVersion mSoftVer=" + mSoftVer + "  mHardVer="
				+ mHardVer + "  rssi=" + rssi_value);
	}

	/**
	 * Reads up to 100 bytes of the file in Downloads and returns the text between the dashes. A
	 * missing file yields a fixed address; badly framed content or a caught IOException yields
	 * null.
	 */
	private String getDeviceMac() {
		File file = new File(SET_FILE_DIR, SET_FILE_NAME);
		String mac_str = null;
		if (!file.exists()) {
			log("The mac config File is not exists! " + file.getAbsolutePath());
			mac_str = "BC:14:EF:E0:BD:C7";
		} else {
			FileInputStream mReadFileStream = null;
			try {
				mReadFileStream = new FileInputStream(file);
				byte[] read_buf = new byte[100];
				int read_len = mReadFileStream.read(read_buf, 0, 100);
				byte[] mac_byte = new byte[read_len];
				System.arraycopy(read_buf, 0, mac_byte, 0, read_len);
				mac_str = new String(mac_byte, "UTF-8");
				// the stored mac is framed as "-<mac>-"
				if (mac_str.startsWith("-") && mac_str.endsWith("-")) {

					mac_str = mac_str.substring(1, mac_str.length() - 1);
					log("getDeviceMac get mac=" + mac_str);
				} else {
					mac_str = null;
				}

			} catch (FileNotFoundException e) {
				log("The Config File doesn't exist.");
			} catch (IOException e) {
			} finally {
				if (mReadFileStream != null) {
					try {
						mReadFileStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return mac_str;
	}

	private void log(String msg) {
		if (DEBUG) {
		}
	}

	/**
	 * Receives the key text collected by isKaerKey; its result is returned to that method's
	 * caller.
	 */
	private native int iskaerNativeMethod(String kaerKey);
}

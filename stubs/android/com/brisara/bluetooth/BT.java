/*
 * Stand-in for the KT card reader's Bluetooth transport (the reader SDK's BT class), written from
 * what BtReaderClient calls. connect opens an RFCOMM (serial port profile) socket off the main
 * thread and posts what=2 to the handler, arg1 3 when the link is up and 0 when it fails or drops.
 * A receive thread splits the byte stream into frames of either framing (BtReaderProto, head
 * A5 5A 'R'; BtUnicomProto, head A5 5A 'U'; see those classes), calls onRcvHead once a frame's
 * head has arrived and hands each whole frame to onDataHandle or onDataHandle_Unicom. Bytes that
 * start no head are skipped. rcvTimeHandle, called every 100 ms, drops a partial frame that has
 * not grown for about a second.
 */
package com.brisara.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

public class BT {

	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	private static final int STALE_TICKS = 10;
	private static BT instance;

	private Handler handler;
	private IBtCallback callback;
	private BluetoothSocket socket;
	private OutputStream out;
	/** Counts connects and stops, so that a thread of an older link reports nothing. */
	private int link;
	private byte[] buf = new byte[2048];
	private int count;
	private boolean headSeen;
	private int staleTicks;
	private int lastCount;

	public static synchronized BT getInstance() {
		if (instance == null) {
			instance = new BT();
		}
		return instance;
	}

	/** The link needs no context. */
	public void setContext(Context context) {
	}

	public synchronized void setHandler(Handler handler) {
		this.handler = handler;
	}

	public synchronized void setCallBack(IBtCallback callback) {
		this.callback = callback;
	}

	public void connect(final BluetoothDevice device) {
		final int id;
		synchronized (this) {
			close();
			id = link;
		}
		Thread thread = new Thread("BT link") {
			@Override
			public void run() {
				BluetoothSocket s;
				InputStream in;
				OutputStream o;
				try {
					s = device.createRfcommSocketToServiceRecord(SPP_UUID);
					s.connect();
					in = s.getInputStream();
					o = s.getOutputStream();
				} catch (IOException e) {
					drop(id);
					return;
				}
				synchronized (BT.this) {
					if (id != link) {
						closeQuietly(s);
						return;
					}
					socket = s;
					out = o;
					post(true);
				}
				byte[] chunk = new byte[1024];
				try {
					for (int n; (n = in.read(chunk)) > 0; ) {
						receive(id, chunk, n);
					}
				} catch (IOException e) {
					// the link dropped
				}
				drop(id);
			}
		};
		thread.setDaemon(true);
		thread.start();
	}

	public void write(byte[] data) {
		OutputStream o;
		int id;
		synchronized (this) {
			o = out;
			id = link;
		}
		if (o == null) {
			return;
		}
		try {
			o.write(data);
			o.flush();
		} catch (IOException e) {
			drop(id);
		}
	}

	public synchronized void rcvTimeHandle() {
		if (count > 0 && count == lastCount) {
			if (++staleTicks >= STALE_TICKS) {
				count = 0;
				headSeen = false;
			}
		} else {
			staleTicks = 0;
		}
		lastCount = count;
	}

	public synchronized void stop() {
		close();
	}

	/** Ends the current link, if any; its threads report nothing after this. */
	private void close() {
		link++;
		if (socket != null) {
			closeQuietly(socket);
		}
		socket = null;
		out = null;
		count = 0;
		headSeen = false;
	}

	private static void closeQuietly(BluetoothSocket s) {
		try {
			s.close();
		} catch (IOException e) {
			// closed anyway
		}
	}

	/** The link of this id failed or dropped: tells the client, unless the link was already ended. */
	private synchronized void drop(int id) {
		if (id == link) {
			close();
			post(false);
		}
	}

	private void post(boolean connected) {
		if (callback != null) {
			callback.onState(connected);
		}
		if (handler != null) {
			handler.obtainMessage(2, connected ? 3 : 0, 0).sendToTarget();
		}
	}

	private void receive(int id, byte[] chunk, int n) {
		synchronized (this) {
			if (id != link) {
				return;
			}
			if (count + n > buf.length) {
				buf = Arrays.copyOf(buf, count + n);
			}
			System.arraycopy(chunk, 0, buf, count, n);
			count += n;
		}
		while (true) {
			IBtCallback cb;
			boolean head = false;
			byte[] frame = null;
			synchronized (this) {
				if (id != link) {
					return;
				}
				cb = callback;
				int skip = 0;
				while (skip < count && !(buf[skip] == (byte) 0xA5 && (skip + 1 == count || buf[skip + 1] == 0x5A))) {
					skip++;
				}
				if (skip > 0) {
					remove(skip);
				}
				if (count < 3) {
					return;
				}
				boolean reader = buf[2] == 'R';
				if (!reader && buf[2] != 'U') {
					remove(1);
					continue;
				}
				int headLen = reader ? 6 : 13;
				if (count < headLen) {
					return;
				}
				if (!headSeen) {
					headSeen = true;
					head = true;
				}
				int total = reader ? 6 + ((buf[4] & 0xff) << 8) + (buf[5] & 0xff)
						: 13 + ((buf[10] & 0xff) << 8) + (buf[9] & 0xff);
				if (count >= total) {
					frame = Arrays.copyOf(buf, total);
					remove(total);
				}
			}
			try {
				if (cb != null && head) {
					cb.onRcvHead();
				}
				if (cb != null && frame != null) {
					if (frame[2] == 'R') {
						cb.onDataHandle(frame);
					} else {
						cb.onDataHandle_Unicom(frame);
					}
				}
			} catch (RuntimeException e) {
				// a frame the client cannot take is dropped; the link stays
			}
			if (frame == null) {
				return;
			}
		}
	}

	private void remove(int n) {
		System.arraycopy(buf, n, buf, 0, count - n);
		count -= n;
		headSeen = false;
	}

	public interface IBtCallback {
		void onState(boolean is_connect);

		void onDataHandle(byte[] proto_data);

		void onDataHandle_Unicom(byte[] proto_data);

		void onRcvHead();
	}
}

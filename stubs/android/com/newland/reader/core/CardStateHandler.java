package com.newland.reader.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Stand-in for the reader library's answer handler. It runs on the main looper, so the caller's
 * calls and the answers change the session one at a time. Each whole frame the FrameBuffer holds:
 * - while detecting, a frame of type 0 is the reader's detection answer: the session is ready;
 * - while a frame waits for its reply, a frame of another type is the reply: for a payload sent
 *   in packets it sends the next packet, else its data is kept as the response and the link is
 *   free for the next sendData.
 * Other frames are ignored.
 */
class CardStateHandler extends Handler {
	private final ReaderSession session;
	private final FrameBuffer buffer;

	CardStateHandler(ReaderSession session, FrameBuffer buffer) {
		super(Looper.getMainLooper());
		this.session = session;
		this.buffer = buffer;
	}

	void start() {
		buffer.setReceiver(this);
	}

	void stop() {
		buffer.setReceiver(null);
		removeCallbacksAndMessages(null);
	}

	@Override
	public void handleMessage(Message msg) {
		byte[] frame;
		while ((frame = buffer.next()) != null) {
			int type = frame[1] & 0xF0;
			if (session.controller.status == 2 && type == 0) {
				session.ready();
			} else if (session.awaitingResponse && type != 0) {
				session.receivedCount++;
				if (session.packetIndex + 1 < session.packetCount) {
					sendNextPacket();
				} else {
					byte[] data = new byte[frame.length - 5];
					System.arraycopy(frame, 3, data, 0, data.length);
					session.reply(data);
				}
			}
		}
	}

	/** The next packetSize bytes of the pending data, 0x11 first, type E0 (F0 for the last). */
	private void sendNextPacket() {
		SwiperController controller = session.controller;
		byte[] data = controller.pendingData;
		int from = ++session.packetIndex * SwiperController.packetSize;
		int count = Math.min(SwiperController.packetSize, data.length - from);
		byte[] packet = new byte[1 + count];
		packet[0] = 17;
		System.arraycopy(data, from, packet, 1, count);
		session.lastPacket = session.packetIndex == session.packetCount - 1;
		controller.lastFrame = SwiperController.buildFrame(packet, (byte) (session.lastPacket ? -16 : -32));
		controller.pollCommand.send(controller.lastFrame);
	}
}

package com.newland.reader.core;

import android.os.Handler;

import java.util.LinkedList;

/**
 * Stand-in for the reader library's receive buffer. The input thread (DetectTask) appends the
 * bytes it hears; the buffer drops what comes before a frame head (A5), gathers
 * A5 | type+len high | len low | data | check | 5A, keeps each frame whose check byte and 5A
 * are right, and tells the CardStateHandler set as receiver that a frame is waiting.
 */
class FrameBuffer {
	private final byte[] frame = new byte[4095 + 5];
	private int length = 0;
	private final LinkedList<byte[]> frames = new LinkedList<byte[]>();
	private Handler receiver;

	synchronized void clear() {
		length = 0;
		frames.clear();
	}

	synchronized void setReceiver(Handler receiver) {
		this.receiver = receiver;
	}

	/** Adds heard bytes; true when a frame is in progress or complete. */
	synchronized boolean append(byte[] bytes, int count) {
		for (int i = 0; i < count; i++) {
			if (length == 0 && bytes[i] != (byte) 0xA5) {
				continue;
			}
			frame[length++] = bytes[i];
			if (length >= 3 && length == ((frame[1] & 0x0F) << 8 | frame[2] & 0xFF) + 5) {
				if (frame[length - 1] == 0x5A
						&& Checksum.calculate(frame, 1, length - 2) == frame[length - 2]) {
					byte[] whole = new byte[length];
					System.arraycopy(frame, 0, whole, 0, length);
					frames.add(whole);
				}
				length = 0;
			}
		}
		if (!frames.isEmpty() && receiver != null) {
			receiver.sendEmptyMessage(0);
		}
		return length > 0 || !frames.isEmpty();
	}

	/** The oldest whole frame not yet taken, or null. */
	synchronized byte[] next() {
		return frames.poll();
	}
}

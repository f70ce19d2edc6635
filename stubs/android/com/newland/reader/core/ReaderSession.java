package com.newland.reader.core;

import android.content.Context;

import com.newland.reader.CardReader;

/**
 * Stand-in for the reader library's session: the state of one reading that SwiperController and
 * the helpers share. The helpers mark the reader ready here (the detection answer), keep a reply,
 * and record a timeout.
 */
class ReaderSession {
	String resultText;
	int resultCode;
	boolean operating;
	boolean sendReady;
	int packetIndex;
	int packetCount;
	boolean lastPacket;
	boolean awaitingResponse;
	int resendCount;
	int receivedCount;
	boolean submitted;
	int submitIndex;
	int responseLength;
	/** How long to wait for an answer before polling again (ms). */
	long timeout;

	final SwiperController controller;

	ReaderSession(SwiperController controller, Context context) {
		this.controller = controller;
	}

	/** Forgets the last exchange before a new reading. */
	void reset() {
		sendReady = false;
		awaitingResponse = false;
		packetIndex = 0;
		packetCount = 0;
		lastPacket = false;
		resendCount = 0;
		receivedCount = 0;
		responseLength = 0;
	}

	boolean isDebugEnabled() {
		return controller.debugFlag;
	}

	void setTimeout(long ms) {
		timeout = ms;
	}

	/** The reader answered detection: no more timeout, and sendData may send. */
	void ready() {
		controller.cancelTimer();
		controller.status = 3;
		sendReady = true;
	}

	/** Keeps a reply's data as the response and frees the link for the next send. */
	void reply(byte[] data) {
		controller.pendingResponse = data;
		controller.pendingData = null;
		responseLength = data.length;
		awaitingResponse = false;
		sendReady = true;
	}

	/** Ten seconds passed without an answer. */
	void timedOut() {
		resultCode = CardReader.ERR_TIMEOUT;
		resultText = "timeout";
		controller.stopReading();
	}
}

package com.newland.reader.core;

import android.content.Intent;

/**
 * Stand-in for the reader library's headset check. A reader on the audio jack shows as a headset
 * with a microphone: the (sticky) ACTION_HEADSET_PLUG intent has state 1 and microphone 1; a null
 * intent (no such broadcast yet) means nothing is plugged. While watching (from the start of a
 * reading until it stops), the HeadsetReceiver stops the reading when the reader is pulled out.
 */
class HeadsetChecker {
	boolean watching;

	HeadsetChecker(ReaderSession session) {
	}

	void start() {
		watching = true;
	}

	void stop() {
		watching = false;
	}

	static boolean isHeadsetPlugged(Intent intent) {
		return intent != null && intent.getIntExtra("state", 0) == 1
				&& intent.getIntExtra("microphone", 0) == 1;
	}
}

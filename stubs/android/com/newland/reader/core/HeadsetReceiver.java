package com.newland.reader.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the reader library's headset receiver: pulling the reader out of the jack while
 * reading stops the reading. Media button presses are let through untouched.
 */
class HeadsetReceiver extends BroadcastReceiver {
	private final SwiperController controller;

	HeadsetReceiver(SwiperController controller) {
		this.controller = controller;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction()) && controller.headsetChecker.watching
				&& !HeadsetChecker.isHeadsetPlugged(intent)) {
			controller.stopReading();
		}
	}
}

package com.newland.reader.core;

import android.os.Handler;
import android.os.Looper;

import java.util.TimerTask;

/**
 * Stand-in for the reader library's timeout task. It fires on the controller's Timer thread ten
 * seconds after detection started with no answer, and hands over to the main looper, where the
 * timeout is recorded in the session and reading stops.
 */
class TimeoutTask extends TimerTask {
	private final SwiperController controller;

	TimeoutTask(SwiperController controller) {
		this.controller = controller;
	}

	@Override
	public void run() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				controller.session.timedOut();
			}
		});
	}
}

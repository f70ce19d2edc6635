package com.newland.reader.core;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;

import java.nio.ByteBuffer;

/**
 * Stand-in for the reader library's poll command: the audio output side of the link. start()
 * opens the headset output and, while the reader is being detected, polls it with an empty frame
 * of type 0 (A5 00 00 00 5A) at once and again each time the session's timeout passes; send()
 * writes a frame. The reader's own modulation is not reproduced: each frame byte goes out as one
 * plain 8-bit PCM sample, BAUD samples a second, so the link's baud rate is BAUD.
 * Frames are written through AudioTrack.write(ByteBuffer, int, int) (API 21).
 */
class PollCommand {
	static final int BAUD = 9600;
	private static final byte[] POLL = SwiperController.buildFrame(new byte[0], (byte) 0x00);

	private final ReaderSession session;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private AudioTrack track;

	private final Runnable poll = new Runnable() {
		@Override
		public void run() {
			if (track != null && session.controller.status == 2) {
				send(POLL);
				handler.postDelayed(this, session.timeout);
			}
		}
	};

	PollCommand(ReaderSession session) {
		this.session = session;
	}

	void start() {
		track = new AudioTrack(AudioManager.STREAM_MUSIC, BAUD, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_8BIT, 4096, AudioTrack.MODE_STREAM);
		track.play();
		handler.post(poll);
	}

	boolean isRunning() {
		return track != null;
	}

	void stop() {
		handler.removeCallbacks(poll);
		track.stop();
		track.release();
		track = null;
	}

	int send(byte[] frame) {
		track.write(ByteBuffer.wrap(frame), frame.length, AudioTrack.WRITE_BLOCKING);
		return BAUD;
	}
}

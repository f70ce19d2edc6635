package com.newland.reader.core;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * Stand-in for the reader library's detection task: the audio input side of the link. While it
 * runs, a thread reads the microphone line of the headset jack and puts what it hears into the
 * FrameBuffer, where the CardStateHandler picks up the reader's answers.
 * The reader's own modulation is not reproduced: each sample is one plain 8-bit PCM value that
 * is one frame byte (see PollCommand for the output side).
 */
class DetectTask {
	private final FrameBuffer buffer;
	private AudioRecord record;
	private Thread thread;
	private volatile boolean running;

	DetectTask(ReaderSession session, FrameBuffer buffer) {
		this.buffer = buffer;
	}

	void start() {
		record = new AudioRecord(MediaRecorder.AudioSource.MIC, PollCommand.BAUD,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_8BIT, 4096);
		record.startRecording();
		running = true;
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				listen();
			}
		}, "reader-input");
		thread.start();
	}

	private void listen() {
		byte[] samples = new byte[256];
		while (running) {
			int count = record.read(samples, 0, samples.length);
			if (!buffer.append(samples, Math.max(count, 0))) {
				try {
					Thread.sleep(5); // nothing but silence: wait for more
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}

	boolean isRunning() {
		return running;
	}

	void stop() {
		running = false;
		thread.interrupt();
		record.stop();
		try {
			thread.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		record.release();
		record = null;
	}
}

package com.peltevel.android.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Counts whole seconds on the main looper up to a given length; can be paused and resumed.
 */
public class OIStimer {
	private int seconds;
	private int elapsed = 0;
	private boolean running = false;
	private TimerListener listener;
	private Handler handler = new Handler(Looper.getMainLooper());
	private Runnable tick = new Runnable() {
		public void run() {
			elapsed++;
			listener.onTick(elapsed);
			// onTick runs before onFinish, so the last tick reports elapsed equal to seconds.
			if (elapsed >= seconds) {
				running = false;
				listener.onFinish();
			}
			else handler.postDelayed(this, 1000);
		}
	};

	public OIStimer(int seconds, TimerListener listener) {
		this.seconds = seconds;
		this.listener = listener;
	}

	/** Starts, or resumes where pause() stopped. */
	public void start() {
		// A finished or cancelled timer cannot be restarted. With seconds of 0 or less, nothing is
		// posted and onFinish never comes.
		if (!running && elapsed < seconds) {
			running = true;
			handler.postDelayed(tick, 1000);
		}
	}

	public void pause() {
		handler.removeCallbacks(tick);
		running = false;
	}

	public void cancel() {
		pause();
		// Sets elapsed to seconds so a later start() does nothing. onFinish is not called.
		elapsed = seconds;
	}

	public interface TimerListener {
		public void onTick(int elapsed);
		public void onFinish();
	}
}

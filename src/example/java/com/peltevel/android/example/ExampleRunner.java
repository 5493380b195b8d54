package com.peltevel.android.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVideoView;

import java.time.Duration;

/**
 * Runs ExampleActivity under Robolectric, the host of this Android code: lets the main looper
 * run and does the device's part only, playing the video (its position, then its end).
 * Not part of the test run: see the README.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRunner {

	@Test
	public void run() throws Exception {
		ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		ShadowVideoView video = shadowOf(activity.model.getAdView());
		// Gives up after 60 seconds of wall time, so a slot that never ends cannot hang the run.
		long end = System.currentTimeMillis() + 60000;
		while (!activity.contentMayStart && System.currentTimeMillis() < end) {
			looper.idle();
			// The runner plays the video only while an ad plays and the video view is in its
			// started state.
			if (activity.ads.adIsPlaying() && video.getCurrentVideoState() == ShadowVideoView.START) {
				// one second of the video plays
				int position = activity.model.getAdView().getCurrentPosition() + 1000;
				// The ad duration is in seconds and the position in milliseconds. For a 15 s ad, a
				// position of 16000 exceeds 15000, so completion fires instead of a seek.
				if (position > activity.model.getCurrentAd().getDuration() * 1000) video.getOnCompletionListener().onCompletion(null);
				else activity.model.getAdView().seekTo(position);
				// Advancing the looper clock by a second lets the model's one-second progress task
				// run.
				looper.idleFor(Duration.ofSeconds(1));
			}
			// Gives work on other threads time to go on between looper passes.
			Thread.sleep(50);
		}
		// let the last tracker calls go out
		for (int i = 0; i < 20; i++) {
			looper.idle();
			Thread.sleep(50);
		}
	}
}

/*
 * Drives OISinstreamController through preroll, midroll and postroll flows against the local ad
 * server inherited from AdServerTest. It checks three things: the listener calls in calls, the
 * tracker paths in requests, and the visibility of the model's views. Each test adds tag URLs to
 * the config of a fresh controller, starts it with onBeforeContent, onAfterContent or
 * updateContentStatus, and waits for willShowAd. Time only moves through idleSeconds, so the
 * progress, quartile and duration checks depend on how many seconds are idled between assertions.
 */
package com.peltevel.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.peltevel.android.controller.OISinstreamController;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowVideoView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class InstreamTest extends AdServerTest {
	private OISinstreamController controller;

	@Before
	public void setUpController() {
		controller = instream();
	}

	/**
	 * Returns only once willShowAd has been recorded, so callers can work with the ad view
	 * straight away.
	 */
	private void startVideoPreroll() throws Exception {
		serve("/preroll", "text/xml", videoAd());
		controller.config().addPreroll(url("/preroll"));
		controller.onBeforeContent();
		waitForCall("willShowAd");
	}

	/**
	 * Copies the calls recorded after the last occurrence of call, so later calls do not change
	 * the result. If call was never recorded, lastIndexOf gives -1 and the whole list is returned.
	 */
	private List<String> callsAfter(String call) {
		return new ArrayList<String>(calls.subList(calls.lastIndexOf(call) + 1, calls.size()));
	}

	@Test
	public void videoPrerollPlaysWithTrackersAndProgress() throws Exception {
		startVideoPreroll();
		ShadowVideoView video = shadowOf(model.getAdView());
		assertEquals(url("/ad.mp4"), video.getVideoPath());
		assertEquals(View.VISIBLE, model.getAdView().getVisibility());
		assertTrue(calls.contains("hideControls"));
		assertTrue(controller.adIsPlaying());
		waitForRequest("/t/impression");
		waitForRequest("/t/start");

		// With a 20000 ms duration, seeking to 5000 ms and idling one second gives updateProgress
		// 5 20 15. The three numbers match elapsed, total and remaining seconds (20 - 5 = 15).
		video.setDuration(20000);
		model.getAdView().seekTo(5000);
		idleSeconds(1);
		assertTrue(calls.contains("updateProgress 5 20 15"));
		model.getAdView().seekTo(10000);
		idleSeconds(1);
		assertTrue(calls.contains("updateProgress 10 20 10"));
		// 10 of 20 seconds is 50%, so midpoint fires. The 25% firstQuartile passed at 5 s, and the
		// 75% thirdQuartile at 15 s is not reached.
		waitForRequest("/t/midpoint");
		assertTrue(requests.contains("/t/firstQuartile"));
		assertFalse(requests.contains("/t/thirdQuartile"));

		video.getOnCompletionListener().onCompletion(null);
		waitForCall("proceedStart");
		waitForRequest("/t/complete");
		// Completion shows the controls and then proceeds to content, with no other call between
		// the last progress update and proceedStart.
		assertEquals(Arrays.asList("showControls", "proceedStart"), callsAfter("updateProgress 10 20 10"));
		assertFalse(controller.adIsPlaying());
		assertEquals(View.INVISIBLE, model.getAdView().getVisibility());
		assertEquals(View.INVISIBLE, model.getBackgroundView().getVisibility());
	}

	@Test
	public void imageAdShowsForItsDuration() throws Exception {
		serve("/image", "text/xml", linear("image/png", "/ad.png", "00:00:05", ""));
		controller.config().addPreroll(url("/image"));
		controller.onBeforeContent();
		waitForCall("willShowAd");
		assertEquals(View.VISIBLE, model.getImageView().getVisibility());
		assertTrue(shadowOf(model.getImageView()).getLastLoadDataWithBaseURL().data.contains(url("/ad.png")));
		// The 00:00:05 duration is honoured: after 4 s the image is still up, and after the fifth
		// second progress reads 5 5 0 and content proceeds.
		idleSeconds(4);
		assertFalse(calls.contains("proceedStart"));
		idleSeconds(1);
		assertTrue(calls.contains("updateProgress 5 5 0"));
		assertTrue(calls.contains("proceedStart"));
		assertEquals(View.INVISIBLE, model.getImageView().getVisibility());
	}

	@Test
	public void imageAdIsCutToFifteenSeconds() throws Exception {
		// A 60 s duration and a missing duration are both capped, so each pass ends between the
		// 14th and 15th idle second.
		for (String duration : new String[] { "00:01:00", null }) {
			// Clearing keeps proceedStart from the first pass from satisfying the checks of the
			// second.
			calls.clear();
			serve("/image", "text/xml", linear("image/png", "/ad.png", duration, ""));
			controller.config().clearDisplayAds();
			controller.config().addPreroll(url("/image"));
			controller.onBeforeContent();
			waitForCall("willShowAd");
			idleSeconds(14);
			assertFalse(calls.contains("proceedStart"));
			idleSeconds(1);
			assertTrue(calls.contains("proceedStart"));
		}
	}

	@Test
	public void vastWithoutAdGivesProceedEnd() throws Exception {
		// A VAST document without an Ad element counts as no ad, so the controller ends with
		// proceedEnd and never announces one.
		serve("/empty", "text/xml", "<VAST version=\"2.0\"></VAST>");
		controller.config().addPreroll(url("/empty"));
		controller.onBeforeContent();
		waitForCall("proceedEnd");
		assertFalse(calls.contains("willShowAd"));
	}

	@Test
	public void deadTagFailsAndNextUrlPlays() throws Exception {
		serve("/preroll", "text/xml", videoAd());
		serve("/missing", "text/html", "<html><body>404 Not Found</body></html>", "Status", "404");
		// The unreachable port and the 404 page each give didFailLoad before the third URL plays.
		// Its [count] macro becomes 3, the number of the attempt that reached it.
		controller.config().addPreroll(new String[] { "http://127.0.0.1:1/dead", url("/missing"), url("/preroll?try=[count]") });
		controller.onBeforeContent();
		waitForCall("willShowAd");
		assertEquals(Arrays.asList("didFailLoad", "didFailLoad", "willShowAd"), calls.subList(0, 3));
		assertTrue(requests.contains("/preroll?try=3"));
	}

	@Test
	public void midrollPausesContentAndPlays() throws Exception {
		serve("/midroll", "text/xml", videoAd());
		controller.config().addMidroll(url("/midroll"), 10);
		// Position 9 is short of the midroll offset 10, so nothing happens. Reaching 10 pauses
		// content, marks the midroll active and starts the ad.
		controller.updateContentStatus(60, 9, false);
		assertTrue(calls.isEmpty());
		controller.updateContentStatus(60, 10, false);
		waitForCall("willShowAd");
		assertEquals(Arrays.asList("pauseContent true", "midrollIsActive true", "willShowAd", "hideControls"), calls);
		shadowOf(model.getAdView()).getOnCompletionListener().onCompletion(null);
		assertEquals(Arrays.asList("midrollIsActive false", "showControls", "proceedStart"), callsAfter("hideControls"));
		// Passing the offset again does not replay the midroll, so proceedStart stays the last
		// call.
		controller.updateContentStatus(60, 20, false);
		assertEquals("proceedStart", calls.get(calls.size() - 1));
	}

	@Test
	public void postrollPlaysAfterContent() throws Exception {
		serve("/postroll", "text/xml", videoAd());
		controller.config().addPostroll(url("/postroll"));
		controller.onAfterContent();
		waitForCall("willShowAd");
		assertTrue(controller.adIsPlaying());
	}

	@Test
	public void pauseAndResumeFireTheirTrackers() throws Exception {
		startVideoPreroll();
		controller.pauseLinearAd();
		assertFalse(controller.adIsPlaying());
		controller.resumeLinearAd();
		assertTrue(controller.adIsPlaying());
		waitForRequest("/t/pause");
		waitForRequest("/t/resume");
	}

	@Test
	public void stopLinearAdEndsTheAd() throws Exception {
		startVideoPreroll();
		controller.stopLinearAd();
		assertFalse(controller.adIsPlaying());
		assertEquals(View.INVISIBLE, model.getAdView().getVisibility());
		assertEquals("proceedStart", calls.get(calls.size() - 1));
	}

	@Test
	public void skipAllAdsFiresSkipAndProceeds() throws Exception {
		startVideoPreroll();
		controller.skipAllAds();
		assertFalse(controller.adIsPlaying());
		assertEquals("proceedStart", calls.get(calls.size() - 1));
		waitForRequest("/t/skip");
	}

	@Test
	public void resizeGivesTheHolderTheListenersSize() {
		// Calling resize sizes the holder and the model's ad view from the recorder's dimensions,
		// 400 by 300 here.
		recorder.dimensions = new int[] { 400, 300 };
		controller.resize();
		assertEquals(400, controller.getAdHolder().getLayoutParams().width);
		assertEquals(300, controller.getAdHolder().getLayoutParams().height);
		assertArrayEquals(new int[] { 400, 300 }, new int[] { model.getAdViewWidth(), model.getAdViewHeight() });
	}

	@Test
	public void trackingListenerHearsEachEvent() throws Exception {
		final List<String> events = new ArrayList<String>();
		controller.setTrackingListener(new OIS.TrackingListener() {
			public void onTrackingEvent(String event) { events.add(event); }
		});
		startVideoPreroll();
		controller.skipAllAds();
		// Events arrive in firing order, and a skip right after start brings no quartile events.
		assertEquals(Arrays.asList("impression", "start", "skip"), events);
	}

	@Test
	public void customDeviceIdFillsScdid() throws Exception {
		serve("/preroll", "text/xml", videoAd());
		controller.config().setCustomDeviceId("abc");
		// The custom device id fills the [scdid] macro, so the tag is requested as
		// /preroll?id=abc.
		controller.config().addPreroll(url("/preroll?id=[scdid]"));
		controller.onBeforeContent();
		waitForRequest("/preroll?id=abc");
	}
}

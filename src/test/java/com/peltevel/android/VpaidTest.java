/*
 * Plays VPAID ads through OISinstreamController and drives them by calling the Java bridge that
 * the VPAID web view exposes to JavaScript. load serves an answer as a preroll, waits for the
 * VPAID view and returns the bridge. Tests then call the bridge's event methods and idle the main
 * looper. That lets the listener calls, tracker requests and view changes be asserted.
 */
package com.peltevel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.peltevel.android.controller.OISinstreamController;
import com.peltevel.android.model.OISvpaidInterface;

import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;

public class VpaidTest extends AdServerTest {
	private OISinstreamController controller;

	@Before
	public void setUpController() {
		controller = instream();
	}

	/** Plays the answer as a preroll and returns the interface that its page carries. */
	private OISvpaidInterface load(String contentType, String answer) throws Exception {
		serve("/vpaid", contentType, answer);
		controller.config().addPreroll(url("/vpaid"));
		controller.onBeforeContent();
		// The VPAID view does not exist straight after onBeforeContent, so the model is polled
		// until it does.
		waitFor(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() { return model.getVpaidView() != null; }
		});
		assertEquals(View.VISIBLE, model.getVpaidView().getVisibility());
		assertTrue(page().contains("function OISvpaidInit()"));
		// The bridge is registered on the view under the name OISvpaidInterface.
		return (OISvpaidInterface) shadowOf(model.getVpaidView()).getJavascriptInterface("OISvpaidInterface");
	}

	private String page() {
		return shadowOf(model.getVpaidView()).getLastLoadDataWithBaseURL().data;
	}

	private OISvpaidInterface loadMediaFile() throws Exception {
		// Builds a 30 s linear ad whose only media file is a VPAID script at /vpaid.js, with a
		// tracker for each event used below and a click-through to /landing.
		return load("text/xml", vast("<Linear><Duration>00:00:30</Duration>" + trackers("start", "firstQuartile", "midpoint",
				"thirdQuartile", "complete", "pause", "resume", "close") + "<VideoClicks><ClickThrough>" + url("/landing") +
				"</ClickThrough></VideoClicks><MediaFiles><MediaFile delivery=\"progressive\" type=\"application/javascript\" " +
				"apiFramework=\"VPAID\" width=\"640\" height=\"360\">" + url("/vpaid.js") + "</MediaFile></MediaFiles></Linear>"));
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void mediaFileLoadsIntoTheVpaidView() throws Exception {
		loadMediaFile();
		assertTrue(page().contains("<script type=\"text/javascript\" src=\"" + url("/vpaid.js") + "\"></script>"));
		for (java.lang.reflect.Method method : OISvpaidInterface.class.getDeclaredMethods()) {
			// WebView exposes only annotated methods to JavaScript, so every public bridge method
			// must carry @JavascriptInterface.
			if (java.lang.reflect.Modifier.isPublic(method.getModifiers())) assertTrue(method.isAnnotationPresent(JavascriptInterface.class));
		}
	}

	@Test
	public void javascriptAnswerIsWrappedAndLoaded() throws Exception {
		load("application/javascript", "function getVPAIDAd() { return {}; }");
		// A plain JavaScript answer is inlined into a script element rather than loaded by URL.
		assertTrue(page().contains("<script type=\"text/javascript\">function getVPAIDAd() { return {}; }</script>"));
	}

	@Test
	public void eventsReachTheListenerAndTrackers() throws Exception {
		OISvpaidInterface bridge = loadMediaFile();
		// Reporting a linear ad and then its start announces the ad to the listener and marks it
		// as playing.
		bridge.updateAdLinear(true);
		bridge.onStartAd();
		// Idling the main looper lets the bridge calls take effect before asserting.
		idle();
		assertTrue(calls.contains("willShowAd"));
		assertTrue(controller.adIsPlaying());
		bridge.setContentVidPause();
		bridge.setContentVidPlay();
		idle();
		assertEquals(Arrays.asList("pauseContent true", "pauseContent false"), calls.subList(calls.size() - 2, calls.size()));
		bridge.onAdImpression();
		bridge.onAdVideoStart();
		bridge.onAdVideoFirstQuartile();
		bridge.onAdVideoMidpoint();
		bridge.onAdVideoThirdQuartile();
		bridge.onAdVideoComplete();
		bridge.onAdPaused();
		bridge.onAdPlaying();
		// Each of these VPAID events fires its matching VAST tracker.
		for (String tracker : new String[] { "impression", "start", "firstQuartile", "midpoint", "thirdQuartile", "complete", "pause", "resume" }) {
			waitForRequest("/t/" + tracker);
		}
		recorder.handleClicks = true;
		bridge.onAdClickThru("", "", false);
		bridge.onAdClickThru("", "", true);
		idle();
		assertTrue(calls.contains("handleClickThru " + url("/landing")));
		// Only one of the two click-throughs reaches the listener, because the first
		// handleClickThru is also the last recorded call.
		assertEquals(1, calls.size() - calls.indexOf("handleClickThru " + url("/landing")));

		bridge.onAdUserClose();
		idle();
		waitForRequest("/t/close");
		// A user close fires the close tracker and hides the view as GONE, not INVISIBLE.
		assertEquals(View.GONE, model.getVpaidView().getVisibility());
		assertFalse(controller.adIsPlaying());
		assertEquals("proceedStart", calls.get(calls.size() - 1));
	}

	@Test
	public void stopSkipAndErrorEndTheAd() throws Exception {
		OISvpaidInterface bridge = loadMediaFile();
		// The same loaded ad is restarted for each event. Clearing calls first means each pass
		// expects exactly willShowAd, showControls and proceedStart.
		for (String event : new String[] { "onStopAd", "onSkipAd", "onAdError" }) {
			calls.clear();
			bridge.onStartAd();
			idle();
			if (event.equals("onAdError")) bridge.onAdError("broken");
			else OISvpaidInterface.class.getMethod(event).invoke(bridge);
			idle();
			assertEquals(View.GONE, model.getVpaidView().getVisibility());
			assertFalse(controller.adIsPlaying());
			assertEquals(Arrays.asList("willShowAd", "showControls", "proceedStart"), calls);
		}
	}

	@Test
	public void skipAllAdsClosesTheVpaidAd() throws Exception {
		loadMediaFile().onStartAd();
		idle();
		controller.skipAllAds();
		assertEquals(View.GONE, model.getVpaidView().getVisibility());
		assertFalse(controller.adIsPlaying());
	}
}

/*
 * Tests the display ad controller: how each NonLinear resource kind becomes the page and layout of
 * the display view, how HTML and JSON answers are shown, that ad URLs are tried in order, that
 * skipping hides the view and fires trackers, and that an instream NonLinear overlay lets content
 * start. The listener set up first records only willShowAd and didFailLoad, so tests can wait on
 * these calls and compare them.
 */
package com.peltevel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.RelativeLayout;

import com.peltevel.android.controller.OISdisplayAdController;
import com.peltevel.android.controller.OISinstreamController;
import com.peltevel.android.view.OISdisplayAdView;

import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;

public class DisplayAdTest extends AdServerTest {
	private OISdisplayAdController controller;

	@Before
	public void setUpController() {
		controller = new OISdisplayAdController(model);
		controller.setResponseListener(new OISdisplayAdController.ResponseListener() {
			public void willShowAd() { calls.add("willShowAd"); }
			public void didFailLoad() { calls.add("didFailLoad"); }
			public boolean handleClickThru(String url) { return true; }
			// Returns null, so the tests can check the sizes taken from the VAST answer.
			public int[] updateDimensions(int containerW, int containerH) { return null; }
		});
	}

	/**
	 * Builds a VAST answer with one NonLinear that carries the given size attributes and resource,
	 * the landing click-through and the click tracker, plus a skip tracker.
	 */
	private String nonLinear(String size, String resource) {
		return vast("<NonLinearAds><NonLinear " + size + ">" + resource + "<NonLinearClickThrough>" + url("/landing") +
				"</NonLinearClickThrough><NonLinearClickTracking>" + url("/t/click") + "</NonLinearClickTracking></NonLinear>" +
				trackers("skip") + "</NonLinearAds>");
	}

	/** Serves the answer, starts the display ad and returns the page it shows. */
	private String show(String contentType, String answer) throws Exception {
		serve("/display", contentType, answer);
		controller.config().addDisplayAd(url("/display"));
		controller.startAd();
		waitForCall("willShowAd");
		OISdisplayAdView view = model.getDisplayAdView();
		assertEquals(View.VISIBLE, view.getVisibility());
		// The page is the data of the view's last loadDataWithBaseURL call.
		return shadowOf(view).getLastLoadDataWithBaseURL().data;
	}

	private RelativeLayout.LayoutParams params() {
		return (RelativeLayout.LayoutParams) model.getDisplayAdView().getLayoutParams();
	}

	@Test
	public void htmlResourceShowsAtTheBottomCentreInItsSize() throws Exception {
		String page = show("text/xml", nonLinear("width=\"300\" height=\"50\"", "<HTMLResource><![CDATA[<b>Hello</b>]]></HTMLResource>"));
		// An HTML resource is written straight into a body with no margin or padding.
		assertTrue(page.contains("<body style=\"margin: 0px; padding: 0px;\"><b>Hello</b></body>"));
		assertEquals(300, params().width);
		assertEquals(50, params().height);
		// A sized ad takes its VAST width and height and sits at the bottom centre of the holder.
		assertEquals(RelativeLayout.TRUE, params().getRule(RelativeLayout.ALIGN_PARENT_BOTTOM));
		assertEquals(RelativeLayout.TRUE, params().getRule(RelativeLayout.CENTER_HORIZONTAL));
		waitForRequest("/t/impression");
	}

	@Test
	public void staticImageWithoutSizeFillsTheHolder() throws Exception {
		String page = show("text/xml", nonLinear("", "<StaticResource creativeType=\"image/png\">" + url("/banner.png") + "</StaticResource>"));
		assertTrue(page.contains("<img src=\"" + url("/banner.png") + "\"/>"));
		// Without width and height, the view fills its parent.
		assertEquals(RelativeLayout.LayoutParams.MATCH_PARENT, params().width);
		assertEquals(RelativeLayout.LayoutParams.MATCH_PARENT, params().height);
	}

	@Test
	public void javascriptResourceRunsInAScriptTag() throws Exception {
		String page = show("text/xml", nonLinear("", "<StaticResource creativeType=\"application/javascript\"><![CDATA[document.write('ad');]]></StaticResource>"));
		// A static resource whose type is not an image goes inside a script tag instead of an img
		// tag.
		assertTrue(page.contains("<script>document.write('ad');</script>"));
	}

	@Test
	public void plainHtmlAnswerIsWrapped() throws Exception {
		assertTrue(show("text/html", "<html><body>Plain ad</body></html>").contains("<body>Plain ad</body>"));
	}

	@Test
	public void jsonAnswerIsWrapped() throws Exception {
		// Only the markup under the ad key of a JSON answer needs to appear in the page.
		assertTrue(show("application/json", "{\"ad\": \"<html><body>Json ad</body></html>\"}").contains("Json ad"));
	}

	@Test
	public void urlsAreTriedInOrderAndCanBeCleared() throws Exception {
		serve("/display", "text/xml", nonLinear("", "<HTMLResource>second</HTMLResource>"));
		controller.config().addDisplayAd("http://127.0.0.1:1/gone");
		controller.config().clearDisplayAds();
		// The cleared URL is never tried. The unreachable first URL fails, so the calls are
		// didFailLoad and then willShowAd from the second URL.
		controller.config().addDisplayAd(new String[] { "http://127.0.0.1:1/dead", url("/display") });
		controller.startAd();
		waitForCall("willShowAd");
		assertEquals(Arrays.asList("didFailLoad", "willShowAd"), calls);
		assertTrue(shadowOf(model.getDisplayAdView()).getLastLoadDataWithBaseURL().data.contains("second"));
	}

	@Test
	public void skipHidesTheAdAndTrackersFire() throws Exception {
		activity.setContentView(controller.getAdHolder());
		show("text/xml", nonLinear("", "<HTMLResource>ad</HTMLResource>"));
		controller.fireClickThruTracker();
		waitForRequest("/t/click");
		controller.skipAllAds();
		assertEquals(View.GONE, model.getDisplayAdView().getVisibility());
		waitForRequest("/t/skip");
		// Skipping also destroys the WebView instead of only hiding it.
		assertTrue(shadowOf(model.getDisplayAdView()).wasDestroyCalled());
	}

	@Test
	public void instreamOverlayShowsOverTheContent() throws Exception {
		OISinstreamController instream = instream();
		serve("/preroll", "text/xml", nonLinear("width=\"300\" height=\"50\"", "<HTMLResource>overlay</HTMLResource>"));
		instream.config().addPreroll(url("/preroll"));
		instream.onBeforeContent();
		// An overlay preroll lets content start at once: proceedStart is called while the overlay
		// stays visible, and no linear ad counts as playing.
		waitForCall("proceedStart");
		assertEquals(View.VISIBLE, model.getDisplayAdView().getVisibility());
		assertFalse(instream.adIsPlaying());
	}
}

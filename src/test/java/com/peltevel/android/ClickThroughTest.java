/*
 * Tests what a tap on a playing video preroll does under each click-through setting: the app's
 * listener taking the click, a confirmation alert that either cancels or opens the external
 * browser, and the in-app OISwebView placed in a given view or in the ad holder. Every test starts
 * from startAd, which serves a video ad as the only preroll and waits until the ad is shown.
 */
package com.peltevel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.peltevel.android.controller.OISinstreamController;
import com.peltevel.android.view.OISwebView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class ClickThroughTest extends AdServerTest {
	private OISinstreamController controller;

	@Before
	public void startAd() throws Exception {
		controller = instream();
		serve("/preroll", "text/xml", videoAd());
		controller.config().addPreroll(url("/preroll"));
		controller.onBeforeContent();
		waitForCall("willShowAd");
	}

	private void tap() {
		long now = SystemClock.uptimeMillis();
		// A single ACTION_UP at 1,1, with no down event before it, is what the tests count as a
		// tap on the ad view.
		model.getAdView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	private void assertOpenedInWebView(RelativeLayout parent) throws Exception {
		OISwebView webView = model.getWebView();
		assertSame(parent, webView.getParent());
		assertEquals(View.VISIBLE, webView.getVisibility());
		// Child 0 is the WebView, added before the close button, so its last loaded URL must be
		// the landing page.
		assertEquals(url("/landing"), shadowOf((WebView) webView.getChildAt(0)).getLastLoadedUrl());
		waitForRequest("/t/click");
		// Opening the page must also fire the click tracker and stop the ad.
		assertFalse(controller.adIsPlaying());
	}

	@Test
	public void appHandlesTheClick() throws Exception {
		recorder.handleClicks = true;
		tap();
		assertTrue(calls.contains("handleClickThru " + url("/landing")));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertNull(model.getWebView());
		assertTrue(controller.adIsPlaying());
		// When the app handles the click, it fires the click tracker itself through the
		// controller.
		controller.fireClickThruTracker();
		waitForRequest("/t/click");
	}

	@Test
	public void alertCancelsOrOpensInTheBrowser() throws Exception {
		controller.config().setclickThruAlertEnabled(true);
		controller.config().setClickThruAlertTitle("Leave?");
		controller.config().setClickThruAlertMessage("Open the advertiser's page");
		controller.config().setClickThruAlertOpenButtonTitle("Go");
		controller.config().setClickThruAlertCancelButtonTitle("Stay");
		tap();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Leave?", shadowOf(dialog).getTitle().toString());
		assertEquals("Open the advertiser's page", shadowOf(dialog).getMessage().toString());
		assertEquals("Go", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals("Stay", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Idling the main looper runs the work posted by the dialog button before the checks.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertTrue(controller.adIsPlaying());

		tap();
		// The second tap confirms instead, which starts an ACTION_VIEW intent for the landing
		// page, fires the click tracker and pauses the ad.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(url("/landing"), intent.getDataString());
		waitForRequest("/t/click");
		assertFalse(controller.adIsPlaying());
		waitForRequest("/t/pause");
	}

	@Test
	public void opensInTheGivenViewAtOnce() throws Exception {
		RelativeLayout clickThruView = new RelativeLayout(activity);
		controller.config().setOpenClickThruExternal(false);
		controller.config().setClickThruView(clickThruView);
		tap();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertOpenedInWebView(clickThruView);
	}

	@Test
	public void webViewInTheHolderClosesByItsButtonAndBySkip() throws Exception {
		controller.config().setOpenClickThruExternal(false);
		tap();
		assertOpenedInWebView(controller.getAdHolder());
		OISwebView webView = model.getWebView();
		// Child 1 is the close button, and clicking it hides the web view.
		webView.getChildAt(1).performClick();
		assertEquals(View.GONE, webView.getVisibility());

		controller.resumeLinearAd();
		tap();
		// The same web view instance is shown again after resuming and tapping, and skipAllAds
		// hides it.
		assertEquals(View.VISIBLE, webView.getVisibility());
		controller.skipAllAds();
		assertEquals(View.GONE, webView.getVisibility());
	}
}

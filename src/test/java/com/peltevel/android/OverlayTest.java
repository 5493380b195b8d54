/*
 * Checks the overlays that OISinstreamController puts on its ad holder while a linear ad plays:
 * the close button, the countdown, the sponsor bar and VAST icons. The setup attaches the holder
 * to the activity at 640 by 360. play then serves a 20 s ad with extra VAST markup and seeks 5 s
 * in. The helpers find overlays as visible direct children of the holder. Most tests end the ad by
 * clicking, stopping, skipping or completing it, then assert that no overlay is still visible.
 */
package com.peltevel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltevel.android.controller.OISinstreamController;
import com.peltevel.android.view.OIScloseButtonView;
import com.peltevel.android.view.OIScountdownView;
import com.peltevel.android.view.OISlinearIconView;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class OverlayTest extends AdServerTest {
	private OISinstreamController controller;

	@Before
	public void setUpController() {
		controller = instream();
		// The close button and icon margins below are derived from this 640 px width.
		recorder.dimensions = new int[] { 640, 360 };
		// Attaching the holder to the activity lets its children be laid out and clicked.
		activity.setContentView(controller.getAdHolder());
	}

	private void play(String more) throws Exception {
		serve("/preroll", "text/xml", linear("video/mp4", "/ad.mp4", "00:00:20", more));
		controller.config().addPreroll(url("/preroll"));
		controller.onBeforeContent();
		waitForCall("willShowAd");
		model.getAdView().seekTo(5000);
		idleSeconds(1);
	}

	/** The visible holder children of a type. */
	private <T extends View> List<T> shown(Class<T> type) {
		// Only direct children are scanned, so views nested in an overlay, such as the countdown's
		// TextView, are never returned. Hidden children are skipped.
		List<T> views = new ArrayList<T>();
		RelativeLayout holder = controller.getAdHolder();
		for (int i = 0; i < holder.getChildCount(); i++) {
			View view = holder.getChildAt(i);
			if (type.isInstance(view) && view.getVisibility() == View.VISIBLE) views.add(type.cast(view));
		}
		return views;
	}

	private TextView sponsorBar() {
		// The first visible TextView among the holder's children is taken as the sponsor bar. Null
		// means no bar is shown.
		for (TextView view : shown(TextView.class)) if (view.getParent() == controller.getAdHolder()) return view;
		return null;
	}

	/**
	 * Gives RelativeLayout.TRUE when the rule is set on the view's layout params and 0 when it is
	 * not.
	 */
	private int rule(View view, int verb) {
		return ((RelativeLayout.LayoutParams) view.getLayoutParams()).getRule(verb);
	}

	private void assertNothingShown() {
		assertTrue(shown(OIScloseButtonView.class).isEmpty());
		assertTrue(shown(OIScountdownView.class).isEmpty());
		assertTrue(shown(OISlinearIconView.class).isEmpty());
		assertNull(sponsorBar());
	}

	@Test
	public void closeButtonEndsTheAd() throws Exception {
		play("");
		OIScloseButtonView button = shown(OIScloseButtonView.class).get(0);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) button.getLayoutParams();
		// The button sits in the top-right corner, because its left margin is the holder width
		// minus the drawable's width.
		assertEquals(640 - button.getDrawable().getIntrinsicWidth(), params.leftMargin);
		assertEquals(0, params.topMargin);
		button.performClick();
		assertFalse(controller.adIsPlaying());
		assertEquals(View.INVISIBLE, model.getAdView().getVisibility());
		assertEquals("proceedStart", calls.get(calls.size() - 1));
		waitForRequest("/t/close");
		assertNothingShown();
	}

	@Test
	public void countdownShowsSecondsLeftAndProgress() throws Exception {
		play("");
		OIScountdownView countdown = shown(OIScountdownView.class).get(0);
		// After 5 s of a 20 s ad, the countdown shows 15 s left.
		assertEquals("15 s", countdown.getTextView().getText().toString());
		// Running the main looper applies the pending progress width before it is read as the
		// baseline.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		int quarter = countdown.getProgressView().getLayoutParams().width;
		model.getAdView().seekTo(10000);
		idleSeconds(1);
		assertEquals("10 s", countdown.getTextView().getText().toString());
		// At 10 s the text reads 10 s, and the progress bar is wider than it was at 5 s.
		assertTrue(countdown.getProgressView().getLayoutParams().width > quarter);
		controller.stopLinearAd();
		assertNothingShown();
	}

	@Test
	public void sponsorBarShowsItsSettings() throws Exception {
		controller.config().setSponsorEnabled(true);
		controller.config().setSponsorText("Sponsored by us");
		controller.config().setSponsorTextSize(20);
		controller.config().setSponsorTextColor("#FFFF00");
		controller.config().setSponsorBarColor("#0000FF");
		// The position "bott" gives ALIGN_PARENT_BOTTOM, and the align "right" gives a
		// wrap-content bar at the right edge, as checked below.
		controller.config().setSponsorBarPosition("bott");
		controller.config().setSponsorBarAlign("right");
		play("");
		TextView bar = sponsorBar();
		assertEquals("Sponsored by us", bar.getText().toString());
		// The size is set in sp, so the pixel size read back is 20 times the display's
		// scaledDensity.
		assertEquals(20 * activity.getResources().getDisplayMetrics().scaledDensity, bar.getTextSize(), 0.01);
		assertEquals(Color.YELLOW, bar.getCurrentTextColor());
		assertEquals(Color.BLUE, ((ColorDrawable) bar.getBackground()).getColor());
		assertEquals(RelativeLayout.TRUE, rule(bar, RelativeLayout.ALIGN_PARENT_BOTTOM));
		assertEquals(RelativeLayout.TRUE, rule(bar, RelativeLayout.ALIGN_PARENT_RIGHT));
		assertEquals(RelativeLayout.LayoutParams.WRAP_CONTENT, bar.getLayoutParams().width);
		OIScountdownView countdown = shown(OIScountdownView.class).get(0);
		// With the bar at the bottom, the countdown's text is aligned to the top.
		assertEquals(RelativeLayout.TRUE, rule(countdown.getTextView(), RelativeLayout.ALIGN_PARENT_TOP));

		controller.skipAllAds();
		assertNothingShown();
		// Settings changed between ads apply to the next one: top and full give a bar aligned to
		// the top at full width.
		controller.config().setSponsorBarPosition("top");
		controller.config().setSponsorBarAlign("full");
		calls.clear();
		controller.onBeforeContent();
		waitForCall("willShowAd");
		assertEquals(RelativeLayout.TRUE, rule(sponsorBar(), RelativeLayout.ALIGN_PARENT_TOP));
		assertEquals(RelativeLayout.LayoutParams.MATCH_PARENT, sponsorBar().getLayoutParams().width);
	}

	@Test
	public void disabledSponsorBarStaysHidden() throws Exception {
		// Sponsor text alone shows nothing while the bar is not enabled.
		controller.config().setSponsorText("Sponsored by us");
		play("");
		assertNull(sponsorBar());
	}

	@Test
	public void iconsShowAndOpenTheirClickThrough() throws Exception {
		// With handleClicks set, the recorder takes the click-through, so the IconClickThrough
		// shows up as a handleClickThru call.
		recorder.handleClicks = true;
		play("<Icons><Icon program=\"info\" width=\"40\" height=\"30\" xPosition=\"right\" yPosition=\"12\">" +
				"<StaticResource creativeType=\"image/png\">" + url("/icon.png") + "</StaticResource>" +
				"<StaticResource creativeType=\"image/png\">" + url("/hi.png") + "</StaticResource>" +
				"<IconClicks><IconClickThrough>" + url("/info") + "</IconClickThrough></IconClicks></Icon></Icons>");
		List<OISlinearIconView> icons = shown(OISlinearIconView.class);
		assertEquals(1, icons.size());
		OISlinearIconView icon = icons.get(0);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) icon.getLayoutParams();
		// xPosition right with a width of 40 in a 640 px holder gives a left margin of 600. The
		// numeric yPosition 12 is used directly as the top margin.
		assertEquals(600, params.leftMargin);
		assertEquals(12, params.topMargin);
		assertEquals(40, params.width);
		assertEquals(30, params.height);
		assertTrue(shadowOf(icon).getLastLoadDataWithBaseURL().data.contains(url("/icon.png")));

		long now = SystemClock.uptimeMillis();
		// Pressing loads the second StaticResource and releasing loads the first again. In the
		// loaded URL, the dot of each file name appears escaped.
		icon.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertTrue(shadowOf(icon).getLastLoadedUrl().contains("hi\\u002epng"));
		icon.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
		assertTrue(shadowOf(icon).getLastLoadedUrl().contains("icon\\u002epng"));
		assertTrue(calls.contains("handleClickThru " + url("/info")));

		// Completion removes the icon from the holder while the holder itself remains.
		shadowOf(model.getAdView()).getOnCompletionListener().onCompletion(null);
		assertNothingShown();
		assertNull(icon.getParent());
		assertNotNull(controller.getAdHolder());
	}
}

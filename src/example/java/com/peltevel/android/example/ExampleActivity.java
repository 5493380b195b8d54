/*
 * Builds a player screen around the ad module: an OISmodel, an instream controller whose ad holder
 * fills the whole layout, a response listener that prints each callback, and one preroll tag. The
 * call to onBeforeContent at the end of onCreate starts the preroll slot. The content may begin
 * once proceedStart or proceedEnd sets contentMayStart, which ExampleRunner polls while it drives
 * the looper and the video.
 */
package com.peltevel.android.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.peltevel.android.controller.OISinstreamController;
import com.peltevel.android.model.OISmodel;

/**
 * An app's player screen: the ad holder in its layout, a listener that prints each call, and a
 * preroll from the stand-in ad server (stubs/adserver).
 */
public class ExampleActivity extends Activity {
	/**
	 * Public so that ExampleRunner can reach the ad view and the current ad through the model, and
	 * ask the controller whether an ad is playing.
	 */
	public OISmodel model;
	public OISinstreamController ads;
	/**
	 * Turned true by either proceed callback; ExampleRunner keeps looping until it sees it.
	 */
	public boolean contentMayStart = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RelativeLayout layout = new RelativeLayout(this);
		setContentView(layout);

		model = new OISmodel(this);
		ads = new OISinstreamController(model);
		layout.addView(ads.getAdHolder(), new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

		ads.setResponseListener(new OISinstreamController.ResponseListener() {
			public void proceedStart() { print("proceedStart"); contentMayStart = true; }
			public void proceedEnd() { print("proceedEnd"); contentMayStart = true; }
			public void showControls() { print("showControls"); }
			public void hideControls() { print("hideControls"); }
			public void updateProgress(int currentTime, int duration, int timeRemaining) {
				print("updateProgress " + currentTime + "/" + duration + " s, " + timeRemaining + " s left");
			}
			public void pauseContent(boolean isPaused) { print("pauseContent " + isPaused); }
			public void midrollIsActive(boolean isActive) { print("midrollIsActive " + isActive); }
			public void didFailLoad() { print("didFailLoad"); }
			// Returning null keeps the holder's measured size, so OISmodel.updateDimensions lays
			// the ad views out at the holder's own width and height.
			public int[] updateDimensions(int containerW, int containerH) { return null; }
			public void linearPreparedToPlay() { print("linearPreparedToPlay"); }
			public void willShowAd() { print("willShowAd"); }
			// Returning false leaves the tap to the model, which then shows its dialog before
			// opening the URL.
			public boolean handleClickThru(String url) { print("handleClickThru " + url); return false; }
		});

		// The tag goes into the config before onBeforeContent so that the preroll slot has a URL
		// to fetch.
		ads.config().addPreroll("http://127.0.0.1:8089/preroll.xml");
		ads.onBeforeContent();
	}

	private static void print(String call) {
		System.out.println("[example] " + call);
	}
}

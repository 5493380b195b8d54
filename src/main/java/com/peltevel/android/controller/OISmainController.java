/*
 * Runs one ad slot at a time (preroll, midroll or postroll). startSlot copies the slot's tag URLs
 * from the config, and loadNext fetches them in order, putting each one's 1-based place in the
 * list into its counter placeholder. A fetch error or a response without an ad type moves on to
 * the next URL. The first usable response becomes the model's current ad and plays as linear VAST,
 * as VPAID, or as a non-linear overlay. The slot ends when the list runs out, when an overlay
 * starts, or when the model reports the ad finished; endSlot then tells the response listener
 * whether an ad played.
 */
package com.peltevel.android.controller;

import com.peltevel.android.model.OISconfig;
import com.peltevel.android.model.OISconst;
import com.peltevel.android.model.OISmodel;
import com.peltevel.android.model.OISvast2;
import com.peltevel.android.model.OISvast2wrapper;
import com.peltevel.android.utils.OIShttp;
import com.peltevel.android.utils.OISlog;

import java.util.ArrayList;

/**
 * Runs the ad slots: fetches their tag URLs in order and plays the first ad found.
 */
public class OISmainController {
	private OISmodel model;
	private String slot = OISconst.PREROLL;
	/**
	 * A copy of the slot's URLs, so tags added to the config during a slot do not change the slot
	 * in progress.
	 */
	private ArrayList<String> calls = new ArrayList<String>();
	/**
	 * How many URLs of the slot have been requested; it also serves as the counter written into
	 * the next URL.
	 */
	private int callIndex = 0;
	/**
	 * Chooses in endSlot between proceedStart (an ad played) and proceedEnd (none did).
	 */
	private boolean adPlayed = false;
	/**
	 * Reset only by onBeforeContent, so a midroll plays at most once per run of the content.
	 */
	private boolean midrollDone = false;

	public OISmainController(OISmodel model) {
		this.model = model;

		model.setMainListener(new OISmodel.MainListener() {
			public void onAdFinished() {
				// A finished ad ends the whole slot; the remaining URLs are not fetched.
				endSlot();
			}
		});
	}

	public void onBeforeContent() {
		midrollDone = false;
		startSlot(OISconst.PREROLL, model.getConfig().getPrerollCalls());
	}

	public void onAfterContent() {
		startSlot(OISconst.POSTROLL, model.getConfig().getPostrollCalls());
	}

	/**
	 * Starts the midroll once, when the content has reached its offset while no ad plays
	 */
	public void checkForMidroll() {
		OISconfig config = model.getConfig();
		// Every condition must hold: a midroll offset of 30 with content position 31, content not
		// paused and the model idle starts it; an overlay or a linear ad in progress defers it to
		// a later check.
		if (!midrollDone && config.getMidrollCalls().size() > 0 && !model.isContentPaused() &&
				model.getContentPosition() >= config.getMidrollOffset() &&
				model.getState().equals(OISconst.STATE_IDLE)) {
			midrollDone = true;
			// The content is paused and the midroll flagged before the fetch begins, so the
			// content does not run on while the tag loads.
			if (model.rListener != null) {
				model.rListener.pauseContent(true);
				model.rListener.midrollIsActive(true);
			}
			startSlot(OISconst.MIDROLL, config.getMidrollCalls());
		}
	}

	private void startSlot(String slot, ArrayList<String> calls) {
		OISlog.d("start " + slot);
		this.slot = slot;
		this.calls = new ArrayList<String>(calls);
		callIndex = 0;
		adPlayed = false;
		loadNext();
	}

	private void loadNext() {
		// An empty or exhausted list ends the slot; when nothing played, the listener gets
		// proceedEnd.
		if (callIndex >= calls.size()) {
			endSlot();
			return;
		}
		// Incremented before use, so the first URL carries counter 1 and callIndex already points
		// at the next URL.
		callIndex++;
		final String url = OIShttp.setCounterPlaceholder(calls.get(callIndex - 1), callIndex);
		OIShttp http = new OIShttp();
		http.setHttpListener(new OIShttp.HttpListener() {
			public void onResponse(String response, String contentType) {
				play(url, response, contentType);
			}

			public void onError(String response) {
				// Failure is reported and the next URL tried; after the last one, loadNext ends
				// the slot.
				didFailLoad();
				loadNext();
			}
		});
		http.get(url);
	}

	private void play(String url, String response, String contentType) {
		// A response without "<VAST" is wrapped first: a content type containing "javascript"
		// becomes a VPAID ad, and anything else a VAST2 ad.
		if (response.indexOf("<VAST") < 0) {
			if (contentType.contains("javascript")) response = OISvast2wrapper.toVPAID(response);
			else response = OISvast2wrapper.toVAST2(response, 0, 0);
		}
		OISvast2 ad = new OISvast2(model, response, url);
		String adType = ad.getAdType();
		// A response that yields no ad type counts as a load failure, just like an HTTP error.
		if (adType == null) {
			didFailLoad();
			loadNext();
			return;
		}
		model.setCurrentAd(ad);
		model.setCurrentAdSlot(ad);
		// Set before playback so that endSlot reports proceedStart however the ad ends.
		adPlayed = true;

		// Linear VAST: the controls are hidden, the impression fires, and the slot waits for
		// onAdFinished from endLinear.
		if (adType.equals(OISconst.AD_TYPE_VAST2)) {
			willShowAd();
			if (model.rListener != null) model.rListener.hideControls();
			ad.callTracker("impression");
			model.startLinear();
		}
		else if (adType.equals(OISconst.AD_TYPE_VPAID)) {
			// For VPAID, the creative reports the impression, trackers and end itself through
			// OISvpaidController.
			model.initVpaid();
		}
		else {
			// A non-linear ad ends the slot at once, so the content proceeds while the overlay
			// stays up.
			willShowAd();
			ad.callTracker("impression");
			model.startNonLinear();
			// the overlay stays over the content
			endSlot();
		}
	}

	private void endSlot() {
		OISlog.d("end " + slot);
		// Without a response listener, nobody is told that the slot ended.
		if (model.rListener == null) return;
		if (slot.equals(OISconst.MIDROLL)) model.rListener.midrollIsActive(false);
		if (adPlayed) {
			model.rListener.showControls();
			model.rListener.proceedStart();
		}
		else model.rListener.proceedEnd();
	}

	private void willShowAd() {
		if (model.rListener != null) model.rListener.willShowAd();
		if (model.darListener != null) model.darListener.willShowAd();
	}

	private void didFailLoad() {
		if (model.rListener != null) model.rListener.didFailLoad();
		if (model.darListener != null) model.darListener.didFailLoad();
	}
}

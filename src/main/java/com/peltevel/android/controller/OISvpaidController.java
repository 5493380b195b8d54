/*
 * Registers as the model's VPAID interface listener and turns the creative's events into tracker
 * calls, state changes and calls to the app's listeners. Tracker calls run on the calling thread,
 * while anything that touches views or the app's listeners is posted to a main-looper handler.
 * adLinear, kept current by updateAdLinear, picks the state set when the ad starts. endAd closes
 * the VPAID view, returns the model to idle and calls the main listener, which ends the slot.
 */
package com.peltevel.android.controller;

import android.os.Handler;
import android.os.Looper;

import com.peltevel.android.model.OISconst;
import com.peltevel.android.model.OISmodel;
import com.peltevel.android.utils.OISlog;

/**
 * Answers the events of a VPAID creative, which the bridge script passes on through
 * OISvpaidInterface. The page calls from a thread of its own: work on views and on the app's
 * listeners is handed to the main thread.
 */
public class OISvpaidController {
	private OISmodel model;
	/**
	 * Defaults to true, so a creative that never reports its linearity starts in linear play.
	 */
	private boolean adLinear = true;
	private Handler handler = new Handler(Looper.getMainLooper());

	public OISvpaidController(final OISmodel model) {
		this.model = model;

		model.setVpaidInterfaceListener(new OISmodel.VpaidInterfaceListener() {
			public void onStartAd() {
				handler.post(new Runnable() {
					public void run() {
						if (model.rListener != null) model.rListener.willShowAd();
						if (model.darListener != null) model.darListener.willShowAd();
						// adLinear is read when the posted task runs, not when the start event
						// arrived.
						model.setState(adLinear ? OISconst.STATE_LINEAR_PLAY : OISconst.STATE_OVERLAY_MAX);
					}
				});
			}
			// Stop and skip end the ad in the same way, without a tracker.
			public void onStopAd() { endAd(); }
			public void onSkipAd() { endAd(); }
			public void onAdLoaded() { OISlog.d("VPAID onAdLoaded"); }
			public void onAdLinearChange() { OISlog.d("VPAID onAdLinearChange"); }
			public void onAdSizeChange() { OISlog.d("VPAID onAdSizeChange"); }
			public void onAdExpandedChange() { OISlog.d("VPAID onAdExpandedChange"); }
			public void onAdSkippableStateChange() { OISlog.d("VPAID onAdSkippableStateChange"); }
			public void onAdDurationChange() { OISlog.d("VPAID onAdDurationChange"); }
			public void onAdRemainingTimeChange() { OISlog.d("VPAID onAdRemainingTimeChange"); }
			public void onAdVolumeChange() { OISlog.d("VPAID onAdVolumeChange"); }
			// The main controller fires no impression for VPAID, so this is the only impression of
			// such an ad.
			public void onAdImpression() { model.getCurrentAd().callTracker("impression"); }
			public void onAdClickThru(final String url, String id, boolean playerHandles) {
				// When the creative opens the page itself, nothing happens here; an empty URL
				// falls back to the ad's own click-through.
				if (!playerHandles) return;
				handler.post(new Runnable() {
					public void run() {
						model.clickThru(url != null && url.length() > 0 ? url : model.getCurrentAd().getClickThrough());
					}
				});
			}
			public void onAdInteraction(String id) { OISlog.d("VPAID onAdInteraction " + id); }
			public void onAdVideoStart() { model.getCurrentAd().callTracker("start"); }
			public void onAdVideoFirstQuartile() { model.getCurrentAd().callTracker("firstQuartile"); }
			public void onAdVideoMidpoint() { model.getCurrentAd().callTracker("midpoint"); }
			public void onAdVideoThirdQuartile() { model.getCurrentAd().callTracker("thirdQuartile"); }
			public void onAdVideoComplete() { model.getCurrentAd().callTracker("complete"); }
			public void onAdUserAcceptInvitation() { model.getCurrentAd().callTracker("acceptInvitation"); }
			public void onAdUserMinimize() {
				model.getCurrentAd().callTracker("collapse");
				// Minimising moves the model to the small overlay state; the ad continues.
				model.setState(OISconst.STATE_OVERLAY_MIN);
			}
			public void onAdUserClose() {
				model.getCurrentAd().callTracker("close");
				// The close tracker fires before the ad ends.
				endAd();
			}
			public void onAdPaused() { model.getCurrentAd().callTracker("pause"); }
			public void onAdPlaying() { model.getCurrentAd().callTracker("resume"); }
			public void onAdError(String message) {
				OISlog.w("VPAID onAdError " + message);
				// An error ends the ad, and with it the slot; no further URL of the slot is
				// fetched.
				endAd();
			}
			public void onAdLog(String id) { OISlog.d("VPAID onAdLog " + id); }
			// Only stored here; read when the start event is handled.
			public void updateAdLinear(boolean linear) { adLinear = linear; }
			public void updateAdWidth(int adWidth) { OISlog.d("VPAID adWidth " + adWidth); }
			public void updateAdHeight(int adHeight) { OISlog.d("VPAID adHeight " + adHeight); }
			public void updateAdExpanded(boolean adExpanded) {
				// Expanded maps to the full overlay state and collapsed to the small one.
				model.setState(adExpanded ? OISconst.STATE_OVERLAY_MAX : OISconst.STATE_OVERLAY_MIN);
			}
			public void updateAdSkippableState(boolean adSkippableState) { OISlog.d("VPAID adSkippableState " + adSkippableState); }
			// The content is paused and resumed through the app's response listener on the main
			// thread.
			public void setContentVidPause() { pauseContent(true); }
			public void setContentVidPlay() { pauseContent(false); }
		});
	}

	private void pauseContent(final boolean isPaused) {
		handler.post(new Runnable() {
			public void run() {
				if (model.rListener != null) model.rListener.pauseContent(isPaused);
			}
		});
	}

	/**
	 * The creative has ended: close its view and end the ad
	 */
	private void endAd() {
		handler.post(new Runnable() {
			public void run() {
				// The VPAID view is null if initVpaid never ran.
				if (model.getVpaidView() != null) model.getVpaidView().close();
				model.setState(OISconst.STATE_IDLE);
				// The main listener ends the slot and tells the app whether to proceed.
				if (model.getMainListener() != null) model.getMainListener().onAdFinished();
			}
		});
	}
}

/*
 * The object every controller shares: it owns the config, the state string, the current ad and the
 * ad holder with its background, video and image views, and it reaches the controllers only
 * through the listener each one registers. A linear ad runs updateDimensions, then startLinear,
 * which sets LINEAR_PLAY, shows the close button, sponsor bar and icons, fires "start" and, for
 * video, reports progress every second. updateProgress fires the quartile trackers, and endLinear
 * hides the extras and calls the main listener to end the slot. Click-throughs pass through
 * clickThru, where the app's listeners may take the URL before a dialog offers to open it. VPAID
 * and display ads get a new view each time they start.
 */
package com.peltevel.android.model;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.peltevel.android.OIS;
import com.peltevel.android.controller.OISdisplayAdController;
import com.peltevel.android.controller.OISinstreamController;
import com.peltevel.android.utils.OIStimer;
import com.peltevel.android.view.OISdialogView;
import com.peltevel.android.view.OISdisplayAdView;
import com.peltevel.android.view.OISlinearAdView;
import com.peltevel.android.view.OISlinearImageView;
import com.peltevel.android.view.OISvpaidView;
import com.peltevel.android.view.OISwebView;

/**
 * The hub of the ad module: holds the config, the state, the current ad and the views. The
 * controllers built on it talk to each other only through the listeners set here.
 */
public class OISmodel {
	/**
	 * Static and overwritten by each new model; controllers build their views with it through
	 * getContext.
	 */
	private static Context context;
	/**
	 * The quartile trackers in firing order; quartile holds the index of the next one.
	 */
	private static final String[] QUARTILES = { "firstQuartile", "midpoint", "thirdQuartile" };

	/**
	 * Public fields set by the app; each null listener is simply not told.
	 */
	public OISinstreamController.ResponseListener	rListener;
	public OISdisplayAdController.ResponseListener	darListener;
	public OIS.TrackingListener						tListener;

	private OISconfig config = new OISconfig();
	private String state = OISconst.STATE_IDLE;
	private OISvast2 currentAd;
	private OISvast2 currentAdSlot;
	/**
	 * The content position is compared with the midroll offset by the main controller.
	 */
	private int contentDuration = 0, contentPosition = 0;
	private boolean contentPaused = false;

	private RelativeLayout adHolder;
	private View backgroundView;
	private OISlinearAdView adView;
	private OISlinearImageView imageView;
	private OISvpaidView vpaidView;
	private OISdisplayAdView displayAdView;
	private OISwebView webView;
	/**
	 * Written by updateDimensions and 0 before then; the close button and the icons are placed
	 * from these.
	 */
	private int adViewWidth = 0, adViewHeight = 0;

	private OIStimer linearImageTimer;
	/**
	 * Index into QUARTILES, from 0 to 3; reset for each new ad.
	 */
	private int quartile = 0;
	private Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Reposts itself every second until startLinear or resetProgress removes it, and reports only
	 * in LINEAR_PLAY, so a paused ad's ticks pass without progress. The player's duration in
	 * milliseconds wins over the ad's own: 30500 ms gives 30 s, and the ad's duration is used only
	 * when the player reports 0 or less.
	 */
	private Runnable videoProgress = new Runnable() {
		public void run() {
			if (state.equals(OISconst.STATE_LINEAR_PLAY)) {
				int duration = adView.getDuration() > 0 ? adView.getDuration() / 1000 : currentAd.getDuration();
				updateProgress(adView.getCurrentPosition() / 1000, duration);
			}
			handler.postDelayed(this, 1000);
		}
	};

	private LinearListener linearListener;
	private DisplayAdListener displayAdListener;
	private CloseButtonListener closeButtonListener;
	private VpaidInterfaceListener vpaidInterfaceListener;
	private CountdownListener countdownListener;
	private SponsorListener sponsorListener;
	private LinearMenuListener linearMenuListener;
	private NonLinearListener nonLinearListener;
	private MainListener mainListener;

	public OISmodel(Context pContext) {
		context = pContext;
		new OISenv(context);
		// An empty ad keeps currentAd non-null before the first ad loads.
		currentAd = new OISvast2(this, "", "");
		currentAdSlot = currentAd;

		adHolder = new RelativeLayout(context);
		backgroundView = new View(context);
		backgroundView.setVisibility(View.INVISIBLE);
		// The order of addView sets the drawing order: background, then video, then image, with
		// the controllers' views added above them.
		adHolder.addView(backgroundView);
		adView = new OISlinearAdView(context);
		adHolder.addView(adView);
		imageView = new OISlinearImageView(context);
		imageView.setVisibility(View.INVISIBLE);
		adHolder.addView(imageView);

		adView.setTouchListener(new OISlinearAdView.TouchListener() {
			public void onTouch() {
				clickThru(currentAd.getClickThrough());
			}
		});
		imageView.setTouchListener(new OISlinearImageView.TouchListener() {
			public void onTouch() {
				clickThru(currentAd.getClickThrough());
			}
		});
		adView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				// Sizes the views and tells the app that the video is ready once the player has
				// prepared it.
				prepareLinear();
			}
		});
		adView.setStateListener(new OISlinearAdView.StateListener() {
			public void onFocus() {}
			public void onPlay() {}
			public void onPause() {}
			public void onFinish() {
				// The end of the video counts as completion.
				endLinear("complete");
			}
		});
	}

	public static Context getContext() { return context; }
	public static OIS.OISdeviceIdSource getDeviceIdSource() { return OISconfig.getDeviceIdSource(); }

	public OISconfig getConfig() { return config; }
	public String getState() { return state; }
	public void setState(String state) { this.state = state; }
	public OISvast2 getCurrentAd() { return currentAd; }
	public void setCurrentAd(OISvast2 currentAd) { this.currentAd = currentAd; }
	public OISvast2 getCurrentAdSlot() { return currentAdSlot; }
	public void setCurrentAdSlot(OISvast2 currentAdSlot) { this.currentAdSlot = currentAdSlot; }

	public void setContentDuration(int contentDuration) { this.contentDuration = contentDuration; }
	public void setContentPosition(int contentPosition) { this.contentPosition = contentPosition; }
	public int getContentPosition() { return contentPosition; }
	public void setContentPaused(boolean contentPaused) { this.contentPaused = contentPaused; }
	public boolean isContentPaused() { return contentPaused; }

	public RelativeLayout getAdHolder() { return adHolder; }
	public View getBackgroundView() { return backgroundView; }
	public OISlinearAdView getAdView() { return adView; }
	public OISlinearImageView getImageView() { return imageView; }
	public OISvpaidView getVpaidView() { return vpaidView; }
	public OISdisplayAdView getDisplayAdView() { return displayAdView; }
	public OISwebView getWebView() { return webView; }
	public int getAdViewWidth() { return adViewWidth; }
	public int getAdViewHeight() { return adViewHeight; }

	/**
	 * Ask the response listener(s) for the holder's size and lay the ad views out in it
	 */
	public void updateDimensions() {
		int width = adHolder.getWidth(), height = adHolder.getHeight();
		int[] dimensions = null;
		// Both listeners are asked, but the display ad's answer counts only when the response
		// listener returned null.
		if (rListener != null) dimensions = rListener.updateDimensions(width, height);
		if (darListener != null) {
			int[] displayAdDimensions = darListener.updateDimensions(width, height);
			if (dimensions == null) dimensions = displayAdDimensions;
		}
		// The answer needs two entries: {640, 360} on a 1080x1920 holder resizes the holder and
		// every ad view to 640x360.
		if (dimensions != null && dimensions.length >= 2) {
			width = dimensions[0]; height = dimensions[1];
			ViewGroup.LayoutParams params = adHolder.getLayoutParams();
			// A holder that has not yet been added to a parent has no layout params, so new ones
			// are made.
			if (params == null) params = new ViewGroup.LayoutParams(width, height);
			params.width = width; params.height = height;
			adHolder.setLayoutParams(params);
		}
		adViewWidth = width; adViewHeight = height;
		backgroundView.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
		adView.setDimensions(width, height, 0, 0);
		imageView.setDimensions(width, height, 0, 0);
	}

	public void prepareLinear() {
		updateDimensions();
		if (rListener != null) rListener.linearPreparedToPlay();
	}

	public void startLinear() {
		updateDimensions();
		state = OISconst.STATE_LINEAR_PLAY;
		// Reset so that each new ad fires its own quartiles.
		quartile = 0;
		if (linearListener != null) linearListener.onStartLinear();
		if (closeButtonListener != null) closeButtonListener.onShowLinearCloseButton();
		if (sponsorListener != null) sponsorListener.onShowSponsor();
		if (linearMenuListener != null) linearMenuListener.onStartLinearMenu();
		currentAd.callTracker("start");
		// Removed before posting so that only one progress loop runs; image ads get their progress
		// from the linear image timer instead.
		handler.removeCallbacks(videoProgress);
		if ("video".equals(currentAd.getMediaType())) handler.postDelayed(videoProgress, 1000);
	}

	public void pauseLinear() {
		// Only a playing ad pauses, so a second pause fires no second tracker.
		if (!state.equals(OISconst.STATE_LINEAR_PLAY)) return;
		state = OISconst.STATE_LINEAR_PAUSE;
		if (linearListener != null) linearListener.onPauseLinear();
		currentAd.callTracker("pause");
	}

	public void resumeLinear() {
		if (!state.equals(OISconst.STATE_LINEAR_PAUSE)) return;
		state = OISconst.STATE_LINEAR_PLAY;
		if (linearListener != null) linearListener.onResumeLinear();
		currentAd.callTracker("resume");
	}

	/**
	 * End the linear ad: fire the event's tracker ("complete", "close"), hide everything shown
	 * with the ad and tell the main controller
	 */
	public void endLinear(String event) {
		// The tracker named by the event fires before anything is hidden.
		currentAd.callTracker(event);
		if (linearListener != null) linearListener.onStopLinear();
		if (sponsorListener != null) sponsorListener.onHideSponsor();
		if (linearMenuListener != null) linearMenuListener.onStopLinearMenu();
		if (mainListener != null) mainListener.onAdFinished();
	}

	public void initLinearImageTimer(final int seconds) {
		// Each tick reports elapsed seconds against the total; when the timer finishes, the ad
		// ends with "complete".
		linearImageTimer = new OIStimer(seconds, new OIStimer.TimerListener() {
			public void onTick(int elapsed) {
				updateProgress(elapsed, seconds);
			}

			public void onFinish() {
				endLinear("complete");
			}
		});
	}

	public OIStimer getLinearImageTimer() { return linearImageTimer; }

	private void updateProgress(int current, int duration) {
		// With duration 30 and current 8, the remaining time is 22 and the progress 26.
		int remaining = Math.max(0, duration - current);
		if (rListener != null) rListener.updateProgress(current, duration, remaining);
		if (countdownListener != null) countdownListener.onShowCountdown(remaining, duration > 0 ? 100 * current / duration : 0);
		// A loop rather than a single check, so a jump past several marks fires each missed
		// tracker in order; at 8 of 30, only firstQuartile fires, since 32 >= 30. A duration of 0
		// fires none and shows progress 0, avoiding division by zero.
		while (duration > 0 && quartile < QUARTILES.length && current * 4 >= duration * (quartile + 1)) {
			currentAd.callTracker(QUARTILES[quartile++]);
		}
	}

	/**
	 * Stop the progress of a linear ad; the ad no longer plays
	 */
	public void resetProgress() {
		handler.removeCallbacks(videoProgress);
		quartile = 0;
		// Only linear states drop to idle; overlay states are left alone.
		if (state.equals(OISconst.STATE_LINEAR_PLAY) || state.equals(OISconst.STATE_LINEAR_PAUSE)) state = OISconst.STATE_IDLE;
		if (countdownListener != null) countdownListener.onHideCountdown();
	}

	/**
	 * A user's tap on an ad: the response listener(s) may take it, else it opens after the alert
	 * @param url
	 */
	public void clickThru(final String url) {
		// A null or empty URL does nothing, not even the click tracker.
		if (url == null || url.length() == 0) return;
		boolean handled = false;
		if (rListener != null) handled = rListener.handleClickThru(url);
		// The display ad listener is called before the || is evaluated, so it is asked even when
		// the response listener already took the URL.
		if (darListener != null) handled = darListener.handleClickThru(url) || handled;
		if (handled) return;

		// The dialog is built from the config; only its open choice leads to openClickThru, and
		// cancel does nothing.
		OISdialogView dialog = new OISdialogView(config);
		dialog.setClickListener(new OISdialogView.OISdialogClickListener() {
			public void onClick(boolean open) {
				if (open) openClickThru(url);
			}
		});
		dialog.show();
	}

	private void openClickThru(String url) {
		// The click tracker fires only once the user chooses to open the page, and a playing
		// linear ad is paused first.
		currentAd.callTracker("click");
		pauseLinear();
		if (config.isOpenClickThruExternal()) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			// NEW_TASK lets the activity start from a context that need not be an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			return;
		}
		// One web view is reused and moved to the configured click-through view when it differs
		// from its current parent.
		if (webView == null) webView = new OISwebView(context);
		ViewGroup parent = config.getClickThruView() != null ? config.getClickThruView() : adHolder;
		if (webView.getParent() != parent) {
			if (webView.getParent() != null) ((ViewGroup) webView.getParent()).removeView(webView);
			parent.addView(webView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		}
		webView.bringToFront();
		webView.load(url);
	}

	public void initDisplayAd() {
		// a new view each time: hiding a display ad destroys the last one
		if (displayAdView != null) adHolder.removeView(displayAdView);
		// The new view goes on top and is handed to the display ad listener to fill.
		displayAdView = new OISdisplayAdView(context);
		adHolder.addView(displayAdView);
		displayAdView.bringToFront();
		if (displayAdListener != null) displayAdListener.onInitDisplayAd(displayAdView);
	}

	public void hideDisplayAd() {
		// Does nothing when no display ad view was ever created.
		if (displayAdView == null) return;
		displayAdView.close();
		if (displayAdListener != null) displayAdListener.onHideDisplayAd();
	}

	public void initVpaid() {
		// a new view each time
		if (vpaidView != null) adHolder.removeView(vpaidView);
		vpaidView = new OISvpaidView(context);
		// The name is the global that the creative's bridge script calls; it must match that
		// script.
		vpaidView.addJavascriptInterface(new OISvpaidInterface(this), "OISvpaidInterface");
		adHolder.addView(vpaidView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		// Loads the current ad, so the caller must set it first, as OISmainController.play does.
		vpaidView.loadAd(currentAd);
	}

	public void startNonLinear() {
		// Without a non-linear listener, starting an overlay does nothing.
		if (nonLinearListener != null) nonLinearListener.onStartNonLinear();
	}

	/**
	 * Each setter replaces the previous listener; there is one listener of each kind.
	 */
	public void setLinearListener(LinearListener listener) { linearListener = listener; }
	public void setDisplayAdListener(DisplayAdListener listener) { displayAdListener = listener; }
	public void setCloseButtonListener(CloseButtonListener listener) { closeButtonListener = listener; }
	public CloseButtonListener getCloseButtonListener() { return closeButtonListener; }
	public void setVpaidInterfaceListener(VpaidInterfaceListener listener) { vpaidInterfaceListener = listener; }
	public VpaidInterfaceListener getVpaidInterfaceListener() { return vpaidInterfaceListener; }
	public void setCountdownListener(CountdownListener listener) { countdownListener = listener; }
	public void setSponsorListener(SponsorListener listener) { sponsorListener = listener; }
	public void setLinearMenuListener(LinearMenuListener listener) { linearMenuListener = listener; }
	public void setNonLinearListener(NonLinearListener listener) { nonLinearListener = listener; }
	public void setMainListener(MainListener listener) { mainListener = listener; }
	public MainListener getMainListener() { return mainListener; }

	public interface LinearListener {
		public void onStartLinear();
		public void onStopLinear();
		public void onPauseLinear();
		public void onResumeLinear();
	}

	public interface DisplayAdListener {
		public void onInitDisplayAd(OISdisplayAdView view);
		public void onHideDisplayAd();
	}

	public interface CloseButtonListener {
		public void onShowLinearCloseButton();
		public void onHideLinearCloseButton();
	}

	public interface CountdownListener {
		public void onShowCountdown(int secondsLeft, int progress);
		public void onHideCountdown();
	}

	public interface SponsorListener {
		public void onShowSponsor();
		public void onHideSponsor();
	}

	public interface LinearMenuListener {
		public void onStartLinearMenu();
		public void onStopLinearMenu();
	}

	public interface NonLinearListener {
		public void onStartNonLinear();
	}

	public interface MainListener {
		public void onAdFinished();
	}

	public interface VpaidInterfaceListener {
		public void onStartAd();
		public void onStopAd();
		public void onSkipAd();
		public void onAdLoaded();
		public void onAdLinearChange();
		public void onAdSizeChange();
		public void onAdExpandedChange();
		public void onAdSkippableStateChange();
		public void onAdDurationChange();
		public void onAdRemainingTimeChange();
		public void onAdVolumeChange();
		public void onAdImpression();
		public void onAdClickThru(String url, String id, boolean playerHandles);
		public void onAdInteraction(String id);
		public void onAdVideoStart();
		public void onAdVideoFirstQuartile();
		public void onAdVideoMidpoint();
		public void onAdVideoThirdQuartile();
		public void onAdVideoComplete();
		public void onAdUserAcceptInvitation();
		public void onAdUserMinimize();
		public void onAdUserClose();
		public void onAdPaused();
		public void onAdPlaying();
		public void onAdError(String message);
		public void onAdLog(String id);
		public void updateAdLinear(boolean adLinear);
		public void updateAdWidth(int adWidth);
		public void updateAdHeight(int adHeight);
		public void updateAdExpanded(boolean adExpanded);
		public void updateAdSkippableState(boolean adSkippableState);
		public void setContentVidPause();
		public void setContentVidPlay();
	}
}

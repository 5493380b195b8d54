package com.peltevel.android.controller;

import android.widget.RelativeLayout;

import com.peltevel.android.OIS;
import com.peltevel.android.model.OISconst;
import com.peltevel.android.model.OISmodel;
import com.peltevel.android.utils.OISlog;

/**
 * OISinstreamController is the main controller to manage the video content playing.
 *
 */
public class OISinstreamController {
	private OISmodel 						model;
	private OISmainController				mainController;
	private OISInstreamConfigController		configController;
	private OISlinearController				linearController;
	private OISnonLinearController			nonLinearController;
	private OIScountdownController			countdownController;
	private OIScloseButtonController		closeButtonController;
	private OISsponsorController			sponsorController;
	private OISvpaidController				vpaidController;
	private OISdisplayController 			displayController;
	private OISlinearMenuController			linearMenuController;
	
	public OISinstreamController(OISmodel model) {
		this.model = model;
		
		mainController			= new OISmainController(model);
		configController			= new OISInstreamConfigController(model.getConfig());
		linearController		= new OISlinearController(model);
		nonLinearController		= new OISnonLinearController(model);
		countdownController		= new OIScountdownController(model);
		closeButtonController	= new OIScloseButtonController(model);
		sponsorController		= new OISsponsorController(model);
		vpaidController			= new OISvpaidController(model);
		displayController		= new OISdisplayController(model);
		linearMenuController	= new OISlinearMenuController(model);
		
		OISlog.i("Init " + OISconst.NAME + " v" + OISconst.VERSION);
	}
	
	
	/**
	 * resize - Fires when the device is rotated or the view is changed.
	 */
	public void resize() {
		OISlog.d("resize");
		model.updateDimensions();
	}
	
	
    /**
     * config - Returns the config sub-controller of the main controller.
     */
	public OISInstreamConfigController config() {
    	return configController;
    }
	
	
	/**
	 * setResponseListener - Listen to relevant informations about the VPAID session via implementing this interface and setting it with setResponseListener().
	 */
	public void setResponseListener(ResponseListener listener) {
		// Required for proceedStart after skip or stop; when it is null, content never gets that
		// signal.
		model.rListener = listener;
	}
	
	
	/**
	 * setTrackingListener - Sets the default Tracking Listener.
	 * @param listener OIS.TrackingListener
	 */
	public void setTrackingListener(OIS.TrackingListener listener) {
		model.tListener = listener;
	}
	
	
	/**
	 * Tells the controller to start an ad-cycle at the beginning of the video content.
	 */
	public void onBeforeContent() {
		OISlog.d("onBeforeContent");
		
		// Clears any views left from a previous cycle before a new preroll cycle starts.
		resetDisplay();
		mainController.onBeforeContent();
	}

	
	/**
	 * Tells the controller to start an ad-cycle at the end of the video content.
	 */
	public void onAfterContent() {
		OISlog.d("onAfterContent");
		
		mainController.onAfterContent();
	}
	
	
	/**
	 * adIsPlaying 	- Returns true if a linear ad is currently playing.
	 * @return boolean
	 */
	public boolean adIsPlaying() {
		// Only "linear_play" counts; paused or non-linear states return false.
		return model.getState().equals(OISconst.STATE_LINEAR_PLAY);
	}
	
	
	/**
	 * Call if the user has clicked on the click through tracker. 
	 * This way, the call to the VAST tag can be fired as the default behavior of the ad.
	 * Be sure that you call this method if u intercept the click from user via implementation of the handleClickThru method.
	 * 
	 * @see com.peltevel.android.controller.OISinstreamController.ResponseListener#handleClickThru(String)
	 */
	public void fireClickThruTracker() {
		// Throws a NullPointerException when no ad is current.
		model.getCurrentAd().callTracker("click");
	}
	
	
	/**
	 * skipAllAds - Stops the ad request and tells it to skip.
	 */
	public void skipAllAds() {
		OISlog.d("skipAllAds");
		
		// Fire the skip tracker before resetDisplay stops the ad views.
		if(model != null && model.getCurrentAd() != null)
			model.getCurrentAd().callTracker("skip");
		
		resetDisplay();
		
		// After teardown the host is told to go on with content, the same as a normal end of the
		// ads.
		if(model.rListener != null)
		{
			model.rListener.proceedStart();
		}
	}
	
	
	/**
	 * Order: stop the subcontrollers first, then close the web-based views, and finally the linear
	 * menu.
	 */
	private void resetDisplay() {
		OISlog.d("resetDisplay");
		
		linearController.skip();
		nonLinearController.skip();
		countdownController.skip();
		closeButtonController.skip();
		sponsorController.skip();
		
		if(model.getVpaidView() != null)		model.getVpaidView().close();
		if(model.getDisplayAdView() != null)	model.getDisplayAdView().close();
		
		if(model.getWebView() != null)			model.getWebView().close();
		
		linearMenuController.skip();	
	}

	
	/**
	 * function to inform the controller to update the status of the content video playback
	 *
	 * @param durationTime - duration of content video
	 * @param positionTime - current position of playback
	 * @param isPaused - true / false, if the content video is paused or not
	 */
	public void updateContentStatus(int durationTime, int positionTime, boolean isPaused) {
		// Non-positive durations and negative positions are ignored so an unknown value does not
		// overwrite the last good one; a paused flag is always stored.
		if (durationTime > 0) model.setContentDuration(durationTime);
		if (positionTime >= 0) model.setContentPosition(positionTime);
		
		model.setContentPaused(isPaused);
		// Runs on every status update, so the midroll check depends on how often the host calls
		// this method.
		mainController.checkForMidroll();
	}
	

	/**
	 * init the linear ad start
	 * function has to be called after the update to the correct content video position is set via updateContentStatus() method
	 */
	public void startLinearAd() {
		OISlog.d("startLinearAd");
		// Call only after updateContentStatus has set the current position, as the javadoc
		// requires.
		model.startLinear();
	}
	
	
	public void pauseLinearAd() {
		OISlog.d("pauseLinearAd");
		model.pauseLinear();
	}
	
	
	public void resumeLinearAd() {
		OISlog.d("resumeLinearAd");
		model.resumeLinear();
	}
	
	
	public void stopLinearAd() {
		OISlog.d("stopLinearAd");
		
		// Unlike skipAllAds, no skip tracker is fired here.
		resetDisplay();
		
		if(model.rListener != null)
		{
			model.rListener.proceedStart();
		}
	}
	
	
	/**
	 * getAdHolder - Returns the RelativeLayout container, which holds the ad module and all needed subviews
	 * @return RelativeLayout
	 */
	public RelativeLayout getAdHolder() {
		return model.getAdHolder();
	}
	
	
	/**
	 * Callback interface for the responses of the OISinstreamController
	 *
	 */
	public interface ResponseListener {
	   
	   public void proceedStart();								// is called when the ads are finished and a proceeding to the video content is supposed to happen
 	   public void proceedEnd();								// is called after the VAST response, when no ads are available
 	   public void showControls();								// is called after the bumper or preroll ad is closed after an auto play of the next video in a playlist
 	   public void hideControls();								// is called as the ad starts and controls are supposed to be hidden
 	   public void updateProgress(int currentTime, int duration, int timeRemaining);				// is called during the progress of the ad cycle, where the current position, duration and time left of the ad are sent
 	   public void pauseContent(boolean isPaused);					// call to pause content video
 	   public void midrollIsActive(boolean isActive);				// true = video ad is playing / false = ad has stopped
 	   public void didFailLoad();									// Call, in case the VAST response fails (e.g. if the server returns a 40x status).
 	   public int[] updateDimensions(int containerW, int containerH);// call when the OISinstreamAdView has changed its size and position
 	   public void linearPreparedToPlay();							// Callback Interface. Fire, when the linear (video / image) view has updated its dimensions and is ready to play.
 	   public void willShowAd();									// called in linear mode before the ad starts. Can be used to hide the custom controls of the video player, like the seek bar. Is also called in VPAID mode with the exception of endCard banners.
 	   public boolean handleClickThru(String url);					// intercept the click from user. Return "true", if you want to handle the click by your own code. Be sure that you call fireClickThruTracker() if you want to send the click-tracker. If "false" is returned the standard execution is proceeded.
	}
}

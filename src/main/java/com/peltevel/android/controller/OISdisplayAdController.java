package com.peltevel.android.controller;

import android.widget.RelativeLayout;

import com.peltevel.android.OIS;
import com.peltevel.android.model.OISconst;
import com.peltevel.android.model.OISmodel;
import com.peltevel.android.utils.OISlog;

/**
 * OISdisplayAdController is the main controller to manage the display ad module.
 *
 */
public class OISdisplayAdController {
	/**
	 * Every subcontroller below receives this same model, and they communicate only through the
	 * listeners they register on it.
	 */
	private OISmodel 					model;
	private OISmainController			mainController;
	private OISdisplayAdConfigController	configController;
	private OISlinearController			linearController;
	private OISnonLinearController		nonLinearController;
	private OIScountdownController		countdownController;
	private OIScloseButtonController	closeButtonController;
	private OISsponsorController		sponsorController;
	private OISvpaidController			vpaidController;
	private OISdisplayController 		displayController;
	private OISlinearMenuController		linearMenuController;
	
	/**
	 * Construction order matters for listeners: each subcontroller registers its callbacks on the
	 * model in its constructor, so all must exist before startAd is called.
	 */
	public OISdisplayAdController(OISmodel model) {
		this.model = model;
		
		mainController			= new OISmainController(model);
		configController		= new OISdisplayAdConfigController(model.getConfig());
		linearController		= new OISlinearController(model);
		nonLinearController		= new OISnonLinearController(model);
		countdownController		= new OIScountdownController(model);
		closeButtonController	= new OIScloseButtonController(model);
		sponsorController		= new OISsponsorController(model);
		vpaidController			= new OISvpaidController(model);
		// Registers the model's DisplayAdListener, replacing any one set earlier on this model.
		displayController		= new OISdisplayController(model);
		linearMenuController	= new OISlinearMenuController(model);
		
		OISlog.i("Init " + OISconst.NAME + " v" + OISconst.VERSION);
	}
	
	
	/**
	 * resize - Fires when the device is rotated or the view is changed.
	 */
	public void resize() {
		OISlog.d("resize");
		// Call after rotation or layout changes so views are resized from the new container
		// dimensions.
		model.updateDimensions();
	}
	
	
	/**
	 * startAd - Starts requesting the ad tag(s) configured via the addDisplayAd() method.
	 */
	public void startAd() {
		OISlog.d("onBeforeContent");
		// Display ads reuse the instream preroll cycle, so this starts the same "before content"
		// flow with the URLs set through addDisplayAd.
		mainController.onBeforeContent();
	}
	
	
    /**
     * config - Returns the config sub-controller of the main controller.
     */
	public OISdisplayAdConfigController config() {
    	return configController;
    }
	
	
	/**
	 * setTrackingListener - Sets the default Tracking Listener.
	 * @param listener OIS.TrackingListener
	 */
	public void setTrackingListener(OIS.TrackingListener listener) {
		// Replaces any earlier listener; only one tracking listener is kept on the model.
		model.tListener = listener;
	}
	
	
	/**
	 * setResponseListener - Listen to relevant informations about the VPAID session via implementing this interface and setting it with setResponseListener().
	 */
	public void setResponseListener(ResponseListener listener) {
		// Stored in darListener, separate from the instream rListener, so both kinds of listener
		// can sit on one model.
		model.darListener = listener;
	}
	
	
	/**
	 * skipAllAds - Stops the ad request and tells it to skip.
	 */
	public void skipAllAds() {
		OISlog.d("skipAllAds");
		
		// The skip tracker fires before any view is torn down, while the current ad is still set.
		if(model != null && model.getCurrentAd() != null)
			model.getCurrentAd().callTracker("skip");
		
		// Teardown runs the same steps as OISinstreamController.resetDisplay, but with no
		// proceedStart callback afterward.
		linearController.skip();
		nonLinearController.skip();
		countdownController.skip();
		closeButtonController.skip();
		sponsorController.skip();
		
		// Views may not exist yet when nothing has played, hence the null checks; subcontroller
		// skips run unconditionally.
		if(model.getVpaidView() != null)		model.getVpaidView().close();
		if(model.getDisplayAdView() != null)	model.getDisplayAdView().close();
		
		if(model.getWebView() != null)			model.getWebView().close();
		
		linearMenuController.skip();
	}
	
	public void fireClickThruTracker()
	{
		// Throws a NullPointerException if no ad is current; call it only while an ad is showing.
		model.getCurrentAd().callTracker("click");
	}
	
	
	/**
	 * getAdHolder - Returns the RelativeLayout container, which holds the display ad module.
	 * @return RelativeLayout
	 */
	public RelativeLayout getAdHolder() {
		return model.getAdHolder();
	}
	
	
	/**
	 * Callback interface for the responses of the OISdisplayAdController
	 *
	 */
	public interface ResponseListener {

 	   public void willShowAd();									// called in linear mode before the ad starts. Can be used to hide the custom controls of the video player, like the seek bar. Is also called in VPAID mode with the exception of endCard banners.
 	   public void didFailLoad();									// Call, in case the VAST response fails (e.g. if the server returns a 40x status).
 	   public boolean handleClickThru(String url);					// intercept the click from user. Return "true", if you want to handle the click by your own code. Be sure that you call fireClickThruTracker() if you want to send the click-tracker. If "false" is returned the standard execution is proceeded.
 	   /**
 	    * The returned int array is used as the ad container's new dimensions.
 	    */
 	   public int[] updateDimensions(int containerW, int containerH);// call when the OISdisplayAdView has changed its size and position
	}

  
}

package com.peltevel.android.controller;

import android.widget.RelativeLayout;

import com.peltevel.android.OIS;
import com.peltevel.android.model.OISconfig;
import com.peltevel.android.model.OISenv;
import com.peltevel.android.utils.OISlog;

/**
 * OISdisplayAdConfigController is a subcontroller of {@link OISdisplayAdController} and is reponsible for
 * controlling the configuration of options for the display ad module through the 
 * {@link OISdisplayAdController#config()} getter.
 *
 */
public class OISdisplayAdConfigController {
	/**
	 * Shared with the owning controller's model, so every setter here writes straight into the
	 * same OISconfig the ad module later reads.
	 */
	private OISconfig config;
	
	public OISdisplayAdConfigController(OISconfig config) {
		this.config = config;
	}
	
	/**
	 * clearDisplayAds - Clears the currently set display ad URL(s).
	 */
	public void clearDisplayAds() {
		// Removes URLs added by either addDisplayAd overload; call it before adding a new set,
		// since addPreroll is given each new batch on top of what is already held.
		config.clearAdCalls();
	}
	
	
	/**
	 * addDisplayAd - Sets a single VAST or VPAID URL string to use with the OISdisplayAdController. Use it
	 * before calling the method {@link OISdisplayAdController#startAd()}.
	 * 
	 * @param displayAdURL A VAST or VPAID URL string to use.
	 */
	public void addDisplayAd(String displayAdURL) {
		// The log text names addPreroll because display ad URLs are stored through the same
		// preroll list used by the instream module.
		OISlog.i("OISconfig.addPreroll ("+displayAdURL+")");
		// Wraps the single URL in a one-element array so both overloads go through the same
		// addPreroll(String[]) path.
		config.addPreroll(new String[] {displayAdURL});
	}
	
	
	/**
	 * addDisplayAd - Sets an array of VAST or VPAID URL to use with the OISdisplayAdController. Use it
	 * before calling the method {@link OISdisplayAdController#startAd()}.
	 * 
	 * @param displayAdURLs An array of VAST or VPAID URL.
	 */
	public void addDisplayAd(String[] displayAdURLs) {
		// Logs the array's identity string, not its URLs; a null array throws a
		// NullPointerException here before anything is stored.
		OISlog.i("OISconfig.addPreroll ("+displayAdURLs.toString()+")");
		config.addPreroll(displayAdURLs);
	}
	
	
	/**
	 * setSponsorEnabled - Sets if the sponsor bar is visible or not.
	 * 
	 * @param sponsorEnabled true = visible / false = hidden.
	 */
	public void setSponsorEnabled(boolean sponsorEnabled) {
		// Values are only logged and passed on; no setter in this class validates its input, so
		// format checks are left to OISconfig or its readers.
		OISlog.i("OISconfig.setSponsorEnabled ("+String.valueOf(sponsorEnabled)+")");
		config.setSponsorEnabled(sponsorEnabled);
	}
	
	
	/**
	 * setSponsorBarColor - Sets the background color of the sponsor bar.
	 * 
	 * @param sponsorBarColor The RGB color of the sponsor bar in hexadecimal format.
	 */
	public void setSponsorBarColor(String sponsorBarColor) {
		// Passed through unchecked; the color string is expected in hexadecimal form, as the
		// javadoc states.
		OISlog.i("OISconfig.setSponsorBarColor ("+sponsorBarColor+")");
		config.setSponsorBarColor(sponsorBarColor);
	}
	
	
	/**
	 * setSponsorBarPosition - Sets the desired position of the sponsor bar.
	 * Use one of the following values:
	 * Top: "top";
	 * Bottom: "bott";
	 * 
	 * @param sponsorBarPosition The position of the sponsor bar: "top" or "bott". 
	 */
	public void setSponsorBarPosition(String sponsorBarPosition) {
		// Only "top" and "bott" are documented; the string is stored as given, so a different
		// spelling is not rejected here.
		OISlog.i("OISconfig.setSponsorBarPosition ("+sponsorBarPosition+")");
		config.setSponsorBarPosition(sponsorBarPosition);
	}
	
	
	/**
	 * setSponsorBarAlign - Sets the horizontal align of the sponsor bar and sponsor image on the resize of the ad.
	 * Use one of the following values:
	 * Left: "left";
	 * Right: "right";
	 * Full width mode: "full".
	 * 
	 * @param sponsorBarAlign The desired horizontal align of the sponsor bar: "left", "right" or "full". 
	 */
	public void setSponsorBarAlign(String sponsorBarAlign) {
		// Only "left", "right" and "full" are documented; any other string is stored unchanged.
		OISlog.i("OISconfig.setSponsorBarAlign ("+sponsorBarAlign+")");
		config.setSponsorBarAlign(sponsorBarAlign);
	}
	
	
	/**
	 * setSponsorText - Sets the text that displays on the sponsor bar.
	 * 
	 * @param sponsorText The text string to display in the sponsor bar.
	 */
	public void setSponsorText(String sponsorText) {
		OISlog.i("OISconfig.setSponsorText ("+sponsorText+")");
		config.setSponsorText(sponsorText);
	}
	
	
	/**
	 * setSponsorTextSize - Sets the size (in sp) of the text displays on the sponsor bar.
	 * 
	 * @param sponsorTextSize The desired text size.
	 */
	public void setSponsorTextSize(int sponsorTextSize) {
		// The value is in sp and is neither clamped nor checked for zero or negative values here.
		OISlog.i("OISconfig.setSponsorTextSize ("+sponsorTextSize+")");
		config.setSponsorTextSize(sponsorTextSize);
	}
	
	
	/**
	 * setSponsorTextColor - Sets text color of the sponsor bar.
	 * 
	 * @param sponsorTextColor The RGB color of the sponsor bar text in hexadecimal format. 
	 */
	public void setSponsorTextColor(String sponsorTextColor) {
		OISlog.i("OISconfig.setSponsorTextColor ("+sponsorTextColor+")");
		config.setSponsorTextColor(sponsorTextColor);
	}
	
	
	/**
	 * setDeviceIdSource 	- Sets the source of the device (content publisher) ID that is 
	 * 						  sent to an advertiser via the URL.
	 * 
	 * @param deviceIdSource A valid OIS.OISdeviceIdSource.
	 */
	public void setDeviceIdSource(OIS.OISdeviceIdSource deviceIdSource) {
		// A null deviceIdSource throws a NullPointerException in the log call before anything is
		// stored.
		OISlog.i("OISconfig.deviceIdSource ("+deviceIdSource.toString()+")");
		// Static setter: the source is stored on the OISconfig class, not on this instance's
		// config, so it applies to every controller that reads it.
		OISconfig.setDeviceIdSource(deviceIdSource);
	}
	
	
	/**
	 * setCustomDeviceId - Sets a custom ID (or an empty string) of the (content publisher) device, which 
	 * is sent to an advertiser via the URL. Sets also OIS.deviceIdSource to OIS.OISdeviceIdSource.CUSTOM mode, if
	 * the given ID is not empty.
	 * 
	 * @param customDeviceId A string with a custom ID (or an empty string).
	 */
	public void setCustomDeviceId(String customDeviceId) {
		OISlog.i("OISconfig.setCustomDeviceId ("+customDeviceId+")");
		// Stored in OISenv before the source switch, so the ID is already in place when CUSTOM is
		// selected.
		OISenv.setCustomDeviceId(customDeviceId);
		// An empty ID is stored but leaves the current source unchanged; a null ID throws on
		// length() after it has already been stored.
		if (customDeviceId.length() > 0) OISconfig.setDeviceIdSource(OIS.OISdeviceIdSource.CUSTOM);
	}
	
	
    /**
     * setOpenClickThruExternal - Sets if the click of the user will be opened externaly in a web 
     * browser window or internaly in a WebView.
     * 
     * @param openClickThruExternal true = open external / false = open internal in WebView.
     */
    public void setOpenClickThruExternal(boolean openClickThruExternal) {
		// Not logged, unlike the sponsor setters; the flag is passed straight through.
		config.setOpenClickThruExternal(openClickThruExternal);
    }
    
    
    /**
     * setClickThruView - Set a custom clickthru View.
     */
    public void setClickThruView(RelativeLayout clickThruView) {
		config.setClickThruView(clickThruView);
    }
    
    
    /**
     * Lowercase "click" in the name is part of the public API; renaming it breaks callers.
     */
    public void setclickThruAlertEnabled(boolean clickThruAlertEnabled) {
    	config.setClickThruAlertEnabled(clickThruAlertEnabled);
    }
    
    
    /**
     * Title, message and button labels only take effect when the alert is enabled through
     * setclickThruAlertEnabled.
     */
    public void setClickThruAlertTitle(String clickThruAlertTitle) {
    	config.setClickThruAlertTitle(clickThruAlertTitle);
    }
    
    
    public void setClickThruAlertMessage(String clickThruAlertMessage) {
    	config.setClickThruAlertMessage(clickThruAlertMessage);
    }
    
    
    public void setClickThruAlertCancelButtonTitle(String clickThruAlertCancelButtonTitle) {
    	config.setClickThruAlertCancelButtonTitle(clickThruAlertCancelButtonTitle);
    }
    
    
    public void setClickThruAlertOpenButtonTitle(String clickThruAlertOpenButtonTitle) {
    	config.setClickThruAlertOpenButtonTitle(clickThruAlertOpenButtonTitle);
    }

}

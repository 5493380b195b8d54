/*
 * Holds the settings of one OISmodel: the tag URL lists of the three slots and the midroll offset,
 * the sponsor bar's look, and how a click-through opens. The device-ID source is static and so
 * shared by all instances. The getters return the live lists, which OISmainController copies when
 * a slot starts.
 */
package com.peltevel.android.model;

import android.widget.RelativeLayout;

import com.peltevel.android.OIS;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Settings of one OISmodel, written through the config controllers.
 */
public class OISconfig {
	/**
	 * Static, so setting it for one model sets it for all of them; NONE is the default.
	 */
	private static OIS.OISdeviceIdSource deviceIdSource = OIS.OISdeviceIdSource.NONE;

	/**
	 * Kept in the order added, which is the order in which the slot fetches them.
	 */
	private ArrayList<String> prerollCalls	= new ArrayList<String>();
	private ArrayList<String> midrollCalls	= new ArrayList<String>();
	private ArrayList<String> postrollCalls	= new ArrayList<String>();
	/**
	 * The midroll starts once the model's content position reaches this value.
	 */
	private int midrollOffset = 0;

	/**
	 * Off by default: the sponsor controller shows nothing until this is set.
	 */
	private boolean sponsorEnabled		= false;
	private String sponsorBarColor		= "#000000";
	/**
	 * Only "top" puts the bar at the top; the countdown goes to the opposite edge.
	 */
	private String sponsorBarPosition	= "top";
	/**
	 * The sponsor controller reads "full" as full width and "right" as right-aligned; anything
	 * else aligns left.
	 */
	private String sponsorBarAlign		= "left";
	private String sponsorText			= "";
	/**
	 * Applied in scaled pixels (sp).
	 */
	private int sponsorTextSize			= 12;
	private String sponsorTextColor		= "#FFFFFF";

	/**
	 * True opens the click-through in another activity through an ACTION_VIEW intent; false loads
	 * it in the model's web view.
	 */
	private boolean openClickThruExternal = true;
	/**
	 * Null puts the click-through web view in the ad holder.
	 */
	private RelativeLayout clickThruView = null;
	private boolean clickThruAlertEnabled = false;
	private String clickThruAlertTitle = "";
	private String clickThruAlertMessage = "";
	private String clickThruAlertOpenButtonTitle = "Open";
	private String clickThruAlertCancelButtonTitle = "Cancel";

	public void addPreroll(String[] urls) {
		// Appends; a URL added twice is fetched twice.
		prerollCalls.addAll(Arrays.asList(urls));
	}

	public void addMidroll(String[] urls, int offsetSeconds) {
		midrollCalls.addAll(Arrays.asList(urls));
		// One offset serves all midroll URLs: addMidroll(a, 30) then addMidroll(b, 60) plays both
		// at 60.
		midrollOffset = offsetSeconds;
	}

	public void addPostroll(String[] urls) {
		postrollCalls.addAll(Arrays.asList(urls));
	}

	/**
	 * Empties the URL lists but leaves the midroll offset and all other settings.
	 */
	public void clearAdCalls() {
		prerollCalls.clear();
		midrollCalls.clear();
		postrollCalls.clear();
	}

	/**
	 * The live lists rather than copies; changes made through them change the config.
	 */
	public ArrayList<String> getPrerollCalls() { return prerollCalls; }
	public ArrayList<String> getMidrollCalls() { return midrollCalls; }
	public ArrayList<String> getPostrollCalls() { return postrollCalls; }
	public int getMidrollOffset() { return midrollOffset; }

	public static void setDeviceIdSource(OIS.OISdeviceIdSource source) { deviceIdSource = source; }
	public static OIS.OISdeviceIdSource getDeviceIdSource() { return deviceIdSource; }

	public void setSponsorEnabled(boolean sponsorEnabled) { this.sponsorEnabled = sponsorEnabled; }
	public boolean isSponsorEnabled() { return sponsorEnabled; }
	public void setSponsorBarColor(String sponsorBarColor) { this.sponsorBarColor = sponsorBarColor; }
	public String getSponsorBarColor() { return sponsorBarColor; }
	public void setSponsorBarPosition(String sponsorBarPosition) { this.sponsorBarPosition = sponsorBarPosition; }
	public String getSponsorBarPosition() { return sponsorBarPosition; }
	public void setSponsorBarAlign(String sponsorBarAlign) { this.sponsorBarAlign = sponsorBarAlign; }
	public String getSponsorBarAlign() { return sponsorBarAlign; }
	public void setSponsorText(String sponsorText) { this.sponsorText = sponsorText; }
	public String getSponsorText() { return sponsorText; }
	public void setSponsorTextSize(int sponsorTextSize) { this.sponsorTextSize = sponsorTextSize; }
	public int getSponsorTextSize() { return sponsorTextSize; }
	public void setSponsorTextColor(String sponsorTextColor) { this.sponsorTextColor = sponsorTextColor; }
	public String getSponsorTextColor() { return sponsorTextColor; }

	public void setOpenClickThruExternal(boolean openClickThruExternal) { this.openClickThruExternal = openClickThruExternal; }
	public boolean isOpenClickThruExternal() { return openClickThruExternal; }
	public void setClickThruView(RelativeLayout clickThruView) { this.clickThruView = clickThruView; }
	public RelativeLayout getClickThruView() { return clickThruView; }
	public void setClickThruAlertEnabled(boolean clickThruAlertEnabled) { this.clickThruAlertEnabled = clickThruAlertEnabled; }
	public boolean isClickThruAlertEnabled() { return clickThruAlertEnabled; }
	public void setClickThruAlertTitle(String clickThruAlertTitle) { this.clickThruAlertTitle = clickThruAlertTitle; }
	public String getClickThruAlertTitle() { return clickThruAlertTitle; }
	public void setClickThruAlertMessage(String clickThruAlertMessage) { this.clickThruAlertMessage = clickThruAlertMessage; }
	public String getClickThruAlertMessage() { return clickThruAlertMessage; }
	public void setClickThruAlertOpenButtonTitle(String title) { this.clickThruAlertOpenButtonTitle = title; }
	public String getClickThruAlertOpenButtonTitle() { return clickThruAlertOpenButtonTitle; }
	public void setClickThruAlertCancelButtonTitle(String title) { this.clickThruAlertCancelButtonTitle = title; }
	public String getClickThruAlertCancelButtonTitle() { return clickThruAlertCancelButtonTitle; }

	/** Background behind a linear video ad. */
	public String getLinearBackgroundColor() { return "#000000"; }

	/** Longest time (seconds) a linear image ad is shown. */
	public int getMaxLinearImageDuration() { return 15; }
}

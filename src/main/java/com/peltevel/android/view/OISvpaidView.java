package com.peltevel.android.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.peltevel.android.model.OISvast2;
import com.peltevel.android.model.OISvpaidInterface;
import com.peltevel.android.utils.OIShttp;

import java.util.Scanner;

/**
 * Display view running a VPAID creative through the bridge script OISvpaid.js
 *
 */
public class OISvpaidView extends OISdisplayAdView {

	public OISvpaidView(Context context) {
		super(context);
	}

	/**
	 * Write a page with the bridge and the ad's creative: the script file of a VPAID MediaFile,
	 * or the inline script of a NonLinear resource
	 * @param ad
	 */
	public void loadAd(OISvast2 ad) {
		String creative;
		if (ad.getMediaFile() != null && ad.getMediaFile().length() > 0) {
			// The URL sits inside an attribute, so it is HTML-encoded after
			// OIShttp.setPlaceholder.
			creative = "<script type=\"text/javascript\" src=\"" + TextUtils.htmlEncode(OIShttp.setPlaceholder(ad.getMediaFile())) + "\"></script>";
		} else {
			// Without a MediaFile, the NonLinear resource is written unescaped as inline script.
			creative = "<script type=\"text/javascript\">" + ad.getResource() + "</script>";
		}
		// The bridge script comes before the creative. OISvpaidInit runs on body load, after both
		// scripts have been read.
		String html = "<html><head><script type=\"text/javascript\">" + OISvpaidJS() + "</script>" + creative +
				"</head><body onload=\"OISvpaidInit();\" style=\"margin: 0px; padding: 0px;\">" +
				"<div id=\"slot\" style=\"position: absolute; width: 100%; height: 100%;\"></div>" +
				"<video id=\"videoSlot\" style=\"position: absolute; width: 100%; height: 100%;\"></video>" +
				"</body></html>";
		// Using the ad tag's folder as the base lets relative paths in the creative resolve
		// against it.
		loadDataWithBaseURL(ad.getHttpBase(), html, "text/html", "utf-8", null);
		setVisibility(View.VISIBLE);
	}

	private String OISvpaidJS() {
		// The script is looked up as a resource next to OISvpaidInterface, in its package.
		Scanner scanner = new Scanner(OISvpaidInterface.class.getResourceAsStream("OISvpaid.js"), "UTF-8");
		// The "\A" delimiter makes next() return the whole stream as one token. An empty file
		// makes next() throw.
		String js = scanner.useDelimiter("\\A").next();
		scanner.close();
		return js;
	}
}

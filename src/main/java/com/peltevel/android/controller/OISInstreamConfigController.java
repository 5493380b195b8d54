package com.peltevel.android.controller;

import android.text.TextUtils;

import com.peltevel.android.model.OISconfig;
import com.peltevel.android.utils.OISlog;

/**
 * OISInstreamConfigController is the config sub-controller of {@link OISinstreamController}: the
 * settings of {@link OISdisplayAdConfigController} and the ad tags of each slot.
 *
 */
public class OISInstreamConfigController extends OISdisplayAdConfigController {
	/**
	 * A separate reference is kept because the ad-tag methods write into this OISconfig.
	 */
	private OISconfig config;

	public OISInstreamConfigController(OISconfig config) {
		super(config);
		this.config = config;
	}

	/**
	 * addPreroll - Adds a VAST or VPAID URL played before the content.
	 */
	public void addPreroll(String prerollURL) {
		// Both forms append to the slot's list and never replace what is already there.
		addPreroll(new String[] {prerollURL});
	}

	public void addPreroll(String[] prerollURLs) {
		// A null array fails here, before the config is touched.
		OISlog.i("OISconfig.addPreroll ("+TextUtils.join(", ", prerollURLs)+")");
		config.addPreroll(prerollURLs);
	}

	/**
	 * addMidroll - Adds a VAST or VPAID URL played once the content reaches offsetSeconds.
	 */
	public void addMidroll(String midrollURL, int offsetSeconds) {
		addMidroll(new String[] {midrollURL}, offsetSeconds);
	}

	/**
	 * Each call appends its URLs but overwrites the single midroll offset, so the last offset
	 * given applies to every midroll URL.
	 */
	public void addMidroll(String[] midrollURLs, int offsetSeconds) {
		OISlog.i("OISconfig.addMidroll ("+TextUtils.join(", ", midrollURLs)+", "+offsetSeconds+")");
		config.addMidroll(midrollURLs, offsetSeconds);
	}

	/**
	 * addPostroll - Adds a VAST or VPAID URL played after the content.
	 */
	public void addPostroll(String postrollURL) {
		addPostroll(new String[] {postrollURL});
	}

	public void addPostroll(String[] postrollURLs) {
		OISlog.i("OISconfig.addPostroll ("+TextUtils.join(", ", postrollURLs)+")");
		config.addPostroll(postrollURLs);
	}
}

/*
 * Plays the current linear ad, either as a video in the model's ad view or as an image shown as an
 * HTML page in the model's image view. The model triggers start, stop, pause and resume through
 * the listener registered in the constructor. Each step branches on the current ad's media type,
 * and any other type is ignored by that branch.
 */
package com.peltevel.android.controller;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;

import com.peltevel.android.model.OISmodel;
import com.peltevel.android.model.OISvpaidInterface;
import com.peltevel.android.utils.OIShttp;
import com.peltevel.android.view.OISlinearAdView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class OISlinearController {
	private OISmodel model;
	
	
	public OISlinearController(OISmodel model) {
		this.model = model;
		
		model.setLinearListener(new OISmodel.LinearListener() {
			public void onStartLinear() {
				startLinear();
			}
			
			public void onStopLinear() {
				stopLinear();
			}
			
			public void onPauseLinear() {
				pauseLinear();
			}
			
			public void onResumeLinear() {
				resumeLinear();
			}
		});
	}
	
	
	private void startLinear() {
		if (model.getCurrentAd().getMediaType() == "video") {
			// Stops any earlier playback before the view is resized and given the new path, so the
			// new video always starts from a stopped view.
			model.getAdView().stopPlayback();
			
			model.getAdView().setVisibility(View.VISIBLE);
			model.getAdView().setMediaDimensions(
					model.getCurrentAd().getMediaWidth(),
					model.getCurrentAd().getMediaHeight());
			
			// A scalable ad that keeps its aspect ratio maps to ORIGINAL_SCALED, a scalable one
			// that does not maps to SCALED_NOASPECT, and a non-scalable one maps to
			// ORIGINAL_UNSCALED. The image branch makes the same choice with the strings scale,
			// noasp and original.
			if (model.getCurrentAd().isMediaScalable()) {
				if (model.getCurrentAd().isMediaMaintainAspectRatio()) {
					model.getAdView().setScreenMode(OISlinearAdView.DisplayMode.ORIGINAL_SCALED);
				}
				else {
					model.getAdView().setScreenMode(OISlinearAdView.DisplayMode.SCALED_NOASPECT);
				}
			}
			else {
				model.getAdView().setScreenMode(OISlinearAdView.DisplayMode.ORIGINAL_UNSCALED);
			}
			
			model.getAdView().setVideoPath(model.getCurrentAd().getMediaFile());
			
			model.getAdView().setFocusable(false);
			model.getAdView().start();
			
			model.getBackgroundView().setVisibility(View.VISIBLE);
			// The configured linear background color must be a string that Color.parseColor
			// accepts, otherwise this line throws.
			model.getBackgroundView().setBackgroundColor(Color.parseColor(model.getConfig().getLinearBackgroundColor()));
		}
		else if (model.getCurrentAd().getMediaType() == "image") {
			String scaleMode = "";
			
			if (model.getCurrentAd().isMediaScalable()) {
				if (model.getCurrentAd().isMediaMaintainAspectRatio()) {
					scaleMode = "scale";
				}
				else {
					scaleMode = "noasp";
				}
			}
			else {
				scaleMode = "original";
			}
			
			String imageUri = OIShttp.setPlaceholder(model.getCurrentAd().getMediaFile());
			
			// The page declares scaleMode before the scaler script and calls scaleAd both when the
			// image loads and when the body resizes. The image URI is HTML-escaped before it goes
			// into the src attribute.
			String html = "<html><head><script type='text/javascript' language='javascript'> var scaleMode = \""+scaleMode+"\"; " + OISimageScalerJS() + "</script>" +
						  "</head><body onresize=\"scaleAd();\" style=\"margin: 0px; padding: 0px;\">" +
					   	  "<img src=\"" + TextUtils.htmlEncode(imageUri) + "\" id=\"ad\" onload=\"scaleAd();\"/>" +
						  "</body></html>";
			
			model.getImageView().loadDataWithBaseURL("", html, "text/html", "utf-8", null);
			model.prepareLinear();
			
			model.getImageView().setFocusable(false);
			model.getImageView().setVisibility(View.VISIBLE);
			
			// The ad's own duration replaces the configured maximum only when it is positive and
			// shorter. With a maximum of 10 and a duration of 5 the timer gets 5; with a duration
			// of 0 or 15 it gets 10.
			int timeout = model.getConfig().getMaxLinearImageDuration();
			
			if (model.getCurrentAd().getDuration() > 0 && model.getCurrentAd().getDuration() < timeout) {
				timeout = model.getCurrentAd().getDuration();
			}
			
			model.initLinearImageTimer(timeout);
			model.getLinearImageTimer().start();
		}
	}
	
	
	private String OISimageScalerJS() {
		try {
			StringBuffer sb = new StringBuffer();
			// Loads the script as a classpath resource relative to OISvpaidInterface's package. On
			// any failure, including a missing resource, it returns an empty string, so the page
			// loads without scaleAd defined.
			InputStream  is = OISvpaidInterface.class.getResourceAsStream("OISimageScaler.js");
			BufferedReader r = new BufferedReader(new InputStreamReader(is));
			String line;
			
			while ((line = r.readLine()) != null) {
				sb.append(line + "\n");
			}
			r.close();
			
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return "";
	}
	
	
	private void stopLinear() {
		if (model.getCurrentAd().getMediaType() == "video") {
			model.getAdView().stopPlayback();
			model.getAdView().setVisibility(View.INVISIBLE);
			model.getBackgroundView().setVisibility(View.INVISIBLE);
		}
		else if (model.getCurrentAd().getMediaType() == "image") {
			model.getLinearImageTimer().cancel();
			model.getImageView().setVisibility(View.INVISIBLE);
		}
		
		// This runs for every media type, so the close button is hidden and progress is reset even
		// when neither branch above matched.
		if (model.getCloseButtonListener() != null) {
			model.getCloseButtonListener().onHideLinearCloseButton();
		}
		
		model.resetProgress();
	}
	
	
	private void pauseLinear() {
		if (model.getCurrentAd().getMediaType() == "video") {
			model.getAdView().pause();
			// Pausing a video shrinks its view to 1x1 and locks resizing. resumeLinear undoes
			// both, using the model's ad view width and height.
			model.getAdView().setDimensions(1, 1, 0, 0);
			model.getAdView().setResizeable(false);
		}
		else if (model.getCurrentAd().getMediaType() == "image") {
			model.getLinearImageTimer().pause();
		}
	}
	
	
	private void resumeLinear() {
		if (model.getCurrentAd().getMediaType() == "video") {
			model.getAdView().start();
			model.getAdView().setResizeable(true);
			model.getAdView().setDimensions(model.getAdViewWidth(), model.getAdViewHeight(), 0, 0);
		}
		else if (model.getCurrentAd().getMediaType() == "image") {
			// Restarts the image timer that pauseLinear paused instead of creating a new one.
			model.getLinearImageTimer().start();
		}
	}
	
	
	/**
	 * Reached from resetDisplay even when no ad has played; the model's empty ad then matches
	 * neither media type.
	 */
	public void skip() {
		stopLinear();
	}
}

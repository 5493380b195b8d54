/*
 * Shows the model's current non-linear display ad in a web view and removes it again. The model
 * drives both steps through the listener registered in the constructor. Init wraps the ad resource
 * in an HTML page and makes the view visible. Hide destroys the view and then resets the current
 * ad.
 */
package com.peltevel.android.controller;

import android.view.View;

import com.peltevel.android.model.OISmodel;
import com.peltevel.android.view.OISdisplayAdView;

public class OISdisplayController {
	private OISmodel			model;
	private OISdisplayAdView	view;
	

	public OISdisplayController(final OISmodel model) {
		this.model = model;
		
		setDisplayAdListener();
	}
	
	
	private void setDisplayAdListener() {
		model.setDisplayAdListener(new OISmodel.DisplayAdListener() {
			public void onInitDisplayAd(OISdisplayAdView view) {
				initDisplayAd(view);
			}
			
			public void onHideDisplayAd() {
				endAd();
			}
		});
	}
	
	
	private void initDisplayAd(OISdisplayAdView view) {
		this.view	= view;
		
		String html	= model.getCurrentAd().getResource();
		
		// If the resource type starts with either JavaScript MIME type, the resource runs inside a
		// script tag. Any other type goes straight into the body as markup.
		if (!model.getCurrentAd().getResourceType().startsWith("application/x-javascript") &&
			!model.getCurrentAd().getResourceType().startsWith("application/javascript"))
		{
			html = "<html><head></head><body style=\"margin: 0px; padding: 0px;\">" + html + "</body></html>";
		}
		else {
			html = "<html><head></head><body style=\"margin: 0px; padding: 0px;\">" +
					"<script>" + html + "</script>" +
					"</body></html>";
		}
		
		view.loadDataWithBaseURL(model.getCurrentAd().getHttpBase(), html, "text/html", "UTF-8", null);
		
		view.setVisibility(View.VISIBLE);
	}
	
	
	/**
	 * Relies on the view stored by initDisplayAd, because both of its steps are posted through
	 * that view.
	 */
	private void endAd() {
		destroyView();
		
		// Posted after destroyView's runnable, so the current ad is reset only after the display
		// ad view has been hidden and destroyed.
		view.post(new Runnable() {
			public void run() {
				model.setCurrentAd(model.getCurrentAdSlot());
			}
		});
	}
	
	
	/**
	 * Acts on whatever display ad view the model holds when the runnable runs, not on the stored
	 * view. It does nothing if the model holds none.
	 */
	public void destroyView() {
		view.post(new Runnable() {
			public void run() {
				if (model.getDisplayAdView() != null) {
					model.getDisplayAdView().setVisibility(View.GONE);
					model.getDisplayAdView().destroy();
				}
			}
		});
	}

}

package com.peltevel.android.controller;

import android.widget.RelativeLayout;

import com.peltevel.android.model.OISconst;
import com.peltevel.android.model.OISmodel;
import com.peltevel.android.model.OISvast2;

/**
 * Shows a non-linear ad in the display view over the content, at the bottom centre in its own
 * size, or over the whole holder when it has none.
 */
public class OISnonLinearController {
	private OISmodel model;

	public OISnonLinearController(final OISmodel model) {
		this.model = model;

		model.setNonLinearListener(new OISmodel.NonLinearListener() {
			public void onStartNonLinear() {
				start();
			}
		});
	}

	private void start() {
		// The state is set first, because skip acts only in the overlay states.
		model.setState(OISconst.STATE_OVERLAY_MAX);
		model.initDisplayAd();
		OISvast2 ad = model.getCurrentAd();
		RelativeLayout.LayoutParams params;
		// Both sizes must be positive to use the ad's own size; 0 in either fills the whole
		// holder.
		if (ad.getMediaWidth() > 0 && ad.getMediaHeight() > 0) {
			params = new RelativeLayout.LayoutParams(ad.getMediaWidth(), ad.getMediaHeight());
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		}
		else {
			params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		}
		model.getDisplayAdView().setLayoutParams(params);
	}

	public void skip() {
		// Acts only on overlays, so a linear ad is left alone; an overlay returns to idle.
		if (model.getState().equals(OISconst.STATE_OVERLAY_MAX) || model.getState().equals(OISconst.STATE_OVERLAY_MIN)) {
			model.setState(OISconst.STATE_IDLE);
			model.hideDisplayAd();
		}
	}
}

/*
 * Adds one close button to the ad holder and shows or hides it when the model's close-button
 * listener is called; a tap ends the linear ad with the "close" tracker.
 */
package com.peltevel.android.controller;

import android.view.View;

import com.peltevel.android.model.OISmodel;
import com.peltevel.android.view.OIScloseButtonView;

/**
 * Shows a close button in the holder's top right corner while a linear ad plays.
 */
public class OIScloseButtonController {
	private OISmodel model;
	private OIScloseButtonView view;

	public OIScloseButtonController(final OISmodel model) {
		this.model = model;
		view = new OIScloseButtonView(OISmodel.getContext());
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				model.endLinear("close");
			}
		});
		// Added once here; show only moves the button and raises it above the views added later.
		model.getAdHolder().addView(view);

		model.setCloseButtonListener(new OISmodel.CloseButtonListener() {
			public void onShowLinearCloseButton() {
				show();
			}

			public void onHideLinearCloseButton() {
				skip();
			}
		});
	}

	private void show() {
		// A missing drawable counts as zero width, which pins the button to the right edge itself;
		// an icon 32 wide in a 640 ad area lands at x 608, and an icon wider than the area is
		// clamped to x 0.
		int width = view.getDrawable() != null ? view.getDrawable().getIntrinsicWidth() : 0;
		view.placeTo(Math.max(0, model.getAdViewWidth() - width), 0);
		view.bringToFront();
		view.setVisibility(View.VISIBLE);
	}

	public void skip() {
		view.setVisibility(View.GONE);
	}
}

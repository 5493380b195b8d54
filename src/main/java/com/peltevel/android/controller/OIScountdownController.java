/*
 * Adds a countdown view over the whole ad holder and drives it from the model's countdown
 * listener. Each progress update places it opposite the sponsor bar, writes the seconds left and
 * sets the progress; the hide call makes it invisible.
 */
package com.peltevel.android.controller;

import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;

import com.peltevel.android.model.OISmodel;
import com.peltevel.android.view.OIScountdownView;

/**
 * Shows the seconds left of a linear ad at the edge opposite the sponsor bar.
 */
public class OIScountdownController {
	private OISmodel model;
	private OIScountdownView view;

	public OIScountdownController(final OISmodel model) {
		this.model = model;
		view = new OIScountdownView(OISmodel.getContext());
		// ARGB colour strings: a translucent black background and a translucent white progress
		// bar.
		view.getBackgroundView().setBackgroundColor(Color.parseColor("#99000000"));
		view.getProgressView().setBackgroundColor(Color.parseColor("#99FFFFFF"));
		view.getTextView().setTextColor(Color.WHITE);
		model.getAdHolder().addView(view, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

		model.setCountdownListener(new OISmodel.CountdownListener() {
			public void onShowCountdown(int secondsLeft, int progress) {
				show(secondsLeft, progress);
			}

			public void onHideCountdown() {
				skip();
			}
		});
	}

	private void show(int secondsLeft, int progress) {
		// Only a sponsor position of exactly "top" sends the countdown to "bott"; any other
		// position, including "bottom", puts it at "top".
		view.placeTo(model.getConfig().getSponsorBarPosition().equals("top") ? "bott" : "top");
		// 22 seconds left shows as "22 s".
		view.getTextView().setText(secondsLeft + " s");
		view.updateBackground();
		view.setProgress(progress);
		view.bringToFront();
		view.setVisibility(View.VISIBLE);
	}

	public void skip() {
		view.setVisibility(View.INVISIBLE);
	}
}

/*
 * Keeps one TextView bar in the ad holder, hidden until the model's sponsor listener asks to show
 * it. Each show reads the config again, so changes made between ads take effect on the next ad;
 * when sponsoring is disabled, show leaves the bar as it is.
 */
package com.peltevel.android.controller;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltevel.android.model.OISconfig;
import com.peltevel.android.model.OISmodel;

/**
 * Shows the configured sponsor bar while a linear ad plays.
 */
public class OISsponsorController {
	private OISmodel model;
	private TextView bar;

	public OISsponsorController(final OISmodel model) {
		this.model = model;
		bar = new TextView(OISmodel.getContext());
		// Starts GONE so that it takes no room until an ad shows it.
		bar.setVisibility(View.GONE);
		model.getAdHolder().addView(bar);

		model.setSponsorListener(new OISmodel.SponsorListener() {
			public void onShowSponsor() {
				show();
			}

			public void onHideSponsor() {
				skip();
			}
		});
	}

	private void show() {
		OISconfig config = model.getConfig();
		if (!config.isSponsorEnabled()) return;
		// Only "full" stretches the bar across the holder; other alignments wrap the text.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				config.getSponsorBarAlign().equals("full") ? RelativeLayout.LayoutParams.MATCH_PARENT : RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Any position other than "top" puts the bar at the bottom.
		params.addRule(config.getSponsorBarPosition().equals("top") ? RelativeLayout.ALIGN_PARENT_TOP : RelativeLayout.ALIGN_PARENT_BOTTOM);
		// "right" aligns right; "left", "full" and any other value align left.
		params.addRule(config.getSponsorBarAlign().equals("right") ? RelativeLayout.ALIGN_PARENT_RIGHT : RelativeLayout.ALIGN_PARENT_LEFT);
		bar.setLayoutParams(params);
		bar.setText(config.getSponsorText());
		bar.setTextSize(TypedValue.COMPLEX_UNIT_SP, config.getSponsorTextSize());
		// Both colours must be strings that Color.parseColor accepts, such as "#FFFFFF"; it throws
		// IllegalArgumentException on any other.
		bar.setTextColor(Color.parseColor(config.getSponsorTextColor()));
		bar.setBackgroundColor(Color.parseColor(config.getSponsorBarColor()));
		// Raised so that it draws over the ad views already in the holder.
		bar.bringToFront();
		bar.setVisibility(View.VISIBLE);
	}

	public void skip() {
		bar.setVisibility(View.GONE);
	}
}

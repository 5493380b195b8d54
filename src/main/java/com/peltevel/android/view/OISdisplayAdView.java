package com.peltevel.android.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;

/**
 * Transparent, JavaScript enabled WebView showing a display ad
 *
 */
public class OISdisplayAdView extends WebView {

	@SuppressLint("SetJavaScriptEnabled")
	public OISdisplayAdView(Context context) {
		super(context);
		setBackgroundColor(Color.TRANSPARENT);
		setVerticalScrollBarEnabled(false);
		setHorizontalScrollBarEnabled(false);
		getSettings().setJavaScriptEnabled(true);
		// Starts hidden. OISvpaidView.loadAd makes it visible once a page is written.
		setVisibility(View.GONE);
	}

	/**
	 * Hide the view and clear its page
	 */
	public void close() {
		setVisibility(View.GONE);
		// Hiding alone would leave the ad page loaded. Loading about:blank replaces it with an
		// empty page.
		loadUrl("about:blank");
	}
}

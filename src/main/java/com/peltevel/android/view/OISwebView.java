/*
 * A RelativeLayout holding a full-size, JavaScript-enabled WebView with a close button over its
 * top right corner. It starts hidden; load shows it and opens a URL, and close, also run by the
 * button, only hides it and leaves the page loaded.
 */
package com.peltevel.android.view;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

/**
 * Internal browser for click-throughs: a WebView with a close button
 *
 */
public class OISwebView extends RelativeLayout {

	private WebView webView;

	public OISwebView(Context context) {
		super(context);
		webView = new WebView(context);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps followed links inside this WebView instead of handing them
		// to another app.
		webView.setWebViewClient(new WebViewClient());
		addView(webView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		OIScloseButtonView closeButton = new OIScloseButtonView(context);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		closeButton.setVisibility(View.VISIBLE);
		closeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				close();
			}
		});
		addView(closeButton, params);
		setVisibility(View.GONE);
	}

	public void load(String url) {
		setVisibility(View.VISIBLE);
		webView.loadUrl(url);
	}

	public void close() {
		setVisibility(View.GONE);
	}
}

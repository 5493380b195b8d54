package com.peltevel.android.view;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebViewClient that tells its listener when a page has finished loading.
 */
public class OISvpaidWebViewClient extends WebViewClient {
	private ClientListener listener;

	public void setClientListener(ClientListener listener) {
		this.listener = listener;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		// The listener is optional. onFinish fires for every page that finishes, including the
		// about:blank loaded by close().
		if (listener != null) listener.onFinish();
	}

	public interface ClientListener {
		public void onFinish();
	}
}

/*
 * A transparent WebView for a linear image ad, with scrolling, zoom and caching turned off. After
 * each page finishes loading it calls the page's scaleAd function, and it reports a touch release
 * to a listener. setDimensions sets its size and margins inside a RelativeLayout, but only while
 * the view is resizeable.
 */
package com.peltevel.android.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import java.lang.reflect.Method;

/**
 * Extended WebView showing a linear image ad
 *
 */
public class OISlinearImageView extends WebView {
	
	private boolean resizeable = true;
	private TouchListener tListener;
	private OISvpaidWebViewClient client;
	
	public interface TouchListener { 
		public void onTouch();
	};
	
	/**
	 * Initialize
	 * @param context
	 */
	public OISlinearImageView(Context context) {
		super(context);
		init();
		addListener();
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void init(){
		setVerticalScrollBarEnabled(false);
		setHorizontalScrollBarEnabled(false);
		setBackgroundColor(Color.TRANSPARENT); // set transparent
		setBackgroundDrawable(null);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			try {
			    Method method = View.class.getMethod("setLayerType", int.class, Paint.class);
			    // Reflection keeps the call away from API levels that lack setLayerType; any
			    // failure leaves the default layer type.
			    method.invoke(this, View.LAYER_TYPE_SOFTWARE, new Paint());
			} catch (Exception e){
				// fail silently
			}
		}
		setPadding(0, 0, 0, 0);
		// Fixed view id 444, the same for every instance.
		setId(444);
		WebSettings settings = getSettings();
	    settings.setJavaScriptEnabled(true);
	    settings.setJavaScriptCanOpenWindowsAutomatically(false);
	    settings.setSupportMultipleWindows(false);
	    settings.setSupportZoom(false);
	    settings.setBuiltInZoomControls(false);
	    settings.setLoadsImagesAutomatically(true);
	    // Caching is off in both places, so every load fetches the image again.
	    settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
	    settings.setAppCacheEnabled(false);
		client = new OISvpaidWebViewClient();
		client.setClientListener(new OISvpaidWebViewClient.ClientListener() {			
			public void onFinish() {
				// Runs on every page finish, so any page loaded here must define scaleAd for the
				// resize to work.
				onLoadFinish();
			}
		});	    
	    setWebChromeClient(new WebChromeClient(){
	    	// Console messages are consumed and never logged.
	    	public boolean onConsoleMessage(ConsoleMessage cm){
	    		return true;
	    	}
	    });
		setWebViewClient(client);
	}
	
	/**
	 * Callback for view to jsresize to playergeometry
	 */
	private void onLoadFinish(){
		loadUrl("javascript:"+"scaleAd();"); // jsresize
	}

	/**
	 * Add touch listener
	 */
	private void addListener(){
		setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP){
					if (tListener != null) tListener.onTouch();
				} // else do nothing
				// Every event is consumed, so the WebView never scrolls or follows links on touch.
				return true; // disable original touch
			}
		});		
	}
	
	/**
	 * Set holder dimensions
	 * @param holderWidth
	 * @param holderHeight
	 * @param offsetX
	 * @param offsetY
	 */
	public void setDimensions(int holderWidth, int holderHeight, int offsetX, int offsetY){
		if (resizeable){
			RelativeLayout.LayoutParams params = 
					new RelativeLayout.LayoutParams(holderWidth, holderHeight);
			// Margins place the view relative to the parent's top-left corner; the parent must be
			// a RelativeLayout.
			params.leftMargin = offsetX; params.topMargin = offsetY;
			setLayoutParams(params);			
		}
	}

	public void setTouchListener(TouchListener listener) {
		tListener = listener;
	}
	
}

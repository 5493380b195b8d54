/*
 * A WebView that shows a VAST linear icon inside a generated HTML page that embeds a bundled
 * scaling script. The first loadResource writes the whole page; later loads and the highlight
 * image only swap the img src through a javascript: URL, so setIcon must come first. A touch down
 * or up is reported together with the view and its icon. When a page finishes loading, the finish
 * listener runs and then scaleAd is called in the page.
 */
package com.peltevel.android.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.peltevel.android.model.OISvast2;
import com.peltevel.android.model.OISvpaidInterface;
import com.peltevel.android.utils.OIShttp;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;

/**
 * Extended WebView showing a linear ad icon
 *
 */
public class OISlinearIconView extends WebView {
	
	private boolean iconIsLoaded = false;
	private OISvast2.SClinearIcon icon;
	private FinishListener fListener;
	private OISvpaidWebViewClient client;
	private TouchListener tListener;
	
	
	public interface FinishListener {
		public void onFinish();
	};
	
	public interface TouchListener {
		public void onTouchDown(OISlinearIconView view, OISvast2.SClinearIcon icon);
		public void onTouchUp(OISlinearIconView view, OISvast2.SClinearIcon icon);
	}
	
	/**
	 * Initialize
	 * @param context
	 */
	public OISlinearIconView(Context context) {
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
			    // setLayerType is called by reflection so the class can still load below API 11;
			    // software layering is used here together with the transparent background.
			    Method method = View.class.getMethod("setLayerType", int.class, Paint.class);
			    method.invoke(this, View.LAYER_TYPE_SOFTWARE, new Paint());
			} catch (Exception e){}
		}
		// The page starts at 50 percent scale.
		setInitialScale(50);
		setPadding(0, 0, 0, 0);
		setId(333);
		WebSettings settings = getSettings();
	    settings.setJavaScriptEnabled(true);
	    settings.setJavaScriptCanOpenWindowsAutomatically(false);
	    settings.setSupportMultipleWindows(false);
	    settings.setSupportZoom(false);
	    settings.setBuiltInZoomControls(false);
	    settings.setLoadsImagesAutomatically(true);
		client = new OISvpaidWebViewClient();
		client.setClientListener(new OISvpaidWebViewClient.ClientListener() {			
			public void onFinish() {
				if (fListener != null) fListener.onFinish();
				// The finish listener is called before scaleAd is requested, so it runs before the
				// page has been rescaled.
				onLoadFinish();
			}
		});
	    setWebChromeClient(new WebChromeClient(){
	    	public boolean onConsoleMessage(ConsoleMessage cm){
	    		// Returning true consumes page console messages so they are not logged.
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
	
	private OISlinearIconView getView(){
		return this;
	}
	
	/**
	 * Set associates icon for this view
	 * @param icon
	 */
	public void setIcon(OISvast2.SClinearIcon icon){
		this.icon = icon;
	}
	
	/**
	 * Add touch listener
	 */
	private void addListener(){
		setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) {
				// Down and up are reported separately and other actions are ignored; every touch
				// is consumed, even when no listener is set.
				if (tListener != null){
					if (event.getAction() == MotionEvent.ACTION_UP){
						tListener.onTouchUp(getView(), icon);
					}
					if (event.getAction() == MotionEvent.ACTION_DOWN){
						tListener.onTouchDown(getView(), icon);
					}
				}
				return true;
			}
		});
	}
	
	/**
	 * Get javascript resizer script
	 * @return
	 */
	private String OISimageScalerJS(){
		try {
			StringBuffer sb = new StringBuffer();
	        InputStream in = 
	        		OISvpaidInterface.class.getResourceAsStream("OISimageScaler.js");
	        BufferedReader r = new BufferedReader(new InputStreamReader(in));
	        String line;
	        while ((line = r.readLine()) != null) {
	        	sb.append(line+"\n");
	        }			
	        r.close();
	        return sb.toString();
		} catch (Exception e){
			e.printStackTrace();
		}		
		return "";
	}

	/**
	 * Load icon resource
	 */
	public void loadResource() {
		if (icon != null && icon.resource != null && 
				icon.resource.length() > 0){
			String imgUri = OIShttp.setPlaceholder(icon.resource);
			// print scale script
			StringBuffer sb = new StringBuffer();
			sb.append("<html><head>");
			// scaleMode is declared before the bundled script text so that script can read it.
			sb.append("<script type='text/javascript' language='javascript'> var scaleMode = \"scale\"; ");
			sb.append(OISimageScalerJS());
			sb.append("</script>");
			sb.append("</head><body onresize=\"scaleAd();\" style=\"margin: 0px; padding: 0px;\">");
			// htmlEncode escapes the URI before it goes into the src attribute; onload calls
			// scaleAd again each time an image arrives.
			sb.append("<img src=\""+TextUtils.htmlEncode(imgUri)+"\" id=\"ad\" onload=\"scaleAd();\"/></body></html>");
			// The flag is set once and never cleared, so later calls keep the page and replace
			// only the image, which reruns the onload scaling.
			if (!iconIsLoaded){
				loadDataWithBaseURL("", sb.toString(), "text/html", "utf-8", null);
				iconIsLoaded = true;
			} else {
				loadUrl("javascript:document.getElementById(\"ad\").src="+jsString(imgUri));
			}			
		}		
	}
	
	/**
	 * Quote a value as a javascript string literal
	 * @param value
	 * @return
	 */
	private static String jsString(String value){
		StringBuilder sb = new StringBuilder("\"");
		for (int i = 0; i < value.length(); i++){
			char c = value.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')){
				sb.append(c);
			} else {
				String hex = Integer.toHexString(c);
				sb.append("\\u");
				for (int j = hex.length(); j < 4; j++) sb.append('0');
				sb.append(hex);
			}
		}
		sb.append('"');
		return sb.toString();
	}
	
	/**
	 * Load highlight resource
	 */
	public void loadHighlightResource(){
		if (icon != null && icon.hiResource != null &&
				icon.hiResource.length() > 0){
			String imgUri = OIShttp.setPlaceholder(icon.hiResource);
			// Only the src of element "ad" is changed, so loadResource must have written the page
			// first.
			loadUrl("javascript:document.getElementById(\"ad\").src="+jsString(imgUri));
		}		
	}
	
	/**
	 * Set holder position and dimensions
	 * @param holderX
	 * @param holderY
	 * @param holderWidth
	 * @param holderHeight
	 */
	public void setDimensions(int holderX, int holderY, int holderWidth, int holderHeight){
		RelativeLayout.LayoutParams params = 
				new RelativeLayout.LayoutParams(holderWidth, holderHeight);
		// Unlike the other views, this always applies; there is no resizeable check.
		params.leftMargin = holderX; params.topMargin = holderY;
		setLayoutParams(params);
	}

	public void setTouchListener(TouchListener listener) {
		tListener = listener;
	}

	/**
	 * Add custom listener
	 * @param listener
	 */
	public void setFinishListener(FinishListener listener){
		this.fListener = listener;
	}

}

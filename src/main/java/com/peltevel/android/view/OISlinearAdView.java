/*
 * A VideoView that fits its media into a holder rectangle plus an extra offset, and positions
 * itself by setting RelativeLayout margins during onMeasure. The display mode chooses between an
 * aspect-preserving fit, a stretch to the holder, or the raw media size. setDimensions does
 * nothing while the view is not resizeable, and scaling only happens after setMediaDimensions has
 * given a positive size. A touch release, start, pause, completion and gaining window focus are
 * forwarded to the two listeners.
 */
package com.peltevel.android.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.VideoView;

/**
 * Extended VideoView with some addon functions
 *
 */
public class OISlinearAdView extends VideoView {
	
	public enum DisplayMode {
		ORIGINAL_UNSCALED, ORIGINAL_SCALED, SCALED_NOASPECT};
	
	private int addOffsetX = 0;
	private int addOffsetY = 0;
	private int holderWidth = 0, holderHeight = 0;
	private int mediaWidth = 0, mediaHeight = 0;
	private boolean resizeable = true;
	private TouchListener tListener;
	private StateListener sListener;
	private DisplayMode screenMode = DisplayMode.ORIGINAL_SCALED; 
	
	/**
	 * Initialize
	 * @param context
	 */
	public OISlinearAdView(Context context) {
		super(context);
		init();
		addListener();
	}
	
	private void init(){
		setDimensions(0,0,0,0);
		setClickable(true);
		bringToFront();
		setVisibility(View.INVISIBLE);
		// Fixed view id 111, the same for every instance.
		setId(111);
	}
	
	private void addListener(){
		setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP){
					if (tListener != null) tListener.onTouch();
				} // else do nothing
				// Consuming every touch event blocks the default VideoView touch handling; only
				// the release reaches the listener.
				return true; //disable default touch behavior
			}
		});
		
		setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
			public void onCompletion(MediaPlayer mp) {
				if (sListener != null) sListener.onFinish();
			}
		});
	}
	
	/**
	 * Set holder dimensions and a addOffset
	 * @param width
	 * @param height
	 * @param offsetX
	 * @param offsetY
	 */
	public void setDimensions(int width, int height, int offsetX, int offsetY){
		if (resizeable){
			holderWidth = width; holderHeight = height;
			addOffsetX = offsetX; addOffsetY = offsetY;
			// The surface buffer takes the holder size, and the view is asked to measure again so
			// onMeasure recomputes its margins.
			getHolder().setFixedSize(holderWidth, holderHeight);
			requestLayout(); invalidate();			
		}
	}
	
	/**
	 * Set media dimensions
	 * @param width
	 * @param height
	 */
	public void setMediaDimensions(int width, int height){
		// No layout is requested here; the new media size is only used at the next measure pass.
		mediaWidth = width; mediaHeight = height;
	}
	
	/**
	 * Set touch listener
	 */
	public void setTouchListener(TouchListener listener){
		tListener = listener;
	}
	
	/**
	 *  Listener
	 */
	public interface TouchListener {
		public void onTouch();
	};
	
	public void setStateListener(StateListener listener){
		sListener = listener;
	}
	
	public interface StateListener {
		public void onFocus();
		public void onPlay();
		public void onPause();
		public void onFinish();
	}	
	
	public boolean isResizeable() {
		return resizeable;
	}

	public void setResizeable(boolean resizeable) {
		this.resizeable = resizeable;
	}
	
	/**
	 * Override onMeasure to fit media into the holder
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Without both sizes the view takes the holder size, which is 0x0 until setDimensions has
		// run.
		if (holderWidth <= 0 || holderHeight <= 0 ||
				mediaWidth <= 0 || mediaHeight <= 0){ 
			// fall back to holder dimensions
			setMeasuredDimension(holderWidth, holderHeight);
		} else {
			int width = 1; int height = 1;
			int offsetX = 0; int offsetY = 0;
			if (screenMode == DisplayMode.ORIGINAL_SCALED){
				double holderAspectRatio = (double)holderWidth/holderHeight;
				double mediaAspectRatio = (double)mediaWidth/mediaHeight;
				// Example: holder 1280x720 (ratio 1.78) and media 640x480 (ratio 1.33) give width
				// round(1.333*720)=960, height 720 and offsetX (1280-960)/2=160; the integer
				// division truncates before Math.round.
				if (mediaAspectRatio < holderAspectRatio){
					// scale to holder height
					width = (int)Math.round(((double)mediaWidth/mediaHeight)*holderHeight);
					height = holderHeight;
					offsetX = Math.round((holderWidth - width)/2);
				} else {
					// scale to holder width
					width = holderWidth;
					// Example: holder 800x600 and media 1920x1080 give width 800, height
					// round(0.5625*800)=450 and offsetY (600-450)/2=75.
					height = (int)Math.round(((double)mediaHeight/mediaWidth)*holderWidth);
					offsetY = Math.round((holderHeight - height)/2);
				}	
			} else if (screenMode == DisplayMode.SCALED_NOASPECT){
				height = holderHeight;
				width = holderWidth;
			} else if (screenMode == DisplayMode.ORIGINAL_UNSCALED){
				height = mediaHeight;
				width = mediaWidth;
			}
			// The parent must be a RelativeLayout; the computed centering offset is added to the
			// caller's extra offset.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)getLayoutParams();
			params.leftMargin = offsetX+addOffsetX; params.topMargin = offsetY+addOffsetY;
			setLayoutParams(params);
			setMeasuredDimension(width, height);
		}
	}

	/**
	 * Set screen mode
	 * @param mode
	 */
	public void setScreenMode(DisplayMode mode) {
		screenMode = mode;		
	}

	@Override
	public void pause() {
		super.pause();
		if (sListener != null) sListener.onPause();
	}

	@Override
	public void start() {
		super.start();
		// The listener fires after super.start returns, whether or not playback has actually
		// started yet.
		if (sListener != null) sListener.onPlay();
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		// Only gaining focus is reported; losing focus triggers no callback.
		if (hasWindowFocus) {
			if (sListener != null) sListener.onFocus();
		}
	}
	

}

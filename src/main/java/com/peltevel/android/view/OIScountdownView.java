/*
 * A countdown bar built from three stacked children: a background view, a progress view and a text
 * label, added in that order so the label draws on top. The background and progress views take
 * their height, and the background its width, from the label; they are resized whenever the view
 * changes size or the progress is set. placeTo pins all three to the parent's top or bottom edge,
 * and callers style the children through the getters.
 */
package com.peltevel.android.view;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class OIScountdownView extends RelativeLayout {

	private TextView textView;
	private View backgroundView;
	private View progressView;
	private int progress = 0;
	
	public OIScountdownView(Context context) {
		super(context);
		backgroundView = new View(context);
		addView(backgroundView);
		progressView = new View(context);
		progressView.setVisibility(View.INVISIBLE);
		addView(progressView);
		textView = new TextView(context);
		addView(textView);
		setVisibility(View.INVISIBLE);
		// Before the first layout the label measures zero, so these calls only set up the default
		// sizes; onSizeChanged fixes them later.
		updateBackground(); updateProgress();
	}
	
	public void placeTo(String pos){
		// addView gave each child default RelativeLayout params, so these casts hold; addRule only
		// adds, so rules from an earlier call stay in place.
		RelativeLayout.LayoutParams textParams 
			= ((RelativeLayout.LayoutParams)textView.getLayoutParams());
		RelativeLayout.LayoutParams proParams 
			= ((RelativeLayout.LayoutParams)progressView.getLayoutParams());
		RelativeLayout.LayoutParams backParams 
			= ((RelativeLayout.LayoutParams)backgroundView.getLayoutParams());
		// Any value other than "top", including "bottom", pins to the bottom edge; a null pos
		// throws.
		if (pos.equals("top")){ 
			textParams.addRule(RelativeLayout.ALIGN_PARENT_TOP); 
			proParams.addRule(RelativeLayout.ALIGN_PARENT_TOP); 
			backParams.addRule(RelativeLayout.ALIGN_PARENT_TOP); 
		}
		else { 
			textParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM); 
			proParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM); 
			backParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM); 
		};
		textView.setLayoutParams(textParams);
		progressView.setLayoutParams(proParams);
		backgroundView.setLayoutParams(backParams);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The label takes the full width of this view, and the background and progress bar then
		// derive their sizes from it.
		textView.setWidth(w);
		updateBackground();
		updateProgress();
	}	
	
	public void updateBackground(){
		RelativeLayout.LayoutParams backgroundParams 
			= ((RelativeLayout.LayoutParams)backgroundView.getLayoutParams());
		backgroundParams.height = textView.getHeight();
		backgroundParams.width = textView.getWidth();
		backgroundView.setLayoutParams(backgroundParams);
	}
	
	private void updateProgress(){
		RelativeLayout.LayoutParams progressParams 
		= ((RelativeLayout.LayoutParams)progressView.getLayoutParams());
		if (progress > 0){
			// Progress is a percentage of the label width, e.g. width 300 and progress 25 give 75
			// px; zero or a negative value hides the bar instead.
			progressParams.width = (int)Math.round(textView.getWidth()/100.0*progress);
			progressView.setVisibility(View.VISIBLE);
		} else progressView.setVisibility(View.INVISIBLE);	
		progressParams.height = textView.getHeight();
		progressView.setLayoutParams(progressParams);
	}
	
	public TextView getTextView(){
		return textView;
	}

	public View getBackgroundView(){
		return backgroundView;
	}

	public View getProgressView(){
		return progressView;
	}
	
	public void setProgress(int progress){
		this.progress = progress;
		updateProgress();		
	}
	
}

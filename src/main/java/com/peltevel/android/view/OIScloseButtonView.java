/*
 * An image button showing a platform clear-all icon; it starts hidden and is placed by margins
 * inside a RelativeLayout.
 */
package com.peltevel.android.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class OIScloseButtonView extends ImageView {

	public OIScloseButtonView(Context context) {
		super(context);
		setClickable(true);
		setImageResource(android.R.drawable.ic_notification_clear_all);
		setVisibility(View.GONE);
	}
	
	public void placeTo(int x, int y){
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Margins are offsets from the parent's top-left corner and only take effect when the
		// parent is a RelativeLayout.
		params.leftMargin = x; params.topMargin = y;
		setLayoutParams(params);
		invalidate();
	}

}

/*
 * Asks the user to confirm a click-through with a non-cancelable alert whose texts come from the
 * config. The choice reaches the listener as true for the open button and false for cancel. When
 * the alert is disabled, show reports true at once without showing anything.
 */
package com.peltevel.android.view;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.peltevel.android.model.OISconfig;
import com.peltevel.android.model.OISmodel;

public class OISdialogView {
	
	private OISconfig config;
	private AlertDialog.Builder builder;
	private OISdialogClickListener listener;
	
	/**
	 * Initialization
	 * @param config
	 */
	public OISdialogView(OISconfig config){
		this.config = config;
	}
	
	public void setClickListener(OISdialogClickListener listener){
		this.listener = listener;
	}
	
	public void show(){
		// initialize if dialog is used
		if (config.isClickThruAlertEnabled()){
			// A new builder is made on every show, so changes to the config appear the next time
			// the alert is shown.
			builder = new AlertDialog.Builder(OISmodel.getContext());
			builder.setTitle(config.getClickThruAlertTitle());
			builder.setMessage(config.getClickThruAlertMessage());
			builder.setPositiveButton(config.getClickThruAlertOpenButtonTitle(),
					new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						if (listener != null) listener.onClick(true);
					}
				});
			builder.setNegativeButton(config.getClickThruAlertCancelButtonTitle(),
					new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id){
						if (listener != null) listener.onClick(false);
					}
				});
			// Not cancelable, so the back button cannot close the alert; the listener always
			// receives one of the two answers.
			builder.setCancelable(false);
			builder.show();
		} else {
			if (listener != null) listener.onClick(true);
			builder = null;
		}
	}
	
	public interface OISdialogClickListener {
		public void onClick(boolean open);
	}

}

/*
 * Builds one icon view for each icon of the current ad when the model starts the linear menu,
 * places it by the icon's x and y position in the ad area, and removes them all when the menu
 * stops. Touch down loads the highlight resource, and touch up restores the normal resource and
 * hands the icon's click-through to the model.
 */
package com.peltevel.android.controller;

import com.peltevel.android.model.OISmodel;
import com.peltevel.android.model.OISvast2;
import com.peltevel.android.view.OISlinearIconView;

import java.util.ArrayList;

/**
 * Shows the icons of a linear ad while it plays; a touch highlights an icon and opens its
 * click-through.
 */
public class OISlinearMenuController {
	private OISmodel model;
	/**
	 * The icon views now in the ad holder; skip removes, destroys and forgets them.
	 */
	private ArrayList<OISlinearIconView> views = new ArrayList<OISlinearIconView>();

	public OISlinearMenuController(final OISmodel model) {
		this.model = model;

		model.setLinearMenuListener(new OISmodel.LinearMenuListener() {
			public void onStartLinearMenu() {
				start();
			}

			public void onStopLinearMenu() {
				skip();
			}
		});
	}

	private void start() {
		// Clears the icons of an earlier start so that a second start never stacks icons.
		skip();
		for (OISvast2.SClinearIcon icon : model.getCurrentAd().getIcons()) {
			OISlinearIconView view = new OISlinearIconView(OISmodel.getContext());
			view.setIcon(icon);
			// An icon with xPosition "right" and width 50 in a 640-wide ad area is placed at x
			// 590.
			view.setDimensions(position(icon.xPosition, "left", "right", icon.width, model.getAdViewWidth()),
					position(icon.yPosition, "top", "bottom", icon.height, model.getAdViewHeight()),
					icon.width, icon.height);
			view.setTouchListener(new OISlinearIconView.TouchListener() {
				public void onTouchDown(OISlinearIconView view, OISvast2.SClinearIcon icon) {
					view.loadHighlightResource();
				}

				public void onTouchUp(OISlinearIconView view, OISvast2.SClinearIcon icon) {
					view.loadResource();
					model.clickThru(icon.clickThrough);
				}
			});
			model.getAdHolder().addView(view);
			view.loadResource();
			views.add(view);
		}
	}

	/**
	 * An icon's offset: its near or far edge, or a number of pixels
	 */
	private static int position(String value, String near, String far, int size, int holderSize) {
		// A named edge gives 0 or the far offset; otherwise the text is read as pixels, so " 20 "
		// gives 20.
		if (value.equals(near)) return 0;
		// Clamped so that an icon larger than the holder starts at 0 rather than at a negative
		// offset.
		if (value.equals(far)) return Math.max(0, holderSize - size);
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			// Any other word, such as "center", falls back to 0.
			return 0;
		}
	}

	public void skip() {
		for (OISlinearIconView view : views) {
			model.getAdHolder().removeView(view);
			view.destroy();
		}
		views.clear();
	}
}

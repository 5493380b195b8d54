package com.peltevel.android;

/**
 * Types shared by the instream and the display ad module.
 */
public class OIS {

	/**
	 * Source of the device ID that fills the [scdid] macro of an ad tag; NONE leaves it empty.
	 */
	public enum OISdeviceIdSource { NONE, ANDROIDID, EMEI, MACID, CUSTOM }

	/**
	 * Told each tracking event that an ad fires ("impression", "start", "click", "skip", ...).
	 */
	public interface TrackingListener {
		/**
		 * The event name is the same string the ad's tracker call is given.
		 */
		public void onTrackingEvent(String event);
	}
}

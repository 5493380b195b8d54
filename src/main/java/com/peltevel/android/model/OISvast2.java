/*
 * Parses a VAST 2 XML string and keeps flat fields for its first Ad element only, which the player
 * reads through getters: tracker URL lists, duration in seconds, click-through, one media file
 * with its size flags, a NonLinear resource rewritten into markup, and icons. The constructor cuts
 * httpBase to its folder and then runs read, whose helpers elements, first, text and toInt wrap
 * the DOM lookups. Any exception is logged and leaves whatever was read up to that point. read
 * sets adType from the MediaFile first and lets a NonLinear change it afterwards. callTracker
 * later fires the stored URLs of one event through OIShttp and tells model.tListener.
 */
package com.peltevel.android.model;

import com.peltevel.android.utils.OIShttp;
import com.peltevel.android.utils.OISlog;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The first ad of a VAST 2 document, with its media, resource, icons and trackers.
 */
public class OISvast2 {
	private OISmodel model;
	private String httpBase = "";
	private String adType = null;
	private String mediaType = null;
	private String mediaFile = null;
	private int mediaWidth = 0, mediaHeight = 0;
	private boolean mediaScalable = true, mediaMaintainAspectRatio = true;
	private int duration = 0;
	private String clickThrough = null;
	private String resource = null;
	private String resourceType = null;
	private ArrayList<SClinearIcon> icons = new ArrayList<SClinearIcon>();
	private ArrayList<String> impressions = new ArrayList<String>();
	private ArrayList<String> clickTrackings = new ArrayList<String>();
	private ArrayList<String[]> trackings = new ArrayList<String[]>();

	/**
	 * @param model
	 * @param xml The VAST 2 document; an empty one gives an ad that plays nothing
	 * @param httpBase The ad tag URL; relative paths of the creative resolve against its folder
	 */
	public OISvast2(OISmodel model, String xml, String httpBase) {
		this.model = model;
		if (httpBase != null) this.httpBase = httpBase.substring(0, httpBase.lastIndexOf('/') + 1);
		// Null or blank XML skips parsing, so every field keeps its default and getAdType returns
		// null.
		if (xml != null && xml.trim().length() > 0) {
			try {
				// Exceptions from parsing or from a non-numeric Duration end read early; lists and
				// fields filled before that point stay set.
				read(xml.trim());
			} catch (Exception e) {
				OISlog.w("OISvast2: unreadable VAST (" + e.getMessage() + ")");
			}
		}
	}

	private void read(String xml) throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
		NodeList ads = doc.getElementsByTagName("Ad");
		if (ads.getLength() == 0) return;
		// Only the first Ad is read. getElementsByTagName below searches all of its descendants in
		// document order, so items from every creative of this ad are collected.
		Element ad = (Element) ads.item(0);

		for (Element e : elements(ad, "Impression")) impressions.add(text(e));
		for (Element e : elements(ad, "ClickTracking")) clickTrackings.add(text(e));
		// Non-linear click trackers share the list with linear ones, so the click event fires
		// both.
		for (Element e : elements(ad, "NonLinearClickTracking")) clickTrackings.add(text(e));
		// Each tracker is stored as a pair of its event attribute and its URL, which callTracker
		// matches by event name.
		for (Element e : elements(ad, "Tracking")) trackings.add(new String[] { e.getAttribute("event"), text(e) });

		Element element = first(ad, "Duration");
		if (element != null) {
			String[] parts = text(element).split(":");
			// Folds the colon-separated parts in base 60 and drops fractions: 00:01:30.5 gives 0,
			// then 0*60+1 = 1, then 1*60+30 = 90 seconds; a plain 45 gives 45.
			for (String part : parts) duration = duration * 60 + (int) Double.parseDouble(part);
		}
		element = first(ad, "ClickThrough");
		// The non-linear click-through is used only when there is no linear ClickThrough.
		if (element == null) element = first(ad, "NonLinearClickThrough");
		if (element != null) clickThrough = text(element);

		Element media = first(ad, "MediaFile");
		if (media != null) {
			mediaFile = text(media);
			String type = media.getAttribute("type");
			// Any other type leaves mediaType null.
			if (type.startsWith("video/")) mediaType = "video";
			else if (type.startsWith("image/")) mediaType = "image";
			readSize(media);
			// VPAID wins over the media type; otherwise the ad counts as VAST 2 only when the type
			// was video or image, and adType stays null in every other case.
			if (media.getAttribute("apiFramework").equalsIgnoreCase("VPAID")) adType = OISconst.AD_TYPE_VPAID;
			else if (mediaType != null) adType = OISconst.AD_TYPE_VAST2;
		}

		Element nonLinear = first(ad, "NonLinear");
		if (nonLinear != null) {
			// The NonLinear size is used only when there is no MediaFile, so the linear media's
			// size wins.
			if (media == null) readSize(nonLinear);
			// Names are tried in this order and the first one present wins, because resource is no
			// longer null after it is set.
			for (String name : new String[] { OISconst.RESOURCE_TYPE_STATIC, OISconst.RESOURCE_TYPE_HTML, OISconst.RESOURCE_TYPE_IFRAME }) {
				element = first(nonLinear, name);
				if (element != null && resource == null) {
					resource = text(element);
					// A static resource takes its creativeType attribute as its type, e.g.
					// image/png; the HTML and iframe kinds take their element name.
					resourceType = name.equals(OISconst.RESOURCE_TYPE_STATIC) ? element.getAttribute("creativeType") : name;
					// a picture or a page by its address is shown through markup of its own
					if (resourceType.startsWith("image/")) resource = "<img src=\"" + resource + "\"/>";
					if (name.equals(OISconst.RESOURCE_TYPE_IFRAME))
						resource = "<iframe src=\"" + resource + "\" width=\"100%\" height=\"100%\" frameborder=\"0\" scrolling=\"no\"></iframe>";
				}
			}
			// A VPAID NonLinear overrides any type set from the MediaFile. A plain one makes the
			// ad a display ad only when nothing else set a type and the resource has text.
			if (nonLinear.getAttribute("apiFramework").equalsIgnoreCase("VPAID")) adType = OISconst.AD_TYPE_VPAID;
			else if (adType == null && resource != null && resource.length() > 0) adType = OISconst.AD_TYPE_DISPLAY;
		}

		for (Element e : elements(ad, "Icon")) {
			SClinearIcon icon = new SClinearIcon();
			icon.xPosition = e.getAttribute("xPosition");
			icon.yPosition = e.getAttribute("yPosition");
			icon.width = toInt(e.getAttribute("width"));
			icon.height = toInt(e.getAttribute("height"));
			// The first StaticResource of an icon becomes its resource and a second one its
			// hiResource; any further ones are ignored.
			ArrayList<Element> res = elements(e, OISconst.RESOURCE_TYPE_STATIC);
			if (res.size() > 0) icon.resource = text(res.get(0));
			if (res.size() > 1) icon.hiResource = text(res.get(1));
			element = first(e, "IconClickThrough");
			if (element != null) icon.clickThrough = text(element);
			icons.add(icon);
		}
	}

	private void readSize(Element e) {
		mediaWidth = toInt(e.getAttribute("width"));
		mediaHeight = toInt(e.getAttribute("height"));
		// Only the literal false turns these off; a missing or different value keeps them true.
		mediaScalable = !e.getAttribute("scalable").equals("false");
		mediaMaintainAspectRatio = !e.getAttribute("maintainAspectRatio").equals("false");
	}

	private static ArrayList<Element> elements(Element parent, String name) {
		ArrayList<Element> list = new ArrayList<Element>();
		NodeList nodes = parent.getElementsByTagName(name);
		for (int i = 0; i < nodes.getLength(); i++) list.add((Element) nodes.item(i));
		return list;
	}

	private static Element first(Element parent, String name) {
		NodeList nodes = parent.getElementsByTagName(name);
		return nodes.getLength() > 0 ? (Element) nodes.item(0) : null;
	}

	private static String text(Element e) {
		return e.getTextContent().trim();
	}

	/**
	 * Missing, empty or non-numeric attributes give 0 instead of an exception.
	 */
	private static int toInt(String value) {
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Fire the tracking URLs of an event: "impression", "click" or a Tracking event name
	 * @param event
	 */
	public void callTracker(String event) {
		ArrayList<String> urls = new ArrayList<String>();
		// impression and click use the stored lists directly. Any other name collects the URLs of
		// matching Tracking pairs into the new list, and an unknown name fires nothing.
		if (event.equals("impression")) urls = impressions;
		else if (event.equals("click")) urls = clickTrackings;
		else for (String[] tracking : trackings) if (tracking[0].equals(event)) urls.add(tracking[1]);

		// Empty URLs are skipped, and each URL gets its own OIShttp request.
		for (String url : urls) if (url.length() > 0) new OIShttp().get(url);
		OISlog.d("callTracker " + event);
		// The listener hears every event, whether or not a URL was fired.
		if (model.tListener != null) model.tListener.onTrackingEvent(event);
	}

	/** "video", "image" or null */
	public String getMediaType() { return mediaType; }
	public String getMediaFile() { return mediaFile; }
	public int getMediaWidth() { return mediaWidth; }
	public int getMediaHeight() { return mediaHeight; }
	public boolean isMediaScalable() { return mediaScalable; }
	public boolean isMediaMaintainAspectRatio() { return mediaMaintainAspectRatio; }
	/** Duration in seconds */
	public int getDuration() { return duration; }
	public String getClickThrough() { return clickThrough; }
	public String getResource() { return resource; }
	public String getResourceType() { return resourceType; }
	public String getHttpBase() { return httpBase; }
	public ArrayList<SClinearIcon> getIcons() { return icons; }
	/** OISconst.AD_TYPE_VAST2, AD_TYPE_VPAID, AD_TYPE_DISPLAY or null when nothing plays */
	public String getAdType() { return adType; }

	/**
	 * An icon of a linear ad
	 */
	public static class SClinearIcon {
		public String resource;
		public String hiResource;
		/**
		 * Kept as the raw attribute text and not parsed into a number.
		 */
		public String xPosition;
		public String yPosition;
		public int width;
		public int height;
		public String clickThrough;
	}
}

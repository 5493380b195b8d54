package com.peltevel.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.peltevel.android.controller.OISinstreamController;
import com.peltevel.android.model.OISmodel;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Callable;

/** A local ad server that serves given pages and records each request, and a model on an Activity. */
@RunWith(RobolectricTestRunner.class)
public abstract class AdServerTest {
	protected final List<String> requests = new CopyOnWriteArrayList<String>();
	protected final List<String> calls = new CopyOnWriteArrayList<String>();
	protected final List<String> cookies = new CopyOnWriteArrayList<String>();
	/**
	 * These collections are concurrent because the server thread writes them while the test thread
	 * reads them.
	 */
	private final Map<String, String[]> pages = new ConcurrentHashMap<String, String[]>();
	private HttpServer server;
	protected Activity activity;
	protected OISmodel model;
	protected Recorder recorder = new Recorder();

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, which url() reads back.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws java.io.IOException {
				requests.add(exchange.getRequestURI().toString());
				// Records the path with the Cookie header values, or "null" when the request sent
				// none.
				cookies.add(exchange.getRequestURI().getPath() + " " + exchange.getRequestHeaders().get("Cookie"));
				String[] page = pages.get(exchange.getRequestURI().getPath());
				// Unknown paths answer 200 with an empty text body.
				if (page == null) page = new String[] { "text/plain", "" };
				// Name/value pairs from index 2 on become headers. A "Status" pair is also sent as
				// a header.
				for (int i = 2; i < page.length; i += 2) exchange.getResponseHeaders().add(page[i], page[i + 1]);
				exchange.getResponseHeaders().add("Content-Type", page[0]);
				byte[] body = page[1].getBytes("UTF-8");
				// Only the first pair sets the status: 302 for "Location", the given number for
				// "Status", and 200 otherwise.
				int status = page.length < 3 ? 200 : page[2].equals("Location") ? 302 : page[2].equals("Status") ? Integer.parseInt(page[3]) : 200;
				// For HttpServer, -1 means no body, while 0 would mean a chunked body of unknown
				// length.
				exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		model = new OISmodel(activity);
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	/** An instream controller on the model, as an app sets it up, heard by the recorder. */
	protected OISinstreamController instream() {
		OISinstreamController controller = new OISinstreamController(model);
		controller.setResponseListener(recorder);
		return controller;
	}

	protected String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	/** Serves a page: content type, body, then header names and values ("Status", "404" first sets the status). */
	protected void serve(String path, String... page) {
		pages.put(path, page);
	}

	protected String trackers(String... events) {
		StringBuilder sb = new StringBuilder("<TrackingEvents>");
		// Each tracker points to /t/<event>, so tests wait for requests such as "/t/click".
		for (String event : events) sb.append("<Tracking event=\"" + event + "\">" + url("/t/" + event) + "</Tracking>");
		return sb.append("</TrackingEvents>").toString();
	}

	protected String vast(String creative) {
		return "<?xml version=\"1.0\"?><VAST version=\"2.0\"><Ad id=\"1\"><InLine><AdSystem>test</AdSystem><AdTitle>ad</AdTitle>" +
				"<Impression><![CDATA[" + url("/t/impression") + "]]></Impression><Creatives><Creative>" + creative +
				"</Creative></Creatives></InLine></Ad></VAST>";
	}

	/**
	 * A null duration leaves out the Duration element. "more" goes inside Linear, before the
	 * trackers.
	 */
	protected String linear(String type, String media, String duration, String more) {
		return vast("<Linear>" + (duration == null ? "" : "<Duration>" + duration + "</Duration>") + more +
				trackers("start", "firstQuartile", "midpoint", "thirdQuartile", "complete", "pause", "resume", "skip", "close") +
				"<VideoClicks><ClickThrough>" + url("/landing") + "</ClickThrough><ClickTracking>" + url("/t/click") + "</ClickTracking></VideoClicks>" +
				"<MediaFiles><MediaFile delivery=\"progressive\" type=\"" + type + "\" width=\"640\" height=\"360\">" + url(media) + "</MediaFile></MediaFiles></Linear>");
	}

	protected String videoAd() {
		return linear("video/mp4", "/ad.mp4", "00:00:20", "");
	}

	/** Lets the main looper run until the condition holds. */
	protected void waitFor(Callable<Boolean> condition) throws Exception {
		// Polls for up to 10 seconds, idling the main looper each round, because the server
		// answers on other threads.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}

	protected void waitForCall(final String call) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() { return calls.contains(call); }
		});
	}

	protected void waitForRequest(final String path) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() { return requests.contains(path); }
		});
	}

	protected void idleSeconds(int seconds) {
		// Advances the looper clock, so delayed posts such as timer ticks run without real
		// waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** Records each call of the instream response listener; handleClickThru answers handleClicks. */
	protected class Recorder implements OISinstreamController.ResponseListener {
		/**
		 * handleClickThru returns this value, telling the controller whether the app took the
		 * click.
		 */
		public boolean handleClicks = false;
		/**
		 * updateDimensions returns this array, which is null unless a test sets it.
		 */
		public int[] dimensions = null;
		public void proceedStart() { calls.add("proceedStart"); }
		public void proceedEnd() { calls.add("proceedEnd"); }
		public void showControls() { calls.add("showControls"); }
		public void hideControls() { calls.add("hideControls"); }
		public void updateProgress(int currentTime, int duration, int timeRemaining) { calls.add("updateProgress " + currentTime + " " + duration + " " + timeRemaining); }
		public void pauseContent(boolean isPaused) { calls.add("pauseContent " + isPaused); }
		public void midrollIsActive(boolean isActive) { calls.add("midrollIsActive " + isActive); }
		public void didFailLoad() { calls.add("didFailLoad"); }
		public int[] updateDimensions(int containerW, int containerH) { return dimensions; }
		public void linearPreparedToPlay() { calls.add("linearPreparedToPlay"); }
		public void willShowAd() { calls.add("willShowAd"); }
		public boolean handleClickThru(String url) { calls.add("handleClickThru " + url); return handleClicks; }
	}
}

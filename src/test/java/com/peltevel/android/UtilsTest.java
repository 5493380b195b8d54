/*
 * Tests the SDK's static helpers directly: macro filling and URL encoding in OIShttp, device
 * values from OISenv, fetching with redirects and cookies, log lines sent to a debug console, and
 * reading wrapped answers back as VAST. OISenv keeps a static cache, and the device id source is
 * static in OISconfig. The @Before method resets both so values from one test cannot leak into the
 * next. The network tests fetch from the AdServerTest server and record each outcome as a string
 * in answers.
 */
package com.peltevel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.peltevel.android.model.OISconfig;
import com.peltevel.android.model.OISenv;
import com.peltevel.android.model.OISvast2;
import com.peltevel.android.model.OISvast2wrapper;
import com.peltevel.android.utils.OIShttp;
import com.peltevel.android.utils.OISlog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.DataInputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

public class UtilsTest extends AdServerTest {
	/**
	 * Holds each response as "body | content type" and each error as "error " plus its message.
	 */
	private final List<String> answers = new CopyOnWriteArrayList<String>();

	@Before
	public void freshDevice() throws Exception {
		// Clears the private static cache by reflection, so device values cached by an earlier
		// test are read afresh.
		java.lang.reflect.Field cache = OISenv.class.getDeclaredField("cache");
		cache.setAccessible(true);
		((Map<?, ?>) cache.get(null)).clear();
		// NONE leaves [scdid] empty, which the expected URL in the macro test relies on.
		OISconfig.setDeviceIdSource(OIS.OISdeviceIdSource.NONE);
	}

	private void get(String url) throws Exception {
		OIShttp http = new OIShttp();
		http.setHttpListener(new OIShttp.HttpListener() {
			public void onResponse(String response, String contentType) { answers.add(response + " | " + contentType); }
			public void onError(String response) { answers.add("error " + response); }
		});
		http.get(url);
		// Blocks until the first response or error is recorded, so callers can assert on answers
		// straight after.
		waitFor(new Callable<Boolean>() {
			public Boolean call() { return !answers.isEmpty(); }
		});
	}

	@Test
	public void macrosTakeTheDeviceValuesInEachSpelling() {
		shadowOf(activity.getSystemService(TelephonyManager.class)).setNetworkOperatorName("Net Co");
		String[] names = { "os", "os_version", "screen_res", "carrier", "connection_type", "orientation", "app_name", "geo_lat", "geo_long", "sdk_version", "scdid" };
		// Geo values are 0 without a location fix, and scdid is empty under the NONE source.
		String expected = "http://ads/?os=Android&os_version=15&screen_res=" + OISenv.screenRes() + "&carrier=Net+Co&connection_type=" +
				OISenv.connectionType() + "&orientation=portrait&app_name=" + OISenv.appName() + "&geo_lat=0&geo_long=0&sdk_version=1.8.5&scdid=&";
		// Each name is written as [name], as %5Bname%5D and as %name%, and every spelling must
		// produce the same URL.
		for (String spelling : new String[] { "[%s]", "%%5B%s%%5D", "%%%s%%" }) {
			StringBuilder url = new StringBuilder("http://ads/?");
			for (String name : names) url.append(name + "=" + String.format(spelling, name) + "&");
			assertEquals(expected, OIShttp.setPlaceholder(url.toString()));
		}
		String busters = OIShttp.setPlaceholder("http://ads/?a=[timestamp]&b=%5Bcachebuster%5D&c=%random%&d=[randnum]");
		// The four cache-buster macros, in mixed spellings, must all become the same number, which
		// the \1 backreference checks.
		assertTrue(busters, busters.matches("http://ads/\\?a=(\\d+)&b=\\1&c=\\1&d=\\1"));
		assertEquals("http://ads/?n=3&m=3&k=3&x=[count]", OIShttp.setCounterPlaceholder("http://ads/?n=[count]&m=%5Bcount%5D&k=%count%", 3) + "&x=[count]");
		// encodeURI percent-encodes the space and the UTF-8 bytes of é, but leaves the existing
		// %20 and the brackets alone.
		assertEquals("http://ads/a%20b?q=%C3%A9%20[x]&r=%20", OIShttp.encodeURI("http://ads/a b?q=é%20[x]&r=%20"));
		ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
		// Type 1 is the WiFi network and type 0 the mobile one. Moving the info to WiFi and
		// removing mobile makes connectionType report WiFi.
		shadowOf(connectivity).setNetworkInfo(1, connectivity.getNetworkInfo(0));
		shadowOf(connectivity).setNetworkInfo(0, null);
		assertEquals("WiFi", OISenv.connectionType());
	}

	@Test
	public void scdidFollowsTheDeviceIdSource() {
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "droid7");
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf(activity.getSystemService(TelephonyManager.class)).setDeviceId("35693");
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setMacAddress("aa:bb:cc:00:11:22");
		shadowOf((WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		OISenv.setCustomDeviceId("me@home");
		// Indexed by source ordinal: the first source gives an empty id, followed by ANDROID_ID,
		// the phone's device id, the MAC without colons, and the URL-encoded custom id with @ as
		// %40.
		String[] expected = { "", "droid7", "35693", "aabbcc001122", "me%40home" };
		for (OIS.OISdeviceIdSource source : OIS.OISdeviceIdSource.values()) {
			OISconfig.setDeviceIdSource(source);
			assertEquals("http://ads/?id=" + expected[source.ordinal()], OIShttp.setPlaceholder("http://ads/?id=[scdid]"));
		}
	}

	/** A device without a network location provider. */
	@Implements(LocationManager.class)
	public static class NoNetworkProvider extends ShadowLocationManager {
		@Implementation
		protected void requestLocationUpdates(String provider, long minTime, float minDistance, LocationListener listener) {
			// Throwing for the network provider checks that initGPS still registers for GPS
			// updates when that provider fails.
			if (provider.equals(LocationManager.NETWORK_PROVIDER)) throw new IllegalArgumentException(provider);
			super.requestLocationUpdates(provider, minTime, minDistance, listener);
		}
	}

	@Test
	@Config(shadows = NoNetworkProvider.class)
	public void gpsFixIsCached() {
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager manager = activity.getSystemService(LocationManager.class);
		// The German locale writes decimal commas, yet dots are asserted, so the coordinates must
		// be formatted independently of the default locale.
		Locale.setDefault(Locale.GERMANY);
		OISenv.initGPS();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(52.52);
		fix.setLongitude(8.68);
		shadowOf(manager).simulateLocation(fix);
		// Delivers the simulated fix to the registered listener before the values are read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("52.520000", OISenv.geoLat());
		assertEquals("8.680000", OISenv.geoLong());
	}

	@Test
	public void redirectsAreFollowedWithTheirCookies() throws Exception {
		serve("/r1", "text/plain", "", "Location", url("/r2"), "Set-Cookie", "a=1");
		serve("/r2", "text/plain", "", "Location", "/end", "Set-Cookie", "b=2");
		serve("/end", "text/xml; charset=utf-8", "<VAST/>");
		get(url("/r1"));
		// Only the final response reaches the listener, with its full content type including the
		// charset.
		assertEquals(Arrays.asList("<VAST/> | text/xml; charset=utf-8"), answers);
		// Each cookies entry shows what one hop sent. /r1 sent none, /r2 sent a=1, and /end, whose
		// relative Location was resolved against the server, sent both a=1 and b=2.
		assertEquals("/r1 null", cookies.get(0));
		assertTrue(cookies.get(1), cookies.get(1).startsWith("/r2 [a=1"));
		assertTrue(cookies.get(2), cookies.get(2).startsWith("/end ") && cookies.get(2).contains("a=1") && cookies.get(2).contains("b=2"));
	}

	@Test
	public void redirectsStopAfterTen() throws Exception {
		serve("/loop", "text/plain", "", "Location", url("/loop"));
		get(url("/loop"));
		// Eleven requests means the first one plus ten redirects, after which the loop is no
		// longer followed.
		assertEquals(11, requests.size());
	}

	@Test
	public void deadPortReportsAnError() throws Exception {
		get("http://127.0.0.1:1/vast");
		// A connection failure reaches onError with an empty message.
		assertEquals(Arrays.asList("error "), answers);
	}

	@Test
	public void logReachesTheDebugConsoleOnlyWhenItsAppIsActive() throws Exception {
		// Port 0 takes any free port, and the short timeout turns the expected absence of a
		// connection into a SocketTimeoutException.
		ServerSocket console = new ServerSocket(0);
		console.setSoTimeout(300);
		OISlog.i("no console");
		try {
			console.accept();
			throw new AssertionError("a line was sent without the console app");
		} catch (SocketTimeoutException expected) {
		}

		// Installs the console app with settings marked active and pointing at the test socket.
		PackageInfo app = new PackageInfo();
		app.packageName = "de.burgeins.sdkdebug";
		app.applicationInfo = new ApplicationInfo();
		app.applicationInfo.packageName = app.packageName;
		app.applicationInfo.dataDir = activity.getDataDir() + "/../sdkdebug";
		app.applicationInfo.targetSdkVersion = 23;
		shadowOf(activity.getPackageManager()).installPackage(app);
		SharedPreferences settings = activity.createPackageContext(app.packageName, Context.CONTEXT_IGNORE_SECURITY)
				.getSharedPreferences("SDKdebugSettings", Context.MODE_WORLD_READABLE);
		settings.edit().putBoolean("active", true).putString("console", "127.0.0.1:" + console.getLocalPort()).commit();
		// The next two lines must not be sent: this one because the host app is not yet
		// debuggable, and the second because the console has no port. If either had gone out, the
		// first accepted connection would carry it and the match below would fail.
		OISlog.w("from a release build");
		activity.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
		settings.edit().putString("console", "127.0.0.1:").commit();
		OISlog.w("no port");
		settings.edit().putString("console", "127.0.0.1:" + console.getLocalPort()).commit();
		console.setSoTimeout(5000);
		OISlog.w("to the console");
		Socket line = console.accept();
		String text = new DataInputStream(line.getInputStream()).readUTF();
		// The line is read as one readUTF string: a leading 3, a tab, the time to the millisecond,
		// a tab, the message and CRLF.
		assertTrue(text, text.matches("3\t\\d\\d:\\d\\d:\\d\\d\\.\\d{3}\tto the console\r\n"));
		line.close();
		console.close();
	}

	@Test
	public void wrappedAnswersReadBackAsVast() {
		// A JSON answer carrying an ad script reads back as a vpaid ad whose resource is that
		// script.
		OISvast2 vpaid = new OISvast2(model, OISvast2wrapper.toVPAID("{\"ad\": \"var ad = 1;\"}"), "http://ads/tag");
		assertEquals(Arrays.asList("vpaid", "var ad = 1;", "application/x-javascript"), Arrays.asList(vpaid.getAdType(), vpaid.getResource(), vpaid.getResourceType()));
		OISvast2 html = new OISvast2(model, OISvast2wrapper.toVAST2("<html><body>ad</body></html>", 300, 250), "http://ads/tag");
		assertEquals(Arrays.asList("display", "<html><body>ad</body></html>", "text/html", "300", "250"), Arrays.asList(html.getAdType(),
				html.getResource(), html.getResourceType(), "" + html.getMediaWidth(), "" + html.getMediaHeight()));
		// With a height of 0, the width also reads back as 0.
		assertEquals(0, new OISvast2(model, OISvast2wrapper.toVAST2("<html>ad</html>", 300, 0), "").getMediaWidth());
	}
}

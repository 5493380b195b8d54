/*
 * Collects device and app facts as strings through static methods that share one static context
 * and one static string cache. The constructor must run before most lookups, since they read the
 * context it stores. Most lookups fill the cache on their first call, store "" when the lookup
 * throws, and return the cached value afterwards; screen size, connection type and orientation are
 * read fresh on each call. initGPS registers two one-shot location listeners, and their first
 * fixes write the latitude and longitude that geoLat and geoLong return, with "0" until then.
 */
package com.peltevel.android.model;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.peltevel.android.utils.OISlog;

import java.util.HashMap;
import java.util.Locale;

// 	macId();          String
// 	imei();           String
// 	androidId();      String
// 	geoLat();         String
// 	geoLong();        String
// 	carrier();        String
// 	connectionType(); String
// 	orientation();    String
// 	osVersion();      String
// 	screenRes();      String
// 	appName();        String
//  os()              Android
//  customDeviceId    String
// ====================================================================================================
public class OISenv {
    /**
     * Null until the constructor runs; without it the lookups below either throw or fall back to
     * "".
     */
    private static Context context;
    /**
     * Assigned only by initGPS and used by both listeners to unregister themselves.
     */
    private static LocationManager mgr;
    /**
     * Keys are the method names; a missing or null entry means the value has not been looked up,
     * while "" marks a failed lookup that is not retried.
     */
    private static HashMap<String, String> cache = new HashMap<String, String>();
    // ----------------------------------------------------------------------------------------------------
    private static final LocationListener networkLocationListener = new LocationListener() {
        // Fills only keys that are still unset, so a GPS fix that arrived first is never replaced
        // by this listener.
        public void onLocationChanged(Location location) {
            // Unregistering first makes this a one-shot listener: only its first fix is used.
            mgr.removeUpdates(networkLocationListener);
            if (cache.get("geoLat") == null)
                try { cache.put("geoLat",  String.format(Locale.US, "%.6f", location.getLatitude()));  }
                catch (Exception e) {     cache.put("geoLat", "");   }
            if (cache.get("geoLong") == null)
                try { cache.put("geoLong", String.format(Locale.US, "%.6f", location.getLongitude())); }
                catch (Exception e) {     cache.put("geoLong", ""); }
            // This message is formatted in the default locale, so its digits may be written
            // differently from the cached strings.
            OISlog.d("networkLocationListener " + String.format("%9.6f", location.getLatitude()) + " " + String.format("%9.6f", location.getLongitude()));
        }
        public void onStatusChanged(String provider, int status, Bundle extras) { }
        public void onProviderEnabled(String provider) { }
        public void onProviderDisabled(String provider) { }
    };
    // ----------------------------------------------------------------------------------------------------
    private static final LocationListener gpsLocationListener = new LocationListener() {
        // Also one-shot, but it writes unconditionally, so a GPS fix replaces any values the
        // network listener cached earlier.
        public void onLocationChanged(Location location) {
            mgr.removeUpdates(gpsLocationListener);
            try { cache.put("geoLat",  String.format(Locale.US, "%.6f", location.getLatitude()));  }
            catch (Exception e) {     cache.put("geoLat", "");   }
            try { cache.put("geoLong", String.format(Locale.US, "%.6f", location.getLongitude())); }
            catch (Exception e) {     cache.put("geoLong", ""); }
            OISlog.d("gpsLocationListener " + String.format("%9.6f", location.getLatitude()) + " " + String.format("%9.6f", location.getLongitude()));
        }
        public void onStatusChanged(String provider, int status, Bundle extras) { }
        public void onProviderEnabled(String provider) { }
        public void onProviderDisabled(String provider) { }
    };

    // ====================================================================================================
    public OISenv(Context pContext) {
        // Writes the shared static field, so each new instance replaces the context for every
        // caller of the static methods.
        context = pContext;
    }

    // ====================================================================================================
    public static String appName() {
        if (cache.get("appName") == null)
            try { cache.put("appName", (String) context.getApplicationInfo().loadLabel(context.getPackageManager())); }
            catch (Exception e) { cache.put("appName", ""); }
        return cache.get("appName");
    }

    // ====================================================================================================
    public static String os() {
        // Fixed value that needs no context and no cache.
        return "Android";
    }

    // ====================================================================================================
    public static String osVersion() {
        // Cached on the first call; needs no context, so it works before the constructor runs.
        if (cache.get("osVersion") == null) { cache.put("osVersion", Build.VERSION.RELEASE); }
        return cache.get("osVersion");
    }

    // ====================================================================================================
    public static String screenRes() {
        WindowManager winMan = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = winMan.getDefaultDisplay();
        // Not cached, so it follows the display as it changes; width comes first, e.g. 1080 by
        // 1920 gives "1080x1920".
        return String.valueOf(display.getWidth()) + "x" + String.valueOf(display.getHeight());
    }

    // ====================================================================================================
    public static String carrier() {
        if (cache.get("carrier") == null) {
            String result = "";
            TelephonyManager telMan = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // An empty operator name leaves the result "", and that value stays cached even if an
            // operator name becomes available later.
            if (telMan.getNetworkOperatorName().length() > 0) {
                result = telMan.getNetworkOperatorName();
            }
            cache.put("carrier", result);
        }
        return cache.get("carrier");
    }

    // ====================================================================================================
    public static String connectionType() {
        String result = "";
        try {
            ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Mobile is checked first, so a device connected on both reports "Mobile".
            // A device without one of them (e.g. Wi-Fi only) has no entry for it.
            NetworkInfo mobileInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE), wifiInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            State mobile = mobileInfo != null ? mobileInfo.getState() : State.UNKNOWN;
            State wifi = wifiInfo != null ? wifiInfo.getState() : State.UNKNOWN;
            // CONNECTING counts as connected; any other state for both, including UNKNOWN for a
            // missing interface, leaves "".
            if (mobile == State.CONNECTED || mobile == State.CONNECTING)
                result = "Mobile";
            else if (wifi == State.CONNECTED || wifi == State.CONNECTING)
                result = "WiFi";
        } catch (Exception e) {
            // Any failure yields "" instead of propagating.
            result = "";
        }
        return result;
    }

    // ====================================================================================================
    public static String orientation() {
        String result = "";
        WindowManager winMan = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = winMan.getDefaultDisplay();
        // Uses the display's rotation rather than comparing width and height; a value outside the
        // four rotations leaves "".
        int rotation = display.getOrientation();
        if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
            result = "portrait";
        } else if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
            result = "landscape";
        }
        return result;
    }

    // ====================================================================================================
    public static String macId() {
        if (cache.get("macId") == null) {
            try {
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                // Colons are stripped, so "0a:1b:2c" becomes "0a1b2c"; a null address throws here
                // and caches "".
                cache.put("macId", wifiInfo.getMacAddress().replace(":", ""));
            } catch (Exception e) {
                cache.put("macId", "");
            }
        }
        return cache.get("macId");
    }

    // ====================================================================================================
    public static String androidId() {
        if (cache.get("androidId") == null) {
            try {
                // If the lookup returns null, null is cached and the next call tries again.
                cache.put("androidId", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
            } catch (Exception e) {
                cache.put("androidId", "");
            }
        }
        return cache.get("androidId");
    }

    // ====================================================================================================
    public static String imei() {
        if (cache.get("imei") == null) {
            try {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // As with androidId, a null device id is cached as null, so the next call repeats
                // the lookup.
                cache.put("imei", telephonyManager.getDeviceId());
            } catch (Exception e) {
                cache.put("imei", "");
            }
        }
        return cache.get("imei");
    }

    // ====================================================================================================
    public static String customDeviceId() {
        // Defaults to "" until setCustomDeviceId is called.
        if (cache.get("customDeviceId") == null) { cache.put("customDeviceId", ""); }
        return cache.get("customDeviceId");
    }

    public static void setCustomDeviceId(String customDeviceId) {
        // Overwrites any earlier value; passing null makes the next customDeviceId call reset it
        // to "".
        cache.put("customDeviceId", customDeviceId);
    }

    // ====================================================================================================
    public static String geoLat() {
        // Gives "0" before any fix arrives, and "" if formatting the fix failed.
        if (cache.get("geoLat") == null) return "0";
        return cache.get("geoLat");
    }

    // ====================================================================================================
    public static String geoLong() {
        // Follows the same rules as geoLat: "0" before any fix, "" after a formatting failure.
        if (cache.get("geoLong") == null) return "0";
        return cache.get("geoLong");
    }

    // ====================================================================================================
    public static void initGPS() {
        try {
            // Requires a prior constructor call; with no context set nothing is registered.
            mgr = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // The network provider is polled every 5000 ms with a 1 m minimum distance, and GPS
            // every 3000 ms with no distance threshold; GPS is asked for even when the device has
            // no network provider or the app may not use it.
            try { mgr.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000, 1, networkLocationListener); }
            catch (RuntimeException e) { }
            // Sits outside the inner try, so a failure here ends the method silently while the
            // network request made above stays registered.
            mgr.requestLocationUpdates(LocationManager.GPS_PROVIDER, 3000, 0, gpsLocationListener);
        } catch (RuntimeException | Error error) {
        }
    }
}

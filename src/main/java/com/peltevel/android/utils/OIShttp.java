/*
 * Expands ad-server macros in tracking and ad URLs and fetches the URLs with an asynchronous GET
 * that shares cookies with the app's WebView cookie store. A caller sets an HttpListener, then
 * calls get. The URL has its placeholders filled and is percent-encoded on the calling thread. An
 * AsyncTask then runs the request and follows redirects by hand, and the body and Content-Type, or
 * an error, come back through the listener. The static helpers can also be used alone to build
 * URLs.
 */
package com.peltevel.android.utils;

import android.net.Uri;
import android.os.AsyncTask;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.peltevel.android.OIS;
import com.peltevel.android.model.OISconst;
import com.peltevel.android.model.OISenv;
import com.peltevel.android.model.OISmodel;

import java.net.URLEncoder;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class OIShttp
{

    /**
     * Read in onPostExecute, so a listener set after get but before the request finishes still
     * receives that result; if none is set, results are discarded.
     */
    private HttpListener httpListener;

    /**
     * Percent-encodes each character that is not a letter, a digit, '%' or one of the marks, one
     * char at a time through Uri.encode, which uses UTF-8: "a b|c" becomes "a%20b%7Cc" and "é"
     * becomes "%C3%A9". Keeping '%' lets existing escapes such as %5B pass untouched, so already
     * encoded URLs are not encoded twice.
     */
    public static String encodeURI(String uri)
    {
        StringBuilder strBuilder = new StringBuilder();
        char[] chars = uri.toCharArray();
        for (int i=0; i < chars.length; i++)
        {
          char ch = chars[i];
          if ( (ch >= '0' && ch <= '9') ||
               (ch >= 'a' && ch <= 'z') ||
               (ch >= 'A' && ch <= 'Z') || mark.indexOf(ch) != -1 ||
                ch == '%') 
          {
            strBuilder.append(ch);
          }
          else 
          {
            strBuilder.append(Uri.encode(Character.toString(ch)));
          }
        }
        return strBuilder.toString();        
    }

    /**
     * Fills in supported macros, each accepted as [name], %5Bname%5D or %name%, then encodes the
     * result. Patterns go through replaceAll, so brackets are escaped and every occurrence is
     * replaced. Substituted values are form-encoded with URLEncoder (a space becomes '+'), and
     * they survive the final encodeURI because '%' and '+' are kept there.
     */
    public static String setPlaceholder(String URL)
    {
        String cachebuster = String.valueOf(System.currentTimeMillis());

        // %%
        URL = URL.replaceAll("%%", "%");
    
        // timestamp
        URL = URL.replaceAll("\\[timestamp\\]", cachebuster);
        // All timestamp-style macros share the single millisecond value read at entry, so
        // [timestamp] and [random] in the same URL get equal numbers.
        URL = URL.replaceAll("\\[cachebuster\\]", cachebuster);
        URL = URL.replaceAll("\\[random\\]", cachebuster);
        URL = URL.replaceAll("\\[randnum\\]", cachebuster);
        URL = URL.replaceAll("%5Btimestamp%5D", cachebuster);
        URL = URL.replaceAll("%5Bcachebuster%5D", cachebuster);
        URL = URL.replaceAll("%5Brandom%5D", cachebuster);
        URL = URL.replaceAll("%5Brandnum%5D", cachebuster);
        // This matches after the %% collapse above: "%%timestamp%%" first becomes "%timestamp%"
        // and then, at 12345 ms, "12345".
        URL = URL.replaceAll("%timestamp%", cachebuster);
        URL = URL.replaceAll("%cachebuster%", cachebuster);
        URL = URL.replaceAll("%random%", cachebuster);
        URL = URL.replaceAll("%randnum%", cachebuster);
    
        // os
        if (URL.indexOf("%5Bos%5D")>0 || URL.indexOf("[os]")>0 || URL.indexOf("%os%")>0) {
            // Each device value is fetched only inside a guard that finds one of the macro's
            // spellings, so OISenv is queried just for macros the URL uses.
            String os = URLEncoder.encode(OISenv.os());
            URL = URL.replaceAll("\\[os\\]", os);
            URL = URL.replaceAll("%5Bos%5D", os);
            URL = URL.replaceAll("%os%", os);
        }

        // os_version
        if (URL.indexOf("%5Bos_version%5D")>0 || URL.indexOf("[os_version]")>0 || URL.indexOf("%os_version%")>0) {
            String os_version = URLEncoder.encode(OISenv.osVersion());
            URL = URL.replaceAll("\\[os_version\\]", os_version);
            URL = URL.replaceAll("%5Bos_version%5D", os_version);
            URL = URL.replaceAll("%os_version%", os_version);
        }

        // screen_res
        if (URL.indexOf("%5Bscreen_res%5D")>0 || URL.indexOf("[screen_res]")>0 || URL.indexOf("%screen_res%")>0) {
            String screen_res = URLEncoder.encode(OISenv.screenRes());
            URL = URL.replaceAll("\\[screen_res\\]", screen_res);
            URL = URL.replaceAll("%5Bscreen_res%5D", screen_res);
            URL = URL.replaceAll("%screen_res%", screen_res);
        }

        // carrier
        if (URL.indexOf("%5Bcarrier%5D")>0 || URL.indexOf("[carrier]")>0 || URL.indexOf("%carrier%")>0) {
            String carrier = URLEncoder.encode(OISenv.carrier());
            URL = URL.replaceAll("\\[carrier\\]", carrier);
            URL = URL.replaceAll("%5Bcarrier%5D", carrier);
            URL = URL.replaceAll("%carrier%", carrier);
        }
        
        // connection_type
        if (URL.indexOf("%5Bconnection_type%5D")>0 || URL.indexOf("[connection_type]")>0 || URL.indexOf("%connection_type%")>0) {
            String connection_type = URLEncoder.encode(OISenv.connectionType());
            URL = URL.replaceAll("\\[connection_type\\]", connection_type);
            URL = URL.replaceAll("%5Bconnection_type%5D", connection_type);
            URL = URL.replaceAll("%connection_type%", connection_type);
        }
    
        // orientation
        if (URL.indexOf("%5Borientation%5D")>0 || URL.indexOf("[orientation]")>0 || URL.indexOf("%orientation%")>0) {
            String orientation = URLEncoder.encode(OISenv.orientation());
            URL = URL.replaceAll("\\[orientation\\]", orientation);
            URL = URL.replaceAll("%5Borientation%5D", orientation);
            URL = URL.replaceAll("%orientation%", orientation);
        }
    
        // sdk_version
        if (URL.indexOf("%5Bsdk_version%5D")>0 || URL.indexOf("[sdk_version]")>0 || URL.indexOf("%sdk_version%")>0) {
            // The SDK version comes from a constant rather than OISenv but is encoded and
            // substituted the same way.
            String sdk_version = URLEncoder.encode(OISconst.VERSION);
            URL = URL.replaceAll("\\[sdk_version\\]", sdk_version);
            URL = URL.replaceAll("%5Bsdk_version%5D", sdk_version);
            URL = URL.replaceAll("%sdk_version%", sdk_version);
        }
    

        // app_name
        if (URL.indexOf("%5Bapp_name%5D")>0 || URL.indexOf("[app_name]")>0 || URL.indexOf("%app_name%")>0) {
            String app_name = URLEncoder.encode(OISenv.appName());
            URL = URL.replaceAll("\\[app_name\\]", app_name);
            URL = URL.replaceAll("%5Bapp_name%5D", app_name);
            URL = URL.replaceAll("%app_name%", app_name);
        }
    
        // geo_lat
        if (URL.indexOf("%5Bgeo_lat%5D")>0 || URL.indexOf("[geo_lat]")>0 || URL.indexOf("%geo_lat%")>0) {
            String geo_lat = URLEncoder.encode(OISenv.geoLat());
            URL = URL.replaceAll("\\[geo_lat\\]", geo_lat);
            URL = URL.replaceAll("%5Bgeo_lat%5D", geo_lat);
            URL = URL.replaceAll("%geo_lat%", geo_lat);
        }
      
        // geo_long
        if (URL.indexOf("%5Bgeo_long%5D")>0 || URL.indexOf("[geo_long]")>0 || URL.indexOf("%geo_long%")>0) {
            String geo_long = URLEncoder.encode(OISenv.geoLong());
            URL = URL.replaceAll("\\[geo_long\\]", geo_long);
            URL = URL.replaceAll("%5Bgeo_long%5D", geo_long);
            URL = URL.replaceAll("%geo_long%", geo_long);
        }
    
        // scdid
        if (URL.indexOf("%5Bscdid%5D")>0 || URL.indexOf("[scdid]")>0 || URL.indexOf("%scdid%")>0) {
            // Which identifier fills scdid depends on the source configured on OISmodel. If that
            // source matches none of the four cases, scdid stays empty and the macros are removed
            // rather than left in the URL.
            String scdid="";
            switch (OISmodel.getDeviceIdSource()) {
                case ANDROIDID:
                    scdid = URLEncoder.encode(OISenv.androidId());
                    break;
                case EMEI:
                    scdid = URLEncoder.encode(OISenv.imei());
                    break;
                case MACID:
                    scdid = URLEncoder.encode(OISenv.macId());
                    break;
                case CUSTOM:
                    scdid = URLEncoder.encode(OISenv.customDeviceId());
                    break;
            }      
            URL = URL.replaceAll("\\[scdid\\]", scdid);
            URL = URL.replaceAll("%5Bscdid%5D", scdid);
            URL = URL.replaceAll("%scdid%", scdid);
        }

        // percent-encode characters that are not allowed in a URI
        URL = encodeURI(URL);

        return URL;
    } 
    
    /**
     * Replaces only the count macro, in its three spellings, and does no encoding, which a decimal
     * int does not need. get does not call it, so a caller wanting [count] filled must apply it
     * first. For example, count 3 turns "imp?n=[count]" into "imp?n=3".
     */
    public static String setCounterPlaceholder(String URL, int count)
    {
        String strCount = String.valueOf(count);
        URL = URL.replaceAll("\\[count\\]", strCount);
        URL = URL.replaceAll("%5Bcount%5D", strCount);
        URL = URL.replaceAll("%count%", strCount);
        return URL;
    }

    public void get(String URL)
    {
        // Placeholders are expanded here on the caller's thread; the call returns at once, and the
        // result arrives later through the listener.
        new OIShttp.AsyncHttpClient().execute(setPlaceholder(URL));
    }

    public void setHttpListener(HttpListener listener)
    {
        this.httpListener = listener;
    }

    /**
     * One task per request: params[0] is the fully expanded URL, and the result is either a
     * response holder or null for any failure.
     */
    private class AsyncHttpClient extends AsyncTask<String, Void, OIShttp.AsyncHttpClientResponse>
    {
        @Override
        protected void onPreExecute()
        {
        }

        @Override
        protected OIShttp.AsyncHttpClientResponse doInBackground(String... params)
        {
            CookieManager cookieManager = CookieManager.getInstance();
            // createInstance prepares the sync manager that getInstance().sync() uses after a
            // successful request; the context comes from the shared model.
            CookieSyncManager.createInstance(OISmodel.getContext());

            cookieManager.removeExpiredCookie();
            cookieManager.setAcceptCookie(true);

            String URL = params[0];
            OISlog.v("GET " + URL);

            HttpResponse response=null;
            String bodyStr = null;

            DefaultHttpClient httpClient = new DefaultHttpClient();

            // Each request gets its own client and in-memory cookie store, so nothing the client
            // keeps outlives this task; lasting cookies go through the WebView CookieManager.
            httpClient.setCookieStore(new BasicCookieStore());
	        // Automatic redirects are off so that every hop runs through the loop below, which
	        // sends that host's WebView cookies and stores its Set-Cookie headers.
	        httpClient.getParams().setParameter(ClientPNames.HANDLE_REDIRECTS, false);

            // Counts followed redirects. The loop allows the first request plus up to ten more; a
            // chain of three redirects makes four requests and ends with redirectNumber 3.
            int redirectNumber = 0;
            HttpGet httpGet;
            HttpEntity entity;
 	        try {
                while (redirectNumber <= 10 && URL.length()>0) {
   	                
   	                httpGet = new HttpGet(URL);
   	                // The host is taken before the request, so cookies sent and cookies saved for
   	                // this hop both belong to the URL actually requested, not its redirect target.
   	                String domain = Uri.parse(URL).getHost();
                    httpGet.addHeader("User-Agent", OISenv.appName() + ", OIS v"+ OISconst.VERSION + ", " + OISenv.os() + " v" + OISenv.osVersion());
                    
                    // The WebView cookie string looks like "k1=v1; k2=v2". It is split on ';' and
                    // trimmed, and each pair is sent as its own Cookie header. Pieces with no '='
                    // or an empty name (k <= 0) are skipped.
                    if (cookieManager.getCookie(domain)!=null) {
                        String[] cookie = cookieManager.getCookie(domain).split(";");
                        for (String c : cookie) {
                            int k = c.indexOf("=");
                            if (k>0) {
                                String key = c.substring(0, k).trim();
                                String value = c.substring(k + 1).trim();
                                OISlog.v("send cookie: ("+key+")");
                                httpGet.addHeader("Cookie", key+"="+value);
                            }
                        }
                    }          
        
                    response = httpClient.execute(httpGet);
   	            
                    // Any non-200 status with a Location header counts as a redirect; the last
                    // Location header wins, resolved against the URL it answered.
                    if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
		                Header locationHeaderArray[] = response.getHeaders("Location");
		                
                        if (locationHeaderArray != null && locationHeaderArray.length != 0) {
			                Header locationHeader = locationHeaderArray[locationHeaderArray.length-1];
			                // The Location value is resolved against the request URI, so a
			                // path-only value such as "/next" keeps the current scheme and host.
			                URL = URIUtils.resolve(httpGet.getURI(), locationHeader.getValue()).toString();
			                redirectNumber++;
			                // The redirect body is drained before the next request so the client's
			                // connection can be reused for it.
			                if (response.getEntity() != null) {
				                response.getEntity().consumeContent();
			                }
		                }
		                else {
			                // Clearing URL is how the loop ends; a non-200 answer without Location
			                // is kept as response and rejected after the loop.
			                URL = "";
		                }
		                
	                }
	                else {
		                // Only status 200 ends the loop with a response whose body is read below;
		                // other codes take the redirect branch above.
		                URL = "";
	                }
                    
                    // Cookies are saved for every response, redirects included, under this hop's
                    // host.
                    saveCookiesFromHeader(cookieManager, domain, response.getHeaders("Set-Cookie"));
                      
                }

                // No request was made (the URL was empty from the start), or the last response
                // is not 200 (an error status, or still a redirect after the tenth hop): reported
                // as a failed request.
                if (response == null || response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
		            return null;
	            }

                entity = response.getEntity();
                // UTF-8 is used only when the response declares no charset; a declared charset
                // takes precedence.
                bodyStr = EntityUtils.toString(entity, HTTP.UTF_8);
            
            }
            catch (Exception e)
            {
                // Any failure, from a malformed URL to a network or read error, is logged with the
                // URL being tried at that point and returns null, which becomes onError.
                OISlog.w("OIShttp.get "+URL+ " failed");
                e.printStackTrace();
                return null;
            }

            // Persists cookies written during this request; it is reached only on success, since
            // every failure path has already returned.
            CookieSyncManager.getInstance().sync();

            AsyncHttpClientResponse r = new AsyncHttpClientResponse();
            r.content = bodyStr;
            // Content-Type defaults to "" when the header is absent, so listeners never receive
            // null for it.
            r.contentType = "";
            if (response!=null && response.getFirstHeader("Content-Type")!=null) {
                r.contentType = response.getFirstHeader("Content-Type").getValue();
            }
            return r;
            
        }

        @Override
        protected void onPostExecute(AsyncHttpClientResponse response)
        {
            // Runs on the UI thread. With no listener the outcome is dropped; a null result is
            // reported as onError with an empty string, carrying no detail of the cause.
            if (httpListener != null && response != null) {
                httpListener.onResponse(response.content, response.contentType);
            }
            else if (httpListener != null && response == null) {
                httpListener.onError("");
            }
        }

        /**
         * Stores each Set-Cookie value as is under the given host; an empty header array stores
         * nothing.
         */
        private void saveCookiesFromHeader(CookieManager cookieManager, String domain, Header[] cookieHeaders)
        {
		    for (int i = 0; i < cookieHeaders.length; i++) {
                String cookie = cookieHeaders[i].getValue();
                OISlog.v("get cookie: "+domain);
                cookieManager.setCookie(domain, cookie);
            }
	    }

     
    }
    
    /**
     * Carries the decoded body and Content-Type from the background step to onPostExecute.
     */
    private class AsyncHttpClientResponse
    {
        public String content;
        public String contentType;

    }
    
    /**
     * The RFC 3986 unreserved marks "-._~" plus all reserved delimiters; encodeURI leaves these
     * literal so the scheme, path, query and fragment separators survive.
     */
    private final static String mark = "-._~:/?#[]@!$&'()*+,;=";
    private final static char[] hex = "0123456789ABCDEF".toCharArray();

    /**
     * Callbacks for get, invoked on the UI thread: onResponse with body and Content-Type after a
     * final 200, onError otherwise.
     */
    public interface HttpListener
    {
        public void onResponse(String response, String contentType);
        public void onError(String response);
    }

}

/*
 * Wraps an ad payload in a minimal VAST 2.0 XML document with one non-linear creative, whose
 * static resource holds the payload verbatim in a CDATA section. Both methods accept either raw
 * markup or script, or a JSON object whose "ad" field holds it. Each picks the resource's
 * creativeType from HTML tag endings found in the text. toVPAID marks the creative with
 * apiFramework VPAID; toVAST2 instead adds width and height attributes when both are positive.
 * Neither method keeps state, so they can be called in any order.
 */
package com.peltevel.android.model;

import org.json.JSONException;
import org.json.JSONObject;

public class OISvast2wrapper
{

    public static String toVPAID(String ad)
    {
        
        // If the input is not JSON, or is JSON without an "ad" field, the exception is swallowed
        // and ad keeps the original text, so plain markup passes straight through.
        try {
            JSONObject json = new JSONObject(ad);
            ad = json.getString("ad");
        
        }
        catch (JSONException e) {
        
        }
        
        // Script is the default type; text containing "html>", "body>" or "style>", e.g.
        // "<div><style>p{}</style></div>", is typed text/html instead.
        String creativeType = "application/x-javascript";
        if (ad.indexOf("html>")>0 || ad.indexOf("body>")>0 || ad.indexOf("style>")>0) {
            creativeType = "text/html";
        }
        
        String vast = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n";
        vast += "<VAST version=\"2.0\">\n";
        vast += "<Ad id=\"VAST2\">\n";
        vast += "<InLine>\n";
        
        vast += "<Creatives>\n";
        vast += "<Creative id=\"Creative\" sequence=\"1\">\n";
        
        vast += "<NonLinearAds>\n";
        vast += "<NonLinear id=\"1\" scalable=\"true\" maintainAspectRatio=\"false\" apiFramework=\"VPAID\">\n";
        
        vast += "<StaticResource creativeType=\"" + creativeType + "\">\n";
        vast += "<![CDATA[" + ad + "]]></StaticResource>\n";
        
        vast += "</NonLinear>\n";
        vast += "</NonLinearAds>\n";
        
        vast += "</Creative>\n";
        
        vast += "</Creatives></InLine>\n";
        vast += "</Ad>\n";
        vast += "</VAST>";
        
        return vast;
        
    }

    public static String toVAST2(String ad, int width, int height)
    {
        
        // Same unwrapping as toVPAID: an input that is not JSON, or has no "ad" field, is used
        // unchanged.
        try {
            JSONObject json = new JSONObject(ad);
            ad = json.getString("ad");
        
        }
        catch (JSONException e) {
        
        }
        
        String creativeType = "application/x-javascript";
        if (ad.indexOf("html>")>0 || ad.indexOf("body>")>0 || ad.indexOf("style>")>0) {
            creativeType = "text/html";
        }
        
        // Both dimensions must be positive for the attribute pair to appear: 300 and 250 give
        // width="300" height="250", while 0 for either one leaves both attributes out.
        String size = "";
        if (width>0 && height>0) {
            size = "width=\"" + width + "\" height=\"" + height + "\"";
        }
        
        String vast = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n";
        vast += "<VAST version=\"2.0\">\n";
        vast += "<Ad id=\"VAST2\">\n";
        vast += "<InLine>\n";
        
        vast += "<Creatives>\n";
        vast += "<Creative id=\"Creative\" sequence=\"1\">\n";
        
        vast += "<NonLinearAds>\n";
        vast += "<NonLinear id=\"1\" scalable=\"true\" " + size + " maintainAspectRatio=\"false\">\n";
        
        vast += "<StaticResource creativeType=\"" + creativeType + "\">\n";
        vast += "<![CDATA[" + ad + "]]></StaticResource>\n";
        
        vast += "</NonLinear>\n";
        vast += "</NonLinearAds>\n";
        
        vast += "</Creative>\n";
        
        vast += "</Creatives></InLine>\n";
        vast += "</Ad>\n";
        vast += "</VAST>";
        
        return vast;
        
    }

}

/*
 * Holds only public static final String constants, grouped as a name and version, placement names,
 * state names, resource type names and ad type names; nothing is computed and there is no state.
 */
package com.peltevel.android.model;

public class OISconst {
    public final static String NAME                    = "OIS Android";
    public final static String VERSION                 = "1.8.5";

    /**
     * Placement names are lowercase words, so any comparison against them must use the same case.
     */
    public final static String PREROLL                 = "preroll";
    public final static String MIDROLL                 = "midroll";
    public final static String POSTROLL                = "postroll";
    public final static String OVERLAY                 = "overlay";

    public final static String STATE_LINEAR_PLAY       = "linear_play";
    public final static String STATE_LINEAR_PAUSE      = "linear_pause";
    public final static String STATE_OVERLAY_MIN       = "overlay_min";
    public final static String STATE_OVERLAY_MAX       = "overlay_max";
    public final static String STATE_IDLE              = "idle";

    /**
     * These values are mixed case, unlike the lowercase values in the other groups, so string
     * comparisons must match case exactly.
     */
    public final static String RESOURCE_TYPE_STATIC    = "StaticResource";
    public final static String RESOURCE_TYPE_HTML      = "HTMLResource";
    public final static String RESOURCE_TYPE_IFRAME    = "IFrameResource";

    public final static String AD_TYPE_VAST2           = "vast2";
    public final static String AD_TYPE_VPAID           = "vpaid";
    public final static String AD_TYPE_MRAID           = "mraid";
    public final static String AD_TYPE_DISPLAY         = "display";
}

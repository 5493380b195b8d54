/*
 * Bridges VPAID ad events raised by JavaScript in a WebView to native code. Every public method is
 * annotated for exposure to page script and, when it does anything, passes its call and arguments
 * unchanged to the listener that the shared OISmodel holds at that moment. The listener is looked
 * up on the model at each call rather than cached. One can therefore be registered, swapped or
 * cleared after this bridge is attached, and later events reach whatever is set then. Calls that
 * arrive while no listener is set are dropped. The methods fall into VPAID-style callbacks
 * (on...), property updates (update...) and requests to pause or resume the content video.
 */
package com.peltevel.android.model;

import android.webkit.JavascriptInterface;

public class OISvpaidInterface
{
    /**
     * Must be non-null, since every forwarding method dereferences it on each call to fetch the
     * current listener.
     */
    private OISmodel model;

    public OISvpaidInterface(OISmodel model)
    {
        this.model = model;
    }

    /**
     * Methods annotated like this become callable from page script once the object is registered
     * on a WebView. Those calls arrive on a WebView background thread, not the UI thread, so
     * listener code that touches views has to post to the main thread.
     */
    @JavascriptInterface
    public void onStartAd()
    {
        if (model.getVpaidInterfaceListener() != null) {
            model.getVpaidInterfaceListener().onStartAd();
        }
    }

    @JavascriptInterface
    public void onStopAd()
    {
        if (model.getVpaidInterfaceListener() != null) {
            model.getVpaidInterfaceListener().onStopAd();
        }
    }

    @JavascriptInterface
    public void onSkipAd()
    {
        if (model.getVpaidInterfaceListener() != null) {
            model.getVpaidInterfaceListener().onSkipAd();
        }
    }

    /**
     * Like the other change events below, this passes no value; new sizes, states and flags reach
     * native code only through the update... methods.
     */
    @JavascriptInterface
    public void onAdLoaded()
    {
        if (model.getVpaidInterfaceListener() != null) {
            model.getVpaidInterfaceListener().onAdLoaded();
        }
    }

    @JavascriptInterface
    public void onAdLinearChange()
    {
        if (model.getVpaidInterfaceListener() != null) {
            model.getVpaidInterfaceListener().onAdLinearChange();
        }
    }

    @JavascriptInterface
    public void onAdSizeChange()
    {
        if (model.getVpaidInterfaceListener() != null) {
            model.getVpaidInterfaceListener().onAdSizeChange();
        }
    }

    @JavascriptInterface
    public void onAdExpandedChange()
    {
        if (model.getVpaidInterfaceListener() != null) {
            model.getVpaidInterfaceListener().onAdExpandedChange();
        }
    }

    @JavascriptInterface
    public void onAdSkippableStateChange()
    {
        if (model.getVpaidInterfaceListener() != null) {
            model.getVpaidInterfaceListener().onAdSkippableStateChange();
        }
    }

    @JavascriptInterface
    public void onAdDurationChange()
    {
        if (model.getVpaidInterfaceListener() != null) {
            model.getVpaidInterfaceListener().onAdDurationChange();
        }
    }

    @JavascriptInterface
    public void onAdRemainingTimeChange()
    {
        if (model.getVpaidInterfaceListener() != null) {
            model.getVpaidInterfaceListener().onAdRemainingTimeChange();
        }
    }

    @JavascriptInterface
    public void onAdVolumeChange()
    {
        if (model.getVpaidInterfaceListener() != null) {
            model.getVpaidInterfaceListener().onAdVolumeChange();
        }
    }

    @JavascriptInterface
    public void onAdImpression()
    {
        if (model.getVpaidInterfaceListener() != null) {
            model.getVpaidInterfaceListener().onAdImpression();
        }
    }

    /**
     * Arguments come from script and are forwarded without checks, so url and id can arrive null
     * or empty. playerHandles is passed on exactly as the script sent it.
     */
    @JavascriptInterface
    public void onAdClickThru(String url, String id, boolean playerHandles)
    {
        if (model.getVpaidInterfaceListener() != null) {
            model.getVpaidInterfaceListener().onAdClickThru(url, id, playerHandles);
        }
    }

    /**
     * The interaction id is relayed as given, possibly null.
     */
    @JavascriptInterface
    public void onAdInteraction(String id)
    {
        if (model.getVpaidInterfaceListener() != null) {
            model.getVpaidInterfaceListener().onAdInteraction(id);
        }
    }

    /**
     * Progress events are relayed one per call in whatever order the script sends them; nothing
     * here enforces the start, quartile, midpoint, complete sequence or filters repeats.
     */
    @JavascriptInterface
    public void onAdVideoStart()
    {
        if (model.getVpaidInterfaceListener() != null) {
            model.getVpaidInterfaceListener().onAdVideoStart();
        }
    }

    @JavascriptInterface
    public void onAdVideoFirstQuartile()
    {
        if (model.getVpaidInterfaceListener() != null) {
            model.getVpaidInterfaceListener().onAdVideoFirstQuartile();
        }
    }

    @JavascriptInterface
    public void onAdVideoMidpoint()
    {
        if (model.getVpaidInterfaceListener() != null) {
            model.getVpaidInterfaceListener().onAdVideoMidpoint();
        }
    }

    @JavascriptInterface
    public void onAdVideoThirdQuartile()
    {
        if (model.getVpaidInterfaceListener() != null) {
            model.getVpaidInterfaceListener().onAdVideoThirdQuartile();
        }
    }

    @JavascriptInterface
    public void onAdVideoComplete()
    {
        if (model.getVpaidInterfaceListener() != null) {
            model.getVpaidInterfaceListener().onAdVideoComplete();
        }
    }

    @JavascriptInterface
    public void onAdUserAcceptInvitation()
    {
        if (model.getVpaidInterfaceListener() != null) {
            model.getVpaidInterfaceListener().onAdUserAcceptInvitation();
        }
    }

    @JavascriptInterface
    public void onAdUserMinimize()
    {
        if (model.getVpaidInterfaceListener() != null) {
            model.getVpaidInterfaceListener().onAdUserMinimize();
        }
    }

    /**
     * A close request from the user is only relayed; removing the ad view is left to the listener.
     */
    @JavascriptInterface
    public void onAdUserClose()
    {
        if (model.getVpaidInterfaceListener() != null) {
            model.getVpaidInterfaceListener().onAdUserClose();
        }
    }

    @JavascriptInterface
    public void onAdPaused()
    {
        if (model.getVpaidInterfaceListener() != null) {
            model.getVpaidInterfaceListener().onAdPaused();
        }
    }

    @JavascriptInterface
    public void onAdPlaying()
    {
        if (model.getVpaidInterfaceListener() != null) {
            model.getVpaidInterfaceListener().onAdPlaying();
        }
    }

    /**
     * The message string is forwarded as given, possibly null or empty.
     */
    @JavascriptInterface
    public void onAdError(String message)
    {
        if (model.getVpaidInterfaceListener() != null) {
            model.getVpaidInterfaceListener().onAdError(message);
        }
    }

    /**
     * The log string is forwarded unchanged.
     */
    @JavascriptInterface
    public void onAdLog(String id)
    {
        if (model.getVpaidInterfaceListener() != null) {
            model.getVpaidInterfaceListener().onAdLog(id);
        }
    }

    /**
     * Unlike the on... callbacks, update methods carry the new property value itself, which the
     * listener receives unchanged.
     */
    @JavascriptInterface
    public void updateAdLinear(boolean adLinear)
    {
        if (model.getVpaidInterfaceListener() != null) {
            model.getVpaidInterfaceListener().updateAdLinear(adLinear);
        }
    }

    /**
     * Width and height come in separate calls, so between them a listener holds the new width with
     * the old height.
     */
    @JavascriptInterface
    public void updateAdWidth(int adWidth)
    {
        if (model.getVpaidInterfaceListener() != null) {
            model.getVpaidInterfaceListener().updateAdWidth(adWidth);
        }
    }

    @JavascriptInterface
    public void updateAdHeight(int adHeight)
    {
        if (model.getVpaidInterfaceListener() != null) {
            model.getVpaidInterfaceListener().updateAdHeight(adHeight);
        }
    }

    @JavascriptInterface
    public void updateAdExpanded(boolean adExpanded)
    {
        if (model.getVpaidInterfaceListener() != null) {
            model.getVpaidInterfaceListener().updateAdExpanded(adExpanded);
        }
    }

    @JavascriptInterface
    public void updateAdSkippableState(boolean adSkippableState)
    {
        if (model.getVpaidInterfaceListener() != null) {
            model.getVpaidInterfaceListener().updateAdSkippableState(adSkippableState);
        }
    }

    @JavascriptInterface
    public void updateAdRemainingTime(int adRemainingTime)
    {
    }

    @JavascriptInterface
    public void updateAdDuration(int adDuration)
    {
    }

    /**
     * These two relay the ad's requests to pause or resume the host's content video; the bridge
     * itself changes no playback state.
     */
    @JavascriptInterface
    public void setContentVidPause()
    {
        if (model.getVpaidInterfaceListener() != null) {
            model.getVpaidInterfaceListener().setContentVidPause();
        }
    }

    @JavascriptInterface
    public void setContentVidPlay()
    {
        if (model.getVpaidInterfaceListener() != null) {
            model.getVpaidInterfaceListener().setContentVidPlay();
        }
    }

}

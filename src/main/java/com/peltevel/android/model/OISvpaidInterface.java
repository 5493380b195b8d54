package com.peltevel.android.model;

/**
 * Forwards VPAID events to the listener held by the model. The listener is read from the model on
 * every call, so one set or cleared later takes effect at once.
 */
public class OISvpaidInterface
{
    private OISmodel model;

    public OISvpaidInterface(OISmodel model)
    {
        this.model = model;
    }

    public void onStartAd()
    {
        // Every event is dropped without error when no listener is registered.
        if (model.getVpaidInterfaceListener() != null) {
            model.getVpaidInterfaceListener().onStartAd();
        }
    }

    public void onStopAd()
    {
        if (model.getVpaidInterfaceListener() != null) {
            model.getVpaidInterfaceListener().onStopAd();
        }
    }

    public void onSkipAd()
    {
        if (model.getVpaidInterfaceListener() != null) {
            model.getVpaidInterfaceListener().onSkipAd();
        }
    }

    public void onAdLoaded()
    {
        if (model.getVpaidInterfaceListener() != null) {
            model.getVpaidInterfaceListener().onAdLoaded();
        }
    }

    public void onAdLinearChange()
    {
        if (model.getVpaidInterfaceListener() != null) {
            model.getVpaidInterfaceListener().onAdLinearChange();
        }
    }

    public void onAdSizeChange()
    {
        if (model.getVpaidInterfaceListener() != null) {
            model.getVpaidInterfaceListener().onAdSizeChange();
        }
    }

    public void onAdExpandedChange()
    {
        if (model.getVpaidInterfaceListener() != null) {
            model.getVpaidInterfaceListener().onAdExpandedChange();
        }
    }

    public void onAdSkippableStateChange()
    {
        if (model.getVpaidInterfaceListener() != null) {
            model.getVpaidInterfaceListener().onAdSkippableStateChange();
        }
    }

    public void onAdDurationChange()
    {
        if (model.getVpaidInterfaceListener() != null) {
            model.getVpaidInterfaceListener().onAdDurationChange();
        }
    }

    public void onAdRemainingTimeChange()
    {
        if (model.getVpaidInterfaceListener() != null) {
            model.getVpaidInterfaceListener().onAdRemainingTimeChange();
        }
    }

    public void onAdVolumeChange()
    {
        if (model.getVpaidInterfaceListener() != null) {
            model.getVpaidInterfaceListener().onAdVolumeChange();
        }
    }

    public void onAdImpression()
    {
        if (model.getVpaidInterfaceListener() != null) {
            model.getVpaidInterfaceListener().onAdImpression();
        }
    }

    /**
     * The click URL, id and playerHandles flag are passed through unchanged.
     */
    public void onAdClickThru(String url, String id, boolean playerHandles)
    {
        if (model.getVpaidInterfaceListener() != null) {
            model.getVpaidInterfaceListener().onAdClickThru(url, id, playerHandles);
        }
    }

    public void onAdInteraction(String id)
    {
        if (model.getVpaidInterfaceListener() != null) {
            model.getVpaidInterfaceListener().onAdInteraction(id);
        }
    }

    public void onAdVideoStart()
    {
        if (model.getVpaidInterfaceListener() != null) {
            model.getVpaidInterfaceListener().onAdVideoStart();
        }
    }

    public void onAdVideoFirstQuartile()
    {
        if (model.getVpaidInterfaceListener() != null) {
            model.getVpaidInterfaceListener().onAdVideoFirstQuartile();
        }
    }

    public void onAdVideoMidpoint()
    {
        if (model.getVpaidInterfaceListener() != null) {
            model.getVpaidInterfaceListener().onAdVideoMidpoint();
        }
    }

    public void onAdVideoThirdQuartile()
    {
        if (model.getVpaidInterfaceListener() != null) {
            model.getVpaidInterfaceListener().onAdVideoThirdQuartile();
        }
    }

    public void onAdVideoComplete()
    {
        if (model.getVpaidInterfaceListener() != null) {
            model.getVpaidInterfaceListener().onAdVideoComplete();
        }
    }

    public void onAdUserAcceptInvitation()
    {
        if (model.getVpaidInterfaceListener() != null) {
            model.getVpaidInterfaceListener().onAdUserAcceptInvitation();
        }
    }

    public void onAdUserMinimize()
    {
        if (model.getVpaidInterfaceListener() != null) {
            model.getVpaidInterfaceListener().onAdUserMinimize();
        }
    }

    public void onAdUserClose()
    {
        if (model.getVpaidInterfaceListener() != null) {
            model.getVpaidInterfaceListener().onAdUserClose();
        }
    }

    public void onAdPaused()
    {
        if (model.getVpaidInterfaceListener() != null) {
            model.getVpaidInterfaceListener().onAdPaused();
        }
    }

    public void onAdPlaying()
    {
        if (model.getVpaidInterfaceListener() != null) {
            model.getVpaidInterfaceListener().onAdPlaying();
        }
    }

    public void onAdError(String message)
    {
        if (model.getVpaidInterfaceListener() != null) {
            model.getVpaidInterfaceListener().onAdError(message);
        }
    }

    public void onAdLog(String id)
    {
        if (model.getVpaidInterfaceListener() != null) {
            model.getVpaidInterfaceListener().onAdLog(id);
        }
    }

    public void updateAdLinear(boolean adLinear)
    {
        if (model.getVpaidInterfaceListener() != null) {
            model.getVpaidInterfaceListener().updateAdLinear(adLinear);
        }
    }

    public void updateAdWidth(int adWidth)
    {
        if (model.getVpaidInterfaceListener() != null) {
            model.getVpaidInterfaceListener().updateAdWidth(adWidth);
        }
    }

    public void updateAdHeight(int adHeight)
    {
        if (model.getVpaidInterfaceListener() != null) {
            model.getVpaidInterfaceListener().updateAdHeight(adHeight);
        }
    }

    public void updateAdExpanded(boolean adExpanded)
    {
        if (model.getVpaidInterfaceListener() != null) {
            model.getVpaidInterfaceListener().updateAdExpanded(adExpanded);
        }
    }

    public void updateAdSkippableState(boolean adSkippableState)
    {
        if (model.getVpaidInterfaceListener() != null) {
            model.getVpaidInterfaceListener().updateAdSkippableState(adSkippableState);
        }
    }

    /**
     * Remaining time updates are accepted but not forwarded to the listener.
     */
    public void updateAdRemainingTime(int adRemainingTime)
    {
    }

    /**
     * Duration updates are accepted but not forwarded to the listener.
     */
    public void updateAdDuration(int adDuration)
    {
    }

    public void setContentVidPause()
    {
        if (model.getVpaidInterfaceListener() != null) {
            model.getVpaidInterfaceListener().setContentVidPause();
        }
    }

    public void setContentVidPlay()
    {
        if (model.getVpaidInterfaceListener() != null) {
            model.getVpaidInterfaceListener().setContentVidPlay();
        }
    }

}

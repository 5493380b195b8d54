// Bridge between a VPAID 2 creative (its getVPAIDAd()) and the player's OISvpaidInterface.
var OISvpaidAd = null;

function OISvpaidLinear() {
	var linear = !!OISvpaidAd.getAdLinear();
	OISvpaidInterface.updateAdLinear(linear);
	if (linear) OISvpaidInterface.setContentVidPause(); else OISvpaidInterface.setContentVidPlay();
}

var OISvpaidEvents = {
	AdLoaded: function () { OISvpaidInterface.onAdLoaded(); OISvpaidAd.startAd(); },
	AdStarted: function () { OISvpaidLinear(); OISvpaidInterface.onStartAd(); },
	AdStopped: function () { OISvpaidInterface.onStopAd(); },
	AdSkipped: function () { OISvpaidInterface.onSkipAd(); },
	AdLinearChange: function () { OISvpaidLinear(); OISvpaidInterface.onAdLinearChange(); },
	AdSizeChange: function () {
		OISvpaidInterface.updateAdWidth(Math.round(OISvpaidAd.getAdWidth() || 0));
		OISvpaidInterface.updateAdHeight(Math.round(OISvpaidAd.getAdHeight() || 0));
		OISvpaidInterface.onAdSizeChange();
	},
	AdExpandedChange: function () { OISvpaidInterface.updateAdExpanded(!!OISvpaidAd.getAdExpanded()); OISvpaidInterface.onAdExpandedChange(); },
	AdSkippableStateChange: function () { OISvpaidInterface.updateAdSkippableState(!!OISvpaidAd.getAdSkippableState()); OISvpaidInterface.onAdSkippableStateChange(); },
	AdDurationChange: function () { OISvpaidInterface.updateAdDuration(Math.round(OISvpaidAd.getAdDuration() || 0)); OISvpaidInterface.onAdDurationChange(); },
	AdRemainingTimeChange: function () { OISvpaidInterface.updateAdRemainingTime(Math.round(OISvpaidAd.getAdRemainingTime() || 0)); OISvpaidInterface.onAdRemainingTimeChange(); },
	AdVolumeChange: function () { OISvpaidInterface.onAdVolumeChange(); },
	AdImpression: function () { OISvpaidInterface.onAdImpression(); },
	AdClickThru: function (url, id, playerHandles) { OISvpaidInterface.onAdClickThru(url || "", id || "", !!playerHandles); },
	AdInteraction: function (id) { OISvpaidInterface.onAdInteraction(id || ""); },
	AdVideoStart: function () { OISvpaidInterface.onAdVideoStart(); },
	AdVideoFirstQuartile: function () { OISvpaidInterface.onAdVideoFirstQuartile(); },
	AdVideoMidpoint: function () { OISvpaidInterface.onAdVideoMidpoint(); },
	AdVideoThirdQuartile: function () { OISvpaidInterface.onAdVideoThirdQuartile(); },
	AdVideoComplete: function () { OISvpaidInterface.onAdVideoComplete(); },
	AdUserAcceptInvitation: function () { OISvpaidInterface.onAdUserAcceptInvitation(); },
	AdUserMinimize: function () { OISvpaidInterface.onAdUserMinimize(); },
	AdUserClose: function () { OISvpaidInterface.onAdUserClose(); },
	AdPaused: function () { OISvpaidInterface.onAdPaused(); },
	AdPlaying: function () { OISvpaidInterface.onAdPlaying(); },
	AdError: function (message) { OISvpaidInterface.onAdError(String(message || "")); },
	AdLog: function (id) { OISvpaidInterface.onAdLog(String(id || "")); }
};

function OISvpaidInit() {
	if (typeof getVPAIDAd !== "function") {
		OISvpaidInterface.onAdError("no getVPAIDAd()");
		return;
	}
	OISvpaidAd = getVPAIDAd();
	OISvpaidAd.handshakeVersion("2.0");
	for (var name in OISvpaidEvents) OISvpaidAd.subscribe(OISvpaidEvents[name], name, OISvpaidAd);
	OISvpaidAd.initAd(window.innerWidth, window.innerHeight, "normal", -1, { AdParameters: "" },
		{ slot: document.getElementById("slot"), videoSlot: document.getElementById("videoSlot"), videoSlotCanAutoPlay: true });
}

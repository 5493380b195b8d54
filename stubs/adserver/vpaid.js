// Stand-in VPAID 2 creative of the stub ad server: a solid box for four seconds, firing the
// events a player hears from a linear VPAID ad.
function getVPAIDAd() {
	var listeners = {}, slot = null, timer = null, duration = 4, remaining = 4;
	function fire(name) {
		(listeners[name] || []).forEach(function (l) { l.fn.call(l.context); });
	}
	function stop(name) {
		clearInterval(timer);
		fire(name);
	}
	return {
		handshakeVersion: function () { return "2.0"; },
		initAd: function (width, height, viewMode, bitrate, creativeData, environmentVars) {
			slot = environmentVars.slot;
			fire("AdLoaded");
		},
		startAd: function () {
			var box = document.createElement("div");
			box.style.cssText = "width: 100%; height: 100%; background: #6A1B9A;";
			slot.appendChild(box);
			fire("AdStarted"); fire("AdImpression"); fire("AdVideoStart");
			timer = setInterval(function () {
				remaining--;
				fire("AdRemainingTimeChange");
				if (remaining == 3) fire("AdVideoFirstQuartile");
				if (remaining == 2) fire("AdVideoMidpoint");
				if (remaining == 1) fire("AdVideoThirdQuartile");
				if (remaining == 0) { fire("AdVideoComplete"); stop("AdStopped"); }
			}, 1000);
		},
		stopAd: function () { stop("AdStopped"); },
		skipAd: function () { stop("AdSkipped"); },
		pauseAd: function () { fire("AdPaused"); },
		resumeAd: function () { fire("AdPlaying"); },
		resizeAd: function () { fire("AdSizeChange"); },
		expandAd: function () {},
		collapseAd: function () {},
		subscribe: function (fn, name, context) { (listeners[name] = listeners[name] || []).push({ fn: fn, context: context }); },
		unsubscribe: function (fn, name) { listeners[name] = (listeners[name] || []).filter(function (l) { return l.fn !== fn; }); },
		getAdLinear: function () { return true; },
		getAdWidth: function () { return slot ? slot.offsetWidth : 0; },
		getAdHeight: function () { return slot ? slot.offsetHeight : 0; },
		getAdExpanded: function () { return false; },
		getAdSkippableState: function () { return false; },
		getAdRemainingTime: function () { return remaining; },
		getAdDuration: function () { return duration; },
		getAdVolume: function () { return 1; },
		setAdVolume: function () { fire("AdVolumeChange"); },
		getAdCompanions: function () { return ""; },
		getAdIcons: function () { return false; }
	};
}

// Sizes <img id="ad"> to the window and centres it, by the global scaleMode:
// "scale" keeps the aspect ratio, "noasp" stretches, "original" keeps the natural size.
function scaleAd() {
	var img = document.getElementById("ad");
	if (!img || !img.naturalWidth || !img.naturalHeight) return;
	var winW = window.innerWidth, winH = window.innerHeight;
	var w = img.naturalWidth, h = img.naturalHeight;
	if (scaleMode == "scale") {
		var f = Math.min(winW / w, winH / h);
		w = w * f; h = h * f;
	} else if (scaleMode == "noasp") {
		w = winW; h = winH;
	}
	img.style.position = "absolute";
	img.style.width = Math.round(w) + "px";
	img.style.height = Math.round(h) + "px";
	img.style.left = Math.round((winW - w) / 2) + "px";
	img.style.top = Math.round((winH - h) / 2) + "px";
}

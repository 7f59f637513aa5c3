// Stand-in for the Appnext ad SDK: no ad network is reachable here, so no ad ever loads; loadAd
// reports that through the error callback when one is set; each load or show call writes one
// log line.
package com.appnext.ads.interstitial;

import android.content.Context;
import android.util.Log;

import com.appnext.core.callbacks.OnAdError;

public class Interstitial {

	private OnAdError onAdError;

	public Interstitial(Context context, String placementId) {
	}

	public void setOnAdErrorCallback(OnAdError onAdError) {
		this.onAdError = onAdError;
	}

	public void loadAd() {
		Log.i("Interstitial", "loadAd: no ad network reachable");
		if (onAdError != null) {
			onAdError.adError("No Ads");
		}
	}

	public boolean isAdLoaded() {
		return false;
	}

	public void showAd() {
		Log.i("Interstitial", "showAd: no ad loaded");
	}
}

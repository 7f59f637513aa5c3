// Stand-in for the AdMob SDK: no ad network is reachable here, so no ad ever loads; each load or
// show call writes one log line.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {

	public InterstitialAd(Context context) {
	}

	/**
	 * Ignored here; AdMob's loadAd throws without an ad unit ID.
	 */
	public void setAdUnitId(String adUnitId) {
	}

	public void loadAd(AdRequest adRequest) {
		Log.i("InterstitialAd", "loadAd: no ad network reachable");
	}

	public boolean isLoaded() {
		return false;
	}

	public void show() {
		Log.i("InterstitialAd", "show: no ad loaded");
	}
}

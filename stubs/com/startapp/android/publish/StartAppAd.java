// Stand-in for the StartApp ad SDK: no ad network is reachable here, so no ad ever loads; each load,
// show, splash or back-button call writes one log line and shows nothing.
package com.startapp.android.publish;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.startapp.android.publish.splash.SplashConfig;

public class StartAppAd {

	private static final String TAG = "StartAppAd";

	public StartAppAd(Context context) {
	}

	public static void showSplash(Activity activity, Bundle savedInstanceState, SplashConfig config) {
		Log.i(TAG, "showSplash: no ad network, no splash shown");
	}

	public void showAd() {
		Log.i(TAG, "showAd: no ad loaded");
	}

	public void loadAd() {
		Log.i(TAG, "loadAd: no ad network reachable");
	}

	public void onBackPressed() {
		Log.i(TAG, "onBackPressed: no ad loaded");
	}
}

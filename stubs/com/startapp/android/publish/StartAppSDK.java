// Stand-in for the StartApp ad SDK: no ad network is reachable here, so init only lets the app
// start.
package com.startapp.android.publish;

import android.content.Context;

public class StartAppSDK {

	public static void init(Context context, String appId, boolean returnAds) {
	}
}

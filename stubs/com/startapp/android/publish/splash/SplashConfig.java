// Stand-in for the StartApp ad SDK's splash settings; the stand-in splash shows nothing.
package com.startapp.android.publish.splash;

public class SplashConfig {

	public enum Theme {
		GLOOMY
	}

	/**
	 * Theme is dropped here; the real SDK keeps it.
	 */
	public SplashConfig setTheme(Theme theme) {
		return this;
	}
}

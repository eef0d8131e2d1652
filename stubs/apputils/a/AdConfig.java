// Stand-in for the ad service (apputils.a.AdConfig): shows no ad and does nothing.
package apputils.a;

import android.app.Activity;

public class AdConfig {
	public static void loadAndShowAds(String key, Activity activity) {
	}

	public static void loadAds(String key, Activity activity) {
	}

	public static void showAds(String key, Activity activity) {
	}

	public static void onBackPress(Activity activity) {
	}
}

/*
 * Stand-in for the AdMob ad service, which is not rebuilt here: it loads and shows no ads, and logs
 * what it would set up, show or hide.
 */
package com.ingyj.ads;

import android.util.Log;

import com.fenravo.game.common.ads.IAds;

public class AdmobUtil implements IAds {

	private static final String TAG = "AdmobUtil";

	private static AdmobUtil instance;

	public static synchronized AdmobUtil getInstance() {
		if (instance == null) {
			instance = new AdmobUtil();
		}
		return instance;
	}

	public void init(String appId, String fullScreenUnitId, boolean testMode) {
		Log.d(TAG, "init appId=" + appId + ", full-screen unit=" + fullScreenUnitId + ", test=" + testMode);
	}

	public void addBannerAds(String bannerUnitId, int gravity) {
		Log.d(TAG, "banner unit=" + bannerUnitId + " added, gravity=" + gravity);
	}

	@Override
	public void setBannerVisible(boolean visible) {
		Log.d(TAG, visible ? "banner shown" : "banner hidden");
	}

	@Override
	public void showFullScreen() {
		Log.d(TAG, "full-screen ad shown");
	}
}

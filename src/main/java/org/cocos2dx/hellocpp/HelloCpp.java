/*
 * A Cocos2d-x activity that loads the native "hellocpp" library and, in onCreate, stores itself
 * and the ad, login and share services in static fields of Global and Fenravo. The static ad
 * methods read those fields and skip work while they are still unset. Session analytics are paired
 * with the lifecycle through onResume and onPause.
 */
package org.cocos2dx.hellocpp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;

import com.easyndk.classes.AndroidNDKHelper;
import com.ingyj.ads.AdmobUtil;
import com.fenravo.game.Global;
import com.fenravo.game.Fenravo;
import com.fenravo.game.common.FenravoUtil;
import com.fenravo.game.common.ads.IAds;
import com.fenravo.game.common.entity.enums.RunPlatform;
import com.umeng.analytics.MobclickAgent;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONObject;

import social.SignInShareService;

public class HelloCpp extends Cocos2dxActivity {
	
	/**
	 * Round-robin position in Fenravo.fullAdsList, shared by every call.
	 */
	private static int fullAdsIndex = 0;
	
	static {
		// The native library loads when the class is initialized, before any activity callback
		// runs.
		System.loadLibrary("hellocpp");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Global.GAME_ACTIVITY = this;
		Global.runPlatform = RunPlatform.Cocos2dx;

		FenravoUtil.getInstace().loadLanguage();
		FenravoUtil.getInstace().loadExitRecommend();
		FenravoUtil.getInstace().loadIconRecommend();

		AndroidNDKHelper.SetNDKReciever(this);

		AdmobUtil.getInstance().init("", "YOUR_ADMOB_FULLSCREEN_AD_UNIT_ID", true);
		AdmobUtil.getInstance().addBannerAds("YOUR_ADMOB_BANNER_AD_UNIT_ID", Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		
		Fenravo.bannerAds = AdmobUtil.getInstance();
		// Each entry added to this list joins the rotation in showInterstitialAd.
		Fenravo.fullAdsList.add(AdmobUtil.getInstance());
		
		SignInShareService signInShare = new SignInShareService();
		Fenravo.iLogin = signInShare;
		Fenravo.iShare = signInShare;
	}
	


	public static void iapRequest(int payId) {
	}
	
	public static void showBannerAd(int pos) {
		if (Fenravo.bannerAds != null) {
			Fenravo.bannerAds.setBannerVisible(true);
		}
	}
	
	public static void dismissBannerAd() {
		if (Fenravo.bannerAds != null) {
			Fenravo.bannerAds.setBannerVisible(false);
		}
	}

	public void showComment(JSONObject prms) {
		FenravoUtil.getInstace().showComment();
	}

	public static void showInterstitialAd() {
		if (Fenravo.fullAdsList != null && Fenravo.fullAdsList.size() > 0) {
			// The index moves forward after each show and wraps at the list size, so with three
			// ads the calls use entries 0, 1, 2, 0.
			IAds iAds = Fenravo.fullAdsList.get(fullAdsIndex);
			iAds.showFullScreen();
			fullAdsIndex++;
			if (fullAdsIndex >= Fenravo.fullAdsList.size()) {
				fullAdsIndex = 0;
			}
		}
	}

	public void openURL(JSONObject prms) {
		try {
			String url = prms.getString("url");
			// The "comment_url" keyword, matched ignoring case, is replaced by the store listing
			// for this app's own package name.
			if ("comment_url".equalsIgnoreCase(url)) {
				url = "http://market.android.com/details?id=" + getPackageName();
			}
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));
			startActivity(i);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected static int time = 0;

	@Override
	protected void onResume() {
		super.onResume();
		// This call and the one in onPause mark when the analytics session starts and stops.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}

/*
 * Robolectric tests of the HelloCpp activity. Each test first clears the static state left by
 * earlier tests, then starts the activity through its lifecycle. It then drives the static calls
 * the native game makes for ads, language, rating and links. Results are checked in the log, the
 * preferences and the intents the activity started. For ads, the check is the last message under
 * the AdmobUtil tag.
 */
package org.cocos2dx.hellocpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.fenravo.game.Fenravo;
import com.fenravo.game.Global;
import com.fenravo.game.common.FenravoUtil;
import com.fenravo.game.common.ads.IAds;
import com.fenravo.game.common.entity.enums.LocalLanguage;
import com.fenravo.game.common.entity.enums.RunPlatform;
import com.ingyj.ads.AdmobUtil;

import java.util.Locale;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class HelloCppTest {

	/**
	 * The store page that both the rating dialog and the "comment_url" request open. It is built
	 * from the package name asserted in start().
	 */
	private static final String STORE_PAGE = "http://market.android.com/details?id=com.belvalix.bird.zombie.beauty";

	@Before
	public void setUp() throws Exception {
		// Runs before every test, so counts such as fullAdsList.size() start from nothing.
		Host.reset();
	}

	/** The program's start, with its log on stdout: the README's start command runs this test. */
	@Test
	public void start() {
		// Copies log output to stdout so a run can be followed.
		ShadowLog.stream = System.out;
		// setup() drives create, start and resume, in the order Android uses.
		ActivityController<HelloCpp> controller = Robolectric.buildActivity(HelloCpp.class).setup();
		HelloCpp activity = controller.get();
		assertSame(activity, Global.GAME_ACTIVITY);
		assertEquals(RunPlatform.Cocos2dx, Global.runPlatform);
		assertEquals("com.belvalix.bird.zombie.beauty", activity.getPackageName());
		assertEquals(Global.LANGUAGE.getLanguage(), Global.getPreferences().getString("language_key", null));
		assertSame(AdmobUtil.getInstance(), Fenravo.bannerAds);
		// Starting the activity adds exactly one full-screen provider, AdmobUtil. The interstitial
		// test relies on this.
		assertEquals(1, Fenravo.fullAdsList.size());
		assertSame(AdmobUtil.getInstance(), Fenravo.fullAdsList.get(0));
		controller.pause();
		assertEquals(2, ShadowLog.getLogsForTag("MobclickAgent").size());
	}

	@Test
	public void languageFollowsTheLocale() {
		// The activity is started first, because Global and FenravoUtil take their state from it.
		Host.start();
		Locale before = Locale.getDefault();
		// The default locale is shared by the whole JVM, so it is restored in finally; otherwise
		// later tests would run with the German locale.
		try {
			Locale.setDefault(Locale.TAIWAN);
			FenravoUtil.getInstace().loadLanguage();
			assertEquals(LocalLanguage.Chinese_Traditional, Global.LANGUAGE);
			assertEquals("zh_TW", Global.getPreferences().getString("language_key", null));
			Locale.setDefault(Locale.CHINA);
			FenravoUtil.getInstace().loadLanguage();
			assertEquals(LocalLanguage.Chinese_Simplified, Global.LANGUAGE);
			// GERMANY has no entry in LocalLanguage, so the test expects English as the fallback.
			Locale.setDefault(Locale.GERMANY);
			FenravoUtil.getInstace().loadLanguage();
			assertEquals(LocalLanguage.English, Global.LANGUAGE);
			assertEquals("en", Global.getPreferences().getString("language_key", null));
		} finally {
			Locale.setDefault(before);
		}
	}

	@Test
	public void bannerShownThenHidden() {
		Host.start();
		// The test passes 0 and checks only that the banner was shown.
		HelloCpp.showBannerAd(0);
		assertEquals("banner shown", lastLog("AdmobUtil"));
		HelloCpp.dismissBannerAd();
		assertEquals("banner hidden", lastLog("AdmobUtil"));
	}

	@Test
	public void interstitialsInTurn() {
		Host.start();
		// A one-element array lets the anonymous IAds raise a counter that the test can read.
		final int[] otherShown = {0};
		// Added after start's AdmobUtil, this makes the list two providers long.
		Fenravo.fullAdsList.add(new IAds() {
			public void setBannerVisible(boolean visible) {
			}

			public void showFullScreen() {
				otherShown[0]++;
			}
		});
		String turns = "";
		for (int i = 0; i < 4; i++) {
			int before = otherShown[0];
			HelloCpp.showInterstitialAd();
			// A call counts as AdMob's when the added provider's counter did not move.
			turns += (otherShown[0] > before) ? "other " : "admob ";
		}
		// Calls take turns through fullAdsList: index 0, 1, 0, 1 over four calls.
		assertEquals("admob other admob other ", turns);
		// This confirms the AdMob turns really showed an ad.
		assertEquals("full-screen ad shown", lastLog("AdmobUtil"));
	}

	@Test
	public void ratingDialogOpensTheStorePageOnOk() throws Exception {
		HelloCpp activity = Host.start();
		// An empty JSON object is enough to bring up the dialog.
		activity.showComment(new JSONObject());
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// "Ok" is on the negative button and "Later" on the positive one, so Ok is clicked through
		// BUTTON_NEGATIVE.
		assertEquals("Ok", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idles the main looper before the intent is read, so any work the click posted has run.
		Host.idle();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(STORE_PAGE, intent.getDataString());

		// A second call builds a new dialog, which is fetched again as the latest.
		activity.showComment(new JSONObject());
		dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Later", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
		// Later starts nothing and closes the dialog.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void openUrl() throws Exception {
		HelloCpp activity = Host.start();
		activity.openURL(new JSONObject().put("url", "https://example.com/news"));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://example.com/news", intent.getDataString());

		// The value "comment_url" is turned into the store page instead of being opened as given.
		activity.openURL(new JSONObject().put("url", "comment_url"));
		assertEquals(STORE_PAGE, shadowOf(activity).getNextStartedActivity().getDataString());

		// With no url field, nothing is started and no exception escapes.
		activity.openURL(new JSONObject().put("title", "no url"));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	/**
	 * Returns the message of the newest log entry under the tag, and throws
	 * IndexOutOfBoundsException when nothing was logged there.
	 */
	private static String lastLog(String tag) {
		return ShadowLog.getLogsForTag(tag).get(ShadowLog.getLogsForTag(tag).size() - 1).msg;
	}
}

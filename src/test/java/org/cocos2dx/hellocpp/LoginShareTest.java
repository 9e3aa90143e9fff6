/*
 * Tests of real-platform login and sharing. setUp starts HelloCpp, loads the leaderboard and
 * records every login and sync callback. Each test then drives FenravoUtil and checks the
 * preferences, the Bmob rows and the share service's log.
 */
package org.cocos2dx.hellocpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.SharedPreferences;

import com.fenravo.game.Fenravo;
import com.fenravo.game.Global;
import com.fenravo.game.bmob.entity.LoginUser;
import com.fenravo.game.common.FenravoUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Real login and sharing, through the sign-in and share service that HelloCpp hands to Fenravo.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginShareTest {

	private SharedPreferences preferences;
	private FenravoUtil util;
	/**
	 * Login results in call order; true means success.
	 */
	private final List<Boolean> logins = new ArrayList<Boolean>();
	/**
	 * The objects passed to the sync callback; the list's size shows how many syncs ran.
	 */
	private final List<Object> syncs = new ArrayList<Object>();

	@Before
	public void setUp() throws Exception {
		Host.reset();
		Host.start();
		preferences = Global.getPreferences();
		util = FenravoUtil.getInstace();
		util.loadLeaderboard();
		util.setLoginCallback(logins::add);
		util.setSyncCallback(syncs::add);
	}

	@Test
	public void loginByRealSignsInThenReusesTheSavedUser() {
		// The id the login service reports for Global.LOGIN_PLATFORM is read first, so a level row
		// can be saved for it before login.
		String userId = Fenravo.iLogin.getUserId(Global.LOGIN_PLATFORM);
		// A result that exists only on the server, which the first login must copy into
		// preferences.
		Host.level(userId, 1, 50, 3);

		util.loginByReal();
		assertEquals(userId, preferences.getString("loginUser", null));
		String name = preferences.getString(userId + "_name", null);
		String channel = preferences.getString(userId + "_channel", null);
		LoginUser saved = (LoginUser) Host.result(q -> util.getLeaderboardHelper().queryLoginUserByUserId(userId, q));
		assertEquals(name, saved.getUserName());
		assertEquals(channel, saved.getChannel());
		assertEquals(50, preferences.getInt(userId + "_1_score", 0));
		assertEquals(3, preferences.getInt(userId + "_1", 0));
		assertEquals(1, syncs.size());

		// Stale local values for name and channel check that the second login refreshes them from
		// the service.
		preferences.edit().putString(userId + "_name", "stale").putString(userId + "_channel", "stale").commit();
		util.loginByReal();
		assertEquals(name, preferences.getString(userId + "_name", null));
		assertEquals(channel, preferences.getString(userId + "_channel", null));
		assertEquals(Arrays.asList(true, true), logins);
		// The second login reuses the saved user and starts no further sync.
		assertEquals(1, syncs.size());
	}

	@Test
	public void loginFailedReportsFalse() {
		// A failed login reports false through the login callback.
		util.loginFailed();
		assertEquals(Arrays.asList(false), logins);
	}

	@Test
	public void shareGameReachesTheShareService() {
		// HelloCpp hands one object to Fenravo for both login and sharing.
		assertSame(Fenravo.iLogin, Fenravo.iShare);
		util.shareGame("/sdcard/shot.png", "My score", "Beat it");
		List<ShadowLog.LogItem> shares = ShadowLog.getLogsForTag("SignInShareService");
		// The share service logs the title, content and image path it received.
		assertEquals("share title=My score, content=Beat it, image=/sdcard/shot.png", shares.get(shares.size() - 1).msg);
	}
}

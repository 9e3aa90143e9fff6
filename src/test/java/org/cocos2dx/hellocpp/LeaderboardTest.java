/*
 * Tests of the leaderboard calls. Each test starts HelloCpp and calls FenravoUtil. It then checks
 * the SharedPreferences kept per user and the rows in BmobObject's in-memory tables, read back
 * through LeaderboardHelper or a BmobQuery. The local keys work like this: loginUser names the
 * current user, userId_level holds the stars, userId_level_score the level score, userId_score the
 * total and userId_currLevel the current level. Host.result reads query answers straight after the
 * call, because they arrive before the call returns.
 */
package org.cocos2dx.hellocpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.CountListener;

import com.fenravo.game.Global;
import com.fenravo.game.bmob.entity.LevelDetail;
import com.fenravo.game.bmob.entity.LoginUser;
import com.fenravo.game.bmob.helper.LeaderboardHelper;
import com.fenravo.game.common.FenravoUtil;
import com.fenravo.game.common.utils.MD5;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The leaderboard calls the native game makes, through FenravoUtil and the Bmob replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class LeaderboardTest {

	/**
	 * The tourist id the tests expect on the default device. touristWithoutMacAddress shows that
	 * the Android id is used instead when there is no MAC address.
	 */
	static final String TOURIST = "020000000000";

	private SharedPreferences preferences;
	private FenravoUtil util;

	@Before
	public void setUp() throws Exception {
		// Order matters: reset clears static state before start, and the preferences and the
		// FenravoUtil singleton are fetched after start, so they belong to this test's activity.
		Host.reset();
		Host.start();
		preferences = Global.getPreferences();
		util = FenravoUtil.getInstace();
	}

	@After
	public void tearDown() {
		// Only some tests serve images; stopServer ignores a server that was never started.
		Host.stopServer();
	}

	@Test
	public void loadLeaderboardSavesTheTourist() {
		// With no loginUser saved, loading creates a tourist account. It saves a LoginUser with
		// channel "tourist" and one level row, but leaves loginUser unset.
		util.loadLeaderboard();

		assertEquals(TOURIST, preferences.getString("account_tourist", null));
		assertNull(preferences.getString("loginUser", null));
		LoginUser tourist = (LoginUser) Host.result(q -> helper().queryLoginUserByUserId(TOURIST, q));
		assertEquals("tourist", tourist.getChannel());
		List<?> levels = (List<?>) Host.result(q -> helper().queryAllLevelDetail(TOURIST, q));
		assertEquals(1, levels.size());
		assertEquals(Integer.valueOf(1), ((LevelDetail) levels.get(0)).getLevel());
		// Level 1 is opened locally with 0 stars; the -1 default would show the key is missing.
		assertEquals(0, preferences.getInt(TOURIST + "_1", -1));
	}

	/**
	 * A saved user is synced: each level keeps the higher score, server stars come with a higher
	 * server score, a level missing on the server is inserted and the next level opens.
	 */
	@Test
	public void loadLeaderboardSyncsTheSavedUser() {
		// Worked example. Local data: currLevel 3, level 1 {100,2}, level 2 {10,1}, level 3
		// {30,2}. Server data: level 1 {80,3}, level 2 {40,3}. The sync keeps the higher score on
		// each level. Level 2 takes the server's 40 and 3 stars locally. Level 1 is raised to 100
		// on the server but keeps its 3 stars there. Level 3 is inserted. The total is
		// 100+40+30=170, the current level becomes 4, and level 4 opens with 0 stars.
		local("u1", 3, new int[] {100, 2}, new int[] {10, 1}, new int[] {30, 2});
		// This server user starts at score 0. The sync must update this row, with the same
		// objectId, rather than add a new one.
		LoginUser saved = Host.user("u1", 0, "default");
		Host.level("u1", 1, 80, 3);
		Host.level("u1", 2, 40, 3);

		util.loadLeaderboard();

		assertEquals(40, preferences.getInt("u1_2_score", 0));
		assertEquals(3, preferences.getInt("u1_2", 0));
		assertEquals(170, preferences.getInt("u1_score", 0));
		assertEquals(4, preferences.getInt("u1_currLevel", 0));
		assertEquals(0, preferences.getInt("u1_4", -1));
		List<?> levels = (List<?>) Host.result(q -> helper().queryAllLevelDetail("u1", q));
		assertEquals("1:100:3 2:40:3 3:30:2 ", describe(levels));
		LoginUser user = (LoginUser) Host.result(q -> helper().queryLoginUserByUserId("u1", q));
		assertEquals(saved.getObjectId(), user.getObjectId());
		assertEquals(Integer.valueOf(170), user.getScore());
		assertEquals(Integer.valueOf(4), user.getLevel());
	}

	/** More level rows than a query answers by default: every row is read, none inserted again. */
	@Test
	public void syncReadsEveryLevelRow() {
		Host.user("u1", 0, "default");
		for (int level = 1; level <= 12; level++) {
			Host.level("u1", level, 10, 1);
		}
		// u1 is logged in with no local level data, so every value comes from the twelve server
		// rows.
		preferences.edit().putString("loginUser", "u1").commit();

		util.loadLeaderboard();

		// Twelve rows of 10 points give 120, and with level 12 played the current level becomes
		// 13.
		assertEquals(120, preferences.getInt("u1_score", 0));
		assertEquals(13, preferences.getInt("u1_currLevel", 0));
	}

	/** With Wi-Fi off there is no MAC address, and the tourist is named by the Android id. */
	@Test
	public void touristWithoutMacAddress() {
		// A WifiInfo with a null MAC is installed before loading, so the tourist id has to come
		// from the ANDROID_ID setting.
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setMacAddress(null);
		shadowOf(Global.GAME_ACTIVITY.getSystemService(WifiManager.class)).setConnectionInfo(info);
		Settings.Secure.putString(Global.GAME_ACTIVITY.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");

		util.loadLeaderboard();
		assertEquals("a1b2c3d4e5f60718", preferences.getString("account_tourist", null));
		// The stored tourist id is removed, so loginByTourist has to derive it again through the
		// same fallback.
		preferences.edit().remove("account_tourist").commit();
		util.loginByTourist();
		assertEquals("a1b2c3d4e5f60718", preferences.getString("loginUser", null));
	}

	@Test
	public void loginByTouristReusesTheStoredAccount() {
		// The earlier login as u9 is replaced by the tourist login.
		preferences.edit().putString("loginUser", "u9").commit();
		util.loadLeaderboard();
		final List<Boolean> logins = new ArrayList<Boolean>();
		util.setLoginCallback(success -> logins.add(success));

		util.loginByTourist();
		assertEquals(TOURIST, preferences.getString("loginUser", null));
		assertEquals(TOURIST, preferences.getString("account_tourist", null));
		// A second tourist login reuses the stored account. The callback reports true again, and
		// only one LoginUser row exists for the tourist.
		util.loginByTourist();

		assertEquals(Arrays.asList(true, true), logins);
		assertEquals(1, countUsers(TOURIST));
		assertEquals("tourist", ((LoginUser) Host.result(q -> helper().queryLoginUserByUserId(TOURIST, q))).getChannel());
	}

	@Test
	public void levelResultIsAddedThenUpdatedAndScoreOnlyRaised() {
		preferences.edit().putString("loginUser", "u1").commit();
		util.loadLeaderboard();

		local("u1", 2, new int[] {0, 0}, new int[] {70, 3});
		preferences.edit().putInt("u1_score", 70).commit();
		// The first call inserts a row for level 2 and keeps its objectId under u1_2_objectId for
		// later updates.
		util.addOrUpdateLevelDetail(2);
		LevelDetail added = (LevelDetail) Host.result(q -> helper().queryLevelDetailByLevel("u1", 2, q));
		assertEquals(added.getObjectId(), preferences.getString("u1_2_objectId", null));
		assertEquals(Integer.valueOf(70), added.getScore());

		local("u1", 2, new int[] {0, 0}, new int[] {90, 2});
		preferences.edit().putInt("u1_score", 90).commit();
		// The second call updates that row. Score 90 and 2 stars replace 70 and 3, so the stars
		// can go down. The user's total 90 and level 2 follow.
		util.addOrUpdateLevelDetail(2);
		List<?> levels = (List<?>) Host.result(q -> helper().queryAllLevelDetail("u1", q));
		assertEquals("1:0:-1 2:90:2 ", describe(levels));
		LoginUser user = (LoginUser) Host.result(q -> helper().queryLoginUserByUserId("u1", q));
		assertEquals(Integer.valueOf(90), user.getScore());
		assertEquals(Integer.valueOf(2), user.getLevel());

		// Lower local values (total 10, level 1) must not lower the server user, whose score and
		// level stay 90 and 2.
		preferences.edit().putInt("u1_score", 10).putInt("u1_currLevel", 1).commit();
		util.addOrUpdateLevelDetail(2);
		user = (LoginUser) Host.result(q -> helper().queryLoginUserByUserId("u1", q));
		assertEquals(Integer.valueOf(90), user.getScore());
		assertEquals(Integer.valueOf(2), user.getLevel());
	}

	@Test
	public void rankListPagesByScoreAfterHeadImages() throws Exception {
		// The server runs on a free local port, and the head URLs below point at it.
		String base = Host.serve();
		preferences.edit().putString("loginUser", "u1").putInt("u1_score", 60).putInt("u1_1_score", 60).commit();
		util.loadLeaderboard();
		// By score the order is u90, u70, u1 (60), u50, u10. Two users score above u1, and u1_rank
		// is 2.
		Host.user("u90", 90, base + "/head/90.png");
		Host.user("u70", 70, base + "/head/70.png");
		Host.user("u50", 50, "default");
		Host.user("u10", 10, "");
		final List<Object> pages = new ArrayList<Object>();

		// The first argument is the number of users to skip by score: skip 1, take 2 gives u70 and
		// u1.
		util.loadRankList(1, 2, pages::add);
		assertEquals(2, preferences.getInt("u1_rank", -1));
		// The page is handed over only after its head downloads finish on the main looper, so
		// nothing arrives until idle.
		assertTrue(pages.isEmpty());
		Host.idle();
		assertEquals("u70 u1 ", userIds(pages.get(0)));
		// Only u70's head is fetched, because u90 is not on this page.
		assertEquals(Arrays.asList("/head/70.png"), Host.requests);
		// The image is saved in Global.getFilePath() under the MD5 of the full URL.
		assertTrue(new File(Global.getFilePath(), MD5.getMD5(base + "/head/70.png")).exists());

		// Skipping 3 reaches u50 and u10. Their "default" and empty heads need no download, so the
		// page arrives without idling.
		util.loadRankList(3, 2, pages::add);
		assertEquals("u50 u10 ", userIds(pages.get(1)));
	}

	@Test
	public void phoneUserCount() {
		// Twelve users whose ids start with phone_, plus u3 and the tourist that loading saves;
		// the expected count is 12.
		for (int i = 1; i <= 12; i++) {
			Host.user("phone_" + i, 0, "default");
		}
		Host.user("u3", 0, "default");
		util.loadLeaderboard();
		assertEquals(12, Host.result(q -> helper().queryPhoneUserCount(q)));
	}

	private LeaderboardHelper helper() {
		return util.getLeaderboardHelper();
	}

	/** Stores a user's current level and, from level 1 on, each level's {score, stars}. */
	private void local(String userId, int currLevel, int[]... levels) {
		// Also logs the user in through loginUser. Level i+1 takes levels[i]: its score goes under
		// _score and its stars under the plain key.
		SharedPreferences.Editor edit = preferences.edit().putString("loginUser", userId).putInt(userId + "_currLevel", currLevel);
		for (int i = 0; i < levels.length; i++) {
			edit.putInt(userId + "_" + (i + 1) + "_score", levels[i][0]).putInt(userId + "_" + (i + 1), levels[i][1]);
		}
		edit.commit();
	}

	private static int countUsers(String userId) {
		// Counts the rows with this userId directly through BmobQuery, without the helper; -1
		// remains if the query fails.
		final int[] count = {-1};
		BmobQuery<LoginUser> query = new BmobQuery<LoginUser>();
		query.addWhereEqualTo("userId", userId);
		query.count(null, LoginUser.class, new CountListener() {
			public void onSuccess(int n) {
				count[0] = n;
			}

			public void onFailure(int code, String msg) {
			}
		});
		return count[0];
	}

	/** "level:score:stars " for each LevelDetail, in order. */
	static String describe(List<?> levels) {
		String text = "";
		for (Object level : levels) {
			LevelDetail detail = (LevelDetail) level;
			text += detail.getLevel() + ":" + detail.getScore() + ":" + detail.getStarNum() + " ";
		}
		return text;
	}

	/**
	 * Returns the userIds of a rank-list page, separated by spaces, in page order.
	 */
	private static String userIds(Object page) {
		String text = "";
		for (Object user : (List<?>) page) {
			text += ((LoginUser) user).getUserId() + " ";
		}
		return text;
	}
}

/*
 * Tests of exit and icon recommendations. Each test saves GameInfo and Recommend rows, starts
 * HelloCpp (which loads both at start), then idles the main looper so the downloads finish. Images
 * come from the local server, and each is stored in the files dir under the MD5 of its URL. The
 * chosen games are written to preferences as entries that each end in a semicolon.
 */
package org.cocos2dx.hellocpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import cn.bmob.v3.datatype.BmobFile;

import com.fenravo.game.Global;
import com.fenravo.game.bmob.entity.GameInfo;
import com.fenravo.game.bmob.entity.Recommend;
import com.fenravo.game.common.FenravoUtil;
import com.fenravo.game.common.utils.MD5;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Exit and icon recommendations, which HelloCpp loads at start from rows in the Bmob replacement
 * and images on a local server.
 */
@RunWith(RobolectricTestRunner.class)
public class RecommendTest {

	/**
	 * The base URL of this test's image server; its port changes from run to run.
	 */
	private String base;

	@Before
	public void setUp() throws Exception {
		Host.reset();
		// The server starts before any row is saved, because the rows hold URLs built from base.
		base = Host.serve();
	}

	@After
	public void tearDown() {
		Host.stopServer();
	}

	@Test
	public void exitRecommendDownloadsOncePerDay() throws Exception {
		// Only a and b qualify: c has rate 0 and d has no exit image.
		game("com.a", 3, base + "/exit/a.png", null);
		game("com.b", 5, base + "/exit/b.png", null);
		game("com.c", 0, base + "/exit/c.png", null);
		game("com.d", 2, null, null);
		HelloCpp activity = Host.start();
		Host.idle();

		String md5a = MD5.getMD5(base + "/exit/a.png");
		String md5b = MD5.getMD5(base + "/exit/b.png");
		// The server answers with the path's bytes, so the file's content proves which URL was
		// saved under this name.
		assertEquals("/exit/a.png", new String(Files.readAllBytes(new File(activity.getFilesDir(), md5a).toPath())));
		assertTrue(new File(activity.getFilesDir(), md5b).exists());
		SharedPreferences preferences = Global.getPreferences();
		// Each entry is appId-exitRate-file name; and entries follow save order.
		assertEquals("com.a-3-" + md5a + ";com.b-5-" + md5b + ";", preferences.getString("exit_key", null));
		assertTrue(preferences.getBoolean("exitLoad", false));
		assertTrue(preferences.getLong("exitTime", 0) > 0);
		assertEquals(Arrays.asList("/exit/a.png", "/exit/b.png"), Host.requests);

		// A second load right after the first downloads nothing: the request count stays at 2.
		FenravoUtil.getInstace().loadExitRecommend();
		Host.idle();
		assertEquals(2, Host.requests.size());
	}

	@Test
	public void iconRecommendOfThisPackage() throws Exception {
		// A Recommend for another package must be ignored, so com.x's icon is never requested.
		recommend("com.other", game("com.x", 0, null, base + "/icon/x.png"), null, null);
		GameInfo first = game("com.one", 0, null, base + "/icon/1.png");
		// A linked game with no icon is skipped, which leaves two entries in slot order.
		GameInfo noIcon = game("com.three", 0, null, null);
		GameInfo fifth = game("com.five", 0, null, base + "/icon/5.png");
		recommend("com.belvalix.bird.zombie.beauty", first, noIcon, fifth);
		HelloCpp activity = Host.start();
		Host.idle();

		String md5one = MD5.getMD5(base + "/icon/1.png");
		String md5five = MD5.getMD5(base + "/icon/5.png");
		SharedPreferences preferences = Global.getPreferences();
		// Each entry is appId-file name;.
		assertEquals("com.one-" + md5one + ";com.five-" + md5five + ";", preferences.getString("icon_key", null));
		assertTrue(new File(activity.getFilesDir(), md5five).exists());
		assertTrue(preferences.getBoolean("iconLoad", false));
		assertTrue(preferences.getLong("iconTime", 0) > 0);
		assertEquals(Arrays.asList("/icon/1.png", "/icon/5.png"), Host.requests);
	}

	@Test
	public void failedDownloadWritesNothing() throws Exception {
		// One 404 and one connection cut partway through the body: both are requested, yet neither
		// leaves a file.
		game("com.a", 3, base + "/missing/a.png", null);
		game("com.b", 3, base + "/cut/b.png", null);
		HelloCpp activity = Host.start();
		Host.idle();

		assertEquals(2, Host.requests.size());
		assertFalse(new File(activity.getFilesDir(), MD5.getMD5(base + "/missing/a.png")).exists());
		assertFalse(new File(activity.getFilesDir(), MD5.getMD5(base + "/cut/b.png")).exists());
		// Neither key is written when every download fails.
		assertFalse(Global.getPreferences().contains("exitLoad"));
		assertFalse(Global.getPreferences().contains("exitTime"));
	}

	private static GameInfo game(String appId, int exitRate, String exitUrl, String iconUrl) {
		GameInfo game = new GameInfo();
		game.setAppId(appId);
		game.setExitRate(exitRate);
		// A null URL leaves the field null, and Gson's toJsonTree leaves null fields out of the
		// row.
		game.setExitUrl(exitUrl == null ? null : new BmobFile(exitUrl));
		game.setIconUrl(iconUrl == null ? null : new BmobFile(iconUrl));
		game.save(null, Host.NO_REPLY);
		return game;
	}

	/**
	 * Fills only slots 1, 3 and 5, so the gaps between linked games are tested; each link is
	 * stored as its objectId.
	 */
	private static void recommend(String appId, GameInfo icon1, GameInfo icon3, GameInfo icon5) {
		Recommend recommend = new Recommend();
		recommend.setAppId(appId);
		recommend.setIcon1(icon1);
		recommend.setIcon3(icon3);
		recommend.setIcon5(icon5);
		recommend.save(null, Host.NO_REPLY);
	}
}

package org.cocos2dx.hellocpp;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.listener.SaveListener;

import com.fenravo.game.Fenravo;
import com.fenravo.game.bmob.entity.LevelDetail;
import com.fenravo.game.bmob.entity.LoginUser;
import com.fenravo.game.bmob.helper.LeaderboardHelper;
import com.fenravo.game.common.FenravoUtil;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * What the tests share: HelloCpp started as Android starts it, after clearing what earlier tests
 * left in static fields, and an image server on 127.0.0.1.
 */
final class Host {

	/** Paths the image server was asked for, in order. */
	static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	private static HttpServer server;

	/** For rows the tests save: the Bmob replacement answers before save returns. */
	static final SaveListener NO_REPLY = new SaveListener() {
		public void onSuccess() {
		}

		public void onFailure(int code, String msg) {
		}
	};

	/**
	 * Forgets FenravoUtil's singleton (it keeps the first test's preferences), the Bmob
	 * replacement's rows and the ads of earlier starts; image downloads run on the calling thread.
	 */
	static void reset() throws Exception {
		Field util = FenravoUtil.class.getDeclaredField("fenravoUtil");
		util.setAccessible(true);
		util.set(null, null);
		Field tables = BmobObject.class.getDeclaredField("TABLES");
		tables.setAccessible(true);
		((Map<?, ?>) tables.get(null)).clear();
		Fenravo.fullAdsList.clear();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/** Saves a LoginUser row, as another player of the game would have. */
	static LoginUser user(String userId, int score, String headUrl) {
		LoginUser user = new LoginUser();
		user.setUserId(userId);
		user.setUserName(userId);
		user.setChannel("phone");
		user.setHeadUrl(headUrl);
		user.setScore(score);
		user.setLevel(1);
		user.save(null, NO_REPLY);
		return user;
	}

	/** Saves a LevelDetail row. */
	static void level(String userId, int level, int score, int starNum) {
		LevelDetail detail = new LevelDetail();
		detail.setUserId(userId);
		detail.setLevel(level);
		detail.setScore(score);
		detail.setStarNum(starNum);
		detail.save(null, NO_REPLY);
	}

	/** What a helper query hands its callback, which the Bmob replacement calls before returning. */
	static Object result(Consumer<LeaderboardHelper.FinishCallback> query) {
		final Object[] result = {"no answer"};
		query.accept(object -> result[0] = object);
		return result[0];
	}

	static HelloCpp start() {
		return Robolectric.buildActivity(HelloCpp.class).setup().get();
	}

	/** Runs what the main thread has pending, such as finished downloads. */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Starts a server on 127.0.0.1 that answers a path under /missing with 404, drops the
	 * connection partway through one under /cut, answers any other with the path's bytes, and
	 * returns its base URL.
	 */
	static String serve() throws Exception {
		requests.clear();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			requests.add(path);
			byte[] body = path.getBytes(UTF_8);
			if (path.startsWith("/cut")) {
				exchange.sendResponseHeaders(200, 0);
				exchange.getResponseBody().write(body);
				exchange.getResponseBody().flush();
				throw new IOException("connection dropped");
			}
			exchange.sendResponseHeaders(path.startsWith("/missing") ? 404 : 200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	static void stopServer() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}
}

/*
 * Stand-in for Umeng's analytics: it sends nothing and logs the session events it is given.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

	private static final String TAG = "MobclickAgent";

	public static void onResume(Context context) {
		Log.d(TAG, "session resumed: " + context.getClass().getName());
	}

	public static void onPause(Context context) {
		Log.d(TAG, "session paused: " + context.getClass().getName());
	}
}

/*
 * Stand-in for EasyNDK's AndroidNDKHelper, the bridge through which the native game calls Java
 * methods by name. It keeps the receiver of those calls; there is no native side to call it here.
 */
package com.easyndk.classes;

import android.util.Log;

public class AndroidNDKHelper {

	private static Object receiver;

	public static void SetNDKReciever(Object receiver) {
		AndroidNDKHelper.receiver = receiver;
		Log.d("AndroidNDKHelper", "NDK receiver set: " + receiver.getClass().getName());
	}
}

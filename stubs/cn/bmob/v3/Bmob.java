/*
 * Stand-in for the Bmob SDK (a hosted database), which no registry here serves. The cloud is
 * in-process: see BmobObject. Together with BmobQuery, datatype/ and listener/ it is a working
 * replacement of the calls the project makes.
 */
package cn.bmob.v3;

import android.content.Context;

public class Bmob {

	/**
	 * The in-process cloud holds one application's tables, so the application key selects nothing.
	 */
	public static void initialize(Context context, String appKey) {
	}
}

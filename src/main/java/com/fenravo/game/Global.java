/*
 * Holds process-wide static settings and flags, plus helpers that read the shared preferences
 * file, the internal files directory and a device id through GAME_ACTIVITY. GAME_ACTIVITY must be
 * set before getPreferences or getFilePath is called, since both dereference it directly.
 */
package com.fenravo.game;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.fenravo.game.common.entity.enums.LocalLanguage;
import com.fenravo.game.common.entity.enums.RunPlatform;

/*****************
 * 全局使用变理标记
 ***************/
public class Global {
	
	//公用数据TAG 调试时使用
	public static final String TAG = "Fenravo"+"_Tag";
	
	/**
	 * getDeviceId starts every id it returns with this prefix.
	 */
	public static final String FENRAVO_PREFIX = "Fenravo"+"_";
	
	public static final String GOOGLE_URL = "market://details?id=";
	
	// 推荐数据在preference中的key
	public static final String RECOMMEND_EXIT_KEY = "exit_key";
	public static final String RECOMMEND_ICON_KEY = "icon_key";
	
	// 运行平台标记
	public static RunPlatform runPlatform = RunPlatform.Android;
	
	// 语言版本标记
	public static LocalLanguage LANGUAGE = LocalLanguage.English;
	public static final String LANGUAGE_KEY = "language_key";
	
	//大图片加密标记
	public static boolean IMAGE_ENCRYPT = false;
	
	//是否是图片整合
	public static boolean IMAGE_PACKAGE = false;
	
	//preference加密标记
	public static boolean PREFERENCES_ENCRYPT = false;
	
	//公用数据 窗口大小
	public static float STAGE_WIDTH = 720f;
	public static float STAGE_HEIGHT = 1280f;
	/**
	 * Both recommend helpers compare the age of their last finished download against this span to
	 * decide whether to fetch again.
	 */
	public static final long IMG_EFFECT_TIME = 86400000;  // 网络图片有效时间，一天
	
	public static String BMOB_CURR_GAME_KEY = "YOUR_BMOB_APP_KEY";   //Bmob application key of this game
	public static String CURRENT_GAME_PREFERENCE = "gameData";   //当前游戏数据使用的局部配置文件
	
	/*****************
	 * 公用使用的环境变量
	 ***************/
	public static Activity GAME_ACTIVITY = null;
	public static String GAME_LEVEL = "game_level";
	public static int LOGIN_PLATFORM = 0;
	
	/**
	 * Name of the preferences file opened by getPreferences; both recommend helpers keep their
	 * timestamps, load flags and summary strings in it.
	 */
	public static final String SOCIALIZE_PREFERENCE_NAME = "Cocos2dxPrefsFile";
	
	/**
	 * The file is opened in private mode; a null GAME_ACTIVITY here ends in a
	 * NullPointerException.
	 */
	public static SharedPreferences getPreferences(){
		return GAME_ACTIVITY.getSharedPreferences(SOCIALIZE_PREFERENCE_NAME, Context.MODE_PRIVATE);
	}
	
	/**
	 * Downloaded recommend images are stored under this directory, looked up by the MD5 of their
	 * URL.
	 */
	public static String getFilePath(){
		return GAME_ACTIVITY.getApplicationContext().getFilesDir().getAbsolutePath();
	}
	
	/**
	 * On Win32 the suffix is the current millisecond count, so two calls give different ids; on
	 * Android it is ANDROID_ID, and a null from it would append the text "null".
	 */
	public static String getDeviceId(){
		String id = FENRAVO_PREFIX;
		
		if(runPlatform == RunPlatform.Win32){
			id += System.currentTimeMillis();
		}else{
			id += Settings.Secure.getString(GAME_ACTIVITY.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		
		return id;
	}

    //通关总等级
    public static int GAME_MAX_LEVEL = 120;
}

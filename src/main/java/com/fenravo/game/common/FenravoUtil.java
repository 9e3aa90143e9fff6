/*
 * Keeps one shared object that builds a player profile from SharedPreferences keys prefixed with
 * the user id (such as "<id>_name" and "<id>_score") and mirrors it to the remote leaderboard
 * through LeaderboardHelper. Each login path looks up the remote user by id. If that lookup
 * returns null it saves a new remote user, and it then syncs user data using the remote objectId.
 * The key "loginUser" marks the current player; the level and score methods read it and do nothing
 * when it is absent. loadLeaderboard must run before the login, level and rank methods, because
 * they call the leaderboardHelper it creates. The class also sets the game language from the
 * device locale and opens the rating dialog and the share sheet.
 */
package com.fenravo.game.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.util.Log;

import com.fenravo.game.Global;
import com.fenravo.game.Fenravo;
import com.fenravo.game.bmob.entity.LevelDetail;
import com.fenravo.game.bmob.entity.LoginUser;
import com.fenravo.game.bmob.helper.ExitRecommendHelper;
import com.fenravo.game.bmob.helper.IconRecommendHelper;
import com.fenravo.game.bmob.helper.LeaderboardHelper;
import com.fenravo.game.common.entity.enums.LocalLanguage;
import com.fenravo.game.common.image.IImageCallback;
import com.fenravo.game.common.image.ImageTaskManager;
import com.fenravo.game.common.utils.MD5;

import java.util.Locale;

/**
 * 工具类，负责登录、排行榜、推荐、语言、评价和分享等操作
 */
public class FenravoUtil {

	/**
	 * Lazily created by getInstace and then reused, so every caller shares one helper, one
	 * preferences object and one set of callbacks.
	 */
	private static FenravoUtil fenravoUtil = null;
	
	/**
	 * Replaced with a new helper on every loadLeaderboard call.
	 */
	private LeaderboardHelper leaderboardHelper;
	/**
	 * Captured once when the singleton is constructed. loadLanguage fetches the preferences again
	 * instead of using this field.
	 */
	private SharedPreferences preferences = Global.getPreferences();
	/**
	 * Told true as soon as a tourist, real or success login has started its remote lookup, before
	 * that lookup answers; told false by loginFailed.
	 */
	private ILoginCallback loginCallback = null;
	/**
	 * Passed to syncUserData only by loginByReal and loginSuccess. loadLeaderboard and
	 * loginByTourist call the overload without it.
	 */
	private LeaderboardHelper.FinishCallback syncCallback;
	
	private FenravoUtil(){}

	/**
	 * The method is synchronized, so the null check and the construction happen together and two
	 * threads cannot create two instances.
	 */
	public static synchronized FenravoUtil getInstace() {
		if(fenravoUtil == null) {
			fenravoUtil = new FenravoUtil();
		}
		return fenravoUtil;
	}

	/**
	 * 获取排行榜辅助对象
	 * @return 排行榜辅助对象，未调用loadLeaderboard前为null
	 */
	public LeaderboardHelper getLeaderboardHelper() {
		return leaderboardHelper;
	}

	/**
	 * 加载游戏信息
	 */
	public void loadLeaderboard() {
		leaderboardHelper = new LeaderboardHelper();
		
		// "loginUser" holds the current player's id. Its absence means nobody has logged in yet.
		String userId = preferences.getString("loginUser", null);
		final LoginUser _loginUser = new LoginUser();
		if(userId == null) {
			// 如果未有登录信息，则使用游客信息
			WifiManager wm = (WifiManager)Global.GAME_ACTIVITY.getSystemService(Context.WIFI_SERVICE);
			// The tourist id is the Wi-Fi MAC address with its colons removed, or the Android id
			// when Wi-Fi is off and there is no MAC address. This branch stores "account_tourist"
			// but not "loginUser", so level and rank methods still see no current user afterwards.
			userId = deviceId(wm).replaceAll(":", "");
			
			SharedPreferences.Editor edit = preferences.edit();
			edit.putString("account_tourist", userId);
			edit.putString(userId + "_name", userId);
			edit.putString(userId + "_channel", "tourist");
			edit.putString(userId + "_headUrl", "default");
			edit.commit();
			
			_loginUser.setUserId(userId);
			_loginUser.setChannel("tourist");
			_loginUser.setUserName(userId);
			_loginUser.setHeadUrl("default");
			// Missing keys fall back to score 0 and level 1, so a device seen for the first time
			// starts at score 0 and level 1.
			_loginUser.setScore(preferences.getInt(userId + "_score", 0));
			_loginUser.setLevel(preferences.getInt(userId + "_currLevel", 1));
		}
		else {
			_loginUser.setUserId(userId);
			// A stored user with no "_channel" key gets a null channel here, while a missing name
			// or head URL becomes an empty string.
			_loginUser.setChannel(preferences.getString(userId + "_channel", null));
			_loginUser.setUserName(preferences.getString(userId + "_name", ""));
			_loginUser.setHeadUrl(preferences.getString(userId + "_headUrl", ""));
			_loginUser.setScore(preferences.getInt(userId + "_score", 0));
			_loginUser.setLevel(preferences.getInt(userId + "_currLevel", 1));
		}
		
		final String _userId = userId;
		
		// 查询用户信息
		leaderboardHelper.queryLoginUserByUserId(_userId, new LeaderboardHelper.FinishCallback(){

			@Override
			public void callback(Object object) {
				if(object == null) {
					// 无此登录用户，新增
					if(_loginUser != null) {
						leaderboardHelper.saveLoginUser(_loginUser, new LeaderboardHelper.FinishCallback(){

							@Override
							public void callback(Object object) {
								// The save callback receives the saved user. Its objectId is what
								// syncUserData needs, and a new local object would not have it.
								final LoginUser loginUser = (LoginUser)object;
								leaderboardHelper.syncUserData(loginUser.getUserId(), loginUser.getObjectId());
							}});
					}
				}
				else {
					// 更新数据
					LoginUser loginUser = (LoginUser)object;
					leaderboardHelper.syncUserData(loginUser.getUserId(), loginUser.getObjectId());
				}
			}});
	}
	
	/**
	 * The Wi-Fi MAC address, or the Android id when Wi-Fi is off and there is no MAC address.
	 */
	private static String deviceId(WifiManager wm) {
		String mac = wm.getConnectionInfo().getMacAddress();
		return (mac != null) ? mac : Settings.Secure.getString(Global.GAME_ACTIVITY.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
	
	/**
	 * 加载退出推荐应用
	 */
	public void loadExitRecommend() {
		
		// Starts the exit-recommendation query and keeps no reference to the helper.
		ExitRecommendHelper exitHelper = new ExitRecommendHelper();
		exitHelper.executeExitQuery();
	}
	
	/**
	 * 加载Icon图标推荐应用
	 */
	public void loadIconRecommend() {
		IconRecommendHelper iconHelper = new IconRecommendHelper();
		// The app's own package name is the id sent to the icon recommendation query.
		String appId = Global.GAME_ACTIVITY.getPackageName();
		Log.i(Global.TAG, "-------appId=" + appId);
		iconHelper.executeIconQuery(appId);
	}
	
	/**
	 * 加载语言种类
	 */
	public void loadLanguage() {
		// Only the language and the country decide the result. For example, zh with TW or HK gives
		// Traditional Chinese, zh with CN or no country gives Simplified, and fr falls through to
		// English.
		String language = Locale.getDefault().getLanguage();
		String country = Locale.getDefault().getCountry();
		
		if(language.equalsIgnoreCase("zh")) {
			if(country.equalsIgnoreCase("tw") || country.equalsIgnoreCase("hk")) {
				Global.LANGUAGE = LocalLanguage.Chinese_Traditional;
			} else {
				Global.LANGUAGE = LocalLanguage.Chinese_Simplified;
			}
		} 
		else if(language.equalsIgnoreCase("ja")) {
			Global.LANGUAGE = LocalLanguage.Japanese;
		}
		else if(language.equalsIgnoreCase("ko")) {
			Global.LANGUAGE = LocalLanguage.Korean;
		}
		else if(language.equalsIgnoreCase("es")) {
			Global.LANGUAGE = LocalLanguage.Spanish;
		}
		else if(language.equalsIgnoreCase("it")) {
			Global.LANGUAGE = LocalLanguage.Italian;
		}
		else if(language.equalsIgnoreCase("th")) {
			Global.LANGUAGE = LocalLanguage.Thai;
		}
		else if(language.equalsIgnoreCase("ru")) {
			Global.LANGUAGE = LocalLanguage.Russian;
		}
		else {
			Global.LANGUAGE = LocalLanguage.English;
		}
		
		SharedPreferences preferences = Global.getPreferences();
		SharedPreferences.Editor edit = preferences.edit();
		// Stores the chosen language's getLanguage() string under LANGUAGE_KEY. commit writes it
		// synchronously before the method returns.
		edit.putString(Global.LANGUAGE_KEY, Global.LANGUAGE.getLanguage());
		edit.commit();
		
	}
	
	/**
	 * 调起游戏评价
	 */
	public void showComment() {
		// Store details page for this app's own package.
		final String url = "http://market.android.com/details?id=" + Global.GAME_ACTIVITY.getPackageName(); 
		// The button labelled "Ok" sits in the negative slot and opens the store page, while
		// "Later" sits in the positive slot and only closes the dialog.
		Dialog dialog = new AlertDialog.Builder(Global.GAME_ACTIVITY).setIcon(android.R.drawable.btn_star).setTitle("Game Comment") 
				.setMessage("If you like it,please give us five star!").setNegativeButton("Ok",new DialogInterface.OnClickListener() { 

					@Override 
					public void onClick(DialogInterface dialog, int which) { 
						// An ACTION_VIEW intent on the URL lets whichever installed app handles
						// that link open the page.
						Intent i = new Intent(Intent.ACTION_VIEW); 
						i.setData(Uri.parse(url)); 
						Global.GAME_ACTIVITY.startActivity(i); 
						dialog.dismiss(); 
					} 
				}) 
				.setPositiveButton("Later", new DialogInterface.OnClickListener() { 

					@Override 
					public void onClick(DialogInterface dialog, int which) { 
						dialog.dismiss(); 
					} 
				}).create(); 
		dialog.show(); 

	}
	
	/**
	 * 调起分享，将弹出分享平台供选择
	 * @param imgPath 分享的图片路径
	 * @param title 分享的标题
	 * @param content 分享的内容
	 */
	public void shareGame(String imgPath, String title, String content) {
		// share takes its arguments as title, content and image path, which is not the order this
		// method's parameters use.
		Fenravo.iShare.share(title, content, imgPath);
	}
	
	/**
	 * 以游客的方式进行登录
	 */
	public void loginByTourist() {
		Log.d(Global.TAG, "----loginByTourist");
		// 本地查询账户信息
		String userId = preferences.getString("account_tourist", null);
		final LoginUser loginUser = new LoginUser();
		// The editor is opened before the branch, so a new tourist's profile keys and "loginUser"
		// are written together by one commit.
		SharedPreferences.Editor edit = preferences.edit();
		if(userId == null) {
			WifiManager wm = (WifiManager)Global.GAME_ACTIVITY.getSystemService(Context.WIFI_SERVICE);
			userId = deviceId(wm).replaceAll(":", "");
			
			edit.putString("account_tourist", userId);
			edit.putString(userId + "_name", userId);
			edit.putString(userId + "_channel", "tourist");
			edit.putString(userId + "_headUrl", "default");
			
			loginUser.setUserId(userId);
			loginUser.setChannel("tourist");
			loginUser.setUserName(userId);
			loginUser.setHeadUrl("default");
			loginUser.setScore(preferences.getInt(userId + "_score", 0));
			loginUser.setLevel(preferences.getInt(userId + "_currLevel", 1));
		}
		else {
			loginUser.setUserId(userId);
			loginUser.setChannel(preferences.getString(userId + "_channel", null));
			loginUser.setUserName(preferences.getString(userId + "_name", ""));
			// For a stored tourist a missing head URL defaults to "default" here, whereas
			// loadLeaderboard defaults it to an empty string.
			loginUser.setHeadUrl(preferences.getString(userId + "_headUrl", "default"));
			loginUser.setScore(preferences.getInt(userId + "_score", 0));
			loginUser.setLevel(preferences.getInt(userId + "_currLevel", 1));
		}
		// Makes the tourist the current player, so the level, score and rank methods act for it
		// from now on.
		edit.putString("loginUser", userId);
		edit.commit();
		
		final String _userId = userId;
		
		leaderboardHelper.queryLoginUserByUserId(_userId, new LeaderboardHelper.FinishCallback(){

			@Override
			public void callback(Object object) {
				if(object == null) {
					// 无此登录用户，新增
					if(loginUser != null) {
						leaderboardHelper.saveLoginUser(loginUser, new LeaderboardHelper.FinishCallback(){

							@Override
							public void callback(Object object) {
								final LoginUser loginUser = (LoginUser)object;
								leaderboardHelper.syncUserData(loginUser.getUserId(), loginUser.getObjectId());
							}});
					}
				}
				else {
					// 更新数据
					LoginUser _loginUser = (LoginUser)object;
					leaderboardHelper.syncUserData(_loginUser.getUserId(), _loginUser.getObjectId());
				}
			}});
		
		// Reports success without waiting for the remote lookup, save or sync started above.
		if(loginCallback != null) {
			loginCallback.callback(true);
		}
	}
	
	/**
	 * 以真实账户方式进行登录，本接口将执行登录操作（第三方登录）
	 */
	public void loginByReal() {
		Log.d(Global.TAG, "----loginByReal");
		
		// With no login implementation the method does nothing, and loginCallback is not called.
		if(Fenravo.iLogin != null) {
			
			// When the platform still needs a login, this method only starts it and returns.
			// loginSuccess and loginFailed are the methods that report a result and set up the
			// profile.
			if(Fenravo.iLogin.needLogin(Global.LOGIN_PLATFORM)) {
				Fenravo.iLogin.login(Global.LOGIN_PLATFORM);
			}
			else {
				// The platform already has a session, so its user id becomes the current player at
				// once.
				final String userId = Fenravo.iLogin.getUserId(Global.LOGIN_PLATFORM);
				SharedPreferences.Editor edit = preferences.edit();
				edit.putString("loginUser", userId);
				edit.commit();
				
				leaderboardHelper.queryLoginUserByUserId(userId, new LeaderboardHelper.FinishCallback(){

					@Override
					public void callback(Object object) {
						if(object == null) {
							// 无此登录用户，新增
							final LoginUser loginUser = new LoginUser();
							loginUser.setUserId(userId);
							loginUser.setChannel(preferences.getString(userId + "_channel", null));
							loginUser.setUserName(preferences.getString(userId + "_name", ""));
							loginUser.setHeadUrl(preferences.getString(userId + "_headUrl", "default"));
							loginUser.setScore(preferences.getInt(userId + "_score", 0));
							loginUser.setLevel(preferences.getInt(userId + "_currLevel", 1));
							leaderboardHelper.saveLoginUser(loginUser, 
								new LeaderboardHelper.FinishCallback(){

								@Override
								public void callback(Object object) {
									final LoginUser loginUser = (LoginUser)object;
									leaderboardHelper.syncUserData(loginUser.getUserId(), loginUser.getObjectId(), syncCallback);
								}
								
							});
						}
						else {
							// 更新数据
							final LoginUser loginUser = (LoginUser)object;
							
							// When a remote record exists, its name and channel overwrite the
							// local values.
							SharedPreferences.Editor edit = preferences.edit();
							edit.putString(loginUser.getUserId() + "_name", loginUser.getUserName());
							edit.putString(loginUser.getUserId() + "_channel", loginUser.getChannel());
							edit.commit();
							
							final String key = loginUser.getUserId();
							final String value = loginUser.getHeadUrl();
							// The head URL and its MD5-derived file name are stored only after the
							// download finishes, so "<id>_headUrl" keeps its old value until then.
							IImageCallback callback = new IImageCallback() {

								@Override
								public void finishDownload() {
									SharedPreferences.Editor edit = preferences.edit();
									edit.putString(key + "_headName", MD5.getMD5(value));
									edit.putString(key + "_headUrl", value);
									edit.commit();
								}
							};
							
							ImageTaskManager imageTask = new ImageTaskManager(callback);
							// Downloads the avatar into Global.getFilePath().
							imageTask.addImageTask(loginUser.getHeadUrl(), Global.getFilePath());
							
							
							leaderboardHelper.syncUserData(loginUser.getUserId(), loginUser.getObjectId(), syncCallback);
						}
					}});
				
				
				if(loginCallback != null) {
					loginCallback.callback(true);
				}
			}
			
			
		}
	}

	/**
	 * 登录成功回调函数
	 * @param userId 用户id
	 * @param userName 用户名
	 * @param channel 登录渠道
	 * @param headUrl 头像地址
	 */
	public void loginSuccess(String userId, String userName, String channel, String headUrl) {
		// Called with the profile returned by the platform, which replaces the local name and
		// channel.
		Log.d(Global.TAG, "----loginSuccess, userId=" + userId + ", name=" + userName
				+ ", channel=" + channel + ", url=" + headUrl);
		
		LoginUser loginUser = new LoginUser();
		loginUser.setUserId(userId);
		loginUser.setUserName(userName);
		loginUser.setChannel(channel);
		loginUser.setHeadUrl(headUrl);
		// Score and level come from local keys only, because the remote record has not been read
		// yet.
		loginUser.setScore(preferences.getInt(loginUser.getUserId() + "_score", 0));
		loginUser.setLevel(preferences.getInt(loginUser.getUserId() + "_currLevel", 1));
		
		SharedPreferences.Editor edit = preferences.edit();
		// The id, name and channel are committed now, while the head URL waits for the image
		// download callback below.
		edit.putString("loginUser", loginUser.getUserId());
		edit.putString(loginUser.getUserId() + "_name", loginUser.getUserName());
		edit.putString(loginUser.getUserId() + "_channel", loginUser.getChannel());
		edit.commit();
		
		final String key = loginUser.getUserId();
		final String value = loginUser.getHeadUrl();
		IImageCallback callback = new IImageCallback() {

			@Override
			public void finishDownload() {
				SharedPreferences.Editor edit = preferences.edit();
				edit.putString(key + "_headName", MD5.getMD5(value));
				edit.putString(key + "_headUrl", value);
				edit.commit();
			}
		};
		
		ImageTaskManager imageTask = new ImageTaskManager(callback);
		imageTask.addImageTask(loginUser.getHeadUrl(), Global.getFilePath());
		
		final LoginUser _loginUser = loginUser;
		// The remote lookup starts after the local commit, so level and rank calls made during it
		// already see the new current user.
		leaderboardHelper.queryLoginUserByUserId(loginUser.getUserId(), new LeaderboardHelper.FinishCallback(){

			@Override
			public void callback(Object object) {
				if(object == null) {
					// 无此登录用户，新增
					leaderboardHelper.saveLoginUser(_loginUser, new LeaderboardHelper.FinishCallback(){

						@Override
						public void callback(Object object) {
							final LoginUser loginUser = (LoginUser)object;
							leaderboardHelper.syncUserData(loginUser.getUserId(), loginUser.getObjectId(), syncCallback);
						}});
					
				}
				else {
					// 更新数据
					LoginUser loginUser = (LoginUser)object;
					leaderboardHelper.syncUserData(loginUser.getUserId(), loginUser.getObjectId(), syncCallback);
				}
			}});
		
		if(loginCallback != null) {
			loginCallback.callback(true);
		}
	}
	
	/**
	 * 登录失败回调函数
	 */
	public void loginFailed() {
		Log.d(Global.TAG, "----loginFailed");
		// Changes no preferences and only tells the listener that the login failed.
		if(loginCallback != null) {
			loginCallback.callback(false);
		}
	}
	
	/**
	 * 完成关卡后，插入或更新用户完成关卡的信息
	 * @param level 关卡
	 */
	public void addOrUpdateLevelDetail(final int level) {
		Log.d(Global.TAG, "----addLevelDetail,level=" + level);
		// Without a current player, nothing is queried or saved.
		final String userId = preferences.getString("loginUser", null);
		if(userId != null) {
			leaderboardHelper.queryLevelDetailByLevel(userId, level, new LeaderboardHelper.FinishCallback(){

				@Override
				public void callback(Object object) {
					// Null means the leaderboard has no record for this user and level. Both
					// branches then call updateScore to push the running total.
					if(object == null) {
						addLevelDetail(level);
						updateScore();
					}
					else {
						LevelDetail levelDetail = (LevelDetail)object;
						updateLevelDetail(levelDetail);
						updateScore();
					}
				}});
		}
	}
	
	/**
	 * 添加关卡信息，如果不确定是否是新增的关卡信息，请直接调用addOrUpdateLevelDetail
	 * @param level 关卡
	 */
	public void addLevelDetail(int level) {
		Log.d(Global.TAG, "----addLevelDetail,level=" + level);
		String userId = preferences.getString("loginUser", null);
		if(userId != null) {
			// Per-level keys use the form "<userId>_<level>_score" and "<userId>_<level>" for
			// stars; for user abc at level 3 these are "abc_3_score" and "abc_3". When no stars
			// are stored, -1 is sent.
			int score = preferences.getInt(userId + "_" + level + "_score", 0);
			int starNum = preferences.getInt(userId + "_" + level, -1);
			
			final LevelDetail levelDetail = new LevelDetail();
			levelDetail.setUserId(userId);
			levelDetail.setLevel(level);
			levelDetail.setScore(score);
			levelDetail.setStarNum(starNum);
			leaderboardHelper.saveLevelDetail(levelDetail, new LeaderboardHelper.FinishCallback(){

				@Override
				public void callback(Object object) {
					LevelDetail levelDetail = (LevelDetail)object;
					SharedPreferences.Editor edit = preferences.edit();
					// Keeps the remote objectId under "<userId>_<level>_objectId".
					edit.putString(levelDetail.getUserId() + "_" + levelDetail.getLevel() + "_objectId", levelDetail.getObjectId());
					edit.commit();
				}});
		}
	}
	
	/**
	 * 修改关卡信息，如果不确定是否是新增的关卡信息，请直接调用addOrUpdateLevelDetail
	 * @param levelDetail 关卡信息
	 */
	public void updateLevelDetail(LevelDetail levelDetail) {
		Log.d(Global.TAG, "----updateLevelDetail,levelDetail=" + levelDetail);
		String userId = preferences.getString("loginUser", null);
		if(userId != null) {
			// The local score and star count overwrite the ones on the passed record, whether they
			// are higher or lower.
			int score = preferences.getInt(userId + "_" + levelDetail.getLevel() + "_score", 0);
			int starNum = preferences.getInt(userId + "_" + levelDetail.getLevel(), -1);
			
			levelDetail.setScore(score);
			levelDetail.setStarNum(starNum);
			leaderboardHelper.updateLevelDetail(levelDetail);
		}
	}
	
	/**
	 * 更新积分，由addOrUpdateLevelDetail调用
	 */
	public void updateScore() {
		Log.d(Global.TAG, "----updateScore");
		String userId = preferences.getString("loginUser", null);
		if(userId != null) {
			// 查询积分信息，如果大于现有，更新
			leaderboardHelper.queryLoginUserByUserId(userId, new LeaderboardHelper.FinishCallback(){

				@Override
				public void callback(Object object) {
					if(object == null) {
						// 无此登录用户，新增
						LoginUser loginUser = new LoginUser();
						loginUser.setUserId(userId);
						loginUser.setChannel(preferences.getString(userId + "_channel", ""));
						loginUser.setUserName(preferences.getString(userId + "_name", ""));
						loginUser.setHeadUrl(preferences.getString(userId + "_headUrl", ""));
						loginUser.setScore(preferences.getInt(userId + "_score", 0));
						loginUser.setLevel(preferences.getInt(userId + "_currLevel", 1));
						leaderboardHelper.saveLoginUser(loginUser, null);
					}
					else {
						LoginUser loginUser = (LoginUser)object;
						// 更新数据
						int score = preferences.getInt(loginUser.getUserId() + "_score", 0);
						if(score > loginUser.getScore()) {
							loginUser.setScore(score);
						}
						int level = preferences.getInt(loginUser.getUserId() + "_currLevel", 1);
						if(level > loginUser.getLevel()) {
							loginUser.setLevel(level);
						}
						// The update is sent even when neither value changed.
						leaderboardHelper.updateLoginUser(loginUser, null);
					}
				}});
			
		}
	}
	
	
	/**
	 * 加载榜单的接口，需设置回调函数
	 * @param toLineIndex 当前页的起始位置
	 * @param pageSize 每页条数
	 * @param finishCallback 查询后的回调接口
	 */
	public void loadRankList(int toLineIndex, int pageSize, LeaderboardHelper.FinishCallback finishCallback) {
		Log.d(Global.TAG, "----loadRankList, toLineIndex=" + toLineIndex + ",pageSize=" + pageSize);
		final String userId = preferences.getString("loginUser", null);
		if(userId != null) {
			// Asks for a rank based on the player's local total score. The Integer count it
			// returns is stored as "<userId>_rank" for later display.
			int score = preferences.getInt(userId + "_score", 0);
			leaderboardHelper.queryRankLoginUser(score, new LeaderboardHelper.FinishCallback(){

				@Override
				public void callback(Object object) {
					int count = (Integer)object;
					SharedPreferences.Editor edit = preferences.edit();
					edit.putInt(userId + "_rank", count);
					edit.commit();
				}});
			
		}
		// The page query runs whether or not a player is logged in, and sends its results straight
		// to the caller's callback, separately from the rank query.
		leaderboardHelper.queryAllLoginUser(toLineIndex, pageSize, finishCallback);
	}

	public ILoginCallback getLoginCallback() {
		return loginCallback;
	}

	/**
	 * A later set replaces the earlier listener, and null turns notifications off.
	 */
	public void setLoginCallback(ILoginCallback loginCallback) {
		this.loginCallback = loginCallback;
	}

	public LeaderboardHelper.FinishCallback getSyncCallback() {
		return syncCallback;
	}

	/**
	 * Takes effect on sync calls made after it is set.
	 */
	public void setSyncCallback(LeaderboardHelper.FinishCallback syncCallback) {
		this.syncCallback = syncCallback;
	}

	/**
	 * success is true when a login step has started, or when loginSuccess has run, and false only
	 * from loginFailed.
	 */
	public static interface ILoginCallback {
		void callback(boolean success);
	}
	
	
}

/*
 * Queries the server for every GameInfo with exitRate above zero, downloads their exit images into
 * the files directory and saves a summary string under RECOMMEND_EXIT_KEY. The constructor takes
 * the path and preferences from Global and initializes Bmob, so GAME_ACTIVITY must already be set.
 * In the listener, a saved timestamp and load flag decide the work: a fresh, finished download
 * stops it at once; otherwise stale images are deleted and queued, and the download callback
 * writes the new timestamp and flag.
 */
package com.fenravo.game.bmob.helper;

import android.content.SharedPreferences;
import android.util.Log;

import cn.bmob.v3.Bmob;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindListener;

import com.fenravo.game.Global;
import com.fenravo.game.bmob.entity.GameInfo;
import com.fenravo.game.common.image.IImageCallback;
import com.fenravo.game.common.image.ImageTaskManager;
import com.fenravo.game.common.utils.MD5;

import java.io.File;
import java.util.List;

public class ExitRecommendHelper{
	
	private String savePath;
	private SharedPreferences preferences;
	
	public ExitRecommendHelper(){
		savePath = Global.getFilePath();
		preferences = Global.getPreferences();
		
		Bmob.initialize(Global.GAME_ACTIVITY, Global.BMOB_CURR_GAME_KEY);
    }
	
	/**
	 * 拉取退出推荐数据
	 */
	public void executeExitQuery(){
		BmobQuery<GameInfo> query = new BmobQuery<GameInfo>();
		// A cached result is served when one exists; otherwise the query goes to the network.
		query.setCachePolicy(BmobQuery.CachePolicy.CACHE_ELSE_NETWORK);
		
		query.addWhereGreaterThan("exitRate", 0);
		
		query.findObjects(Global.GAME_ACTIVITY, new FindListener<GameInfo>() {
			@Override
			public void onSuccess(List<GameInfo> games) {
				Log.d(Global.TAG, "-------- query exit success：total="+games.size()+" ---------"); 
				
				// The timestamp is written only when the image task reports completion, not when
				// the query succeeds.
				ImageTaskManager task = new ImageTaskManager(new IImageCallback() {
					@Override
					public void finishDownload() {
						SharedPreferences.Editor editor = preferences.edit(); 
						//存入key为"exitTime"的为“时间戳”，标记什么时候的数据
						editor.putLong("exitTime", System.currentTimeMillis());
						//存入key为"exitLoad"的布尔值true,true表示图片已下载
						editor.putBoolean("exitLoad", true);
						//对曾经提交的所有更改进行提交
						editor.commit();
					}
				});
				
				// 获取上次保存数据时间和下载状态值
				long exitTime = preferences.getLong("exitTime", 0);
				long currTime = System.currentTimeMillis();
				// On first run exitTime defaults to 0, so the difference is the full epoch time in
				// milliseconds, far above 86400000, and every image is downloaded.
				boolean exitEffect = (currTime - exitTime) < Global.IMG_EFFECT_TIME;
				boolean exitLoad = preferences.getBoolean("exitLoad", false);
				// Returning here leaves the stored summary string untouched.
				if(exitEffect && exitLoad){
					return;
				}
				
				// 如果过期，把旧本地图片数据删除
				String icons = "";
				for(int i=0;i<games.size();i++){
					GameInfo g = games.get(i);
					// A game without an exit file is left out of the summary as well.
					if(g.getExitUrl() == null) continue;
					
					//download the bmp file
					String urlStr = g.getExitUrl().getFileUrl(Global.GAME_ACTIVITY);
					String md5 = MD5.getMD5(urlStr);
					// When the data is fresh but exitLoad is false, no download is queued; only
					// the summary is rebuilt.
					if(!exitEffect){
						//delete the old file
						String filePath = savePath + "/"+md5;
						File file = new File(filePath);
						if(file.exists()){
							file.delete();
						}
						
						task.addImageTask(urlStr, savePath);
					}
					
					//write the field appId-exitRate-md5
					String item = g.getAppId()+"-"+g.getExitRate()+"-"+md5 + ";";
					icons +=item;
				}
				
				//write the exit string to preferences
				if (!"".equals(icons)) {
					SharedPreferences.Editor editor = preferences.edit(); 
					//存入退出推荐数据
					editor.putString(Global.RECOMMEND_EXIT_KEY, icons);
					editor.commit();
				}
			}
			
			@Override
			public void onError(int code, String msg) {
				// On failure the error is only logged; preferences are not changed.
				Log.d(Global.TAG, "-------- query exit error msg="+msg+" ---------"); 
			}
		});
	}
}

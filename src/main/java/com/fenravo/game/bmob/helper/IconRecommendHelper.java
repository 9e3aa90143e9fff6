/*
 * For one appId, fetches the matching Recommend row with its five linked GameInfo entries,
 * downloads their icons into the files directory and saves a summary under RECOMMEND_ICON_KEY.
 * Only the first row returned is used. As in the exit helper, a saved timestamp and load flag skip
 * the work when a finished download is still fresh; otherwise old icons are deleted and queued,
 * and the download callback writes the new timestamp and flag. Construction needs GAME_ACTIVITY to
 * be set, because the path, the preferences and Bmob initialization all come from it.
 */
package com.fenravo.game.bmob.helper;

import android.content.SharedPreferences;
import android.util.Log;

import cn.bmob.v3.Bmob;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindListener;

import com.fenravo.game.Global;
import com.fenravo.game.bmob.entity.GameInfo;
import com.fenravo.game.bmob.entity.Recommend;
import com.fenravo.game.common.image.IImageCallback;
import com.fenravo.game.common.image.ImageTaskManager;
import com.fenravo.game.common.utils.MD5;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class IconRecommendHelper{
	
	private String savePath;
	private SharedPreferences preferences;
	
	public IconRecommendHelper(){
		savePath = Global.getFilePath();
		preferences = Global.getPreferences();
		
		Bmob.initialize(Global.GAME_ACTIVITY, Global.BMOB_CURR_GAME_KEY);
    }
	
	/**
	 * 拉取图标推荐数据
	 */
	public void executeIconQuery(String appId){
		BmobQuery<Recommend> query = new BmobQuery<Recommend>();
		query.setCachePolicy(BmobQuery.CachePolicy.CACHE_ELSE_NETWORK);
		
		//按appId查询
		query.addWhereEqualTo("appId", appId);
		// Fills the five linked GameInfo fields in the same response, so the loop can read their
		// icon URLs.
		query.include("icon1,icon2,icon3,icon4,icon5");
		query.findObjects(Global.GAME_ACTIVITY, new FindListener<Recommend>() {
			@Override
			public void onSuccess(List<Recommend> recommends) {
				Log.d(Global.TAG, "-------- query icon success：total="+recommends.size()); 
				
				//save recommend icon data to local files
				String icons = "";
				// With no matching row, icons stays empty and nothing is written.
				if(recommends.size() > 0){
					Recommend rec = recommends.get(0);
					
					// The task is built before the freshness check; when the check returns early,
					// it is never used.
					ImageTaskManager task = new ImageTaskManager(new IImageCallback() {
						@Override
						public void finishDownload() {
							SharedPreferences.Editor editor = preferences.edit(); 
							//存入key为"iconTime"的为“时间戳”，标记什么时候的数据
							editor.putLong("iconTime", System.currentTimeMillis());
							//存入key为"iconLoad"的布尔值true,true表示图片已下载
							editor.putBoolean("iconLoad", true);
							//对曾经提交的所有更改进行提交
							editor.commit();
						}
					});
					
					// 获取上次保存数据时间和下载状态值
					long iconTime = preferences.getLong("iconTime", 0);
					long currTime = System.currentTimeMillis();
					// Example: iconTime saved two hours ago gives 7200000, which is below
					// 86400000, so the data counts as fresh.
					boolean iconEffect = (currTime - iconTime) < Global.IMG_EFFECT_TIME;
					boolean iconLoad = preferences.getBoolean("iconLoad", false);
					// iconTime and iconLoad use fixed keys, not keys per appId, so a fresh
					// download for one appId makes a later call with another appId return here.
					if(iconEffect && iconLoad){
						return;
					}
					
					//at most 5 icons, some may be null
					List<GameInfo> list = new ArrayList<GameInfo>();
					
					// The slots are added in order icon1 to icon5, nulls included; the loop
					// filters the empty ones.
					list.add(rec.getIcon1());
					
					list.add(rec.getIcon2());
					
					list.add(rec.getIcon3());
					
					list.add(rec.getIcon4());
					
					list.add(rec.getIcon5());
					
					for(int i=0;i<list.size();i++){
						GameInfo g = list.get(i);
						// A slot is skipped when the linked game or its icon file is missing.
						if(g != null && g.getIconUrl() != null){/*** 防止Icon为NULL ***/
							//download the bmp file
							String urlStr = g.getIconUrl().getFileUrl(Global.GAME_ACTIVITY);
							String md5 = MD5.getMD5(urlStr);
							// Only stale data is downloaded; if the data is fresh but iconLoad is
							// false, only the summary string is rebuilt.
							if(!iconEffect){
								//delete the old file
								String filePath = savePath + "/"+md5;
								File file = new File(filePath);
								if(file.exists()){
									file.delete();
								}
								
								task.addImageTask(urlStr, savePath);
							}
							
							//write the field appId-md5
							String item = g.getAppId()+"-"+md5 + ";";
							icons += item;
						}
					}
				}
				
				//write the icon string to preferences
				if (!"".equals(icons)) {
					SharedPreferences.Editor editor = preferences.edit(); 
					//存入图标推荐数据
					editor.putString(Global.RECOMMEND_ICON_KEY, icons);
					editor.commit();
				}
			}
			
			@Override
			public void onError(int code, String msg) {
				// Errors are only logged; the stored data stays as it was.
				Log.d(Global.TAG, "-------- query icon error msg="+msg); 
			}
		});
	}
}

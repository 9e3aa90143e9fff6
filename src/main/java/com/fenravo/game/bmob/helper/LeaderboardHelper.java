/*
 * Wraps the Bmob cloud store for two record types: leaderboard users (LoginUser) and per-level
 * results (LevelDetail). Every call is asynchronous and hands its result to a FinishCallback as a
 * plain Object, which each caller must cast. On failure the error is only logged and the callback
 * is not invoked. The constructor initializes Bmob, so an instance must exist before any query
 * runs. The sync path goes from syncUserData to queryAllLevelDetail to syncAllLevelDetail, which
 * merges server rows with SharedPreferences progress and then pushes newer local data back.
 */
package com.fenravo.game.bmob.helper;

import android.content.SharedPreferences;
import android.util.Log;

import cn.bmob.v3.Bmob;
import cn.bmob.v3.BmobObject;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.CountListener;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import com.fenravo.game.Global;
import com.fenravo.game.bmob.entity.LevelDetail;
import com.fenravo.game.bmob.entity.LoginUser;
import com.fenravo.game.common.image.IImageCallback;
import com.fenravo.game.common.image.ImageTaskManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LeaderboardHelper {

	/**
	 * Directory passed to ImageTaskManager as the download target for avatar images.
	 */
	private String savePath = Global.getFilePath();
	/**
	 * Local progress store keyed by userId: "userId_N" holds stars for level N, "userId_N_score"
	 * its score, "userId_currLevel" the unlocked level and "userId_score" the total.
	 */
	private SharedPreferences preferences = Global.getPreferences();
	
	public LeaderboardHelper(){
		// Runs on every construction and depends on Global.GAME_ACTIVITY already being set.
		Bmob.initialize(Global.GAME_ACTIVITY, Global.BMOB_CURR_GAME_KEY);
	}
	
	/**
	 * Pages users by score in descending order, for example skipLine 20 with pageSize 10 returns
	 * ranks 21 to 30. The users reach finishCallback only once their avatars have been downloaded.
	 */
	public void queryAllLoginUser(int skipLine, int pageSize, final FinishCallback finishCallback){
		Log.d(Global.TAG, "-------- queryAllLoginUser skipLine="+skipLine+",pageSize="+pageSize);
        
		BmobQuery<LoginUser> bmobQuery = new BmobQuery<LoginUser>();
		bmobQuery.order("-score");
		bmobQuery.setLimit(pageSize);
		bmobQuery.setSkip(skipLine);
		bmobQuery.findObjects(Global.GAME_ACTIVITY, new FindListener<LoginUser>() {
			@Override
			public void onSuccess(final List<LoginUser> users) {
				Log.d(Global.TAG, "-------- queryAllLoginUser total="+users.size());
				
				// finishCallback is deferred to finishDownload, so the page is delivered after the
				// queued avatar downloads rather than right away.
				ImageTaskManager imageTask = new ImageTaskManager(new IImageCallback() {
					@Override
					public void finishDownload() {
						finishCallback.callback(users);
					}
				});

				boolean needLoad = false;
				for(int i=0; i<users.size(); i++){
					LoginUser loginUser = users.get(i);
					String headUrl = loginUser.getHeadUrl();
					// Null, empty and "default" head URLs have nothing to fetch and queue no task.
					if(headUrl!=null && !headUrl.equals("") && !headUrl.equals("default")){
						needLoad = true;
						imageTask.addImageTask(headUrl, savePath);
					}
				}
				// When no task was queued, finishDownload is the only other path to
				// finishCallback, so the list is delivered directly here.
				if(!needLoad){
					finishCallback.callback(users);
			    }
			}
			@Override
			public void onError(int code, String msg) {
				// The callback is never invoked on error, so any caller waiting on it gets no
				// answer.
				Log.d(Global.TAG, "-------- queryAllLoginUser error code="+code+", msg="+msg);
			}
		});
	}
	
	/**
	 * Counts users with a strictly higher score. Three players above gives 3, and ties are not
	 * counted, so the value is the number of players ahead. It is delivered as an Integer.
	 */
	public void queryRankLoginUser(int score, final FinishCallback finishCallback){
		BmobQuery<LoginUser> bmobQuery = new BmobQuery<LoginUser>();
		bmobQuery.addWhereGreaterThan("score", score);
		bmobQuery.count(Global.GAME_ACTIVITY, LoginUser.class, new CountListener(){
			@Override
			public void onSuccess(int rank) {
				Log.d(Global.TAG, "-------- queryRankLoginUser rank="+rank);
				if(finishCallback!=null)
					finishCallback.callback(rank);
			}
			@Override
			public void onFailure(int code, String msg) {
				Log.d(Global.TAG, "-------- queryRankLoginUser error code="+code+", msg="+msg);
			}
		});
	}
	
	public void queryLoginUserByUserId(String userId, final FinishCallback finishCallback){
		BmobQuery<LoginUser> bmobQuery = new BmobQuery<LoginUser>();
		bmobQuery.addWhereEqualTo("userId", userId);
		bmobQuery.findObjects(Global.GAME_ACTIVITY, new FindListener<LoginUser>() {
			@Override
			public void onSuccess(List<LoginUser> list) {
				Log.d(Global.TAG, "-------- queryLoginUserByUserId total="+list.size());
				// With no ordering set, if several rows share a userId only the first returned is
				// used. An empty result is reported as null.
				if(list.size()>0) finishCallback.callback(list.get(0));
				else finishCallback.callback(null);
			}
			@Override
			public void onError(int code, String msg) {
				Log.d(Global.TAG, "-------- queryLoginUserByUserId error code="+code+",msg="+msg);
			}
		});
	}
	
	public void queryPhoneUserCount(final FinishCallback finishCallback){
		BmobQuery<LoginUser> bmobQuery = new BmobQuery<LoginUser>();
		// Counts only users whose userId carries the "phone_" prefix.
		bmobQuery.addWhereStartsWith("userId", "phone_");
		bmobQuery.count(Global.GAME_ACTIVITY, LoginUser.class, new CountListener() {
			@Override
			public void onSuccess(int count) {
				Log.d(Global.TAG, "-------- query phone user count="+count);
				// The count is passed as an Integer.
				finishCallback.callback(count);
			}
			@Override
			public void onFailure(int code, String msg) {
				Log.d(Global.TAG, "-------- query phone user count error code="+code+", msg="+msg);
			}
		});
	}
	
	public void saveLoginUser(final LoginUser user, final FinishCallback finishCallback){
		user.save(Global.GAME_ACTIVITY, new SaveListener() {
			@Override
			public void onSuccess() {
				Log.d(Global.TAG, "-------- save loginUser success, objectId="+user.getObjectId());
				if(finishCallback!=null)
					finishCallback.callback(user);
			}
			@Override
			public void onFailure(int code, String msg) {
				Log.d(Global.TAG, "-------- save loginUser error code="+code+",  msg="+msg);
			}
		});
	}
	
	public void updateLoginUser(final LoginUser loginUser, final FinishCallback finishCallback) {
		// Writes the fields set on loginUser to the row with its objectId, so partial objects such
		// as the one built in syncAllLevelDetail only change those fields.
		loginUser.update(Global.GAME_ACTIVITY, loginUser.getObjectId(), 
				new UpdateListener() {
			    	@Override
			    	public void onSuccess() {
			    		Log.d(Global.TAG, "-------- update loginUser success");
			    		// Success is signalled with null instead of data.
			    		if(finishCallback!=null)  finishCallback.callback(null);
			    	}
			    	@Override
			    	public void onFailure(int code, String msg) {
			    		Log.d(Global.TAG, "-------- update loginUser error code="+code+", msg="+msg);
			    	}
			});
	}

	public void saveLevelDetail(final LevelDetail levelDetail, final FinishCallback finishCallback){
		levelDetail.save(Global.GAME_ACTIVITY, new SaveListener() {
			@Override
			public void onSuccess() {
				Log.d(Global.TAG, "-------- save LevelDetail success , objectId="+levelDetail.getObjectId());
				// Unlike the other save methods, this one does not check for null, so a callback
				// is required.
				finishCallback.callback(levelDetail);
			}
			@Override
			public void onFailure(int code, String msg) {
				Log.d(Global.TAG, "-------- save LevelDetail error code="+code+", msg="+msg+" ---------");
			}
		});
	}
	
	public void saveAllLevelDetail(final List<BmobObject> list, final FinishCallback finishCallback){
		// The BmobObject serves only to issue the batch insert of every object in list.
		BmobObject levelObj = new BmobObject();
		levelObj.insertBatch(Global.GAME_ACTIVITY, list, new SaveListener() {
			@Override
			public void onSuccess() {
				Log.d(Global.TAG, "-------- saveAllLevelDetail success");
				if(finishCallback!=null)  finishCallback.callback(list);
			}
			@Override
			public void onFailure(int code, String msg) {
				Log.d(Global.TAG, "-------- saveAllLevelDetail error code="+code+", msg="+msg);
			}
		});
	}
	
	/**
	 * Fire-and-forget: the result is only logged.
	 */
	public void updateLevelDetail(LevelDetail levelDetail) {
		levelDetail.update(Global.GAME_ACTIVITY, levelDetail.getObjectId(), 
				new UpdateListener() {
			    	@Override
			    	public void onSuccess() {
			    		Log.d(Global.TAG, "-------- update LevelDetail success");
			    	}
			    	@Override
			    	public void onFailure(int code, String msg) {
			    		Log.d(Global.TAG, "-------- update LevelDetail error code="+code+", msg="+msg);
			    	}
			});
	}
	
	/**
	 * Each object in list must carry an objectId for the batch update to match existing rows.
	 */
	public void updateAllLevelDetail(List<BmobObject> list) {
		BmobObject levelObj = new BmobObject();
		levelObj.updateBatch(Global.GAME_ACTIVITY, list, 
				new UpdateListener() {
			    	@Override
			    	public void onSuccess() {
			    		Log.d(Global.TAG, "-------- updateAllLevelDetail success");
			    	}
			    	@Override
			    	public void onFailure(int code, String msg) {
			    		Log.d(Global.TAG, "-------- updateAllLevelDetail error code="+code+", msg="+msg);
			    	}
			});
	}
	
	public void queryAllLevelDetail(String userId, final FinishCallback finishCallback){
		Log.d(Global.TAG, "-------- queryAllLevelDetail userId="+userId);
		
		BmobQuery<LevelDetail> bmobQuery = new BmobQuery<LevelDetail>();
		bmobQuery.addWhereEqualTo("userId", userId);
  	    // Ascending level order matters because syncAllLevelDetail takes the last element as the
  	    // highest server level.
  	    bmobQuery.order("level");
		// A user has one row a level, and with no limit set a query answers only 10 rows.
		bmobQuery.setLimit(Global.GAME_MAX_LEVEL);
		bmobQuery.findObjects(Global.GAME_ACTIVITY, new FindListener<LevelDetail>() {
			@Override
			public void onSuccess(List<LevelDetail> list) {
				Log.d(Global.TAG, "-------- queryAllLevelDetail total="+list.size());
				finishCallback.callback(list);
			}
			@Override
			public void onError(int code, String msg) {
				Log.d(Global.TAG, "-------- queryAllLevelDetail error code="+code+", msg="+msg);
			}
		});
		
	}
	
	public void queryLevelDetailByLevel(String userId, int level, final FinishCallback finishCallback){
		Log.d(Global.TAG, "-------- queryLevelDetailByLevel userId="+userId+",level="+level);
		
	    BmobQuery<LevelDetail> bmobQuery = new BmobQuery<LevelDetail>();
  	    // Both filters apply together, so at most one user's row for that level is expected.
  	    bmobQuery.addWhereEqualTo("level", level); 
	    bmobQuery.addWhereEqualTo("userId", userId);
	    bmobQuery.findObjects(Global.GAME_ACTIVITY, new FindListener<LevelDetail>() {
			@Override
			public void onSuccess(List<LevelDetail> list) {
				Log.d(Global.TAG, "-------- queryLevelDetailByLevel total="+list.size());
				if(list.size()>0) finishCallback.callback(list.get(0));
				else finishCallback.callback(null);
			}
			@Override
			public void onError(int code, String msg) {
				Log.d(Global.TAG, "-------- queryLevelDetailByLevel error code="+code+", msg="+msg);
			}
		});	
	}

	public void syncUserData(final String userId, final String userObjectId){
			// The sync outcome is discarded, and the caller gets no signal.
			queryAllLevelDetail(userId, new FinishCallback() {
				@Override
				public void callback(Object object) {
					List<LevelDetail> list = (List<LevelDetail>)object;
					syncAllLevelDetail(userId, userObjectId, list);
				}
			});
    }
	
    public void syncUserData(final String userId, final String userObjectId, final FinishCallback syncFinish){
			queryAllLevelDetail(userId, new FinishCallback() {
				@Override
				public void callback(Object object) {
					List<LevelDetail> list = (List<LevelDetail>)object;
					boolean isModify = syncAllLevelDetail(userId, userObjectId, list);
					// syncFinish fires only when the merge raised a local star count. In every
					// other case it is never called.
					if(isModify) syncFinish.callback(null);
				}
			});
    }
   
    /**
     * Merges server rows with local progress for levels 1 up to the higher of the two level
     * counts. It writes back to preferences whichever side is higher, queues updates for levels
     * the server has but where the local score is higher, and queues inserts for levels the server
     * lacks. Returns true only if a local star count was raised from the server.
     */
    public boolean syncAllLevelDetail(String userId, String userObjectId, List<LevelDetail> list){
		boolean isModify = false;
		
		Map<Integer,LevelDetail> levelMap = new HashMap<Integer,LevelDetail>();
		int netLevel = 0;
		// The list is ordered by level, so its last row gives the highest level stored on the
		// server.
		if(list.size()>0)
			netLevel = list.get(list.size()-1).getLevel();
		
		for(int i=0; i<list.size(); i++){
			LevelDetail levelDetail = list.get(i);
			levelMap.put(levelDetail.getLevel(), levelDetail);
		}
		
		SharedPreferences.Editor edit = preferences.edit();
		List<BmobObject> updateList = new ArrayList<BmobObject>();
		List<BmobObject> saveList = new ArrayList<BmobObject>();
		
		// Defaults to level 1 when no progress has been stored locally.
		int localLevel = preferences.getInt(userId+"_currLevel",1);
		int maxLevel = (netLevel<localLevel) ?  localLevel : netLevel;
		
		int totalScore = 0;
		// Example: with a server level of 3 and a local level of 5, levels 1 to 3 are compared
		// through levelMap, and levels 4 and 5 become new rows.
		for(int i=0; i<maxLevel; i++){
			int score, starNum;
			
			if(levelMap.containsKey(i+1)){
				LevelDetail levelDetail = levelMap.get(i+1);
				String key_star = levelDetail.getUserId()+"_"+levelDetail.getLevel();
				String key_score = levelDetail.getUserId()+"_"+levelDetail.getLevel()+"_score";
				score = preferences.getInt(key_score, 0);
				starNum = preferences.getInt(key_star, -1);
				// Stars are taken from the server only when its score is also higher. Only that
				// path sets isModify.
				if(levelDetail.getScore()>score){  //以数据库中为准
					edit.putInt(key_score, levelDetail.getScore());
					if(levelDetail.getStarNum()>starNum){
						edit.putInt(key_star, levelDetail.getStarNum());
						isModify = true;
					}
                }		
				//将数据库中的数据更新为最新的
				if(levelDetail.getScore() < score){
					// Holds only objectId, level, score and the stars if they are higher locally,
					// so the batch update leaves all other fields alone.
					LevelDetail levelD = new LevelDetail();
					levelD.setObjectId(levelDetail.getObjectId());
					levelD.setLevel(levelDetail.getLevel());
					levelD.setScore(score);
					
					if(levelDetail.getStarNum() < starNum){
					   levelD.setStarNum(starNum);
					}
					updateList.add(levelD);
        		}
				// The total adds the better of the server and local scores for each level.
				if(levelDetail.getScore() > score) score = levelDetail.getScore();
				totalScore += score;
			}else{
				// Unstored levels default to score 0 and stars -1, and are inserted on the server
				// as they are.
				score = preferences.getInt(userId+"_"+(i+1)+"_score", 0);
				starNum = preferences.getInt(userId+"_"+(i+1), -1);
				LevelDetail levelD = new LevelDetail();
				levelD.setUserId(userId);
				levelD.setLevel(i+1);
				levelD.setScore(score);
				levelD.setStarNum(starNum);
				saveList.add(levelD);
				totalScore += score;
			}
		}
		
		edit.putInt(userId+"_score", totalScore);
		
		// If the top level has stars, either locally or on the server, the next level is unlocked
		// by storing 0 stars for it, within GAME_MAX_LEVEL. For example, a top level of 5 with 2
		// stars writes "userId_6" = 0 and sets the current level to 6. Otherwise the top level
		// itself is marked with 0.
		if(preferences.getInt(userId+"_"+maxLevel, -1)>0 || 
			(levelMap.containsKey(maxLevel) && levelMap.get(maxLevel).getStarNum()>0 ))
		{
			if(maxLevel+1<=Global.GAME_MAX_LEVEL){
			  edit.putInt(userId+"_"+(maxLevel+1), 0);
			  maxLevel += 1;
			}	
		}else{
		  edit.putInt(userId+"_"+maxLevel, 0);	
		}
		//同步当前关卡
		edit.putInt(userId+"_currLevel", maxLevel);
		
		// Local progress is committed before any upload, so it holds even if the pushes below
		// fail.
		edit.commit();
		//批量更新本地比服务器中要高的关卡细节资料到服务器中
		if(updateList.size()>0){
		  updateAllLevelDetail(updateList);
		}
		if(saveList.size()>0){
		  saveAllLevelDetail(saveList, null);
		}
		
		//同时需要更新LoginUser中的level，score
		if(updateList.size()>0 || saveList.size()>0){
			// Sends the total and the possibly incremented maxLevel, and does so only when some
			// level data was pushed.
			LoginUser loginUser = new LoginUser();
		    loginUser.setObjectId(userObjectId);
		    loginUser.setScore(totalScore);
		    loginUser.setLevel(maxLevel);
		    updateLoginUser(loginUser, null);
		}
		
		return isModify;
    }

	
	/**
	 * A single untyped result carrier: callers receive a List, an Integer, a LoginUser, a
	 * LevelDetail or null, depending on the method.
	 */
	public interface FinishCallback{
		void callback(Object object);
	}
	
}

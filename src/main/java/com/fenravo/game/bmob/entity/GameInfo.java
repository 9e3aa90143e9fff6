/*
 * A recommendable game saved as a Bmob row. A Recommend links to it by objectId, and the non-null
 * fields are written with Gson.
 */
package com.fenravo.game.bmob.entity;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.datatype.BmobFile;

/**
 * 推荐的游戏，exitRate大于0的用于退出推荐，iconUrl用于图标推荐
 */
public class GameInfo extends BmobObject {

	private String appId;
	/**
	 * RecommendTest expects a game to be left out of the exit recommendations when this is 0 or
	 * when it has no exitUrl.
	 */
	private Integer exitRate;
	private BmobFile exitUrl;
	private BmobFile iconUrl;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public Integer getExitRate() {
		return exitRate;
	}

	public void setExitRate(Integer exitRate) {
		this.exitRate = exitRate;
	}

	public BmobFile getExitUrl() {
		return exitUrl;
	}

	public void setExitUrl(BmobFile exitUrl) {
		this.exitUrl = exitUrl;
	}

	public BmobFile getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(BmobFile iconUrl) {
		this.iconUrl = iconUrl;
	}
}

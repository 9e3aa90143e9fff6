/*
 * A leaderboard player saved as a Bmob row. The rank list shows the name and head image, and the
 * leaderboard sync writes back the total score and current level.
 */
package com.fenravo.game.bmob.entity;

import cn.bmob.v3.BmobObject;

/**
 * 排行榜用户，userId为登录平台的用户id，游客为Wi-Fi MAC地址，无MAC地址时为Android id
 */
public class LoginUser extends BmobObject {

	private String userId;
	private String userName;
	/**
	 * The tests see "tourist" here for tourist accounts and "phone" for the other players they
	 * save.
	 */
	private String channel;
	/**
	 * The rank list downloads a head image from an http address. The tests expect no request for
	 * "default" or for an empty value.
	 */
	private String headUrl;
	private Integer score;
	private Integer level;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}

	public Integer getScore() {
		return score;
	}

	public void setScore(Integer score) {
		this.score = score;
	}

	public Integer getLevel() {
		return level;
	}

	public void setLevel(Integer level) {
		this.level = level;
	}
}

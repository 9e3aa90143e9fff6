/*
 * One user's result on one level, saved as a Bmob row. The leaderboard tests look it up by userId
 * and level, and print it as level:score:stars.
 */
package com.fenravo.game.bmob.entity;

import cn.bmob.v3.BmobObject;

/**
 * 用户某一关卡的成绩，未设置(null)的字段不会上传，部分更新时保持服务器中的原值
 */
public class LevelDetail extends BmobObject {

	private String userId;
	private Integer level;
	/**
	 * The points for this level. In the sync test, the levels' scores add up to the user's total:
	 * 100+40+30=170.
	 */
	private Integer score;
	private Integer starNum;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public Integer getLevel() {
		return level;
	}

	public void setLevel(Integer level) {
		this.level = level;
	}

	public Integer getScore() {
		return score;
	}

	public void setScore(Integer score) {
		this.score = score;
	}

	public Integer getStarNum() {
		return starNum;
	}

	public void setStarNum(Integer starNum) {
		this.starNum = starNum;
	}
}

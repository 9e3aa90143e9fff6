/*
 * The icon recommendation row for one package. It has up to five GameInfo slots, and each slot is
 * stored as a pointer that holds only the linked row's objectId.
 */
package com.fenravo.game.bmob.entity;

import cn.bmob.v3.BmobObject;

/**
 * 某个应用(appId为包名)的图标推荐，最多链接5个GameInfo
 */
public class Recommend extends BmobObject {

	private String appId;
	/**
	 * Slots may be empty. RecommendTest fills slots 1, 3 and 5, and expects only games with an
	 * icon image, in slot order.
	 */
	private GameInfo icon1;
	private GameInfo icon2;
	private GameInfo icon3;
	private GameInfo icon4;
	private GameInfo icon5;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public GameInfo getIcon1() {
		return icon1;
	}

	public void setIcon1(GameInfo icon1) {
		this.icon1 = icon1;
	}

	public GameInfo getIcon2() {
		return icon2;
	}

	public GameInfo getIcon3() {
		return icon3;
	}

	public void setIcon3(GameInfo icon3) {
		this.icon3 = icon3;
	}

	public GameInfo getIcon4() {
		return icon4;
	}

	public GameInfo getIcon5() {
		return icon5;
	}

	public void setIcon5(GameInfo icon5) {
		this.icon5 = icon5;
	}
}

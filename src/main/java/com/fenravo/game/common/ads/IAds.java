package com.fenravo.game.common.ads;

/**
 * 广告接口，横幅广告与全屏广告都通过此接口调用
 */
public interface IAds {

	/**
	 * 显示或隐藏横幅广告
	 * @param visible true：显示；false：隐藏
	 */
	void setBannerVisible(boolean visible);
	
	/**
	 * 显示全屏广告
	 */
	void showFullScreen();
	
}

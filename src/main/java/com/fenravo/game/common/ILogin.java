package com.fenravo.game.common;

/**
 * 登录管理接口，实现此接口实现登录操作
 */
public interface ILogin {

	/**
	 * 登录指定平台
	 * @param platform 登录平台
	 */
	void login(int platform);
	
	/**
	 * Logs out of the given platform. The platform ids are the same ints that login and needLogin
	 * receive.
	 */
	void logout(int platform);
	
	/**
	 * 是否需要调用login操作
	 * @param platform 登录平台
	 * @return true：需要登录；false：不需要
	 */
	boolean needLogin(int platform);
	
	/**
	 * 获取用户id
	 * @param platform 登录平台
	 * @return 用户id
	 */
	String getUserId(int platform);
	
	
	/**
	 * 通用分享操作，将调起用户选择的平台
	 * @param title 分享的标题
	 * @param content 分享的内容
	 * @param imgPath 本地截图的路径
	 */
	void share(String title, String content, String imgPath);
	
}

package com.fenravo.game.common;

/**
 * Share-only counterpart of ILogin.share. FenravoUtil.shareGame reorders its arguments to call this.
 */
public interface IShare {

	void share(String title, String content, String imgPath);
	
}

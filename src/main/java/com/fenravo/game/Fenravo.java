/*
 * Holds process-wide static handles to the data, login, share and ad implementations so any code
 * can reach them without passing instances around; each starts null except the full-screen ad
 * list.
 */
package com.fenravo.game;

import com.fenravo.game.common.IData;
import com.fenravo.game.common.ILogin;
import com.fenravo.game.common.IShare;
import com.fenravo.game.common.ads.IAds;

import java.util.ArrayList;
import java.util.List;

public class Fenravo {
	public static IData iData;
	public static ILogin iLogin;
	public static IShare iShare;
	
	public static IAds appWallAds;
	/**
	 * Created eagerly and empty, so callers can add to it without a null check.
	 */
	public static List<IAds> fullAdsList = new ArrayList<IAds>();
	public static IAds otherAds;
	public static IAds fullAds;
	public static IAds bannerAds;
	public static IAds myBannerAds;
}

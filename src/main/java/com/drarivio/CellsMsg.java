/*
 * Static pass-throughs that expose a DisplayUtils config lookup and two AdSession counters to
 * callers.
 */
package com.drarivio;

import android.app.Activity;

public class CellsMsg {

	public static String getConfig(Activity activity, String key, String defValue){
		return DisplayUtils.getConfig(activity, key, defValue);
	}
	
	/**
	 * 获取HView之后的数量
	 */
	public static int getNumAfterHView() {
		return AdSession.getNumAfterHView();
	}
	
	/**
	 * 获取HView之前的数量
	 */
	public static int getNumBeforeHView() {
		return AdSession.getNumBeforeHView();
	}
	
}

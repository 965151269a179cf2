/*
 * Keeps the state of the single HView ad in static fields shared by the whole process: the ad
 * info, its html and label, a state string and a shown flag. load fills these from a JSON object
 * and sets state to failed when the object is null, or to no otherwise. notifyFinish clears the
 * listener before calling it, so each registered listener is called at most once, and it resets
 * the flag to no.
 */
package com.drarivio;

import android.content.Context;

import org.json.JSONObject;

/**
 * HView的状态：no 已加载未展示，yes 已展示，failed 加载失败
 */
class AdSession {
	static String state = "", flag = "no", html = "", label = "";
	static AdInfo ad = null;
	static HViewListener listener = null;
	/**
	 * Application context kept so the config getters below can read preferences; it is null until
	 * prepare runs.
	 */
	static Context context = null;

	static void load(Context c, JSONObject h) {
		// A missing id defaults to "0", the same value getId returns when no ad is loaded.
		ad = h == null ? null : new AdInfo(h.optString("id", "0"), h.optString("idvs"));
		html = h == null ? "" : h.optString("html");
		label = h == null ? "" : h.optString("label");
		setState(c, ad == null ? "failed" : "no");
	}

	static void setListener(HViewListener l) {
		listener = l;
	}

	static void prepare(Context c) {
		context = c.getApplicationContext();
	}

	static String getState() {
		return state;
	}

	static void setState(Context c, String s) {
		prepare(c);
		state = s;
	}

	static String getId() {
		return ad == null ? "0" : ad.getId();
	}

	static String getHViewFlag() {
		return flag;
	}

	static void markHViewStarted(Context c) {
		flag = "yes";
	}

	static void notifyFinish(int code) {
		HViewListener l = listener;
		listener = null;
		flag = "no";
		// The listener is cleared before the callback, so a listener set inside onFinish is kept.
		if (l != null) l.onFinish(code);
	}

	static AdInfo getCurrentAd() {
		return ad;
	}

	static String getHtml() {
		return html;
	}

	static String getLabel() {
		return label;
	}

	static int getNumBeforeHView() {
		// Reads through the stored context, so prepare, setState or load must have run first; a
		// non-numeric config value throws NumberFormatException.
		return Integer.parseInt(DisplayUtils.getConfig(context, "numbeforehview", "1"));
	}

	static int getNumAfterHView() {
		return Integer.parseInt(DisplayUtils.getConfig(context, "numafterhview", "2"));
	}
}

/*
 * Holds screen-size flags and a few display settings in static fields, and stores server-sent
 * configuration in a private preferences file. saveConfig replaces the whole file with the JSON's
 * keys, all as strings. It then calls init so the static nativeType and flagText reflect the new
 * values. Also offers dp-to-pixel conversion, an installed-app check and lookup of the server base
 * URL from a string resource.
 */
package com.drarivio;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import org.json.JSONObject;

import java.util.Iterator;

public class DisplayUtils {
	static boolean isWide = true, isTall = true, testMode = false;
	static int bellIndex = -1;
	static String nativeType = "", flagText = "AD";

	static void init(Context context) {
		Configuration c = context.getResources().getConfiguration();
		// Thresholds are in dp: a 360dp-wide screen counts as wide, a 300dp one does not.
		isWide = c.screenWidthDp >= 320;
		isTall = c.screenHeightDp >= 400;
		// The current field values serve as defaults, so a missing key keeps the last value.
		nativeType = getConfig(context, "nativetype", nativeType);
		flagText = getConfig(context, "flagtext", flagText);
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("drarivio_config", Context.MODE_PRIVATE);
	}

	static void saveConfig(Context context, JSONObject config) {
		if (config == null) return;
		// clear() drops keys absent from the new config; optString stores non-string JSON values
		// in their text form.
		SharedPreferences.Editor editor = prefs(context).edit().clear();
		for (Iterator it = config.keys(); it.hasNext();) {
			String key = (String) it.next();
			editor.putString(key, config.optString(key));
		}
		// commit writes synchronously, so init reads back the new values.
		editor.commit();
		init(context);
	}

	public static String getConfig(Context context, String key, String defValue) {
		return prefs(context).getString(key, defValue);
	}

	public static int dp(Context context, float value) {
		// Adding 0.5 makes the cast round to nearest: 3dp at density 1.5 gives 4.5 + 0.5, which
		// becomes 5.
		return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int dpToPx(Context context, float value) {
		return dp(context, value);
	}

	static boolean isAppInstalled(Context context, String packageName) {
		try {
			// getPackageInfo throws when the package is not installed; any exception counts as not
			// installed.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	static String server(Context context) {
		// getIdentifier returns 0 when the app defines no drarivio_server string, and getString(0)
		// then throws Resources.NotFoundException.
		return context.getString(context.getResources().getIdentifier("drarivio_server", "string", context.getPackageName()));
	}
}

/*
 * Keeps the bells display mode, show count and last shown id in the private "drarivio"
 * preferences, reads the two show limits from the saved feed config, and forwards native ad load
 * results to whichever bells or grid view is held in the static fields.
 */
package com.drarivio;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Bells的展示模式和次数，保存在SharedPreferences中
 */
class CountStore {
	static BellsView bellsView = null;

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("drarivio", Context.MODE_PRIVATE);
	}

	static int getMode(Context context) {
		return prefs(context).getInt("mode", 0);
	}

	static void setMode(Context context, int mode) {
		// commit writes synchronously, so a read right after this sees the new value.
		prefs(context).edit().putInt("mode", mode).commit();
	}

	static int getShowCount(Context context) {
		return prefs(context).getInt("showcount", 0);
	}

	static void setShowCount(Context context, int count) {
		prefs(context).edit().putInt("showcount", count).commit();
	}

	static int getInitialLimit(Context context) {
		// The config holds strings: a missing key gives "2", and a non-numeric value throws
		// NumberFormatException.
		return Integer.parseInt(DisplayUtils.getConfig(context, "initiallimit", "2"));
	}

	static int getRepeatLimit(Context context) {
		return Integer.parseInt(DisplayUtils.getConfig(context, "repeatlimit", "1"));
	}

	static void setLastShownId(Context context, String id) {
		prefs(context).edit().putString("lastshownid", id).commit();
	}

	static void setNativeAdOnLoaded() {
		// With no registered view the load result is dropped.
		if (bellsView != null) {
			bellsView.setNativeAdOnLoaded();
			bellsView.dataUpdated();
		}
	}

	static void setNativeAdOnFailed() {
		if (bellsView != null) {
			bellsView.setNativeAdOnFailed();
			bellsView.dataUpdated();
		}
	}

	static void onGridLoaded() {
		if (BellsGridView.bellsGridView != null) {
			BellsGridView.bellsGridView.setNativeAdOnLoaded();
			BellsGridView.bellsGridView.dataUpdated();
		}
	}

	static void onGridFailed() {
		if (BellsGridView.bellsGridView != null) {
			BellsGridView.bellsGridView.setNativeAdOnFailed();
			BellsGridView.bellsGridView.dataUpdated();
		}
	}
}

/*
 * Tracks native ad placements in static maps: the current placement name, one entry per name and
 * the click counts. getCurrentType falls back to DisplayUtils.nativeType when no entry is stored
 * for the current name. Click counts persist in preferences, and each onClick also updates the
 * in-memory copy that isNew reads.
 */
package com.drarivio;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * Native广告位：当前位置，各位置的记录和点击次数
 */
class NativeAdStore {
	static String currentName = "";
	static Map<String, NativeAdEntry> entries = new HashMap<String, NativeAdEntry>();
	static Map<String, Integer> clicks = new HashMap<String, Integer>();

	static String getCurrentName() {
		return currentName;
	}

	static void setCurrentName(String name) {
		currentName = name;
	}

	static String getCurrentType() {
		NativeAdEntry entry = entries.get(currentName);
		return entry == null ? DisplayUtils.nativeType : entry.getType();
	}

	static void put(String name, NativeAdEntry entry) {
		entries.put(name, entry);
	}

	static void onClick(Context context, String name) {
		SharedPreferences prefs = context.getSharedPreferences("drarivio", Context.MODE_PRIVATE);
		// Counts persist across launches: a stored 2 becomes 3.
		int count = prefs.getInt("click_" + name, 0) + 1;
		prefs.edit().putInt("click_" + name, count).commit();
		clicks.put(name, count);
	}

	// 第一次点击
	static boolean isNew(String name) {
		Integer count = clicks.get(name);
		// Only counts recorded by onClick in this process are seen here, so a name not clicked
		// since launch counts as new even if preferences hold a higher count.
		return count == null || count <= 1;
	}
}

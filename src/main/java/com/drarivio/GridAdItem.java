/*
 * Immutable grid ad record parsed from JSON; missing keys become empty strings. The icon path is
 * resolved against base with AdItem.absolute.
 */
package com.drarivio;

import org.json.JSONObject;

public class GridAdItem {
	private String id, title, packageName, imageUrl, url;

	GridAdItem(JSONObject o, String base) {
		id = o.optString("id");
		title = o.optString("title");
		packageName = o.optString("package");
		// An absent icon key yields base itself as the image URL.
		imageUrl = AdItem.absolute(base, o.optString("icon"));
		url = o.optString("url");
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getUrl() {
		return url;
	}
}

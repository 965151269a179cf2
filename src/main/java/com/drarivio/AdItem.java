/*
 * Wraps one ad record parsed from a JSON object and offers static helpers that load drawables from
 * assets, look up drawable resources and open a link. The constructor copies fields with
 * optString, so missing keys become empty strings rather than null. The one exception is images,
 * which stays null when absent. getContent resolves a placement's image path against the base
 * given at construction.
 */
package com.drarivio;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONObject;

import java.io.InputStream;

public class AdItem {
	private String id, type, packageName, jumpType, url, extra, base;
	private JSONObject images;

	AdItem(JSONObject o, String base) {
		id = o.optString("id");
		type = o.optString("type");
		packageName = o.optString("package");
		jumpType = o.optString("jump");
		url = o.optString("url");
		extra = o.optString("extra");
		images = o.optJSONObject("images");
		this.base = base;
	}

	static String absolute(String base, String path) {
		return path.contains("://") ? path : base + path;
	}

	public String getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getJumpType() {
		return jumpType;
	}

	public String getExtra() {
		return extra;
	}

	public String getUrl() {
		return url;
	}

	public AdContent getContent(String placement) {
		String path = images == null ? "" : images.optString(placement);
		// Returns null when there is no images object, or when the placement key is missing or
		// empty.
		return path.length() == 0 ? null : new AdContent(absolute(base, path));
	}

	public boolean isSameAs(AdItem other) {
		// id is never null because optString returns an empty string for a missing key, so two
		// items that both lack an id compare equal.
		return other != null && id.equals(other.id);
	}

	public static Drawable getDrawable(Context context, String name) {
		// Returns null for an empty name, a missing asset or any decode failure; the stream is
		// closed in finally even when decoding throws.
		if (TextUtils.isEmpty(name)) return null;
		try {
			InputStream in = context.getAssets().open(name);
			try {
				return Drawable.createFromStream(in, name);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		}
	}

	public static Drawable getAssetDrawable(Context context, String name) {
		return getDrawable(context, name);
	}

	public static int getResId(Context context, String name) {
		// getIdentifier returns 0 when no drawable of that name exists in the app's own package.
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}

	public static void open(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// NEW_TASK lets this start an activity from a non-activity context such as the application
		// context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			// When no app handles the URL, the exception is swallowed and nothing opens.
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
		}
	}
}

/*
 * Builds a URL-encoded query string of key-value pairs and requests the server's event endpoint
 * with it on a new background thread, ignoring any failure.
 */
package com.drarivio;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

/**
 * 统计事件，发送到服务器的event，失败不处理
 */
public class EventTracker {
	private StringBuilder query = new StringBuilder();

	public void put(String key, String value) {
		// The separator goes only between pairs: put("type","x") then put("id","7") gives
		// type=x&id=7.
		if (query.length() > 0) query.append('&');
		query.append(Uri.encode(key)).append('=').append(Uri.encode(value));
	}

	public void send(Context context) {
		// query is read here on the caller's thread, so later put calls do not change this
		// request.
		final String url = DisplayUtils.server(context) + "event?" + query;
		new Thread(new Runnable() {
			public void run() {
				try {
					AdManager.read(url);
				} catch (Exception e) {
				}
			}
		}).start();
	}

	public void sendFromActivity(Activity activity) {
		send(activity);
	}
}

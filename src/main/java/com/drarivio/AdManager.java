/*
 * Fetches an ad feed on a background thread, then on the main thread passes its "hview" part to
 * AdSession, saves its "config" part and rebuilds the bell and grid item lists before notifying
 * the registered views. init stores the key and channel, which loadAd puts into the request URL,
 * and then starts the first load. The lists are swapped for new objects rather than edited, so a
 * caller already holding one from getBellItems or getGridItems keeps it unchanged. openCells opens
 * the grid item the cells view currently shows and reports the click.
 */
package com.drarivio;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class AdManager {
	static AdManager instance = null;
	String key = "", channel = "";
	List bells = new ArrayList(), grid = new ArrayList();
	View nativeView = null;

	public static synchronized AdManager getInstance() {
		if (instance == null) {
			instance = new AdManager();
		}
		return instance;
	}

	public void init(Activity activity, String key, String channel) {
		this.key = key;
		this.channel = channel == null ? "" : channel;
		DisplayUtils.init(activity);
		loadAd(activity);
	}

	public void loadAd(Context context) {
		// The application context is captured so the worker thread does not hold on to the
		// activity.
		final Context ctx = context.getApplicationContext();
		AdSession.prepare(ctx);
		final String url = DisplayUtils.server(ctx) + "ads?key=" + Uri.encode(key) + "&channel=" + Uri.encode(channel);
		new Thread(new Runnable() {
			public void run() {
				JSONObject feed = null;
				// Any network or parse failure leaves feed null; loaded still runs on the main
				// thread so the views are notified either way.
				try {
					feed = new JSONObject(read(url));
				} catch (Exception e) {
				}
				final JSONObject result = feed;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						loaded(ctx, result);
					}
				});
			}
		}).start();
	}

	void loaded(Context ctx, JSONObject feed) {
		AdSession.load(ctx, feed == null ? null : feed.optJSONObject("hview"));
		// Only a received feed replaces the lists, so after a failed fetch the previous items stay
		// in place.
		if (feed != null) {
			DisplayUtils.saveConfig(ctx, feed.optJSONObject("config"));
			String base = DisplayUtils.server(ctx);
			List b = new ArrayList(), g = new ArrayList();
			JSONArray a = feed.optJSONArray("bells");
			for (int i = 0; a != null && i < a.length(); i++)
				b.add(new AdItem(a.optJSONObject(i), base));
			a = feed.optJSONArray("grid");
			for (int i = 0; a != null && i < a.length(); i++)
				g.add(new GridAdItem(a.optJSONObject(i), base));
			bells = b;
			grid = g;
		}
		updated();
		AdViewManager.getInstance().refresh();
	}

	static void updated() {
		if (CountStore.bellsView != null) CountStore.bellsView.dataUpdated();
		if (BellsGridView.bellsGridView != null) BellsGridView.bellsGridView.dataUpdated();
	}

	static String read(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;)
				out.write(buf, 0, n);
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	public List getBellItems() {
		return bells;
	}

	public List getGridItems() {
		return grid;
	}

	public void registerNativeView(View view) {
		nativeView = view;
	}

	public static void openCells(Context context) {
		List list = getInstance().grid;
		if (list.isEmpty()) return;
		CellsView view = AdViewManager.getInstance().getCellsView();
		// With adIndex 4 and three items this picks item 1; with no cells view or a negative index
		// it picks item 0.
		GridAdItem item = (GridAdItem) list.get(view == null || view.adIndex < 0 ? 0 : view.adIndex % list.size());
		AdItem.open(context, item.getUrl());
		EventTracker tracker = new EventTracker();
		tracker.put("type", "clickcells");
		tracker.put("id", item.getId());
		tracker.send(context);
	}
}

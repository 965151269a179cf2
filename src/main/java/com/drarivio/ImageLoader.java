/*
 * Loads bitmaps by URL on background threads and keeps them in an in-memory cache with no size
 * limit. getBitmap returns a cached bitmap or null, and starts at most one download per URL while
 * one is pending. waiting collects the ImageViews to fill when that download finishes. Results are
 * delivered on the main thread through loaded, which caches the bitmap, fills the waiting views
 * and notifies AdManager.
 */
package com.drarivio;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 按URL加载图片，缓存在内存中
 */
public class ImageLoader {
	static ImageLoader instance = null;
	Map<String, Bitmap> cache = new HashMap<String, Bitmap>();
	// 正在加载的URL及等待图片的控件
	Map<String, List<ImageView>> waiting = new HashMap<String, List<ImageView>>();

	public static synchronized ImageLoader getInstance() {
		if (instance == null) {
			instance = new ImageLoader();
		}
		return instance;
	}

	public Bitmap getBitmap(Context context, final String url) {
		Bitmap bitmap = cache.get(url);
		// A URL already in waiting is not fetched again; the caller still gets null.
		if (bitmap == null && !waiting.containsKey(url)) {
			waiting.put(url, new ArrayList<ImageView>());
			new Thread(new Runnable() {
				public void run() {
					Bitmap b = null;
					try {
						InputStream in = new URL(url).openStream();
						b = BitmapFactory.decodeStream(in);
						// On any error b stays null and loaded still runs, so the URL leaves
						// waiting and a later call can retry.
						in.close();
					} catch (Exception e) {
					}
					final Bitmap result = b;
					// Posting to the main looper lets loaded update views and the maps on the UI
					// thread.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						public void run() {
							loaded(url, result);
						}
					});
				}
			}).start();
		}
		return bitmap;
	}

	void loaded(String url, Bitmap bitmap) {
		List<ImageView> views = waiting.remove(url);
		// A failed load drops the waiting views without setting anything on them.
		if (bitmap == null) return;
		cache.put(url, bitmap);
		for (ImageView view : views)
			view.setImageBitmap(bitmap);
		// AdManager.updated is called once per successful download.
		AdManager.updated();
	}

	public ImageView getImageView(Context context, String url) {
		Bitmap bitmap = getBitmap(context, url);
		// Returns null while the image is still loading, and no view is queued for it.
		if (bitmap == null) return null;
		ImageView view = new ImageView(context);
		view.setImageBitmap(bitmap);
		return view;
	}

	public void displayImage(Context context, String url, ImageView target) {
		Bitmap bitmap = getBitmap(context, url);
		// When called on the main thread, waiting holds this URL here, because getBitmap has just
		// added it or found it already pending.
		if (bitmap != null)
			target.setImageBitmap(bitmap);
		else
			waiting.get(url).add(target);
	}
}

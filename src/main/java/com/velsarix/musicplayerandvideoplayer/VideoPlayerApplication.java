/*
 * Stores the application context in a static field at process start and sets the thumbnail folder
 * under external storage; both stay null until onCreate has run.
 */
package com.velsarix.musicplayerandvideoplayer;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

public class VideoPlayerApplication extends Application {
	private static Context mContext;
	/** folder of the video thumbnails, ending in "/" */
	public static String OPLAYER_VIDEO_THUMB;

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this;
		// The path ends in a slash, so file names can be appended directly.
		OPLAYER_VIDEO_THUMB = Environment.getExternalStorageDirectory().toString() + "/EVideoPlayer/thumb/";
	}

	public static Context getContext() {
		return mContext;
	}
}

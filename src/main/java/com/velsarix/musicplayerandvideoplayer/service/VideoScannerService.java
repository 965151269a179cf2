/*
 * On a worker thread, walks every directory in the ";;;"-separated "scan_directory" extra and
 * collects video and audio files with a sort key and, for video, a saved thumbnail. The result is
 * written to the "mefree_videos" preferences in the format VideoListFragment reads back, then
 * passed to setVideoList on the main thread.
 */
package com.velsarix.musicplayerandvideoplayer.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.velsarix.musicplayerandvideoplayer.ConvertUtils;
import com.velsarix.musicplayerandvideoplayer.FileItem;
import com.velsarix.musicplayerandvideoplayer.FileUtils;
import com.velsarix.musicplayerandvideoplayer.PinyinUtils;
import com.velsarix.musicplayerandvideoplayer.VideoListFragment;
import com.velsarix.musicplayerandvideoplayer.VideoPlayerApplication;

import io.vov.vitamio.ThumbnailUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;


public class VideoScannerService extends IntentService {

	public VideoScannerService() {
		super("VideoScannerService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		final ArrayList<FileItem> list = new ArrayList<FileItem>();
		for (String dir : intent.getStringExtra("scan_directory").split(";;;")) {
			scan(new File(dir), list);
		}
		StringBuilder s = new StringBuilder();
		for (FileItem f : list) {
			s.append("<<<" + f.filePath + ">>>" + f.titleKey + ">>>" + (f.thumbPath.equals("") ? "none" : f.thumbPath));
		}
		// commit finishes before the post, so a list read back from preferences matches the one
		// just shown.
		VideoPlayerApplication.getContext().getSharedPreferences("mefree_videos", Context.MODE_PRIVATE).edit().putString("video_list", s.toString()).commit();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				VideoListFragment.setVideoList(list);
			}
		});
	}

	private void scan(File dir, ArrayList<FileItem> list) {
		File[] files = dir.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			File file = files[i];
			// Hidden files and folders are skipped; other folders are scanned recursively.
			if (file.isHidden()) {
				continue;
			}
			if (file.isDirectory()) {
				scan(file, list);
			} else if (FileUtils.isVideoOrAudio(file.getName())) {
				FileItem f = new FileItem(file);
				// The key is the first character in uppercase, converted to pinyin when it is
				// Chinese, so "movie.mp4" gets "M".
				f.titleKey = PinyinUtils.chineseToSpell(("" + f.fileName.charAt(0)).toUpperCase());
				if (!FileUtils.isAudio(f.fileName)) {
					f.thumbPath = thumbnail(f.filePath);
				}
				list.add(f);
			}
		}
	}

	private String thumbnail(String path) {
		Bitmap bmp = ThumbnailUtils.createVideoThumbnail(this, path, MediaStore.Video.Thumbnails.MICRO_KIND);
		if (bmp == null) {
			return "";
		}
		// The micro thumbnail is scaled and cropped to 212 by 160 dp, and the input bitmap is
		// recycled.
		bmp = ThumbnailUtils.extractThumbnail(bmp, ConvertUtils.dipToPX(this, 212), ConvertUtils.dipToPX(this, 160), android.media.ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		// Named by the MD5 of the path, so rescanning a file overwrites the same image.
		File thumb = new File(VideoPlayerApplication.OPLAYER_VIDEO_THUMB, FileUtils.getMD5(path));
		thumb.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(thumb);
			bmp.compress(Bitmap.CompressFormat.JPEG, 85, out);
			out.close();
			return thumb.getAbsolutePath();
		} catch (Exception e) {
			// Any failure yields "", which the stored list writes as "none".
			return "";
		}
	}
}

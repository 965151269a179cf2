/*
 * Shows the video list, first from the copy saved in the "mefree_videos" preferences and later
 * from whatever a scan passes to setVideoList. The adapter and progress bar are static so the
 * scanner's main-thread callback can reach them, which means setVideoList works only after
 * onCreateView has built them. A tap shows an ad, then records the path and opens the player.
 * VideoAdapter keeps its items sorted by titleKey and hands row drawing to a FileListAdapter that
 * it refreshes on every change.
 */
package com.velsarix.musicplayerandvideoplayer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class VideoListFragment extends Fragment {

	public static ProgressBar mProgress;
	public static VideoAdapter mAdapter;
	public static ArrayList<String> mDevStorages;

	private static final Comparator<FileItem> ORDER = new Comparator<FileItem>() {
		public int compare(FileItem a, FileItem b) {
			return a.titleKey.compareTo(b.titleKey);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the primary external storage is listed, and only while it is mounted.
		mDevStorages = new ArrayList<String>();
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			mDevStorages.add(Environment.getExternalStorageDirectory().getAbsolutePath());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout frame = new FrameLayout(getActivity());
		frame.setBackgroundColor(0xfff4f4f4);
		ListView listView = new ListView(getActivity());
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setDivider(null);
		frame.addView(listView);
		mProgress = new ProgressBar(getActivity());
		mProgress.setVisibility(View.GONE);
		frame.addView(mProgress, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

		// stored as <<<path>>>titleKey>>>thumbnail-or-none for each video
		ArrayList<FileItem> list = new ArrayList<FileItem>();
		String videoList = VideoPlayerApplication.getContext().getSharedPreferences("mefree_videos", Context.MODE_PRIVATE).getString("video_list", "");
		// Records start with "<<<", so the first piece is empty and, like an empty saved value,
		// fails the length check; "<<</a.mp4>>>A>>>none" yields path /a.mp4, key A and no
		// thumbnail.
		for (String s : videoList.split("<<<")) {
			String[] p = s.split(">>>");
			// A record with a missing field, or an extra ">>>" inside the path, is skipped.
			if (p.length == 3) {
				FileItem f = new FileItem(new File(p[0]));
				f.titleKey = p[1];
				f.thumbPath = p[2].equals("none") ? "" : p[2];
				list.add(f);
			}
		}
		mAdapter = new VideoAdapter(getActivity());
		setVideoList(list);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final FileItem item = mAdapter.getItem(position);
				AdManager.showAd(getActivity(), new AdManager.AdShowListener() {
					@Override
					public void showFinish(int status) {
						Comm.delPathList(item.filePath);
						Comm.addPathList(item.filePath);
						Comm.setPathList(getActivity());
						Intent intent = new Intent(getActivity(), VideoPlayerActivity.class);
						intent.putExtra("path", item.filePath);
						intent.putExtra("title", item.fileName);
						getActivity().startActivity(intent);
					}
				});
			}
		});
		return frame;
	}

	/** Shows the list a scan found, sorted by titleKey, and hides the progress. */
	public static void setVideoList(ArrayList<FileItem> list) {
		Collections.sort(list, ORDER);
		mAdapter.replace(list);
		mAdapter.notifyData();
		mProgress.setVisibility(View.GONE);
	}

	public static class VideoAdapter extends ArrayAdapter<FileItem> {
		private FileListAdapter rows;

		public VideoAdapter(Context context) {
			super(context, new ArrayList<FileItem>());
			rows = new FileListAdapter(context);
		}

		public void delete(String path) {
			// i-- makes the loop look again at the element that shifted into the removed slot, so
			// adjacent matches are all removed.
			for (int i = 0; i < mObjects.size(); i++) {
				if (mObjects.get(i).filePath.equals(path)) {
					mObjects.remove(i--);
				}
			}
			notifyDataSetChanged();
		}

		@Override
		public void add(FileItem item) {
			int i = 0;
			// Inserts after every item with an equal or smaller key: with keys A, B, B, C a new B
			// goes to index 3, keeping earlier entries first.
			while (i < mObjects.size() && ORDER.compare(mObjects.get(i), item) <= 0) {
				i++;
			}
			mObjects.add(i, item);
		}

		public void notifyData() {
			notifyDataSetChanged();
		}

		@Override
		public void notifyDataSetChanged() {
			// The rows adapter gets the current list before observers are told, so getView draws
			// from up-to-date data.
			rows.setFileList(mObjects, null);
			super.notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return rows.getView(position, convertView, parent);
		}
	}
}

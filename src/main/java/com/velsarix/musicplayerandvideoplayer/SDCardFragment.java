/*
 * A fragment that shows one of two tabs, chosen by the position passed to newInstance: a storage
 * browser limited to folders and video/audio files, or a list of recently played files. On
 * creation it builds the writable storage roots by intersecting /proc/mounts with vold.fstab.
 * setPath then fills fileList either with those roots (empty path) or with a filtered, sorted
 * directory listing headed by a ".." row. Taps on files wait for the ad callback, record the path
 * in Comm's list and start VideoPlayerActivity. Rename and delete also rewrite the "video_list"
 * preference and VideoListFragment's shared adapter.
 */
package com.velsarix.musicplayerandvideoplayer;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rate.mobcells.Rate;

public final class SDCardFragment extends Fragment implements MainActivity.IBackPressedListener {

	/**
	 * One cached instance per tab position, kept for the life of the process; positions 0 to 3 are
	 * the only valid indexes.
	 */
	private static SDCardFragment[] fragments = {null, null, null, null};
	public int mPosition = 0;

	/**
	 * Returns the cached fragment for the position, creating it and its "position" argument only
	 * on the first call.
	 */
	public static SDCardFragment newInstance(int position) {
		if (fragments[position] == null) {
			fragments[position] = new SDCardFragment();
			fragments[position].mPosition = position;
			Bundle args = new Bundle();
			args.putInt("position", position);
			fragments[position].setArguments(args);
		}
		return fragments[position];
	}

	private LinearLayout sdcardLayout;
	private LinearLayout recentlyLayout;
	private LinearLayout sdcardEmptyLayout;
	private LinearLayout recentlyEmptyLayout;
	private ListView listView;
	private ListView recentlyListView;
	private FileListAdapter fileListAdapter;
	private FileListAdapter recentlyListAdapter;
	private TextView textPath;
	/**
	 * Rows currently shown by the browser; click handlers index into it by adapter position, so it
	 * must stay in step with fileListAdapter.
	 */
	private List<FileItem> fileList = new ArrayList<FileItem>();
	private List<FileItem> videoList = new ArrayList<FileItem>();
	private List<FileItem> recentlyList = new ArrayList<FileItem>();
	/**
	 * Storage root paths, index-aligned with mLabels; setPath reads only the first min(size)
	 * entries of the two lists.
	 */
	private ArrayList<String> mDevStorages = new ArrayList<String>();
	ArrayList<String> mLabels = new ArrayList<String>();
	private String sdcardPath;
	private FileSortHelper sort = new FileSortHelper();
	/**
	 * Dialog item order matters: the long-press handler maps index 0 to rename and 1 to delete,
	 * and lets "Close" just dismiss.
	 */
	private final String[] Commands = {"Rename", "Delete", "Close"};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reads back the position stored by newInstance, so the fragment depends on being created
		// through that method.
		mPosition = getArguments().getInt("position");
		// Storage detection runs before any view is built, so setPath already has mDevStorages and
		// mLabels when first called.
		detectStorages();
	}

	@Override
	public boolean onBack() {
		boolean handled = false;
		// Only the browser tab handles back. A ".." row exists only below a root list, so at the
		// root list, or when no storages were found, it returns false and the activity handles
		// back.
		if (mPosition == 0) {
			if (this.fileList.size() > 0
				&& this.fileList.get(0).fileName.equals("..")) {
				// The ".." row's path is either the parent folder or "", and "" makes setPath show
				// the storage root list.
				this.setPath(this.fileList.get(0).filePath);
				handled = true;
			}
		}
		return handled;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = null;
		// Position 2 gets the recent-files view; every other position, including 1 and 3, gets the
		// file browser.
		switch (mPosition) {
			case 0:
				v = this.getFileListView();
				break;
			case 2:
				v = this.getRecentlyView();
				break;
			default:
				v = this.getFileListView();
				break;
		}
		return v;
	}

	/**
	 * Order matters: both lists are read, mounts not known to vold are dropped, unusable paths are
	 * dropped, and only the survivors get labels.
	 */
	public void detectStorages() {
        ArrayList<String> mMounts = new ArrayList<String>();
        ArrayList<String> mVold = new ArrayList<String>();
        readMountsFile(mMounts);
        readVoldFile(mVold);
        compareMountsWithVold(mMounts, mVold);
        testAndCleanMountsList(mMounts);
        initStorageList(mMounts);
    }
	
	private void readMountsFile(ArrayList<String> mMounts) {	
		// /mnt/sdcard is added first and skipped when parsed, so it is always index 0 and gets the
		// primary label later. If /proc/mounts cannot be read, the exception is swallowed and only
		// this entry remains.
		mMounts.add("/mnt/sdcard");
		try {
			Scanner scanner = new Scanner(new File("/proc/mounts"));
			while (scanner.hasNext()) {
				String line = scanner.nextLine();
				if (line.startsWith("/dev/block/vold/")) {		
					// Fields are split on single spaces; field 1 is the mount point, e.g. "dev mnt
					// type" yields "mnt".
					String[] lineElements = line.split(" ");	
					String element = lineElements[1]; 
					if (!element.equals("/mnt/sdcard"))
                        mMounts.add(element);
				}
			}
			scanner.close();
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
	
	private void readVoldFile(ArrayList<String> mVold) {
		// Seeded with /mnt/sdcard, like the mounts list, so the comparison step keeps that entry
		// whenever it appears in both.
		mVold.add("/mnt/sdcard");			
		try {
			Scanner scanner = new Scanner(new File("/system/etc/vold.fstab"));
			while (scanner.hasNext()) {
				String line = scanner.nextLine();
				if (line.startsWith("dev_mount")) {
					// In a dev_mount line the third whitespace-separated field is the mount point;
					// any ":" suffix is cut, so "/mnt/ext:auto" becomes "/mnt/ext".
					String[] lineElements = line.split("\\s+");
					String element = lineElements[2];			
					if (element.contains(":"))
						element = element.substring(0, element.indexOf(":"));	

					if (!element.equals("/mnt/sdcard"))
                        mVold.add(element);
				}
			}
			scanner.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void compareMountsWithVold(ArrayList<String> mMounts, ArrayList<String> mVold) {	
		for (int i = 0; i < mMounts.size(); i++) {
			String mount = mMounts.get(i);
			// Post-decrementing i after removal re-checks the element that shifts into slot i;
			// without it, the next entry would be skipped.
			if (!mVold.contains(mount))
                mMounts.remove(i--);
        }
		mVold.clear();
	}

    private void testAndCleanMountsList(ArrayList<String> mMounts) {
    	/*
    	 * Now that we have a cleaned list of mount paths, test each one to make sure it's a valid
    	 * and available path. If it is not, remove it from the list. 
        */
		for (int i = 0; i < mMounts.size(); i++) {
			String mount = mMounts.get(i);
			File root = new File(mount);
			// A mount survives only if it exists, is a directory and is writable; i-- again keeps
			// the index correct after removal.
			if (root == null || !root.exists() || !root.isDirectory() || !root.canWrite())
                mMounts.remove(i--);
        }
	}

	@SuppressLint("NewApi")
	private void initStorageList(ArrayList<String> mMounts) {
		// Rebuilt from scratch, so with no mounts left both lists end up empty and setPath shows
		// no root list.
		mDevStorages = new ArrayList<String>(); 	
		mLabels = new ArrayList<String>(); 
		
		int j = 0;
		if (mMounts.size() > 0) {
			// The first label depends on API level and removability. j shifts numbering so later
			// cards follow it: three mounts with a removable primary give External SD Card 1, 2,
			// 3; with a non-removable primary they give Internal Storage, External SD Card 1, 2.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
				mLabels.add("Auto");
			    }
			else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				if (Environment.isExternalStorageRemovable()) {
					mLabels.add("External SD Card 1");//添加外置SD卡1
					j = 1;
				} else
					mLabels.add("Internal Storage");//添加内置SD卡
				
			}
		    else {
		    	if (Environment.isExternalStorageRemovable() && !Environment.isExternalStorageEmulated()) {
					mLabels.add("External SD Card 1");
					j = 1;
				} else
					mLabels.add("Internal Storage");
		    }	
				
			if (mMounts.size() > 1) {
				for (int i = 1; i < mMounts.size(); i++) {
					mLabels.add("External SD Card " + (i + j));//添加外置SD卡
				}
			}		
		}
        // Copied before the clear below, because the caller's list is emptied; the label list
        // assigned here is the field itself, so it is copied onto itself.
        this.mDevStorages = (ArrayList<String>) mMounts.clone();
        this.mLabels = (ArrayList<String>) mLabels.clone();
        
        mMounts.clear();
    }
	
	public View getFileListView() {
		// A FrameLayout stacks the path header and list under a centred "No SDCard" panel;
		// setSDCardListView decides which of the two is visible.
		FrameLayout frame = new FrameLayout(this.getActivity());
		frame.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		frame.setBackgroundColor(0xfff4f4f4);
		this.sdcardLayout = new LinearLayout(this.getActivity());
		this.sdcardLayout.setLayoutParams(new FrameLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		this.sdcardLayout.setOrientation(LinearLayout.VERTICAL);

		textPath = new TextView(this.getActivity());
		textPath.setBackgroundColor(0xff011725);
		this.sdcardLayout.addView(textPath);

		listView = new ListView(this.getActivity());
		LinearLayout.LayoutParams listParams = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		listView.setLayoutParams(listParams);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setDivider(null);
		listView.setHeaderDividersEnabled(true);
		listView.setFooterDividersEnabled(true);
		listView.setFastScrollEnabled(true);

		fileListAdapter = new FileListAdapter(getActivity());

		// When external storage is not mounted the path is "", so setPath shows the storage root
		// list, or returns without change if no storages were found.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		} else {
			fileList.clear();
			fileListAdapter.setFileList(fileList, null);
			sdcardPath = "";
		}
		// The sort method is set before setPath, which sorts with this comparator.
		sort.setSortMethod(FileSortHelper.SortMethod.name);		
		// Runs before the empty panel exists, which is why setSDCardListView null-checks
		// sdcardEmptyLayout.
		this.setPath(sdcardPath);
		listView.setAdapter(fileListAdapter);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// The item is read at click time; its action runs only in the ad callback,
				// whatever status the ad reports.
				final FileItem item = fileList.get(position);
				//Show Ad
				AdManager.showAd(getActivity(), new AdManager.AdShowListener() {					
					@Override
					public void showFinish(int status) {
						if (item.isDir) {
							setPath(item.filePath);
						} else {
							// The path is removed from and re-added to Comm's path list and saved
							// with setPathList before the player starts.
							Comm.delPathList(item.filePath);
							Comm.addPathList(item.filePath);
							Comm.setPathList(getActivity());
							Intent intent = new Intent();
							intent.putExtra("path", item.filePath);
							intent.putExtra("title", item.fileName);
							intent.setClass(getActivity(), VideoPlayerActivity.class);
							getActivity().startActivity(intent);
						}
					}
				});
			}

		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View v, final int pos,
					long id) {
				final FileItem item = fileList.get(pos);
				if (!item.isDir) {
					final AlertDialog dialog = new AlertDialog.Builder(v.getContext())
							.setTitle(R.string.file_oper)
							.setIcon(R.drawable.tab_setting)
							.setItems(Commands,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int position) {
											if (position == 0) {
												renameFile(fileListAdapter, fileList, pos);
											} else if (position == 1) {
												deleteFile(fileListAdapter, fileList, pos);
											}
										}
									}).create();
					dialog.show();	
				}
				// Folders get no menu, and returning false for them leaves the long press
				// unconsumed.
				return !item.isDir;
			}
		});

		this.sdcardLayout.addView(listView);

		frame.addView(sdcardLayout);

		sdcardEmptyLayout = new LinearLayout(this.getActivity());
		FrameLayout.LayoutParams rParams = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rParams.gravity = Gravity.CENTER;
		sdcardEmptyLayout.setLayoutParams(rParams);
		sdcardEmptyLayout.setOrientation(LinearLayout.VERTICAL);
		
		ImageView emptyIcon = new ImageView(this.getActivity());
		emptyIcon.setBackgroundResource(R.drawable.list_empty);
		LinearLayout.LayoutParams eParams = new LinearLayout.LayoutParams(Rate.dp2px(this.getActivity(), 150), Rate.dp2px(this.getActivity(), 150));
		eParams.gravity = Gravity.CENTER;
		emptyIcon.setLayoutParams(eParams);
		sdcardEmptyLayout.addView(emptyIcon);
		
		TextView emptyText = new TextView(this.getActivity());
		emptyText.setText("No SDCard Found");
		emptyText.setTextSize(20f);
		LinearLayout.LayoutParams tParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tParams.gravity = Gravity.CENTER;
		emptyText.setLayoutParams(tParams);
		sdcardEmptyLayout.addView(emptyText);
		
		Button refreshBtn = new Button(this.getActivity());
		refreshBtn.setText("Refresh");
		LinearLayout.LayoutParams bParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		bParams.gravity = Gravity.CENTER;
		refreshBtn.setLayoutParams(bParams);
		refreshBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Refresh does nothing unless storage is mounted; it then reloads the listing and
				// swaps the empty panel for the list.
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();					
					setPath(sdcardPath);
					setSDCardListView();
				}

			}
		});
		sdcardEmptyLayout.addView(refreshBtn);
		
		frame.addView(sdcardEmptyLayout);
		
		setSDCardListView();
		
		return frame;
	}

	
	
	/**
	 * Toggles between list and empty panel from the live storage state and refreshes sdcardPath to
	 * match.
	 */
	private void setSDCardListView() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
			sdcardLayout.setVisibility(View.VISIBLE);
			// Null on the first setPath call from getFileListView, which happens before the panel
			// is created.
			if (sdcardEmptyLayout != null) {
				sdcardEmptyLayout.setVisibility(View.GONE);
			}
		} else {
			sdcardPath = "";
			sdcardLayout.setVisibility(View.GONE);
			if (sdcardEmptyLayout != null) {
				sdcardEmptyLayout.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Hidden entries are always excluded; everything else must pass Comm.isNormalFile, and plain
	 * files must also have a video/audio name. Folders need only the first check.
	 */
	public Boolean isShow(File file) {
		Boolean bShow = false;
		if (file.isHidden()) {
			bShow = false;
		} else {
			bShow = Comm.isNormalFile(file.getAbsolutePath());
			if (!bShow || (file.isFile() && !Comm.isVideoOrAudio(file.getName()))) {
				bShow = false;
			} else {
				bShow = true;
			}
		}
		return bShow;
	}

	public void setPath(String path) {		
		// Only as many roots as there are both paths and labels are used.
		int len = Math.min(this.mDevStorages.size(), this.mLabels.size());		
		
		// An empty path with no known storages leaves the current list and header untouched.
		if (path.equals("") && len <= 0)
			return;
		
		fileList.clear();
		if (!path.equals("")) {
			this.setSDCardListView();
			File f = new File(path);
			File[] files = f.listFiles();
			for (int i = 0; files != null && i < files.length; i++) {
				if (this.isShow(files[i])) {
					FileItem fileItem = new FileItem();
					fileItem.fileName = files[i].getName();
					fileItem.filePath = files[i].getAbsolutePath();
					fileItem.ModifiedDate = files[i].lastModified();
					if (!files[i].isDirectory()) {
						fileItem.isDir = false;
						fileItem.fileSize = files[i].length();
					} else {
						// Folder counts cover direct children only; a folder holding only
						// non-media files counts 0.
						int lCount = 0;
						File[] childFiles = files[i].listFiles();	
						if (childFiles != null) {
							for (File cFile:childFiles) {
								if (this.isShow(cFile)) {
									lCount += 1;
								}
							}
						}
						fileItem.iCount = lCount;
					}
					// Keeps every item not marked as a folder, and folders only when iCount is
					// above zero.
					if (!fileItem.isDir || (fileItem.isDir && fileItem.iCount > 0)) {
						fileList.add(fileItem);
					}
				}
			}
			// Sorting happens before the ".." row is inserted, so that row always stays first.
			Collections.sort(fileList, sort.getComparator());
			if (len > 0) {
				FileItem fileItem = new FileItem();
				fileItem.fileName = "..";
				String defaultPath = Environment.getExternalStorageDirectory().getAbsolutePath();
				// At a storage root or the default external directory, ".." leads back to the root
				// list (""); deeper down it leads to the parent folder.
				if (mDevStorages.contains(path) || path.equals(defaultPath)) {
					fileItem.filePath = "";
				} else {
					fileItem.filePath = f.getParent();
				}
				fileList.add(0, fileItem);
			}
		} else if (len > 0) {
			// Root list: one row per storage, labelled from mLabels and dropped when it holds no
			// visible item.
			for (int i = 0; i < len; i++) {
				FileItem fileItem = new FileItem();
				fileItem.isDir = true;
				fileItem.fileName = mLabels.get(i);
				fileItem.filePath = mDevStorages.get(i);
				int lCount = 0;
				File cardFile = new File(fileItem.filePath);
				fileItem.ModifiedDate = cardFile.lastModified();
				if (cardFile != null && cardFile.isDirectory()) {				
					File[] childFiles = cardFile.listFiles();	
					if (childFiles != null) {
						for (File cFile:childFiles) {
							if (this.isShow(cFile)) {
								lCount += 1;
							}
						}
					}
					fileItem.iCount = lCount;
				}
				if (!fileItem.isDir || (fileItem.isDir && fileItem.iCount > 0)) {
					fileList.add(fileItem);
				}
			}		
			// "/" is used only as header text for the root list.
			path = "/";
		}
		// The adapter is handed the same list object, so later edits to fileList only need
		// notifyDataSetChanged.
		fileListAdapter.setFileList(fileList, null);
		textPath.setText(path);
		fileListAdapter.notifyDataSetChanged();
	}

	private void deleteFile(final FileListAdapter adapter,
			final List<FileItem> fileList, final int position) {
		final FileItem f = fileList.get(position);
		// The delete action hangs on the button labelled "yes", even though it is set as the
		// negative button.
		new AlertDialog.Builder(getActivity())
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.file_delete)
				.setMessage(getString(R.string.file_delete_confirm, f.fileName))
				.setNegativeButton(android.R.string.yes,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								try {
									File file = new File(f.filePath);
									// Only a failed delete of an existing, readable file aborts
									// with a toast; in every other case the row is removed.
									if (file.canRead() && file.exists() && !file.delete()) {
										Toast.makeText(getActivity(), R.string.file_delete_failed, Toast.LENGTH_LONG).show();
										return;
									}
									fileList.remove(position);
									adapter.notifyDataSetChanged();
									SharedPreferences sp = VideoPlayerApplication.getContext().getSharedPreferences("mefree_videos", Context.MODE_PRIVATE);
									String videoList = sp.getString("video_list", "");
									if (videoList.indexOf("<<<" + f.filePath) != -1) {			
										// Entries are stored as "<<<path>>>key>>>thumb" back to
										// back. The pattern removes "<<<path" plus everything up
										// to the next "<", so deleting /a.mp4 from
										// "<<</a.mp4>>>A>>>none<<</b.mp4>>>B>>>none" leaves
										// "<<</b.mp4>>>B>>>none". Pattern.quote makes dots and
										// other regex characters in the path literal.
										videoList = videoList.replaceAll(Pattern.quote("<<<" + f.filePath) + "[^<]+", "");
										sp.edit().putString("video_list", videoList).commit();
									}
									// The player's video list lives in a static adapter of
									// VideoListFragment, so it is updated directly here.
									VideoListFragment.mAdapter.delete(f.filePath);
								} catch (Exception e) {
									e.printStackTrace();
								}

							}
						}).setPositiveButton(android.R.string.no, null).show();
	}
	
	private void renameFile(final FileListAdapter adapter,
			final List<FileItem> fileList, final int position) {
		final FileItem f = fileList.get(position);

		final EditText et = new EditText(getActivity());
		et.setText(f.fileName);

		new AlertDialog.Builder(getActivity())
				.setTitle(R.string.file_rename)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setView(et)
				.setNegativeButton(android.R.string.yes,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								String name = et.getText().toString().trim();
								// Empty or unchanged names close the dialog with no change.
								if (name == null || name.trim().equals("")
										|| name.trim().equals(f.fileName)) {
									return;
								}
								try {
									File fromFile = new File(f.filePath);
									String originalPath = fromFile.getAbsolutePath();
									File nf = new File(fromFile.getParent(),
											name.trim());
									// An existing target is never overwritten; the user gets a
									// toast instead.
									if (nf.exists()) {
										Toast.makeText(getActivity(),
												R.string.file_rename_exists,
												Toast.LENGTH_LONG).show();
									} else if (fromFile.renameTo(nf)) {
										// The same FileItem is updated in place, so the browser
										// row and the item added to VideoListFragment below share
										// one object.
										f.fileName = name;
										f.filePath = nf.getPath();
										f.ModifiedDate = System
												.currentTimeMillis();
										fileList.set(position, f);
										adapter.notifyDataSetChanged();
										if (f.fileName != null && f.fileName.length() > 0) {
											try {
												// The sort key comes from the upper-cased first
												// character through PinyinUtils; a failure only
												// leaves the old key.
												f.titleKey = PinyinUtils.chineseToSpell(("" + f.fileName.charAt(0)).toUpperCase());
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
										// Thumbnails are named by the MD5 of the video path, so
										// the thumbnail must be renamed to the new path's hash or
										// it would no longer be found.
										String md5Name = FileUtils.getMD5(originalPath);
										File thumb = new File(VideoPlayerApplication.OPLAYER_VIDEO_THUMB, md5Name);
										if (thumb.exists()) {
											File newThumb = new File(VideoPlayerApplication.OPLAYER_VIDEO_THUMB, FileUtils.getMD5(f.filePath));
											thumb.renameTo(newThumb);
											f.thumbPath = newThumb.getAbsolutePath();
										}
										SharedPreferences sp = getActivity().getSharedPreferences("mefree_videos", Context.MODE_PRIVATE);
										String videoList = sp.getString("video_list", "");
										if (videoList.indexOf("<<<" + originalPath) != -1) {
											// "0" and "none" stand in for an empty key or
											// thumbnail, keeping the entry at three
											// ">>>"-separated fields.
											String titleKey = "0";
											if (!f.titleKey.equals("")) {
												titleKey = f.titleKey;
											}
											String s = "none";
											if (!f.thumbPath.equals("")) {
												s = f.thumbPath;
											}
											// Replaces the old entry in place with the new path,
											// key and thumbnail; quoteReplacement stops "$" or "\"
											// in the path from being read as group references.
											videoList = videoList.replaceAll(Pattern.quote("<<<" + originalPath) + "[^<]+", Matcher.quoteReplacement("<<<" + f.filePath + ">>>" + titleKey + ">>>" + s));
											sp.edit().putString("video_list", videoList).commit();
										}
										// The old path is removed and the updated item added, so
										// the video list reflects the rename.
										VideoListFragment.mAdapter.delete(originalPath);
										VideoListFragment.mAdapter.add(f);									
										VideoListFragment.mAdapter.notifyData();
										
									} else {
										Toast.makeText(getActivity(),
												R.string.file_rename_failed,
												Toast.LENGTH_LONG).show();
									}
								} catch (SecurityException se) {
									Toast.makeText(getActivity(),
											R.string.file_rename_failed,
											Toast.LENGTH_LONG).show();
								}
							}
						}).setPositiveButton(android.R.string.no, null).show();
	}

	public View getRecentlyView() {
		FrameLayout frame = new FrameLayout(this.getActivity());
		frame.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		frame.setBackgroundColor(0xfff4f4f4);
		this.recentlyLayout = new LinearLayout(this.getActivity());
		this.recentlyLayout.setLayoutParams(new FrameLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		this.recentlyLayout.setOrientation(LinearLayout.VERTICAL);
	
		recentlyListView = new ListView(this.getActivity());
		LinearLayout.LayoutParams listParams = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		recentlyListView.setLayoutParams(listParams);
		recentlyListView.setCacheColorHint(Color.TRANSPARENT);
		recentlyListView.setDivider(null);
		recentlyListView.setHeaderDividersEnabled(true);
		recentlyListView.setFooterDividersEnabled(true);
		recentlyListView.setFastScrollEnabled(true);

		recentlyListAdapter = new FileListAdapter(getActivity());

		// Comm's path list is initialised and saved before refreshRecentlyList reads
		// Comm.filePathList.
		Comm.initPathList(getActivity());
		Comm.setPathList(getActivity());
		refreshRecentlyList();
		recentlyListView.setAdapter(recentlyListAdapter);
		recentlyListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				final FileItem item = recentlyList.get(position);
				// Recent rows are always built with isDir false, so each tap leads to the ad and
				// then the player.
				if (!item.isDir) {
					//Show Ad
					AdManager.showAd(getActivity(), new AdManager.AdShowListener() {					
						@Override
						public void showFinish(int status) {
							Intent intent = new Intent();
							intent.putExtra("path", item.filePath);
							intent.putExtra("title", item.fileName);
							intent.setClass(getActivity(), VideoPlayerActivity.class);
							getActivity().startActivity(intent);
						}
					});
				}
			}

		});
		
		this.recentlyLayout.addView(recentlyListView);

		frame.addView(recentlyLayout);

		recentlyEmptyLayout = new LinearLayout(this.getActivity());
		FrameLayout.LayoutParams rParams = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rParams.gravity = Gravity.CENTER;
		recentlyEmptyLayout.setLayoutParams(rParams);
		recentlyEmptyLayout.setOrientation(LinearLayout.VERTICAL);
		
		ImageView emptyIcon = new ImageView(this.getActivity());
		emptyIcon.setBackgroundResource(R.drawable.list_empty);
		LinearLayout.LayoutParams eParams = new LinearLayout.LayoutParams(Rate.dp2px(this.getActivity(), 150), Rate.dp2px(this.getActivity(), 150));
		eParams.gravity = Gravity.CENTER;
		emptyIcon.setLayoutParams(eParams);
		recentlyEmptyLayout.addView(emptyIcon);
		
		TextView emptyText = new TextView(this.getActivity());
		emptyText.setText(R.string.no_recent);
		emptyText.setTextSize(20f);
		LinearLayout.LayoutParams tParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tParams.gravity = Gravity.CENTER;
		emptyText.setLayoutParams(tParams);
		recentlyEmptyLayout.addView(emptyText);		
		
		frame.addView(recentlyEmptyLayout);

		// Chooses between list and empty panel once the list has been filled.
		this.setRecentlyListView();
		
		return frame;
	}
	
	private void setRecentlyListView() {
		if (recentlyList.size() > 0) {
			recentlyLayout.setVisibility(View.VISIBLE);
			if (this.recentlyEmptyLayout != null) {
				this.recentlyEmptyLayout.setVisibility(View.GONE);
			}
		} else {
			recentlyLayout.setVisibility(View.GONE);
			if (this.recentlyEmptyLayout != null) {
				this.recentlyEmptyLayout.setVisibility(View.VISIBLE);
			}
		}
	}
	
	public void refreshRecentlyList() {
		// Rebuilt from Comm.filePathList each time; paths whose file is gone are dropped from that
		// in-memory list with i-- to keep the index correct, but are not saved here.
		recentlyList.clear();
		for (int i = 0; i < Comm.filePathList.size(); i++) {	
			File f = new File(Comm.filePathList.get(i));
			if (f != null && f.exists()) {
				FileItem fileItem = new FileItem();
				fileItem.fileName = f.getName();
				fileItem.filePath = f.getAbsolutePath();
				fileItem.ModifiedDate = f.lastModified();
				fileItem.isDir = false;
				fileItem.fileSize = f.length();
				recentlyList.add(fileItem);
			} else {
				Comm.filePathList.remove(i--);
			}
		}
		
		// The listener serves a per-row remove button whose tag holds the row position. It drops
		// the path from Comm, saves, and removes the row.
		recentlyListAdapter.setFileList(recentlyList, new OnClickListener() {
			@Override
			public void onClick(View v) {
				final int position = (Integer)v.getTag();
				FileItem fileItem = recentlyList.get(position);
				Comm.delPathList(fileItem.filePath);
				Comm.setPathList(getActivity());
				recentlyList.remove(position);
				recentlyListAdapter.notifyDataSetChanged();
				// After the last row goes, the activity's delete button is hidden and the empty
				// panel shown; being added later to the frame, it draws above the list.
				if (recentlyList.size() <= 0) {
					MainActivity.mDeleteBtn.setVisibility(View.GONE);
					if (recentlyEmptyLayout != null) {
						recentlyEmptyLayout.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		recentlyListAdapter.notifyDataSetChanged();
		this.setRecentlyListView();
	}
	
	/**
	 * Lets the activity check whether the recent tab has entries.
	 */
	public int getRecentlyListSize() {
		return recentlyList.size();
	}
}

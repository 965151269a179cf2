/*
 * Builds each list row in code for a file browser, one row per FileItem, and caches the built
 * rows. setFileList supplies the items and an optional delete listener and drops any rows built
 * earlier. getView builds a row only the first time its position is asked for and stores it in
 * rowViews. A row shows an icon chosen by type (folder, audio, a stored video thumbnail read from
 * disk, or generic), the name with a child count for folders, and the modified date and size. When
 * a delete listener is set, file rows get a button tagged with their position, and the text area
 * is padded on the right to leave room for it.
 */
package com.velsarix.musicplayerandvideoplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.vov.vitamio.ThumbnailUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rate.mobcells.Rate;

public class FileListAdapter extends BaseAdapter {

	private Context context = null;
	private List<FileItem> fileList = null;
	/**
	 * Built rows keyed by list position; a cached row is never rebound to new data, so this map
	 * must be cleared whenever the list changes.
	 */
	private Map<Integer, View> rowViews = new HashMap<Integer, View>();
	private android.view.View.OnClickListener delBtnListener = null;

	public FileListAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Must be called before the list asks for a count, since fileList starts out null and getCount
	 * reads its size.
	 */
	public void setFileList(List<FileItem> fileList,
			final android.view.View.OnClickListener delBtn) {
		this.fileList = fileList;
		// Without this clear, rows built for the old list would still be shown at the same
		// positions of the new one.
		rowViews.clear();
		this.delBtnListener = delBtn;
	}

	@Override
	public int getCount() {
		return fileList.size();
	}

	@Override
	public Object getItem(int position) {
		return fileList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids do not follow an item across setFileList calls.
		return position;
	}
	
    /**
     * Asks for a micro-kind thumbnail and substitutes a blank 426x320 RGB_565 bitmap when none is
     * produced, then crops and scales it to 212x160 dp converted to pixels; the recycle option
     * lets the source bitmap be freed.
     */
    private Bitmap getVideoThumbnail(Context context, String path, int width,
            int height, int kind) {
        Bitmap bitmap = ThumbnailUtils
                .createVideoThumbnail(context, path, MediaStore.Video.Thumbnails.MICRO_KIND);
        if (bitmap == null) {
        	bitmap = Bitmap.createBitmap(426, 320, Bitmap.Config.RGB_565);
        }
        bitmap = ThumbnailUtils.extractThumbnail(bitmap,
        				ConvertUtils.dipToPX(context, 106*2), ConvertUtils.dipToPX(context, 80*2),
        				android.media.ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        
        return bitmap;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// convertView is ignored: each position keeps its own view for as long as the cache holds
		// it.
		View rowView = rowViews.get(position);

		if (rowView == null) {

			// Blocking descendant focus keeps the clickable delete button from taking focus, so
			// the row itself still gets the list's item clicks.
			rowView = new FrameLayout(context);
			((FrameLayout) rowView)
					.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			LinearLayout rowItemView = new LinearLayout(context);
			rowItemView.setOrientation(LinearLayout.VERTICAL);

			// With m = 5 dp, the right padding n becomes 35 dp when a delete listener exists,
			// which keeps text clear of the button.
			int m = Rate.dp2px(context, 5);
			int n = m;
			// leave room on the right for the delete button
			if (delBtnListener != null) {
				n = m * 7;
			}
			rowItemView.setPadding(m, m, n, m);

			FileItem fileInfo = fileList.get(position);

			LinearLayout linearLayout = new LinearLayout(context);
			linearLayout.setOrientation(LinearLayout.HORIZONTAL);

			// The icon box is 60x60 dp by default; audio and video files widen it to 85 dp.
			int side1Width = Rate.dp2px(context, 60);
			int side1Height = Rate.dp2px(context, 60);

			ImageView fileIcon = new ImageView(context);

			if (fileInfo.isDir){
				fileIcon.setImageResource(R.drawable.filetype_dir);
			}else {
				if (Comm.isVideoOrAudio(fileInfo.fileName)) {
						side1Width = Rate.dp2px(context,85);
						if(Comm.isAudio(fileInfo.fileName))
							fileIcon.setImageResource(R.drawable.filetype_audio);
						else
						try {
							Bitmap bmp = null;
							// Video thumbnails are only looked up here, in the thumbnail directory
							// under the MD5 of the file path; when no decodable file exists, the
							// default thumbnail is shown.
							String md5Str = FileUtils.getMD5(fileInfo.filePath);
							File fileTmp = new File(VideoPlayerApplication.OPLAYER_VIDEO_THUMB, md5Str);
							if(fileTmp.exists()){
								bmp = BitmapFactory.decodeFile(VideoPlayerApplication.OPLAYER_VIDEO_THUMB+md5Str);
							}
							if(bmp!=null ){
								fileIcon.setImageBitmap(bmp);
							}else{
								fileIcon.setImageResource(R.drawable.default_thumbnail);
							}
						} catch (Exception e) {
							// Any failure while hashing or decoding also falls back to the default
							// thumbnail.
							e.printStackTrace();
							fileIcon.setImageResource(R.drawable.default_thumbnail);
						}
				}else{
					fileIcon.setImageResource(R.drawable.filetype_generic);
				}
			} 

			LinearLayout.LayoutParams fParams = new LinearLayout.LayoutParams(
					side1Width, side1Height);
			fParams.gravity = Gravity.CENTER;
			fileIcon.setLayoutParams(fParams);
			linearLayout.addView(fileIcon);

			LinearLayout fileIntroLayout = new LinearLayout(context);
			fileIntroLayout.setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams introParams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			introParams.leftMargin = Rate.dp2px(context, 8);
			fileIntroLayout.setLayoutParams(introParams);

			LinearLayout.LayoutParams t1 = null;

			LinearLayout fileNameLayout = new LinearLayout(context);
			fileNameLayout.setOrientation(LinearLayout.HORIZONTAL);
			t1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			fileNameLayout.setLayoutParams(t1);

			TextView fileName = new TextView(context);
			fileName.setText(fileInfo.fileName);
			fileName.setTextAppearance(context,
					android.R.style.TextAppearance_Medium);
			fileName.setTextColor(Color.BLACK);
			fileName.setSingleLine(true);
			fileName.setEllipsize(TextUtils.TruncateAt.END);
			t1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			t1.bottomMargin = Rate.dp2px(context, 10);
			fileName.setLayoutParams(t1);
			fileNameLayout.addView(fileName);
			// The child count appears only for folders with at least one entry, e.g. "(3)".
			if (fileInfo.isDir && fileInfo.iCount > 0) {
				TextView fileNum = new TextView(context);
				fileNum.setText("(" + fileInfo.iCount + ")");
				fileNum.setTextAppearance(context,
						android.R.style.TextAppearance_Small);
				fileNum.setSingleLine(true);
				fileNum.setEllipsize(TextUtils.TruncateAt.END);
				t1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				t1.leftMargin = Rate.dp2px(context, 5);
				fileNum.setLayoutParams(t1);
				fileNameLayout.addView(fileNum);
			}

			LinearLayout fileInfoLayout = new LinearLayout(context);
			fileInfoLayout.setOrientation(LinearLayout.HORIZONTAL);
			t1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			fileInfoLayout.setLayoutParams(t1);

			// The date is left out when it is zero or less, as in a FileItem from the no-argument
			// constructor.
			if (fileInfo.ModifiedDate > 0) {
				TextView timet = new TextView(context);
				timet.setText(Comm.formatDateString(context,
						fileInfo.ModifiedDate));
				timet.setTextAppearance(context,
						android.R.style.TextAppearance_Small);
				t1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				timet.setLayoutParams(t1);
				fileInfoLayout.addView(timet);
			}

			// Size is shown only for files, 25 dp to the right of the date.
			if (!fileInfo.isDir) {
				TextView fileByte = new TextView(context);
				fileByte.setText(Comm.convertStorage(fileInfo.fileSize));
				fileByte.setTextAppearance(context,
						android.R.style.TextAppearance_Small);
				t1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				t1.leftMargin = Rate.dp2px(context, 25);
				fileByte.setLayoutParams(t1);
				fileInfoLayout.addView(fileByte);
			}

			fileIntroLayout.addView(fileNameLayout);

			fileIntroLayout.addView(fileInfoLayout);

			linearLayout.addView(fileIntroLayout);

			rowItemView.addView(linearLayout);

			// A 2 dp divider is pinned to the bottom of the frame, drawn over the row content.
			ImageView cutLine = new ImageView(context);
			cutLine.setBackgroundResource(R.drawable.list_cutline);
			FrameLayout.LayoutParams cutLineParams = new FrameLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, Rate.dp2px(context, 2));
			cutLineParams.gravity = Gravity.BOTTOM;
			cutLine.setLayoutParams(cutLineParams);

			((FrameLayout) rowView).addView(rowItemView);
			((FrameLayout) rowView).addView(cutLine);

			// The tag lets one shared listener tell which row was tapped; it holds the position as
			// it was when the row was built.
			if (delBtnListener != null) {
				if (!fileInfo.isDir) {
					ImageView cancelBtn = new ImageView(context);
					FrameLayout.LayoutParams cancelParams = new FrameLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					cancelParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
					cancelParams.rightMargin = Rate.dp2px(context, 5);
					cancelBtn.setClickable(true);
					cancelBtn.setLayoutParams(cancelParams);
					cancelBtn.setImageResource(R.drawable.cancel_history_btn);
					cancelBtn.setTag(position);
					cancelBtn.setOnClickListener(delBtnListener);

					((FrameLayout) rowView).addView(cancelBtn);
				}

			}
		}

		return rowView;
	}
}

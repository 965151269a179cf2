/*
 * Adapter that shows each GridAdItem as a template view with its icon and title. When a native
 * view is set, it is added as one extra cell after the items. The raw items list is cast to
 * GridAdItem in getView, so it must hold only that type.
 */
package com.drarivio;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

// 网格适配器，Native广告控件作为最后一格
class GridAdapter extends BaseAdapter {
	private final Context context;
	private final List items;
	private View nativeView = null;

	GridAdapter(Context context, List items) {
		this.context = context;
		this.items = items;
	}

	void setNativeView(View view) {
		nativeView = view;
	}

	boolean hasNativeItem() {
		return nativeView != null;
	}

	public int getCount() {
		// For example, 3 items plus a native view give 4 cells; without the native view there are
		// 3.
		return items.size() + (hasNativeItem() ? 1 : 0);
	}

	public Object getItem(int position) {
		return position < items.size() ? items.get(position) : nativeView;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// The last cell returns the same native view instance on every call.
		if (position >= items.size())
			return nativeView;
		GridAdItem item = (GridAdItem) items.get(position);
		// convertView is ignored, so each call builds a new template view. The icon is set now if
		// cached, or later when ImageLoader finishes the download.
		View view = DrariVio.getNativeBellsGridViewTemplate(context);
		ImageLoader.getInstance().displayImage(context, item.getImageUrl(),
				(ImageView) view.findViewById(DrariVio.NATIVEAD_TEMPLATE_APPICON_ID));
		((TextView) view.findViewById(DrariVio.NATIVEAD_TEMPLATE_APPTITLE_ID)).setText(item.getTitle());
		return view;
	}
}

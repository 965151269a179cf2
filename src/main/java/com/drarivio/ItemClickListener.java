/*
 * Opens the tapped grid item's URL after the listener's onPreClick and sends a "clickbellsgrid"
 * event carrying its id.
 */
package com.drarivio;

import android.view.View;
import android.widget.AdapterView;

// 点击网格打开应用，最后一格为Native广告
class ItemClickListener implements AdapterView.OnItemClickListener {
	final BellsGridView view;

	ItemClickListener(BellsGridView view) {
		this.view = view;
	}

	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// Positions past the item list belong to the extra native cell, which goes to DrariVio
		// without onPreClick or an event.
		if (position >= view.items.size()) {
			DrariVio.clickNativeBellsGridView(view.mContext);
			return;
		}
		GridAdItem item = (GridAdItem) view.items.get(position);
		if (view.listener != null)
			view.listener.onPreClick();
		AdItem.open(view.mContext, item.getUrl());
		EventTracker et = new EventTracker();
		et.put("type", "clickbellsgrid");
		et.put("id", item.getId());
		et.send(view.mContext);
	}
}

/*
 * Refreshes a CellsView from the current grid items. It prefetches icons, shows the first icon,
 * sets the count text, resizes the view and notifies both listeners. It then starts rotation when
 * items exist.
 */
package com.drarivio;

import java.util.List;

// 刷新图标、未读数并开始轮换
class UpdateTask implements Runnable {
	final CellsView view;

	UpdateTask(CellsView view) {
		this.view = view;
	}

	public void run() {
		List ads = AdManager.getInstance().getGridItems();
		ImageLoader loader = ImageLoader.getInstance();
		// 预取其余图标，轮换时即可显示
		for (int i = ads.size() - 1; i > 0; i--)
			loader.getBitmap(view.mContext, ((GridAdItem) ads.get(i)).getImageUrl());
		// Item 0 is skipped in the prefetch because displayImage here both loads it and binds it
		// to the icon.
		if (ads.size() > 0) {
			view.adIndex = 0;
			loader.displayImage(view.mContext, ((GridAdItem) ads.get(0)).getImageUrl(), view.iconImage);
		}
		// The unread text shows the item count, which is 0 when the list is empty.
		view.unreadText.setText(String.valueOf(ads.size()));
		CellsView.updateSize(view);
		if (view.updateListener != null)
			view.updateListener.updateViews();
		if (view.updateListeners != null)
			view.updateListeners.updateViews(false, ads.size());
		if (ads.size() > 0)
			CellsView.startRotate(view);
	}
}

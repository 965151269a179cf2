/*
 * Handler that reacts to any message in one of two ways. It loads the grid on first use. Once an
 * adapter exists, it re-attaches the native view, recomputes the grid width and refreshes the
 * adapter instead.
 */
package com.drarivio;

import android.os.Handler;
import android.os.Message;

// 数据更新后重新加载BellsGridView，已显示时刷新网格
class BellsGridHandler extends Handler {
	final BellsGridView view;

	BellsGridHandler(BellsGridView view) {
		this.view = view;
	}

	@Override
	public void handleMessage(Message msg) {
		if (view.adapter == null) {
			view.load(view.listener);
		} else {
			view.adapter.setNativeView(view.nativeView);
			view.gridParams.width = view.computeWidth();
			view.adapter.notifyDataSetChanged();
		}
	}
}

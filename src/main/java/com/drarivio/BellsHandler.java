/*
 * Handler whose every message, whatever its content, makes BellsView rebuild its views on the
 * handler's thread.
 */
package com.drarivio;

import android.os.Handler;
import android.os.Message;

// 数据更新后重新加载BellsView
class BellsHandler extends Handler {
	final BellsView view;

	BellsHandler(BellsView view) {
		this.view = view;
	}

	@Override
	public void handleMessage(Message msg) {
		view.updateViews();
	}
}

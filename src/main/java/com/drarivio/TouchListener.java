/*
 * Calls CellsView.onClick on each finger release; returning true consumes every touch so ACTION_UP
 * reaches this listener.
 */
package com.drarivio;

import android.view.MotionEvent;
import android.view.View;

// 点击打开当前显示的应用
class TouchListener implements View.OnTouchListener {
	final CellsView view;

	TouchListener(CellsView view) {
		this.view = view;
	}

	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP)
			CellsView.onClick("DrariVio", view.mContext);
		return true;
	}
}

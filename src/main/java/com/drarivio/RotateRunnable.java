/*
 * Advances the CellsView icon every rotateIntervalMs while grid items exist, and stops once the
 * view is inactive.
 */
package com.drarivio;

// 定时切换到下一个广告图标
class RotateRunnable implements Runnable {
	final CellsView view;

	RotateRunnable(CellsView view) {
		this.view = view;
	}

	public void run() {
		if (!view.isActive)
			return;
		if (AdManager.getInstance().getGridItems().size() > 0)
			CellsView.rotateNext(view);
		// Reposts itself even when the list is empty, so rotation resumes when items arrive.
		view.uiHandler.postDelayed(this, view.rotateIntervalMs);
	}
}

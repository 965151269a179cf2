/*
 * Process-wide singleton that keeps the UpdateTask of each CellsView and posts those tasks to each
 * view's UI handler, either singly or all at once on refresh. release cancels the pending posts,
 * stops icon rotation and empties the list.
 */
package com.drarivio;

import java.util.ArrayList;
import java.util.List;

// 管理CellsView的刷新任务
class AdViewManager {
	private static AdViewManager instance = null;
	private final List<UpdateTask> tasks = new ArrayList<UpdateTask>();

	static synchronized AdViewManager getInstance() {
		if (instance == null)
			instance = new AdViewManager();
		return instance;
	}

	void addUpdateTask(UpdateTask task) {
		// Removing first keeps one entry per task and moves it to the end, so getCellsView returns
		// the view added most recently.
		tasks.remove(task);
		tasks.add(task);
		task.view.uiHandler.post(task);
	}

	void refresh() {
		for (UpdateTask task : tasks)
			task.view.uiHandler.post(task);
	}

	void release() {
		for (UpdateTask task : tasks) {
			task.view.uiHandler.removeCallbacks(task);
			CellsView.stopRotate(task.view);
		}
		tasks.clear();
	}

	CellsView getCellsView() {
		return tasks.isEmpty() ? null : tasks.get(tasks.size() - 1).view;
	}
}

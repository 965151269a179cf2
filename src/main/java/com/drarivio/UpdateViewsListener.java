/*
 * Callback the embedding app implements to refresh its own views, taking no arguments.
 */
package com.drarivio;

/**
 * countView对应的接口，需要嵌入者实现
 */
public interface UpdateViewsListener {

	public void updateViews();
}

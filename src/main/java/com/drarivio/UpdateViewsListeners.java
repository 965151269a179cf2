/*
 * Callback the embedding app implements, receiving a native flag and a count.
 */
package com.drarivio;

/**
 * countView对应的接口，需要嵌入者实现
 */
public interface UpdateViewsListeners {

	public void updateViews(boolean isnative,int count);
}

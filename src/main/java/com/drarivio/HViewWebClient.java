package com.drarivio;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * HView中点击链接：用浏览器打开并关闭HView
 */
class HViewWebClient extends WebViewClient {
	private HView activity;

	HViewWebClient(HView activity) {
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		AdItem.open(activity, url);
		activity.onBackPressed(); // closes the ad as its back key does
		return true;
	}
}

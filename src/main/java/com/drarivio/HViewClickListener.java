/*
 * Toggles the HView label on a tap: a frame tagged Boolean.TRUE gets the collapse animation and
 * any other tag the expand one; the params argument is not kept.
 */
package com.drarivio;

import android.view.View;
import android.widget.FrameLayout;

/**
 * 点击标签：展开或收起
 */
class HViewClickListener implements View.OnClickListener {
	private HView activity;
	private FrameLayout frLayout;

	HViewClickListener(HView activity, FrameLayout.LayoutParams params, FrameLayout frLayout) {
		this.activity = activity;
		this.frLayout = frLayout;
	}

	public void onClick(View v) {
		frLayout.startAnimation(Boolean.TRUE.equals(frLayout.getTag()) ? activity.collapseAnimation : activity.expandAnimation);
	}
}

/*
 * Reuses the expand listener's end handling, but with a margin of minus the text width and a
 * collapsed state, so the label ends shifted left by its text width.
 */
package com.drarivio;

import android.widget.FrameLayout;

/**
 * 收起动画结束：标签移到leftMargin -textWidth
 */
class HViewCollapseListener extends HViewExpandListener {

	HViewCollapseListener(HView activity, FrameLayout frLayout, FrameLayout.LayoutParams params, int textWidth) {
		super(activity, frLayout, params);
		leftMargin = -textWidth;
		expanded = false;
	}
}

/*
 * On animation end, applies leftMargin to the label's layout params and stores expanded as the
 * layout's tag, so later code can read the state from the view.
 */
package com.drarivio;

import android.view.animation.Animation;
import android.widget.FrameLayout;

/**
 * 展开动画结束：标签移到leftMargin 0，记录展开状态
 */
class HViewExpandListener implements Animation.AnimationListener {
	private FrameLayout frLayout;
	private FrameLayout.LayoutParams params;
	int leftMargin = 0;
	boolean expanded = true;

	HViewExpandListener(HView activity, FrameLayout frLayout, FrameLayout.LayoutParams params) {
		this.frLayout = frLayout;
		this.params = params;
	}

	public void onAnimationStart(Animation animation) {
	}

	public void onAnimationRepeat(Animation animation) {
	}

	public void onAnimationEnd(Animation animation) {
		params.leftMargin = leftMargin;
		// The animation is cleared first, so only the new margin positions the layout.
		frLayout.clearAnimation();
		frLayout.setLayoutParams(params);
		// The tag holds a Boolean: true after expand, false after collapse.
		frLayout.setTag(expanded);
	}
}

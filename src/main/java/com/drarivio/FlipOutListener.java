/*
 * When the flip-out animation ends, swaps the CellsView icon to its current bitmap and starts the
 * flip back from -90 to 0 degrees, so the new icon appears during the second half of the flip.
 */
package com.drarivio;

import android.view.animation.Animation;

// 翻出结束后换上新图标并翻回
class FlipOutListener implements Animation.AnimationListener {
	final CellsView view;

	FlipOutListener(CellsView view) {
		this.view = view;
	}

	public void onAnimationStart(Animation animation) {
	}

	public void onAnimationRepeat(Animation animation) {
	}

	public void onAnimationEnd(Animation animation) {
		view.iconImage.setImageBitmap(view.currentBitmap);
		CellsView.flipBack(view, view.iconContainer, -90.0F, 0.0F, null);
	}
}

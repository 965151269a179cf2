/*
 * Opens the current Bells ad on finger release and reports a clickbells event with the ad's id and
 * jump type.
 */
package com.drarivio;

import android.view.MotionEvent;
import android.view.View;

// 点击打开Bells广告
class BellsTouchListener implements View.OnTouchListener {
	final BellsView view;

	BellsTouchListener(BellsView view) {
		this.view = view;
	}

	public boolean onTouch(View v, MotionEvent event) {
		AdItem ad = view.currentAd;
		if (event.getAction() == MotionEvent.ACTION_UP && ad != null) {
			if (view.listener != null)
				view.listener.onPreClick();
			// Jump type "2" opens the store page for the package through a market URI; any other
			// value opens the ad's url.
			AdItem.open(view.mContext, "2".equals(ad.getJumpType())
					? "market://details?id=" + ad.getPackageName() : ad.getUrl());
			EventTracker et = new EventTracker();
			et.put("type", "clickbells");
			et.put("id", ad.getId());
			et.put("jump", ad.getJumpType());
			et.send(view.mContext);
		}
		// Returns true for every event, so the view consumes all touches, including ACTION_DOWN,
		// which it must do to receive ACTION_UP.
		return true;
	}
}

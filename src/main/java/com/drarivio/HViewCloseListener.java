/*
 * Click handler that closes the HView by running the activity's back-press behaviour.
 */
package com.drarivio;

import android.view.View;

class HViewCloseListener implements View.OnClickListener {
	private HView activity;

	HViewCloseListener(HView activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.onBackPressed();
	}
}

/*
 * Full-screen activity that shows the HTML held in AdSession in a transparent WebView with
 * JavaScript enabled, plus a close button at the top right. When AdSession has a non-empty label,
 * a bottom-left tab with the label text and a flag icon is added. The tab starts shifted left by
 * the measured width of DisplayUtils.flagText, and the expand and collapse animations slide it by
 * that same width, with separate listener classes handling clicks and animation ends. The back key
 * reports CODE_HVIEW_CLOSED and starts a new ad load, and onCreate sends a showhview event with
 * the current ad's id.
 */
package com.drarivio;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class HView extends Activity {

	/**
	 * Result codes passed to AdSession.notifyFinish: CODE_HVIEW_CLOSED from this activity's back
	 * handler, CODE_HVIEW_NOT_SHOWED from DrariVio.showHView when nothing is launched.
	 */
	public static final int CODE_HVIEW_CLOSED = 10000/*用户手动关闭*/, CODE_HVIEW_NOT_SHOWED = 10001/*没有正确显示*/;

	/**
	 * Built only when AdSession's label is non-empty; otherwise both stay null.
	 */
	Animation expandAnimation = null, collapseAnimation = null;

	private FrameLayout rootLayout = null;

	@Override
	public void onBackPressed() {
		// super finishes the activity first; then the listener hears CODE_HVIEW_CLOSED and the
		// next ad load is started.
		super.onBackPressed();
		AdSession.notifyFinish(CODE_HVIEW_CLOSED);
		AdManager.getInstance().loadAd(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to come before setContentView, which runs at the end of onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		rootLayout = new FrameLayout(this);
		// 加载数据，展示内容
		WebView webView = new WebView(this);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		// The HTML string from AdSession is rendered as UTF-8 text/html with no base URL and no
		// history URL.
		webView.loadDataWithBaseURL(null, AdSession.getHtml(), "text/html",
				"UTF-8", null);
		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.setWebViewClient(new HViewWebClient(this));
		
		rootLayout.addView(webView);

		// 标签不为空时显示可展开的标签和旗帜
		if (!AdSession.getLabel().equals("")) {

			final FrameLayout frLayout = new FrameLayout(this);
			Drawable icon = AdItem.getDrawable(this, "drarivio_transparent.png");
			frLayout.setBackgroundDrawable(icon);

			// 1. textView，标签
			LinearLayout hViewLayout = new LinearLayout(this);
			FrameLayout.LayoutParams flParams = new FrameLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			hViewLayout.setBackgroundColor(Color.BLACK);
			hViewLayout.setGravity(Gravity.CENTER);
			hViewLayout.setOrientation(LinearLayout.HORIZONTAL);
			flParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
			hViewLayout.setLayoutParams(flParams);
			TextView tag = new TextView(this);
			tag.setText(AdSession.getLabel());
			tag.setTextSize(10);
			tag.setTextColor(Color.WHITE);
			tag.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams tagParams = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
			tagParams.gravity = Gravity.CENTER;
			tag.setLayoutParams(tagParams);
			hViewLayout.addView(tag);

			// Pixel width of DisplayUtils.flagText in the tag's 10sp paint. The frame is 30 dp
			// wider than this, and its left margin of -textWidth pushes that much off screen; e.g.
			// 60 px at density 2 gives a 120 px frame with 60 px visible.
			int textWidth = (int) tag.getPaint().measureText(
					DisplayUtils.flagText);

			final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					DisplayUtils.dp(this, 30.0f) + textWidth,
					DisplayUtils.dp(this, 30.0f));
			params.leftMargin = -textWidth;
			params.gravity = Gravity.BOTTOM | Gravity.LEFT;
			frLayout.setLayoutParams(params);

			ImageView flag = new ImageView(this);
			flag.setImageDrawable(AdItem.getDrawable(this, "mbappsl_flag.png"));
			LinearLayout.LayoutParams flagParams = new LinearLayout.LayoutParams(
					DisplayUtils.dp(this, 12.0f),
					DisplayUtils.dp(this, 12.0f));
			int margin = DisplayUtils.dp(this, 2.0f);
			flagParams.setMargins(margin, margin, margin, margin);
			flag.setLayoutParams(flagParams);
			hViewLayout.addView(flag);
			// Expand slides the tab right by textWidth over 500 ms, and fillAfter keeps it there;
			// collapse slides it by -textWidth. The listeners get the frame and its params, and
			// collapse also gets textWidth.
			expandAnimation = new TranslateAnimation(
					Animation.ABSOLUTE, 0.0f,
					Animation.ABSOLUTE, textWidth,
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f);
			expandAnimation.setDuration(500);
			expandAnimation.setFillAfter(true);
			expandAnimation
					.setAnimationListener(new HViewExpandListener(this,
							frLayout, params));

			collapseAnimation = new TranslateAnimation(
					Animation.ABSOLUTE, 0.0f,
					Animation.ABSOLUTE, -textWidth,
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f);
			collapseAnimation.setDuration(500);
			collapseAnimation.setFillAfter(true);
			collapseAnimation
					.setAnimationListener(new HViewCollapseListener(this,
							frLayout, params, textWidth));

			//交互
			frLayout.setOnClickListener(new HViewClickListener(this, params, frLayout));

			frLayout.addView(hViewLayout);
			rootLayout.addView(frLayout);
		}
		/**
		 * 关闭
		 */
		ImageView close = new ImageView(this);
		int dp = DisplayUtils.dp(this, 30.0f);
		Drawable iconClose = AdItem.getDrawable(this, "mbappss_close.png");

		close.setImageDrawable(iconClose);
		FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(
				dp, dp);
		closeParams.gravity = Gravity.RIGHT;
		// Both margins are raw pixels (10), unlike the 30 dp size, which is scaled by density.
		closeParams.rightMargin = 10;
		closeParams.topMargin = 10;
		close.setLayoutParams(closeParams);
		close.setOnClickListener(new HViewCloseListener(this));
		rootLayout.addView(close);
		setContentView(rootLayout);

		// 记录展示html的数据
		AdInfo adInfo = AdSession.getCurrentAd();
		EventTracker tracker = new EventTracker();
		tracker.put("type", "showhview");
		tracker.put("id", adInfo.getId());
		tracker.put("idvs", adInfo.getIdvs());

		tracker.sendFromActivity(this);
	}

}

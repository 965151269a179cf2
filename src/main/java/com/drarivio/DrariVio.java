/*
 * Static entry points that an embedding activity calls to drive the ad SDK through its lifecycle.
 * init stores the test-mode flag and passes the application key and channel to AdManager. The
 * onResume overloads publish the current view in a static field and refresh it, and onPause
 * releases AdManager and clears those fields. showHView reads AdSession state to decide whether to
 * launch the HView activity or report CODE_HVIEW_NOT_SHOWED to the listener. The native-ad methods
 * record the current placement name in NativeAdStore and log clicks, and the two template builders
 * create layouts in code whose children carry the NATIVEAD_TEMPLATE ids.
 */
package com.drarivio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * DrariVio
 */	
public class DrariVio {
	
	/**
	 * Fixed ids given to the badge, icon and title children of both template layouts; these
	 * layouts are built in code and have no resource ids, so callers find the children through
	 * these values with findViewById.
	 */
	public final static int NATIVEAD_TEMPLATE_NEWICON_ID = 100000003;
	public final static int NATIVEAD_TEMPLATE_APPICON_ID = 100000001;
	public final static int NATIVEAD_TEMPLATE_APPTITLE_ID = 100000002;
	
	/**
	 * 在onResume的第一句话调用，包括onResume中唤起Activity的情况，如
	 * StartActivity，StartService等
	 * 
	 * @param activity MobCells的POST方运行的环境，本例中是YourActivity
	 * @param bellsGridView BellsGridView对象，本例中是bellsGridView
	 */
	public static void onResume(Activity activity,
			BellsGridView bellsGridView) {
		// The grid is published through a static field so that clickNativeAd,
		// clickNativeBellsGridView and setNativeBellsGridView can reach it later without being
		// passed a reference; onPause sets it back to null.
		BellsGridView.bellsGridView = bellsGridView;
		if(bellsGridView != null) {
			bellsGridView.updateIcons();
		}
	}
	
	/**
	 * 在onResume的第一句话调用，包括onResume中唤起Activity的情况，如
	 * StartActivity，StartService等
	 * 
	 * @param activity MobCells的POST方运行的环境，本例中是YourActivity
	 * @param bellsView BellsView对象，本例中是bellsView
	 */
	public static void onResume(Activity activity,
			BellsView bellsView) {
		// Stored in a static CountStore field, which onPause clears again, so the view is held
		// only between onResume and onPause.
		CountStore.bellsView = bellsView;
		if(bellsView != null) {
			bellsView.updateViews();
		}
	}
	
	/**
	 * 在onResume的第一句话调用，包括onResume中唤起Activity的情况，如
	 * StartActivity，StartService等
	 * 
	 * @param cellsView CellsView对象，本例中是cellsView
	 */
	public static void onResume(Activity activity,CellsView cellsView) {
		// Unlike the other two overloads, nothing is stored statically here, so onPause has
		// nothing to clear for this view; a null view is simply skipped.
		if(cellsView != null) {
			cellsView.updateCellsView();
		}
	}
	
	/**
	 * 在onPause的第一句话调用
	 * 
	 * @param activity MobCells的POST方运行的环境，本例中是YourActivity
	 */
	public static void onPause(Activity activity) {
		// Drops both static view references so the paused activity's views are not held; a later
		// onResume must set them again before clicks can refresh the grid.
		AdViewManager.getInstance().release();
		CountStore.bellsView = null;
		BellsGridView.bellsGridView = null;
	}
	
	/**
	 * 展示HView数据
	 * @param show 是否立即显示
	 */
	public static void showHView(final Activity activity, final boolean show, HViewListener listener) {
		AdManager adManager = AdManager.getInstance();
		
		// The listener is set before any notifyFinish call below, so the result of this call
		// reaches the caller's listener.
		AdSession.setListener(listener);

		// prepare runs before any of the getters below reads the state, id or HView flag.
		AdSession.prepare(activity);

		// 状态为no时设置为展示状态
		if (show && AdSession.getState().equals("no")) {
			// Reached only when show is true and the state is "no", and the state moves to "yes";
			// e.g. show true with state "yes" falls through to the else branch and only reports
			// CODE_HVIEW_NOT_SHOWED.
			AdSession.setState(activity, "yes");
			
			// 有可展示的数据时启动HView
			if (!AdSession.getId().equals("0") && AdSession.getHViewFlag().equalsIgnoreCase("no") ) {
				// HView is launched only when the id is not "0" and the HView flag is "no" in any
				// letter case; markHViewStarted runs after startActivity.
				Intent intent = new Intent();
				intent.setClass(activity, HView.class);
				activity.startActivity(intent);
				AdSession.markHViewStarted(activity);
			}
			else {
				// Nothing to show: the listener gets CODE_HVIEW_NOT_SHOWED and a fresh load is
				// started for a later call.
				AdSession.notifyFinish(HView.CODE_HVIEW_NOT_SHOWED);
				adManager.loadAd(activity);
			}
		}
		else {
			// Either show was false or the state was not "no"; the listener is told nothing was
			// shown, and a reload starts only when the state is "failed", so state "yes" starts no
			// load.
			AdSession.notifyFinish(HView.CODE_HVIEW_NOT_SHOWED);
			if (AdSession.getState().equals("failed")) {
				adManager.loadAd(activity);
			}
		}

	}

	/**
	 * 初始化MobCells
	 */
	public static void init(Activity activity, String applicationKey, boolean testMode) {
		// testMode is a static flag on DisplayUtils, so the most recent init call sets it for the
		// whole process.
		DisplayUtils.testMode = testMode;
		AdManager.getInstance().init(activity, applicationKey, null);
	}
	/**
	 * Same as passing testMode false and no channel.
	 */
	public static void init(Activity activity, String applicationKey) {
		DisplayUtils.testMode = false;
		AdManager.getInstance().init(activity, applicationKey, null);
	}
	/**
	 * Passes a channel string through to AdManager; this overload always turns test mode off.
	 */
	public static void init(Activity activity, String applicationKey, String channel) {
		DisplayUtils.testMode = false;
		AdManager.getInstance().init(activity, applicationKey, channel);
	}
	
	/**
	 * BellsView的本地数据加载回调函数，在回调里更新后台显示逻辑，本例中是countView对应的View
	 */
	public static void onBellsViewNativeAdOnLoaded() {
		CountStore.setNativeAdOnLoaded();
	}
	
	/**
	 * BellsView的本地数据加载失败回调函数
	 */
	public static void onBellsViewNativeAdOnFailed() {
		CountStore.setNativeAdOnFailed();
	}
	
	/**
	 * BellsGridView的本地数据加载回调函数，在回调里更新后台显示逻辑，本例中是countView对应的View
	 */
	public static void onBellsGridViewNativeAdOnLoaded() {
		// Grid callbacks go to CountStore entry points separate from the BellsView callbacks
		// above.
		CountStore.onGridLoaded();
	}
	
	/**
	 * BellsGridView的本地数据加载失败回调函数
	 */
	public static void onBellsGridViewNativeAdOnFailed() {
		CountStore.onGridFailed();
	}

	/**
	 * 在点击回调事件中，并且在startActivity之前调用此函数，以免活跃用户统计信息丢失。
	 * @param context
	 */
	public static void clickNativeAd(Context context) {
		// The grid registered through onResume, if any, is refreshed before the click is recorded.
		if(BellsGridView.bellsGridView != null) {
			BellsGridView.bellsGridView.updateIcons();
		}
		// The click is attributed to the placement name last set by setNativeAdView or
		// setNativeBellsGridView, so one of those must run first for the right name to be used.
		NativeAdStore.onClick(context, NativeAdStore.getCurrentName());
		// The event records type clicknative, the current native type and a yes/no new flag, then
		// is sent with the given context.
		EventTracker tracker = new EventTracker();
		tracker.put("type", "clicknative");
		tracker.put("name", NativeAdStore.getCurrentType());
		// isNew is queried after onClick for the same name, so any change onClick makes for that
		// name is already visible here.
		tracker.put("isnew", NativeAdStore.isNew(NativeAdStore.getCurrentName())?"yes":"no");

		tracker.send(context);
	}
	/**
	 * 在BellsGridView点击回调事件中，并且在startActivity之前调用此函数。
	 * @param context
	 */
	public static void clickNativeBellsGridView(Context context) {
		if(BellsGridView.bellsGridView != null) {
			BellsGridView.bellsGridView.updateIcons();
		}
		// Same click recording as clickNativeAd, but no tracker event is sent.
		NativeAdStore.onClick(context, NativeAdStore.getCurrentName());///not stat drarivio
	}

	/**
	 * NativeAdView配合HCell使用，将View和HCell关联起来
	 * 
	 * @param view
	 *            MobCells的View，是HCell嵌入的对象，本例中是iconImageView
	 * @param name
	 *            MobCells配置中的位置区分符，本例中是"banner"
	 */
	public static void setNativeAdView(View view, String name) {
		// The name is set first because every later line reads it back through getCurrentName.
		NativeAdStore.setCurrentName(name);
		AdManager.getInstance().registerNativeView(view);
		// The entry pairs the placement name with the global DisplayUtils.nativeType current at
		// the time of this call.
		NativeAdEntry entry = new NativeAdEntry();
		entry.setName(NativeAdStore.getCurrentName());
		entry.setType(DisplayUtils.nativeType);
		NativeAdStore.put(NativeAdStore.getCurrentName(), entry);
	}
	
	/**
	 * NativeAdView配合HCell使用，将View和HCell关联起来
	 * 
	 * @param view
	 *            MobCells的View，是HCell嵌入的对象，本例中是countView，其实也可以是任何一个View
	 * @param name
	 *            MobCells配置中的位置区分符，本例中是"banner"
	 */
	public static void setNativeBellsGridView(View view, String name) {
		NativeAdStore.setCurrentName(name);
		// With no grid registered through onResume, the view is not attached, but the entry is
		// still stored below.
		if(BellsGridView.bellsGridView != null) {
			BellsGridView.bellsGridView.setNativeView(view);
		}
		NativeAdEntry entry = new NativeAdEntry();
		entry.setName(NativeAdStore.getCurrentName());
		entry.setType(DisplayUtils.nativeType);
		NativeAdStore.put(NativeAdStore.getCurrentName(), entry);
	}

	
	/**
	 * NativeAd默认模板
	 * @param context
	 * @return
	 */
	public static View getNativeAdViewTemplate(Context context){
		// Builds a 95x95 dp vertical column: a 95x70 dp frame holding a 55 dp icon centred at the
		// bottom, 5 dp above the frame's edge, and a 40x20 dp badge pinned top-right, followed by
		// a one-line title.
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtils.dp(context, 95), DisplayUtils.dp(context, 95)));
		FrameLayout fLayout = new FrameLayout(context);
		LinearLayout.LayoutParams fParam = new LinearLayout.LayoutParams(DisplayUtils.dp(context, 95), DisplayUtils.dp(context, 70));
		fParam.gravity = Gravity.CENTER;
		fLayout.setLayoutParams(fParam);
		ImageView image = new ImageView(context);
		image.setId(NATIVEAD_TEMPLATE_APPICON_ID);
		FrameLayout.LayoutParams fParams = new FrameLayout.LayoutParams(DisplayUtils.dp(context, 55), DisplayUtils.dp(context, 55));
		fParams.gravity = Gravity.BOTTOM | Gravity.CENTER;
		fParams.bottomMargin = DisplayUtils.dp(context, 5);
		image.setLayoutParams(fParams);
		
		fLayout.addView(image);
		ImageView newImage = new ImageView(context);
		newImage.setId(NATIVEAD_TEMPLATE_NEWICON_ID);
		newImage.setImageDrawable(AdItem.getDrawable(context, "mbappsl_app_new.png"));
		FrameLayout.LayoutParams parm = new FrameLayout.LayoutParams(DisplayUtils.dp(context, 40), DisplayUtils.dp(context, 20));
		parm.gravity = Gravity.TOP | Gravity.RIGHT;
		newImage.setLayoutParams(parm);
		// The badge takes up space but starts INVISIBLE, and nothing in this method makes it
		// visible.
		newImage.setVisibility(View.INVISIBLE);
		fLayout.addView(newImage);
		layout.addView(fLayout);
		TextView textView = new TextView(context);
		textView.setId(NATIVEAD_TEMPLATE_APPTITLE_ID);
		textView.setTextColor(Color.WHITE);
		textView.setTextSize(13);
		// MARQUEE ellipsizing applies only to single-line text, hence setSingleLine next; long
		// titles stay on one line with a faded edge instead of wrapping.
		textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		textView.setSingleLine(true);
		textView.setHorizontalFadingEdgeEnabled(true);
		LinearLayout.LayoutParams tParams = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		tParams.gravity = Gravity.CENTER_HORIZONTAL;
		textView.setLayoutParams(tParams);
		layout.addView(textView);
		return layout;
	}
	
	/**
	 * BellsGridView默认模版
	 * @param context
	 * @return
	 */
	public static View getNativeBellsGridViewTemplate(Context context){
		// Same structure as the native template but smaller: an 80x85 dp column, an 80x63 dp
		// frame, a 50 dp icon preset with a default drawable, a 32x16 dp badge and an 11sp title
		// instead of 13sp.
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtils.dp(context, 80), DisplayUtils.dp(context, 85)));
		FrameLayout fLayout = new FrameLayout(context);
		LinearLayout.LayoutParams fParam = new LinearLayout.LayoutParams(DisplayUtils.dp(context, 80), DisplayUtils.dp(context, 63));
		fParam.gravity = Gravity.CENTER;
		fLayout.setLayoutParams(fParam);
		ImageView image = new ImageView(context);
		image.setImageDrawable(AdItem.getDrawable(context, "mbappsl_apk_icon.png"));
		image.setId(NATIVEAD_TEMPLATE_APPICON_ID);
		FrameLayout.LayoutParams fParams = new FrameLayout.LayoutParams(DisplayUtils.dp(context, 50), DisplayUtils.dp(context, 50));
		fParams.gravity = Gravity.BOTTOM | Gravity.CENTER;
		fParams.bottomMargin = DisplayUtils.dp(context, 5);
		image.setLayoutParams(fParams);
		fLayout.addView(image);
		ImageView newImage = new ImageView(context);
		newImage.setId(NATIVEAD_TEMPLATE_NEWICON_ID);
		newImage.setImageDrawable(AdItem.getDrawable(context, "mbappsl_app_new.png"));
		FrameLayout.LayoutParams parm = new FrameLayout.LayoutParams(DisplayUtils.dp(context, 32), DisplayUtils.dp(context, 16));
		parm.gravity = Gravity.TOP | Gravity.RIGHT;
		newImage.setLayoutParams(parm);
		newImage.setVisibility(View.INVISIBLE);
		fLayout.addView(newImage);
		layout.addView(fLayout);
		TextView textView = new TextView(context);
		textView.setId(NATIVEAD_TEMPLATE_APPTITLE_ID);
		textView.setTextColor(Color.WHITE);
		textView.setTextSize(11);
		textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		textView.setSingleLine(true);
		textView.setHorizontalFadingEdgeEnabled(true);
		LinearLayout.LayoutParams tParams = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		tParams.gravity = Gravity.CENTER_HORIZONTAL;
		textView.setLayoutParams(tParams);
		layout.addView(textView);
		return layout;
	}
	
}

/*
 * Builds a one-row, horizontally scrolling grid of ad items, and on each load decides whether a
 * native ad should take the slot instead. Construction reads a persisted mode and show count from
 * CountStore. load compares the count with the initial limit while mode is 0 or below, and with
 * the repeat limit after that. Native outcomes arrive through setNativeAdOnLoaded and
 * setNativeAdOnFailed. When native ads are enabled and the count is under the limit, load does
 * nothing until one of them has been called. Each native display adds one to the count, and a grid
 * display sets mode to 1 and stores both values back.
 */
package com.drarivio;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * BellsGridView以可横向滚动的网格形式显示多个广告。
 */
public class BellsGridView extends FrameLayout {
	
	/**
	 * 广告成功填充但没有展示
	 */
	public static final int CODE_AD_NOT_SHOWED = 10001;
	/**
	 * 没有广告填充
	 */
	public static final int CODE_NO_AD = 10000;
	
	// 网格容器
	private GridView gridView = null;
	// 网格适配器
	GridAdapter adapter = null;
	// 广告列表
	List items = null;
	/**
	 * Holds the background, the scrolling grid and the AD badge, and is built fresh by each
	 * successful grid load.
	 */
	private FrameLayout container = null;
	View nativeView = null;
	private int width = 0;
	private int height = 0;
	private boolean adEnabled = false;
	private boolean nativeFailed = false;
	private boolean nativeLoaded = false;
	/**
	 * Set once a native ad or the grid has been shown, after which every later load returns at
	 * once.
	 */
	private boolean shown = false;
	private int mode = 0;
	/**
	 * Native turns counted since the grid last reset it, compared against the CountStore limit for
	 * the current mode.
	 */
	private int showCount = 0;
	/**
	 * True when the count started below the limit at construction, so that a native failure still
	 * uses up a turn.
	 */
	private boolean useFallback = false;
	/**
	 * 广告状态监听器
	 */
	BellsGridViewListener listener = null;
	private FrameLayout.LayoutParams containerParams;
	LinearLayout.LayoutParams gridParams;
	/**
	 * Created with this view; dataUpdated, updateIcons and setNativeView post message 1 to it
	 * instead of changing views inline.
	 */
	private Handler handler = new BellsGridHandler(BellsGridView.this);
	Context mContext;
	/**
	 * Points at the most recently initialised instance and is overwritten by every constructor
	 * call.
	 */
	public static BellsGridView bellsGridView = null;

	public BellsGridView(Context mContext, int width, int height) {
		super(mContext);
		init(mContext, width, height, false);
	}

	public BellsGridView(Context mContext, int width, int height, boolean adEnabled) {
		super(mContext);
		init(mContext, width, height, adEnabled);
	}

	/*
	 * 初始化
	 */
	private void init(Context mContext, int width, int height, boolean adEnabled) {
		this.width = width;
		this.height = height;
		this.mContext = mContext;
		bellsGridView = BellsGridView.this;
		adapter = null;
		this.adEnabled = adEnabled;
		nativeFailed = false;
		nativeLoaded = false;
		shown = false;
		this.mode = CountStore.getMode(BellsGridView.this.mContext);
		showCount = CountStore.getShowCount(BellsGridView.this.mContext);
		useFallback = false;
		// Mode 0 or below uses the initial limit and any positive mode uses the repeat limit; e.g.
		// count 1 with limit 3 sets the flag.
		if (this.mode <= 0) {
			if (showCount < CountStore.getInitialLimit(BellsGridView.this.mContext)) {
				useFallback = true;
			}
		} else {
			if (showCount < CountStore.getRepeatLimit(BellsGridView.this.mContext)) {
				useFallback = true;
			}
		}
	}

	private boolean isNativeReady() {
		return (adEnabled && nativeLoaded);
	}

	/*
	 * 计算网格宽度
	 */
	final int computeWidth() {
		// Gives one 85dp column per item plus one for the native slot, so with AUTO_FIT and
		// NO_STRETCH the grid fits exactly one row. E.g. if 85dp is 170px, 4 items plus a native
		// item give 850px. Needs items and adapter set, which load does first.
		int width = DisplayUtils.dpToPx(mContext, 85);
		int size = items.size() * width;
		if (adapter.hasNativeItem()) {
			size += width;
		}
		return size;
	}
	
	private void showNativeAd() {
		// The listener shows the native ad itself; this view only counts the turn and stores the
		// count.
		if(BellsGridView.this.listener != null) BellsGridView.this.listener.onNativeAdLoaded();
		BellsGridView.this.showCount += 1;
		CountStore.setShowCount(BellsGridView.this.mContext, BellsGridView.this.showCount);
		shown = true;
	}

	public void dataUpdated() {
		handler.sendEmptyMessage(1);
	}

	/**
	 * 展示Bells广告
	 * @param listener 广告状态监听器
	 */
	public void load(BellsGridViewListener listener) {
		this.listener = listener;
		boolean okToShow = true;
		// Without native ads the grid may always be tried. Otherwise, below the limit, it waits
		// until the native ad has either loaded or failed.
		if (!adEnabled) {
			okToShow = true;
		} else {
			if (BellsGridView.this.mode <= 0) {
				if (BellsGridView.this.showCount >= CountStore.getInitialLimit(this.mContext))
					okToShow = true;
				else
					okToShow = adEnabled && (nativeFailed || nativeLoaded);
			} else {
				if (BellsGridView.this.showCount >= CountStore.getRepeatLimit(this.mContext))
					okToShow = true;
				else
					okToShow = adEnabled && (nativeFailed || nativeLoaded);
			}
		}
		// Returning here leaves shown false, so a later call can still go ahead once the native
		// outcome is known.
		if (!okToShow || shown) {
			return;
		}
		// Native takes the turn while the count is below the limit; e.g. mode 0, limit 3, count 2
		// shows native and raises the count to 3, so the next load goes to the grid.
		if (isNativeReady()) {
			if (BellsGridView.this.mode <= 0) {
				if (BellsGridView.this.showCount < CountStore.getInitialLimit(this.mContext)) {
					showNativeAd();
					return;
				}
			} else {
				if (BellsGridView.this.showCount < CountStore.getRepeatLimit(this.mContext)) {
					showNativeAd();
					return;
				}
			}
		}
		// Grid items come from the shared AdManager; a null or empty list falls through to the
		// native-or-fail branch.
		items = AdManager.getInstance().getGridItems();
		if (items != null && items.size() > 0) {

			this.setLayoutParams(new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT));
			// 创建容器
			container = new FrameLayout(this.mContext);
			containerParams = new FrameLayout.LayoutParams(this.width,
					this.height);
			container.setLayoutParams(containerParams);
			// The background is looked up as a drawable resource by name, and a bundled asset
			// image is used when that lookup gives no id.
			int resId = AdItem.getResId(this.mContext, "drarivio_native_bg");
			if(resId > 0){
				container.setBackgroundResource(resId);
			}else{
				container.setBackgroundDrawable(AdItem.getAssetDrawable(this.mContext, "mbappsl_dialog_bg.png"));
			}
			// 滚动容器
			HorizontalScrollView scrollView = new HorizontalScrollView(this.mContext);
			scrollView.setHorizontalFadingEdgeEnabled(true);
			scrollView.setHorizontalScrollBarEnabled(false);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT);
			params.leftMargin = params.rightMargin = DisplayUtils.dpToPx(this.mContext, 5);
			scrollView.setLayoutParams(params);

			LinearLayout parent = new LinearLayout(this.mContext);
			FrameLayout.LayoutParams llParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			llParams.gravity = Gravity.CENTER_VERTICAL;
			parent.setLayoutParams(llParams);
			parent.setOrientation(LinearLayout.HORIZONTAL);
			// 网格
			this.gridView = new GridView(this.mContext);
			this.adapter = new GridAdapter(this.mContext, this.items);
			// Set before computeWidth runs below, which asks this adapter whether a native item is
			// present.
			this.adapter.setNativeView(nativeView);
			this.gridView.setAdapter(this.adapter);
			this.gridView.setOnItemClickListener(new ItemClickListener(BellsGridView.this));
			// The computed width keeps every item in one row, and the row scrolls because its
			// LinearLayout parent sits inside the HorizontalScrollView.
			this.gridParams = new LinearLayout.LayoutParams(
					computeWidth(), LayoutParams.MATCH_PARENT);
			this.gridParams.gravity = Gravity.CENTER_HORIZONTAL
					| Gravity.CENTER_VERTICAL;
			this.gridView.setLayoutParams(this.gridParams);
			this.gridView.setNumColumns(GridView.AUTO_FIT);
			this.gridView.setColumnWidth(DisplayUtils.dpToPx(this.mContext, 85));
			this.gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
			this.gridView.setStretchMode(GridView.NO_STRETCH);

			parent.addView(this.gridView);
			// 放入滚动容器
			scrollView.addView(parent);
			// 放入主容器
			container.addView(scrollView);
		
			if(!"AD".equals("")) {
				// Small grey box pinned top-right, 20dp in from the edge, holding an 8sp white AD
				// label.
				LinearLayout layout2  = new LinearLayout(this.mContext);
				FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.WRAP_CONTENT);
				layout2.setBackgroundColor(Color.GRAY);
				layout2.setGravity(Gravity.CENTER);
				layout2.setOrientation(LinearLayout.HORIZONTAL);
				params2.gravity = Gravity.RIGHT | Gravity.TOP;
				params2.rightMargin = DisplayUtils.dpToPx(this.mContext, 20);
				layout2.setLayoutParams(params2);
				TextView iText = new TextView(this.mContext);
				iText.setText("AD");
				iText.setTextSize(8);
				iText.setTextColor(Color.WHITE);
				iText.setGravity(Gravity.CENTER);
				LinearLayout.LayoutParams iParams = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
				iParams.gravity = Gravity.CENTER;
				iParams.leftMargin = iParams.rightMargin = DisplayUtils.dpToPx(
						this.mContext, 3);
				iText.setLayoutParams(iParams);
				layout2.addView(iText);
				container.addView(layout2);
			}
			this.addView(this.container);
			// Reports the grid display to EventTracker before the listener is told.
			EventTracker et = new EventTracker();
			et.put("type", "showbellsgrid");
			et.send(this.mContext);
			if(BellsGridView.this.listener != null) BellsGridView.this.listener.onLoaded();
			BellsGridView.this.mode = 1;
			// The count goes back to 0, unless a native failure was already counted as a fallback
			// turn, in which case that count is kept.
			if(!useFallback || !nativeFailed) {
				BellsGridView.this.showCount = 0;
			}
			CountStore.setMode(mContext, mode);
			CountStore.setShowCount(mContext, showCount);
			shown = true;
		}else{
			// With no grid items, a loaded native ad takes the slot whatever the count is;
			// otherwise the listener gets CODE_NO_AD.
			if(isNativeReady()) {
				showNativeAd();
				return;
			}
			if(BellsGridView.this.listener != null) BellsGridView.this.listener.onFailed(CODE_NO_AD);
		}
	}
	
	public void setNativeAdOnFailed() {
		nativeFailed = true;
		// With useFallback set, a failed native request still uses up a turn, so the grid is
		// reached after the same number of attempts.
		if(useFallback) {
			BellsGridView.this.showCount += 1;
			CountStore.setShowCount(BellsGridView.this.mContext, BellsGridView.this.showCount);
		}
	}

	public void setNativeAdOnLoaded() {
		nativeLoaded = true;
	}

	/**
	 * 设置Native广告展示控件
	 * @param view Native广告控件
	 */
	public void setNativeView(View view) {
		// Kept for the adapter that the next load builds, and a refresh message is posted.
		nativeView = view;
		updateIcons();
	}

	public void updateIcons() {
		handler.sendEmptyMessage(1);
	}
}

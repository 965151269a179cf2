/*
 * Shows one image ad at a time in a fixed-size frame and moves through the shared bell item list
 * when load runs again after the configured interval. It uses the same native-ad turn rule as the
 * grid view: a persisted mode and count from CountStore decide whether a native ad takes the slot.
 * An image display resets the count and sets mode to 1. The list position is kept in the static
 * DisplayUtils.bellIndex, so all such views advance one common cursor. updateViews reruns load
 * with the last listener.
 */
package com.drarivio;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.List;

/**
 * BellsView用于以图片形式轮换显示单个广告。
 */
public class BellsView extends FrameLayout {
	
	/**
	 * 广告成功填充但没有展示
	 */
	public static final int CODE_AD_NOT_SHOWED = 10001;
	/**
	 * 没有广告填充
	 */
	public static final int CODE_NO_AD = 10000;
	
	// 用于Bells展示的Handler
	private Handler handler = new BellsHandler(this);
	/**
	 * Sent with the display event so the host can tell positions apart.
	 */
	String postag = "";
	private String placement = "";
	// 默认轮换间隔（秒）
	private String intervalSeconds = "100";
	/**
	 * This view's copy of the shared cursor; it starts at 0.
	 */
	private int adIndex = 0;
	// 容器控件
	private FrameLayout container = null;
	// 广告控件
	private ImageView icon;
	private boolean adEnabled = false;
	private boolean nativeFailed = false;
	private boolean nativeLoaded = false;
	private boolean shown = false;
	private int mode = 0;
	private int showCount = 0;
	/**
	 * Seconds since the epoch of the last image pick, where 0 means nothing has been picked yet.
	 */
	private long lastShowTime = 0;
	private int width = 0;
	private int height = 0;
	/**
	 * Chosen during the scan and cleared at the end of a display.
	 */
	private AdItem pendingAd = null;
	/**
	 * The ad now on screen; a new pick equal to it is not drawn again.
	 */
	AdItem currentAd = null;
	// 参数设置
	private FrameLayout.LayoutParams imageParams;
	private FrameLayout.LayoutParams containerParams;
	/**
	 * 广告状态监听器
	 */
	BellsViewListener listener = null;
	Context mContext;
	
	/**
	 * BellsView构造函数
	 * @param mContext
	 * @param placement
	 * 指定展示Placement为placement的广告
	 * @param width
	 * 以像素为单位，指定Bells的宽度
	 * @param height
	 * 以像素为单位，指定Bells的高度
	 */
	public BellsView(Context mContext, String placement, int width, int height) {
		super(mContext);
		init(mContext, placement, width, height, "", false);
	}
	
	/**
	 * BellsView构造函数
	 * @param mContext 
	 * @param placement
	 * 指定展示Placement为placement的广告
	 * @param width
	 * 以像素为单位，指定Bells的宽度
	 * @param height
	 * 以像素为单位，指定Bells的高度
	 * @param adEnabled
	 * 是否允许穿插Native广告
	 */
	public BellsView(Context mContext, String placement, int width, int height,
			boolean adEnabled) {
		super(mContext);
		init(mContext, placement, width, height, "", adEnabled);
	}
	
	/**
	 * BellsView构造函数
	 * @param context
	 * @param placement
	 * 指定展示Placement为placement的广告
	 * @param width
	 * 以像素为单位，指定Bells的宽度
	 * @param height
	 * 以像素为单位，指定Bells的高度
	 * @param postag
	 * 在BellsView中设定postag，且值为postag
	 */
	public BellsView(Context context, String placement, int width, int height, String postag) {
		super(context);
		init(context, placement, width, height, postag, false);
	}
	
	/**
	 * BellsView构造函数
	 * @param context
	 * @param placement
	 * 指定展示Placement为placement的广告
	 * @param width
	 * 以像素为单位，指定Bells的宽度
	 * @param height
	 * 以像素为单位，指定Bells的高度
	 * @param postag
	 * 在BellsView中设定postag，且值为postag
	 * @param adEnabled
	 * 是否允许穿插Native广告
	 */
	public BellsView(Context context, String placement, int width, int height, String postag, boolean adEnabled) {
		super(context);
		init(context, placement, width, height, postag, adEnabled);
	}

	/*
	 * 资源初始化
	 */
	private void init(final Context mContext, final String placement, final int width, final int height, String postag, boolean adEnabled) {
		this.postag = postag;
		this.placement = placement;
		this.width = width;
		this.height = height;
		this.mContext = mContext;
		this.lastShowTime = 0;
		this.adEnabled = adEnabled;
		nativeFailed = false;
		nativeLoaded = false;
		shown = false;
		this.mode = CountStore.getMode(BellsView.this.mContext);
		showCount = CountStore.getShowCount(BellsView.this.mContext);
	}
	
	private boolean isNativeReady() {
		return (adEnabled && nativeLoaded);
	}
	
	private void showNativeAd() {
		if(BellsView.this.listener != null) BellsView.this.listener.onNativeAdLoaded();
		BellsView.this.showCount += 1;
		CountStore.setShowCount(BellsView.this.mContext, BellsView.this.showCount);
		shown = true;
	}

	public void dataUpdated() {
		handler.sendEmptyMessage(1);
	}

	/**
	 * 显示Bells广告
	 */
	public void load(BellsViewListener listener) {
		this.listener = listener;
		boolean okToShow = true;
		if (BellsView.this.mode <= 0) {
			if (BellsView.this.showCount >= CountStore.getInitialLimit(this.mContext))
				okToShow = true;
			else 
				okToShow = adEnabled && (nativeFailed || nativeLoaded);
		} else {
			if (BellsView.this.showCount >= CountStore.getRepeatLimit(this.mContext))
				okToShow = true;
			else
				okToShow = adEnabled && (nativeFailed || nativeLoaded);
		} 
		// Without native ads the limit checks above are overridden and the image is always
		// allowed.
		okToShow = !adEnabled ? true : okToShow;
		// 已展示的Bells到了轮换间隔才重新加载
		if (!okToShow || shown && System.currentTimeMillis() / 1000L - lastShowTime < Integer.parseInt(DisplayUtils.getConfig(this.mContext, "bellsinterval", intervalSeconds))) {
			return;
		}
		// Native takes the turn while the count is below the limit for the current mode.
		if (isNativeReady()) {
			if (BellsView.this.mode <= 0) {
				if (BellsView.this.showCount < CountStore.getInitialLimit(this.mContext)) {
					showNativeAd();
					return;
				}
			} else {
				if (BellsView.this.showCount < CountStore.getRepeatLimit(this.mContext)) {
					showNativeAd();
					return;
				}
			}
		}
		pendingAd = null;
		List list = AdManager.getInstance().getBellItems();
		if (list != null && list.size() > 0) {
			long nowTime = System.currentTimeMillis() / 1000L;
			// -1 marks the shared cursor as unused, so the first view starts at item 0. After that
			// the cursor moves on by one only if this view has shown before and the interval has
			// passed; e.g. cursor 2 of 3 items wraps to 0.
			if(DisplayUtils.bellIndex == -1) {
				DisplayUtils.bellIndex = 0;
				adIndex = DisplayUtils.bellIndex;
			}else if(lastShowTime != 0) {
				if(nowTime - lastShowTime >= Integer.parseInt(DisplayUtils.getConfig(this.mContext, "bellsinterval", intervalSeconds))) {
					DisplayUtils.bellIndex = (DisplayUtils.bellIndex + 1) % list.size();
					adIndex = DisplayUtils.bellIndex;
				}
			}
			// The modulo keeps the index in range if the list has shrunk since adIndex was set.
			int index = adIndex % list.size();
			int start = index;
			int remainder;
			// Visits each item once in circular order; with 3 items and start 1 it checks 1, 2 and
			// 0, then index returns to 1, remainder is 0 and the loop ends.
			do{
				AdItem adItem = (AdItem) list.get(index);
				AdContent item = adItem.getContent(placement);
				boolean isInstalled = false;
				// App items whose package is already installed are skipped, and so are items with
				// no content for this placement.
				if(adItem.getType().equals("app")) {
					if (DisplayUtils.isAppInstalled(this.mContext, adItem.getPackageName()))
						isInstalled = true;
				}
				if(!isInstalled && null != item){
					ImageView image = ImageLoader.getInstance().getImageView(this.mContext, item.getImageUrl());
					// The first eligible item wins. If ImageLoader gives no view for it, load
					// returns with no callback instead of trying the next item.
					if(null != image){
						pendingAd = adItem;
						lastShowTime = nowTime;
						DisplayUtils.bellIndex = index;
						adIndex = DisplayUtils.bellIndex;
						break;
					}else{
						return;
					}
				}
				index = (index + 1) % list.size();
				remainder = (index - start + list.size()) % list.size();
			}while(remainder != 0);
			// No eligible item: a ready native ad takes the slot, otherwise CODE_AD_NOT_SHOWED,
			// since the list itself was not empty.
			if(pendingAd == null) {
				if(isNativeReady()) {
					showNativeAd();
					return;
				}
				if(BellsView.this.listener != null) BellsView.this.listener.onFailed(CODE_AD_NOT_SHOWED);
				return;
			}
			if(currentAd != null) {
				// Picking the ad already on screen ends here without redrawing or tracking, though
				// lastShowTime and the cursor have already moved.
				if(currentAd.isSameAs(pendingAd)) {
					return;
				}
			}
			currentAd = pendingAd;
			this.setLayoutParams(new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT));
			// 创建容器
			container = new FrameLayout(this.mContext);
			containerParams = new FrameLayout.LayoutParams(this.width,
					this.height);
			container.setLayoutParams(containerParams);
			// 获取指定的广告，创建广告控件
			icon = ImageLoader.getInstance().getImageView(this.mContext, pendingAd.getContent(placement).getImageUrl());
			// 定义图片位置
			imageParams = new FrameLayout.LayoutParams(this.width, this.height);
			imageParams.gravity = Gravity.CENTER;
			icon.setLayoutParams(imageParams);
			icon.setScaleType(ImageView.ScaleType.FIT_XY);
			// 放入主容器
			container.addView(icon);
			
			// The fixed id lets the next display find and remove this container. The lookup runs
			// before addView, so it finds only the old one.
			container.setId(10000);
			View removeView = this.findViewById(10000);
			if(removeView != null) this.removeView(removeView);
			this.addView(container);
			// 用TouchListener捕捉触屏事件
			this.setOnTouchListener(new BellsTouchListener(BellsView.this));
			EventTracker et = new EventTracker();
			et.put("type", "showbells");
			et.put("id", pendingAd.getId());
			et.put("jump", pendingAd.getJumpType());
			et.put("postag", postag);
			// For app ads whose jump type parses to 4, the extra value is also sent under m; a
			// non-numeric jump type makes parseInt throw.
			if(pendingAd.getType().equalsIgnoreCase("app")) {
				if(Integer.parseInt(pendingAd.getJumpType(), 10) == 4) {
					et.put("m", pendingAd.getExtra());
				}
			}
			et.send(this.mContext);
			if(BellsView.this.listener != null) BellsView.this.listener.onLoaded();
			BellsView.this.mode = 1;
			// Unlike the grid view, an image display always resets the count.
			BellsView.this.showCount = 0;
			CountStore.setMode(mContext, mode);
			CountStore.setShowCount(mContext, showCount);
			shown = true;
			CountStore.setLastShownId(mContext, currentAd.getId());
			pendingAd = null;
			return;
		}
		// Reached only when the list is null or empty.
		if(isNativeReady()) {
			showNativeAd();
		}else{
			if(BellsView.this.listener != null) BellsView.this.listener.onFailed(CODE_NO_AD);
		}
	}
	
	public void setNativeAdOnFailed() {
		nativeFailed = true;
	}

	public void setNativeAdOnLoaded() {
		nativeLoaded = true;
	}

	public void updateViews() {
		// Repeated calls are what move the image on, gated by the interval check in load.
		load(this.listener);
	}
}

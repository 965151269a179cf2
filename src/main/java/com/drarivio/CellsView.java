/*
 * Builds a small view with an ad icon at the bottom left, and an unread image and counter text
 * overlaid at the top right. It turns the icon through the grid ad list with a flip animation.
 * startRotate posts rotateTask on uiHandler after rotateIntervalMs. rotateNext then advances
 * adIndex, loads the next bitmap and starts a 0 to 90 degree flip whose listener takes over;
 * flipBack turns a view from -90 back to 0. Size setters change the shared LayoutParams in place
 * and set sizeChanged, which stops updateSize from applying its mode-based sizes.
 */
package com.drarivio;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.List;

public class CellsView extends FrameLayout {
	/**
	 * Starts at -1 so the first rotateNext moves to item 0.
	 */
	int adIndex = -1;
	boolean visible = true;
	boolean rotateEnabled = true;
	/**
	 * With autoPause on, rotateNext proceeds only when switchCount is positive or visible is
	 * false.
	 */
	boolean autoPause = false;
	int switchCount = 0;
	List ads = null;
	private FrameLayout root = null; // 全局容器控件
	ImageView icon = null; // 广告控件
	FrameLayout iconContainer = null;
	ImageView iconImage = null;
	ImageView unreadIcon = null; // 未读控件
	TextView unreadText = null; // 未读控件
	Bitmap currentBitmap = null; // 广告图标
	private UpdateTask updateTask = null;
	UpdateViewsListener updateListener = null;
	UpdateViewsListeners updateListeners = null;
	private int displayCount = 0;
	private int clickCount = 0;
	private int loadCount = 0;
	private int errorCount = 0;
	private float textSize = 10;
	// 参数设置
	FrameLayout.LayoutParams rootParams;
	private FrameLayout.LayoutParams iconParams;
	private FrameLayout.LayoutParams unreadParams;
	private FrameLayout.LayoutParams textParams;
	private int baseWidth = 0;
	private int baseHeight = 0;
	private int iconWidth = 0;
	private int iconHeight = 0;
	private int unreadWidth = 0;
	private int unreadHeight = 0;
	private int textBoxSize = 0;
	// 图片资源ID
	int iconResId = 0;
	int unreadResId = 0;
	/**
	 * Set by any manual size or margin setter, so that updateSize leaves the root size alone.
	 */
	boolean sizeChanged = false;
	boolean menuVisible = false;
	/**
	 * Last display-mode flags read from DisplayUtils. Both start true, so resizing is triggered
	 * only once the flags differ from wide and tall.
	 */
	boolean isWide = true;
	boolean isTall = true;
	/**
	 * Set by startRotate and cleared by stopRotate; rotateNext does nothing while it is false.
	 */
	boolean isActive = false;
	Handler rotateHandler = new RotateHandler(CellsView.this);
	Handler uiHandler = new Handler();
	/**
	 * Default delay between icon changes; setRotateIntervalTime raises anything below 1000 to
	 * 1000.
	 */
	long rotateIntervalMs = 6000;
	Runnable rotateTask = new RotateRunnable(CellsView.this);
	Context mContext;

	public CellsView(Context mContext) {
		super(mContext);
		init(mContext, false);
	}

	public CellsView(Context mContext, boolean menuVisible) {
		super(mContext);
		init(mContext, menuVisible);
	}

	/*
	 * 资源初始化
	 */
	private void init(final Context mContext, boolean menuVisible) {
		this.mContext = mContext;
		this.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		// 创建全局容器控件root
		root = new FrameLayout(this.mContext);
		// Base sizes are kept so setSize can scale from them: root 40x35dp, icon 30dp square,
		// unread image 16dp and text box 20dp.
		baseWidth = DisplayUtils.dpToPx(this.mContext, 40);
		baseHeight = DisplayUtils.dpToPx(this.mContext, 35);
		rootParams = new FrameLayout.LayoutParams(baseWidth,
				baseHeight);
		root.setLayoutParams(rootParams);
		// 创建广告控件icon
		visible = true;
		iconContainer = new FrameLayout(this.mContext);
		iconWidth = DisplayUtils.dpToPx(this.mContext, 30);
		iconHeight = DisplayUtils.dpToPx(this.mContext, 30);
		iconParams = new FrameLayout.LayoutParams(iconWidth, iconHeight);
		iconParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
		iconContainer.setLayoutParams(iconParams);
		icon = new ImageView(this.mContext);
		icon.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT));
		iconResId = getDrawableId(this.mContext, "");
		unreadResId = getDrawableId(this.mContext, "");
		if (iconResId > 0)
			icon.setImageResource(iconResId);
		else
			icon.setImageDrawable(AdItem.getAssetDrawable(this.mContext, ""));
		iconContainer.addView(icon);
		iconImage = new ImageView(this.mContext);
		iconImage.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT));
		iconContainer.addView(iconImage);
		root.addView(iconContainer);	
		// 创建未读控件unreadIcon
		unreadIcon = new ImageView(this.mContext);
		unreadWidth = DisplayUtils.dpToPx(this.mContext, 16);
		unreadHeight = DisplayUtils.dpToPx(this.mContext, 16);
		unreadParams = new FrameLayout.LayoutParams(unreadWidth, unreadHeight);
		unreadParams.gravity = Gravity.RIGHT | Gravity.TOP;
		unreadParams.topMargin = 0;
		unreadParams.rightMargin = 0;
		unreadIcon.setLayoutParams(unreadParams);
		// getDrawableId returns -1 when the app has no such drawable, and the else branch then
		// loads from assets.
		int unreadImageId = getDrawableId(this.mContext, "drarivio_unreadimage");
		if (unreadImageId > 0)
			unreadIcon.setImageResource(unreadImageId);
		else
			unreadIcon.setImageDrawable(AdItem.getAssetDrawable(this.mContext,
					""));
		root.addView(unreadIcon);
		// 创建unreadText
		unreadText = new TextView(this.mContext);
		unreadText.setTextColor(Color.WHITE);
		unreadText.setTextSize(textSize);
		unreadText.setGravity(Gravity.CENTER);
		textBoxSize = DisplayUtils.dpToPx(this.mContext, 20);
		textParams = new FrameLayout.LayoutParams(textBoxSize, textBoxSize);
		textParams.gravity = Gravity.RIGHT | Gravity.TOP;
		textParams.topMargin = 0;
		textParams.rightMargin = 0;
		unreadText.setLayoutParams(textParams);
		int unreadBgId = getDrawableId(this.mContext, "drarivio_unreadimage_bg");
		if (unreadBgId > 0)
			unreadText.setBackgroundResource(unreadBgId);
		else
			unreadText.setBackgroundDrawable(AdItem.getAssetDrawable(this.mContext,
					""));
		root.addView(unreadText);		
		// 将全局容器root放入主容器CellsView
		this.addView(root);
		// 用TouchListener捕捉触屏事件
		this.setOnTouchListener(new TouchListener(CellsView.this));
	}

	/**
	 * 执行翻转动画
	 * 
	 * @param v
	 * @param startAngle
	 * @param endAngle
	 * @param listener
	 */
	static void flipView(View v, float startAngle, float endAngle,
			final Animation.AnimationListener listener) {
		// 计算要翻转的中心点
		final float centerX = v.getWidth() / 2.0f;
		final float centerY = v.getHeight() / 2.0f;
		// 创建一个3D翻转动画
		final FlipAnimation flipAnimation = new FlipAnimation(startAngle, endAngle,
				centerX, centerY, 0, false);
		flipAnimation.setDuration(300);
		flipAnimation.setFillAfter(true);
		flipAnimation.setAnimationListener(listener);
		v.startAnimation(flipAnimation);
	}

	// 切换到下一个广告图标并开始翻出动画
	static void rotateNext(CellsView view) {
		// The grid list is fetched again on every step, and adIndex wraps; e.g. index 4 of 5 items
		// goes to 0.
		if (view.isActive && (!view.autoPause || view.switchCount > 0 || !view.visible)) {
			view.ads = AdManager.getInstance().getGridItems();
			view.adIndex = (view.adIndex + 1) % view.ads.size();
			view.currentBitmap = ImageLoader.getInstance().getBitmap(view.mContext,
					((GridAdItem) view.ads.get(view.adIndex)).getImageUrl());
			// The flip out to 90 degrees hides the old image, and FlipOutListener carries on from
			// there.
			flipView(view.iconContainer, 0.0F, 90.0F, new FlipOutListener(view));
		}
	}

	static void clearBitmap(CellsView view, Bitmap bitmap) {
		view.currentBitmap = null;
	}

	// 翻回动画，固定从-90度转到0度
	static void flipBack(CellsView view, View target, float startAngle, float endAngle,
			Animation.AnimationListener listener) {
		flipView(target, -90.0F, 0.0F, listener);
	}

	private static int getDrawableId(Context context, String path){
		int drawableId = -1;
		try {
			// Reads a static field of the app's generated R.drawable class by reflection. Any
			// failure, such as no field of that name, leaves -1.
			Class<?> c = Class.forName(context.getPackageName() + ".R$drawable");
			Field field = c.getField(path);
			drawableId = field.getInt(c);
		} catch (Exception e) {
		}
		return drawableId;
	}

	// 显示模式变化且未手动设置尺寸时，按模式调整容器尺寸
	static void updateSize(CellsView view) {
		// Acts only when the DisplayUtils flags differ from the cached ones, and updates the cache
		// even when sizeChanged blocks resizing. Wide and tall gives 40x35dp, wide only gives
		// 36x33dp, and not wide gives 30x30dp.
		if (DisplayUtils.isWide != view.isWide || DisplayUtils.isTall != view.isTall) {
			view.isWide = DisplayUtils.isWide;
			view.isTall = DisplayUtils.isTall;
			if (!view.sizeChanged) {
				if (view.isWide) {
					if (view.isTall) {
						view.rootParams.width = DisplayUtils.dpToPx(view.mContext, 40.0F);
						view.rootParams.height = DisplayUtils.dpToPx(view.mContext, 35.0F);
					} else {
						view.rootParams.width = DisplayUtils.dpToPx(view.mContext, 36.0F);
						view.rootParams.height = DisplayUtils.dpToPx(view.mContext, 33.0F);
					}
				} else {
					view.rootParams.width = DisplayUtils.dpToPx(view.mContext, 30.0F);
					view.rootParams.height = DisplayUtils.dpToPx(view.mContext, 30.0F);
				}
			}
		}
	}

	static void startRotate(CellsView view) {
		view.isActive = true;
		// Removing first keeps at most one rotateTask pending across repeated calls. With rotation
		// disabled, the view is marked active but nothing is scheduled.
		view.uiHandler.removeCallbacks(view.rotateTask);
		if (view.rotateEnabled) {
			view.uiHandler.postDelayed(view.rotateTask, view.rotateIntervalMs);
		}
	}

	static void stopRotate(CellsView view) {
		// Clearing isActive also makes any rotateNext that still runs return without changing
		// anything.
		view.isActive = false;
		view.uiHandler.removeCallbacks(view.rotateTask);
	}
	
	public static void onClick(String cells, Context context){
		// Acts only on the exact string DrariVio, and cells must not be null.
		if(cells.equals("DrariVio")){
			AdManager.openCells(context);
		}
	}
	
	public void setAutoPauseRotate(boolean b){
		autoPause = b;
	}
	
	public void setCellsSize(int width, int height){
		// The params object is edited in place, and the new values apply on the next layout pass.
		rootParams.width = width;
		rootParams.height = height;
		sizeChanged = true;
	}
	
	public void setImageSize(int width, int height){
		iconParams.width = width;
		iconParams.height = height;
		sizeChanged = true;
	}
	
	public void setMenuItem(Object menu){
		if(menu != null){
			if(menuVisible){
				try {
					// Both methods are looked up by name on whatever object is passed, and any
					// failure is ignored. When menuVisible is true, this view becomes the item's
					// action view.
					menu.getClass().getMethod("setVisible", boolean.class).invoke(menu, true);
					menu.getClass().getMethod("setActionView", View.class).invoke(menu, this);
				} catch (Exception e) {
				}
			}else{
				try {
					menu.getClass().getMethod("setVisible", boolean.class).invoke(menu, false);
				} catch (Exception e) {
				}
			}
		}
	}
	
	public void setRotate(boolean b){
		rotateEnabled = b;
	}
	
	public void setRotateIntervalTime(long t){
		rotateIntervalMs = (t < 1000) ? 1000 : t;
	}
	
	public void setSize(int size){
		if(size > 0) {
			// Scale is size relative to the 30dp icon, and it is applied to root, icon and text.
			// E.g. if 30dp is 60px, size 90 gives 1.5, so a 60px icon becomes 90px and text size
			// 10 becomes 15. Sizes of 0 or less are ignored.
			float scale = (float) size / DisplayUtils.dpToPx(this.mContext, 30);
			int w = 0;
			int h = 0;
			w = (int)(baseWidth * scale);
			h = (int)(baseHeight * scale);
			setCellsSize(w,h);
			w = (int)(iconWidth * scale);
			h = (int)(iconHeight * scale);
			setImageSize(w, h);
			float ts = textSize * scale;
			w = (int)(textBoxSize * scale);
			setTextSize(ts, w);
		}
	}
	
	public void setTextMargin(int top, int right){
		textParams.topMargin = top;
		textParams.rightMargin = right;
		sizeChanged = true;
	}
	
	public void setTextSize(float s, int w){
		unreadText.setTextSize(s);
		// The text box stays square, w by w.
		textParams.width = w;
		textParams.height = w;
		sizeChanged = true;
	}
	
	public void setUnreadMargin(int top, int right){
		unreadParams.topMargin = top;
		unreadParams.rightMargin = right;
		sizeChanged = true;
	}
	
	public void setUpdateViewsListener(UpdateViewsListener listener){
		updateListener = listener;
	}

	public void setUpdateViewsListeners(String cells, UpdateViewsListeners listeners){
		// Uses the same string gate as onClick.
		if(cells.equals("DrariVio")){
			updateListeners = listeners;	
		}
	}
	
	public void updateCellsView(){
		// One UpdateTask is created on first use, and the same object is passed to AdViewManager
		// on every call.
		if (updateTask == null) {
			updateTask = new UpdateTask(CellsView.this);
		}
		AdViewManager.getInstance().addUpdateTask(updateTask);
	}
	
}

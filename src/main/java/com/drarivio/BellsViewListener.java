package com.drarivio;

/*
 * 本类用于返回广告的获取状态
 */
public interface BellsViewListener {

	/**
	 * 显示时调用
	 */
	void onLoaded();
	
	/**
	 * 应展示Native广告时调用
	 */
	void onNativeAdLoaded();
	
	/**
	 * 广告填充失败时调用
	 * @param code 失败原因
	 * BellsView.CODE_AD_NOT_SHOWED：广告成功填充但没有展示
	 * BellsView.CODE_NO_AD：没有广告填充
	 */
	void onFailed(int code);
	
	/**
	 * 广告点击前调用
	 */
	void onPreClick();
}

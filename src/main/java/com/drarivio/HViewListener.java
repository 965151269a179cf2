package com.drarivio;

/**
 * HViewListener
 */
public interface HViewListener {
	
	/**
	 * 关闭或没有正确显示HView时会调用此函数，code是关闭或没有正确显示的方式，目前只有：
	 * CODE_HVIEW_CLOSED：用户手动关闭
	 * CODE_HVIEW_NOT_SHOWED：没有正确显示
	 * @param code
	 */
	public void onFinish(int code);

}

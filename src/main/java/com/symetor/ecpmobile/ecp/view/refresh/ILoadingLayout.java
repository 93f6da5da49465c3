package com.symetor.ecpmobile.ecp.view.refresh;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * 此接口包括所有布局的基本操作和属性。对于不同主题，正在扩展的自定义布局必须实现此接口。
 *
 */
public interface ILoadingLayout {

	void setLastUpdatedLabel(CharSequence label);

	void setLoadingDrawable(Drawable d);

	/**
	 * 设置在下拉刷新加载期间拉伸时要显示的文字
	 * 
	 * @param pullLabel
	 *            - 文本
	 */
	void setPullLabel(CharSequence pullLabel);

	/**
	 * 设置在刷新期间显示的文本
	 * 
	 * @param refreshingLabel
	 *            - 文本
	 */
	void setRefreshingLabel(CharSequence refreshingLabel);

	/**
	 * 设置在释放和刷新期间显示的文本
	 * 
	 * @param releaseLabel
	 *            - 文本
	 */
	void setReleaseLabel(CharSequence releaseLabel);

	/**
	 * 设置Loading Layout的typeface
	 * 
	 * @param tf
	 *            - The typeface to set
	 */
	void setTextTypeface(Typeface tf);

}

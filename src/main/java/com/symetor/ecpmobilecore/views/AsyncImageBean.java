/*
 * Keeps one image load's address and target view, both fixed when the bean is built, while the
 * drawable can be replaced afterwards through setDrawable.
 */
package com.symetor.ecpmobilecore.views;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * 一次图片加载：地址、图片和显示它的View
 */
public class AsyncImageBean {

	private final String mUrl;
	private Drawable mDrawable;
	private final ImageView mView;

	public AsyncImageBean(String url, Drawable drawable, ImageView view) {
		mUrl = url;
		mDrawable = drawable;
		mView = view;
	}

	public String getUrl() {
		return mUrl;
	}

	public ImageView getView() {
		return mView;
	}

	public Drawable getDrawable() {
		return mDrawable;
	}

	public void setDrawable(Drawable drawable) {
		mDrawable = drawable;
	}
}

package com.symetor.ecpmobilecore.views;

import android.graphics.drawable.Drawable;

/**
 * 异步图片下载监听
 */
public interface AsyncImageListener {

    /**
     * 描述：下载完成
     *
     * @param url
     * @param drawable
     */
    public void complete(String url, Drawable drawable);

    /**
     * 描述：下载失败
     *
     * @param url
     */
    public void loadFail(String url);

}

/*
 * ImageView that shows the picture for one url: it takes it at once from the loader's cache or
 * disk, or shows a default resource and registers itself as a loader listener until the download
 * arrives. Listeners receive every view-less result, so complete and loadFail compare the reported
 * url with the current mUrl. The view re-registers on attach and unregisters on detach, and a
 * failed download is retried twice before the default is restored.
 */
package com.symetor.ecpmobilecore.views;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;

import com.symetor.ecpmobilecore.util.CommHelper;

/**
 * 异步加载图片控件
 */
public class AsyncImageView extends RecyclableImageView implements AsyncImageListener {

    /**
     * An empty value means no url is shown, and it matches no callback url.
     */
    private String mUrl = "";
    /**
     * Counts retries started; it is not reset when the url changes.
     */
    private int mFailCount = 0;
    private boolean mAnimation = false;
    /**
     * Shown once retries run out; only non-empty urls set it.
     */
    private int mDefaultImageId = 0;

    /**
     * 描述：构造方法
     *
     * @param context
     * @param attrs
     */
    public AsyncImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 描述：构造方法
     *
     * @param context
     */
    public AsyncImageView(Context context) {
        super(context);
    }

    /**
     * 描述：设置显示图片的URL
     *
     * @param url
     * @param defaultImageId 默认资源图片
     */
    public synchronized void setImageUrl(String url, int defaultImageId) {
        if (CommHelper.checkNull(url)) {
            // No url: a late callback for the one shown before must not replace the default.
            mUrl = "";
            setImageResource(defaultImageId);
        } else {
            mUrl = url;
            // This reads disk synchronously on the calling thread, usually the UI thread.
            Drawable d = AsyncImageLoader.getInstance().getDrawable(url);
            if (d != null) {
                setImageDrawable(d);
            } else {
                setImageResource(defaultImageId);
                // Registers this view and queues the download; the result arrives through complete
                // or loadFail.
                AsyncImageLoader.getInstance().loadWithListener(url, this);
            }
            mDefaultImageId = defaultImageId;
        }
    }

    /**
     * 描述：获取图片的URL
     */
    public String getImageUrl() {
        return mUrl;
    }

    /**
     * 描述：是否打开动画效果。
     *
     * @param fadeIn
     */
    public void setAnimation(boolean fadeIn) {
        mAnimation = fadeIn;
    }

    /**
     * 描述：加载完成后，逐入显示图片。 注意：在使用setAnimation的时候要注意之前是否设置了背景图。
     *
     * @param bitmap
     */
    private void fadeInDisplay(Drawable bitmap) {
        // Fades from transparent to the image over 300 ms.
        final TransitionDrawable td = new TransitionDrawable(new Drawable[] {
                new ColorDrawable(getResources().getColor(android.R.color.transparent)),
                bitmap });
        setImageDrawable(td);
        td.startTransition(300);
    }

    /**
     * 描述：异步图片下载回调
     */
    @Override
    public void complete(String url, Drawable drawable) {
        if (mUrl.equals(url)) {
            if (mAnimation) {
                fadeInDisplay(drawable);
            } else {
                setImageDrawable(drawable);
            }
            // Stops receiving results once its image is shown; a later setImageUrl miss or a
            // reattach registers it again.
            AsyncImageLoader.getInstance().removeListener(this);
        }
    }

    /** 
     * 描述：视图脱离窗口
     */
    @Override
    protected void onDetachedFromWindow() {
        AsyncImageLoader.getInstance().removeListener(this);
        super.onDetachedFromWindow();
    }

    /** 
     * 描述：视图绑定到窗口
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        AsyncImageLoader.getInstance().addListener(this);
    }

    /**
     * 描述：图片下载失败，尝试重试
     */
    @Override
    public void loadFail(String url) {
        if (url.equals(mUrl)) {
            //如果下载失败，尝试两次下载
            if (mFailCount < 2) {
                mFailCount ++;
                // The retry can download again because the failed download removed its url from
                // the loader's mUrls. Counts 0 and 1 retry, and at 2 the default is shown, so
                // three downloads are tried in all.
                AsyncImageLoader.getInstance().loadWithListener(url, this);
            } else {
                setImageResource(mDefaultImageId);
            }
        }
    }

}

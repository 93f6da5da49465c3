/*
 * ImageView that, when the flag is set, recycles the bitmaps behind its BitmapDrawable image and
 * background once it leaves the window, and logs drawing exceptions instead of throwing them.
 */
package com.symetor.ecpmobilecore.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.symetor.ecpmobilecore.log.DefalutLogger;

/**
 * 可回收图片的ImageView，脱离窗口时可回收位图
 */
public class RecyclableImageView extends ImageView {
    /**
     * Off by default; a recycled bitmap can no longer be drawn anywhere, so enable it only when
     * this view alone holds its bitmaps.
     */
    protected boolean mRecyable = false;

    public RecyclableImageView(Context context) {
        super(context);
    }

    public RecyclableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 描述：设置脱离窗口时是否回收位图
     */
    public void setRecyable(boolean recyable) {
        mRecyable = recyable;
    }

    private void recycleDrawable() {
        // Only BitmapDrawable is handled; other drawables, such as a TransitionDrawable, are left
        // alone.
        if(getDrawable() instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) getDrawable()).getBitmap();
            // The isRecycled check keeps a second detach from recycling the same bitmap twice.
            if(bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        if(getBackground() instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) getBackground()).getBitmap();
            if(bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The superclass detaches first, and only then are the bitmaps recycled.
        super.onDetachedFromWindow();
        if (mRecyable) {
            recycleDrawable();
        }
    }

    /** 
     * 描述：绘制时捕获异常，只记录日志
     */
    @Override
    protected void onDraw(Canvas canvas) {
        try {
            // Drawing a recycled bitmap throws, so catching here lets the view log it instead of
            // crashing the app.
            super.onDraw(canvas);
        }catch(Throwable e) {
            e.printStackTrace();
            DefalutLogger.getInstance().OnError("绘制图片异常：" + e.getMessage());
        }
    }
}

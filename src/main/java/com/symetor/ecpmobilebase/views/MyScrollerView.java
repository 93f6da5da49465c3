/*
 * Scroll container that first measures as a normal ScrollView. Then, once setParams has given a
 * positive width and height, it measures its first child again at exactly that size, so the child
 * can be larger than the visible area. Until both values are positive, or when there is no child,
 * it measures like a plain ScrollView.
 */
package com.symetor.ecpmobilebase.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 截图用的滚动容器：setParams 给定内容宽高后，子视图（WebView）按该尺寸完整测量，
 * 即使可见区域比它小，截图也包含整页内容。
 */
public class MyScrollerView extends ScrollView {

    private int mContentWidth = 0;
    private int mContentHeight = 0;

    public MyScrollerView(Context context) {
        super(context);
    }

    public MyScrollerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyScrollerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setParams(int width, int height) {
        mContentWidth = width;
        mContentHeight = height;
        // Starts a new measure pass so the new size takes effect.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mContentWidth > 0 && mContentHeight > 0 && getChildCount() > 0) {
            getChildAt(0).measure(MeasureSpec.makeMeasureSpec(mContentWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(mContentHeight, MeasureSpec.EXACTLY));
        }
    }
}

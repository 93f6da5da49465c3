/*
 * Adds swipe-to-reveal row actions to a ListView. On a touch down, onInterceptTouchEvent records
 * the point, takes the touched row's last child as the sliding content and its first child's width
 * as the reveal distance, and closes any other open row. A move beyond touch slop that is more
 * horizontal than vertical claims the gesture. onTouchEvent then moves the content within
 * -menuWidth..0. On release it either animates the content fully open and records it in
 * openContent, or closes it.
 */
package com.symetor.ecpmobile.ecp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * A list whose rows slide left under a finger to show the actions lying beneath them (the row
 * layout's first child, e.g. delete and edit); its last child is the content that slides. A row
 * stays open when pulled past half the actions' width, and only one row is open at a time.
 */
public class SlideListView extends ListView {

    private final int touchSlop;
    private float downX;
    private float downY;
    private boolean sliding;
    private View slidingContent;
    private int menuWidth;
    /**
     * The one content view currently held open, or null. It persists across gestures so a touch on
     * another row can close it.
     */
    private View openContent;

    public SlideListView(Context context) {
        this(context, null);
    }

    public SlideListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SlideListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                sliding = false;
                slidingContent = null;
                // pointToPosition gives an adapter position; subtracting the first visible
                // position turns it into a child index. A touch on no row gives no ViewGroup
                // child, so slidingContent stays null and no slide can start.
                View row = getChildAt(pointToPosition((int) downX, (int) downY) - getFirstVisiblePosition());
                if (row instanceof ViewGroup && ((ViewGroup) row).getChildCount() > 1) {
                    ViewGroup group = (ViewGroup) row;
                    slidingContent = group.getChildAt(group.getChildCount() - 1);
                    menuWidth = group.getChildAt(0).getWidth();
                }
                if (openContent != null && openContent != slidingContent) {
                    close(openContent);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                // With a touch slop of 16 px, a move of dx -20, dy 5 starts a slide, while dx -20,
                // dy 30 is left to the list's own scrolling.
                if (slidingContent != null && Math.abs(dx) > touchSlop
                        && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    sliding = true;
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!sliding || slidingContent == null) {
            return super.onTouchEvent(ev);
        }
        // An open row starts from -menuWidth, so dragging right from the same down point closes
        // it.
        float start = slidingContent == openContent ? -menuWidth : 0;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float x = start + ev.getX() - downX;
                // Clamped to the menu's width: with menuWidth 200, x = -260 stops at -200, and any
                // drag right past closed stops at 0.
                slidingContent.setTranslationX(Math.max(-menuWidth, Math.min(0, x)));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Past half the menu the row stays open: with menuWidth 200, a release at -120
                // opens to -200 and one at -80 closes.
                if (-slidingContent.getTranslationX() > menuWidth / 2f) {
                    slidingContent.animate().translationX(-menuWidth).setDuration(150);
                    openContent = slidingContent;
                } else {
                    close(slidingContent);
                }
                sliding = false;
                return true;
        }
        // Other actions during a slide are consumed so the list does not also scroll or click.
        return true;
    }

    private void close(View content) {
        content.animate().translationX(0).setDuration(150);
        if (openContent == content) {
            openContent = null;
        }
    }
}

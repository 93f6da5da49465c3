/*
 * Stacks a header above a scrollable child T and turns a downward drag that starts at T's top into
 * a pull that reveals the header by scrolling this whole layout. onInterceptTouchEvent decides
 * when a drag begins, onTouchEvent feeds each move to pullEvent, and pullEvent switches between
 * PULL_TO_REFRESH and RELEASE_TO_REFRESH depending on whether the pull has passed the header's
 * height. setState is the one place that updates the header and animates the scroll through
 * smoothScrollTo. Both touch paths share the state, the drag flag and the motion coordinates.
 */
package com.symetor.ecpmobile.ecp.view.refresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.symetor.ecpmobile.ecp.view.refresh.internal.CustomLoadingLayout;
import com.symetor.ecpmobile.ecp.view.refresh.internal.LoadingLayout;

/**
 * 下拉刷新: a header (CustomLoadingLayout) above a refreshable view T. Pulling down while T is at
 * its top shows the header; letting go once the whole header is out starts a refresh: the header
 * stays and the OnRefreshListener runs until onRefreshComplete() hides it again. Child views
 * given in XML go into T.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** The pull distance is the finger's distance divided by this. */
    static final float FRICTION = 2.0f;
    /**
     * Length of each animated scroll started by smoothScrollTo, in milliseconds.
     */
    static final int SMOOTH_SCROLL_DURATION_MS = 200;

    /**
     * The only mode; it is passed to the header when the header is built.
     */
    public enum Mode {
        /** Pull down from the start (top) of the content. */
        PULL_FROM_START
    }

    public enum Orientation {
        VERTICAL
    }

    /**
     * RESET keeps the header hidden. The two pull states are set during a drag, depending on
     * whether the pull is within or past the header height. REFRESHING holds until
     * onRefreshComplete.
     */
    private enum State {
        RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
    }

    /**
     * Minimum downward move, in pixels, before a gesture counts as a pull.
     */
    private final int touchSlop;
    private final LoadingLayout headerLayout;
    private final T refreshableView;
    private State state = State.RESET;
    /**
     * When false, this layout takes every touch during a refresh, so T cannot scroll until the
     * refresh ends.
     */
    private boolean scrollingWhileRefreshingEnabled = false;
    private boolean isBeingDragged = false;
    /**
     * initialMotionY is where the finger went down and is the zero point of the pull. The last
     * values hold the latest point used for the slop check and the pull distance.
     */
    private float initialMotionY, lastMotionY, lastMotionX;
    private OnRefreshListener<T> onRefreshListener;
    /**
     * Kept so that a new smooth scroll can cancel one that is still running.
     */
    private ValueAnimator scrollAnimator;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The header is added through super.addView because this class's addView sends children
        // into T.
        headerLayout = new CustomLoadingLayout(context, Mode.PULL_FROM_START, Orientation.VERTICAL);
        super.addView(headerLayout, -1, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Called from this constructor, so an override must not rely on the subclass's own fields;
        // they are not yet initialised when it runs.
        refreshableView = createRefreshableView(context, attrs);
        // A height of 0 with weight 1 gives T all the height left below the header.
        super.addView(refreshableView, -1, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
    }

    /** Makes the view that scrolls and is refreshed. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Whether T shows its very top, so a pull down means refresh rather than scroll. */
    protected abstract boolean isReadyForPull();

    public final T getRefreshableView() {
        return refreshableView;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Children inflated from XML arrive here after the constructor has already placed the
        // header and T.
        if (refreshableView instanceof ViewGroup) {
            ((ViewGroup) refreshableView).addView(child, index, params);
        } else {
            throw new UnsupportedOperationException("Refreshable View is not a ViewGroup so can't addView");
        }
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
    }

    public final void setScrollingWhileRefreshingEnabled(boolean allowScrollingWhileRefreshing) {
        scrollingWhileRefreshingEnabled = allowScrollingWhileRefreshing;
    }

    public final boolean isRefreshing() {
        return state == State.REFRESHING;
    }

    /**
     * Ends the refresh: the header goes back out of sight.
     */
    public final void onRefreshComplete() {
        // Calling this while already reset does nothing, so no extra scroll animation starts.
        if (state != State.RESET) {
            setState(State.RESET);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The header sits above the top edge until pulled into view.
        int headerHeight = headerLayout.getMeasuredHeight();
        // A negative top padding equal to the header height pushes the header above the visible
        // top edge. For example, a 120 px header gives a padding of -120.
        if (getPaddingTop() != -headerHeight) {
            setPadding(getPaddingLeft(), -headerHeight, getPaddingRight(), getPaddingBottom());
            // onSizeChanged runs during layout, so the new padding is applied in a later, posted
            // layout pass.
            post(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            });
        }
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        // Returning true takes the whole gesture away from T during a refresh.
        if (isRefreshing() && !scrollingWhileRefreshingEnabled) {
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The start point is recorded only when T is at its top. startDragIfPulled checks
                // isReadyForPull again before using it.
                if (isReadyForPull()) {
                    lastMotionY = initialMotionY = event.getY();
                    lastMotionX = event.getX();
                    isBeingDragged = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // During a refresh with scrolling enabled, moves are left to T so that it can
                // scroll.
                if (isRefreshing()) {
                    return false;
                }
                startDragIfPulled(event);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                isBeingDragged = false;
                break;
        }
        // Once this is true, the rest of the gesture goes to onTouchEvent instead of T.
        return isBeingDragged;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        if (isRefreshing() && !scrollingWhileRefreshingEnabled) {
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Returning true on down is what makes the later moves of this gesture arrive
                // here. When T is not at its top, the gesture is refused.
                if (isReadyForPull()) {
                    lastMotionY = initialMotionY = event.getY();
                    lastMotionX = event.getX();
                    return true;
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                // A move that was never intercepted can still start the pull here.
                if (!isBeingDragged && !isRefreshing()) {
                    startDragIfPulled(event);
                }
                if (isBeingDragged) {
                    lastMotionY = event.getY();
                    pullEvent();
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (isBeingDragged) {
                    isBeingDragged = false;
                    // A release past the header height starts a refresh only when a listener is
                    // set. Without a listener it falls through to RESET below.
                    if (state == State.RELEASE_TO_REFRESH && onRefreshListener != null) {
                        setState(State.REFRESHING);
                        return true;
                    }
                    // If a refresh is already running, the header is brought back to fully shown
                    // rather than hidden.
                    if (isRefreshing()) {
                        smoothScrollTo(-headerLayout.getContentSize());
                        return true;
                    }
                    // A release short of the header height, or with no listener, hides the header
                    // again.
                    setState(State.RESET);
                    return true;
                }
                break;
        }
        return false;
    }

    /** A move mainly downwards by more than the touch slop, while T is at its top, starts a pull. */
    private void startDragIfPulled(MotionEvent event) {
        if (isReadyForPull()) {
            // dy is measured from the down point. With a slop of 16, a move from y=100 to y=120
            // with dx=5 starts the drag.
            float dy = event.getY() - lastMotionY;
            float dx = event.getX() - lastMotionX;
            if (dy > touchSlop && dy > Math.abs(dx)) {
                // The pull itself is still measured from initialMotionY, so the distance covered
                // while crossing the slop counts toward it.
                lastMotionY = event.getY();
                isBeingDragged = true;
            }
        }
    }

    private void pullEvent() {
        // Scroll values are negative while pulling down. A finger moving from y=100 to y=400 gives
        // min(-300, 0) / 2 = -150, which shifts the content down by 150 px. Upward moves are
        // clamped at 0.
        int newScrollValue = Math.round(Math.min(initialMotionY - lastMotionY, 0) / FRICTION);
        int headerSize = headerLayout.getContentSize();
        scrollTo(0, newScrollValue);
        if (newScrollValue != 0 && !isRefreshing()) {
            // The header gets the pull as a fraction of its height; a 150 px pull on a 120 px
            // header gives 1.25. A header height of 0 gives 0 instead of a division by zero.
            headerLayout.onPull(headerSize == 0 ? 0 : Math.abs(newScrollValue) / (float) headerSize);
            // A pull exactly equal to the header height still counts as PULL_TO_REFRESH. The state
            // is set only when it changes, so the header's callbacks do not repeat on every move.
            if (headerSize >= Math.abs(newScrollValue)) {
                if (state != State.PULL_TO_REFRESH) setState(State.PULL_TO_REFRESH);
            } else if (state != State.RELEASE_TO_REFRESH) {
                setState(State.RELEASE_TO_REFRESH);
            }
        }
    }

    private void setState(State newState) {
        // The state is set first, so isRefreshing is already true while the listener's onRefresh
        // runs.
        state = newState;
        switch (newState) {
            case RESET:
                // Clears the drag flag so that a reset from onRefreshComplete also ends any drag
                // tracking.
                isBeingDragged = false;
                headerLayout.reset();
                smoothScrollTo(0);
                break;
            case PULL_TO_REFRESH:
                headerLayout.pullToRefresh();
                break;
            case RELEASE_TO_REFRESH:
                headerLayout.releaseToRefresh();
                break;
            case REFRESHING:
                headerLayout.refreshing();
                // Scrolling to minus the header height keeps exactly the whole header in view
                // while refreshing.
                smoothScrollTo(-headerLayout.getContentSize());
                if (onRefreshListener != null) {
                    onRefreshListener.onRefresh(this);
                }
                break;
        }
    }

    private void smoothScrollTo(int y) {
        // Any running animation is cancelled first, even when no new one is needed.
        if (scrollAnimator != null) {
            scrollAnimator.cancel();
        }
        if (getScrollY() == y) {
            return;
        }
        scrollAnimator = ValueAnimator.ofInt(getScrollY(), y);
        scrollAnimator.setDuration(SMOOTH_SCROLL_DURATION_MS);
        scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each animation frame scrolls this layout, not T.
                scrollTo(0, (Integer) animation.getAnimatedValue());
            }
        });
        scrollAnimator.start();
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }
}

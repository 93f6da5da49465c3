/*
 * Checks three things about RefreshScrollView. Added content goes into its inner scroll view. A
 * pull down from the top starts a refresh and holds the header in view while refreshing. After
 * onRefreshComplete the view scrolls back to 0.
 */
package com.symetor.ecpmobile.ecp.view.refresh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RefreshScrollViewTest {

    private static void touch(View v, int action, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 100, y, 0));
    }

    @Test
    public void pullDownRefreshesUntilComplete() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RefreshScrollView view = new RefreshScrollView(activity);
        TextView content = new TextView(activity);
        content.setText("page");
        // 2000 px of content in an 800 px view is taller than the screen, but the view starts at
        // the top, where a pull down applies.
        view.addView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2000));
        activity.setContentView(view, new ViewGroup.LayoutParams(480, 800));
        shadowOf(Looper.getMainLooper()).idle();
        // addView places the child in the refreshable inner view, not the outer one.
        assertEquals(view.getRefreshableView(), content.getParent());

        final int[] refreshes = {0};
        view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                refreshes[0]++;
            }
        });
        // A press at 100, a small move to 130, a long pull to 500, then a release: 400 px of
        // travel from the press.
        touch(view, MotionEvent.ACTION_DOWN, 100);
        touch(view, MotionEvent.ACTION_MOVE, 130);
        touch(view, MotionEvent.ACTION_MOVE, 500);
        touch(view, MotionEvent.ACTION_UP, 500);
        // One second of looper time lets the header scroll finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, refreshes[0]);
        assertTrue(view.isRefreshing());
        assertTrue(view.getScrollY() < 0);   // the header is in view

        view.onRefreshComplete();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After completion and another second, the scroll is back at 0 and refreshing is off.
        assertEquals(0, view.getScrollY());
        assertTrue(!view.isRefreshing());
    }
}

/*
 * Checks the setting and checking modes of GestureLockView on a 300 px square laid out as a 3x3
 * grid. The draw helper turns cell numbers into touch events. The listener logs "set:" with the
 * pattern or "check:" with the result into events, so the test reads both modes in call order.
 */
package com.symetor.ecpmobile.ecp.view.gridlock;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GestureLockViewTest {

    private final List<String> events = new ArrayList<>();

    /** Draws through the cells, numbered 0..8 row by row, of a 300 px square view. */
    private static void draw(GestureLockView view, int... cells) {
        // All events share one timestamp; only their action and position matter to the view.
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            // Cell n sits in column n % 3 and row n / 3, and its center is 50 plus 100 times that
            // index; cell 5 gives (250, 150).
            float x = 50 + 100 * (cells[i] % 3), y = 50 + 100 * (cells[i] / 3);
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // The up event lands on the center of cell 8, yet the expected patterns show that it adds
        // no cell.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 250, 250, 0));
    }

    private GestureLockView newView() {
        GestureLockView view = new GestureLockView(RuntimeEnvironment.getApplication());
        // An exact 300 by 300 measure and layout fix the cell geometry that draw assumes.
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 300);
        view.setOnGestureFinishListener(new GestureLockView.OnGestureFinishListener() {
            @Override
            public void OnGestureFinish(boolean isSuccess) {
                events.add("check:" + isSuccess);
            }

            @Override
            public void OnSettingFinish(String pwd) {
                events.add("set:" + pwd);
            }
        });
        return view;
    }

    @Test
    public void setsPatternThenChecksIt() {
        GestureLockView setting = newView();
        setting.setIsSetting(true);
        draw(setting, 0, 1);          // too short: refused without a callback
        draw(setting, 0, 1, 2, 5);
        // The pattern is reported as the cell digits in drawing order, and the short draw above
        // left no entry.
        assertEquals(List.of("set:0125"), events);

        GestureLockView check = newView();
        // The key is the pattern after the "set:" prefix, 0125.
        check.setKey(events.get(0).substring(4));
        // A wrong last cell gives check:false; the exact pattern then gives check:true.
        draw(check, 0, 1, 2, 4);
        draw(check, 0, 1, 2, 5);
        assertEquals(List.of("set:0125", "check:false", "check:true"), events);
    }
}

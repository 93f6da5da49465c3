/*
 * Places nine touch points in a square, records the order one stroke hits them and, on release,
 * turns that order into a digit string. In setting mode, a stroke shorter than MIN_POINTS is only
 * marked as an error; a long enough one replaces key and is reported. In checking mode the string
 * is compared with key and the result is reported. In every case where a result is shown,
 * clearRunnable wipes the stroke CLEAR_DELAY later on the main-thread handler, unless a new touch
 * or detaching cancels it. onDraw renders lines, the trailing line to the finger and the points
 * from selected, drawing and error.
 */
package com.symetor.ecpmobile.ecp.view.gridlock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 手势密码: a 3x3 grid of points numbered 0 to 8 row by row. A stroke through the points gives the
 * pattern as their numbers in order, e.g. "0125". When setting, a pattern of at least
 * MIN_POINTS points is handed to OnSettingFinish and becomes the key; when checking, the pattern
 * is compared with the key given to setKey and OnGestureFinish tells whether it matched.
 */
public class GestureLockView extends View {

    public static final int MIN_POINTS = 4;
    private static final long CLEAR_DELAY = 600;

    private static final int COLOR_NORMAL = 0xFFB0B0B0;
    private static final int COLOR_SELECTED = 0xFF2FA7D8;
    private static final int COLOR_ERROR = 0xFFFD5441;

    private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float[] centerX = new float[9];
    private final float[] centerY = new float[9];
    /**
     * Point indices in the order they were hit, each at most once; the only record of the current
     * stroke.
     */
    private final List<Integer> selected = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private float radius;
    private float touchX, touchY;
    private boolean drawing;
    private boolean error;

    private boolean isSetting;
    private String key = "";
    private OnGestureFinishListener listener;

    /**
     * Clears the stroke and the error flag once the result has been on screen for CLEAR_DELAY.
     */
    private final Runnable clearRunnable = new Runnable() {
        @Override
        public void run() {
            selected.clear();
            error = false;
            invalidate();
        }
    };

    public GestureLockView(Context context) {
        this(context, null);
    }

    public GestureLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setIsSetting(boolean isSetting) {
        this.isSetting = isSetting;
    }

    public void setKey(String key) {
        // A null key is kept as an empty string, so the equals check in finish never meets null.
        this.key = key == null ? "" : key;
    }

    public void setOnGestureFinishListener(OnGestureFinishListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int h = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        int size = Math.min(w, h);
        // With unbounded height, as inside a ScrollView, getDefaultSize gives only the minimum
        // height, so the width alone sets the square's side.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) size = w;
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Each point sits in the middle of a third of the side. With a 600 px view, cell is 200
        // and radius 40, and point 5 (row 1, column 2) is at (500, 300).
        float cell = Math.min(w, h) / 3f;
        radius = cell / 5f;
        linePaint.setStrokeWidth(radius / 3f);
        for (int i = 0; i < 9; i++) {
            centerX[i] = cell * (i % 3) + cell / 2f;
            centerY[i] = cell * (i / 3) + cell / 2f;
        }
    }

    private int hitPoint(float x, float y) {
        for (int i = 0; i < 9; i++) {
            float dx = x - centerX[i];
            float dy = y - centerY[i];
            // The hit area is 1.5 times the drawn radius, since 2.25 is 1.5 squared: with radius
            // 40 a touch within 60 px counts. Points are checked from 0 upward and the first hit
            // wins.
            if (dx * dx + dy * dy <= radius * radius * 2.25f) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled view ignores touches and leaves the last drawing as it was.
        if (!isEnabled()) {
            return false;
        }
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new stroke cancels any pending wipe so the wipe cannot erase the stroke being
                // drawn.
                handler.removeCallbacks(clearRunnable);
                selected.clear();
                error = false;
                drawing = true;
                addPoint(hitPoint(touchX, touchY));
                break;
            case MotionEvent.ACTION_MOVE:
                if (drawing) {
                    addPoint(hitPoint(touchX, touchY));
                }
                break;
            case MotionEvent.ACTION_UP:
                if (drawing) {
                    drawing = false;
                    // finish runs once per stroke, on the lift that ends a stroke begun by
                    // ACTION_DOWN.
                    finish();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                drawing = false;
                selected.clear();
                break;
        }
        invalidate();
        return true;
    }

    private void addPoint(int point) {
        // Skips misses (-1) and points already used, so crossing a point twice leaves the pattern
        // unchanged.
        if (point >= 0 && !selected.contains(point)) {
            selected.add(point);
        }
    }

    private void finish() {
        // A stroke that touched no point reports nothing and schedules no wipe.
        if (selected.isEmpty()) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (int p : selected) {
            sb.append(p);
        }
        String pattern = sb.toString();
        // A stroke through 0, 1, 2, 5 gives "0125"; in setting mode that meets MIN_POINTS and
        // becomes key. A stroke through 0, 1, 2 only switches the drawing to the error colour and
        // is not reported.
        if (isSetting) {
            if (selected.size() < MIN_POINTS) {
                error = true;
            } else {
                key = pattern;
                if (listener != null) {
                    listener.OnSettingFinish(pattern);
                }
            }
        } else {
            boolean ok = pattern.equals(key);
            error = !ok;
            if (listener != null) {
                listener.OnGestureFinish(ok);
            }
        }
        handler.postDelayed(clearRunnable, CLEAR_DELAY);
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(clearRunnable);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Lines and selected points share one colour, which switches to COLOR_ERROR while error is
        // set.
        int active = error ? COLOR_ERROR : COLOR_SELECTED;
        linePaint.setColor(active);
        for (int i = 1; i < selected.size(); i++) {
            int a = selected.get(i - 1);
            int b = selected.get(i);
            canvas.drawLine(centerX[a], centerY[a], centerX[b], centerY[b], linePaint);
        }
        // While the finger is down, a live line follows it from the last hit point.
        if (drawing && !selected.isEmpty()) {
            int last = selected.get(selected.size() - 1);
            canvas.drawLine(centerX[last], centerY[last], touchX, touchY, linePaint);
        }
        for (int i = 0; i < 9; i++) {
            boolean on = selected.contains(i);
            pointPaint.setStyle(Paint.Style.STROKE);
            pointPaint.setStrokeWidth(radius / 6f);
            pointPaint.setColor(on ? active : COLOR_NORMAL);
            canvas.drawCircle(centerX[i], centerY[i], radius, pointPaint);
            if (on) {
                pointPaint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(centerX[i], centerY[i], radius / 3f, pointPaint);
            }
        }
    }

    public interface OnGestureFinishListener {
        void OnGestureFinish(boolean isSuccess);

        void OnSettingFinish(String pwd);
    }
}

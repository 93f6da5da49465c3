/*
 * Draws a circular progress ring with its value as centred whole-number text.
 * setProgressWithAnimation only stores a clamped target, and nothing moves until
 * startProgressAnimation. That method cancels any running animator and animates currentProgress
 * from 0 to the target over 1.5 s, slowing as it ends. Each animation step updates
 * currentProgress, tells the listener and invalidates, and onDraw turns currentProgress into the
 * sweep angle and the number. The animator is cancelled when the view leaves its window.
 */
package com.symetor.ecpmobile.ecp.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

/**
 * 气色环: a ring that fills clockwise from the top up to the set value (0 to 100), with the value
 * in its centre.
 */
public class CircleProgressBarView extends View {

    private static final long DURATION = 1500;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    /**
     * Ring thickness: 8 dp converted to px once. onDraw insets the oval by half of it so the
     * stroke stays inside the padded square.
     */
    private final float strokeWidth;

    private float currentProgress;
    private float targetProgress;
    private ValueAnimator animator;
    private ProgressListener progressListener;

    public CircleProgressBarView(Context context) {
        this(context, null);
    }

    public CircleProgressBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(strokeWidth);
        trackPaint.setColor(0xFFEEEEEE);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(0xFF18DB75);
        textPaint.setColor(0xFF333333);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 28, getResources().getDisplayMetrics()));
    }

    /**
     * Colours both the arc and the centre number, leaving the track colour as it is.
     */
    public void setProgressColor(int color) {
        progressPaint.setColor(color);
        textPaint.setColor(color);
        invalidate();
    }

    /**
     * Sets where the next animation ends, clamped to 0..100.
     */
    public void setProgressWithAnimation(float progress) {
        // Only stored: 130 becomes 100 and -5 becomes 0. The drawn value stays the same until
        // startProgressAnimation runs.
        targetProgress = Math.max(0, Math.min(100, progress));
    }

    public void setProgressListener(ProgressListener listener) {
        progressListener = listener;
    }

    /**
     * Animates from 0 to the set value; the listener hears every step.
     */
    public void startProgressAnimation() {
        // Cancelling first stops two animators from writing currentProgress at once. The ring
        // always restarts from 0, not from the value currently shown.
        stopProgressAnimation();
        animator = ValueAnimator.ofFloat(0, targetProgress);
        animator.setDuration(DURATION);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                currentProgress = (Float) animation.getAnimatedValue();
                if (progressListener != null) {
                    progressListener.currentProgressListener(currentProgress);
                }
                invalidate();
            }
        });
        animator.start();
    }

    public void stopProgressAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopProgressAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The ring fits the smaller padded side and is centred in the padded box, so a wide view
        // gets a ring as tall as its content height.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        float half = strokeWidth / 2;
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // A stroke is drawn centred on the oval's edge, so the oval is inset by half the stroke.
        // With size 200 and a 24 px stroke, the oval spans 12 to 188 inside the square and the
        // stroke's outer edge just touches it.
        oval.set(cx - size / 2 + half, cy - size / 2 + half, cx + size / 2 - half, cy + size / 2 - half);
        canvas.drawArc(oval, 0, 360, false, trackPaint);
        // The arc starts at -90 degrees, which is 12 o'clock, and sweeps clockwise: 75 gives a 270
        // degree sweep ending at 9 o'clock.
        canvas.drawArc(oval, -90, 360 * currentProgress / 100f, false, progressPaint);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // The number is truncated, so 99.9 shows as 99. Ascent is negative, so subtracting half of
        // ascent plus descent moves the baseline down just enough to centre the glyphs on cy.
        canvas.drawText(String.valueOf((int) currentProgress), cx, cy - (fm.ascent + fm.descent) / 2, textPaint);
    }

    public interface ProgressListener {
        void currentProgressListener(float currentProgress);
    }
}

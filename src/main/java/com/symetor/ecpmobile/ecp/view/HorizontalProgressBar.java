/*
 * Draws a rounded horizontal bar with a percentage label above the end of its fill.
 * setProgressWithAnimation stores a clamped target, and startProgressAnimation animates
 * currentProgress from its present value to that target over 300 ms, invalidating on each step.
 * onDraw lays out track, fill and label from currentProgress, and onMeasure asks for a height that
 * fits both label and bar.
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

/**
 * 下载进度条: a rounded bar that moves to the set percentage (0 to 100) and shows it as text.
 */
public class HorizontalProgressBar extends View {

	private static final long DURATION = 300;

	private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();
	private final int barHeight;

	private float currentProgress;
	private float targetProgress;
	private ValueAnimator animator;

	public HorizontalProgressBar(Context context) {
		this(context, null);
	}

	public HorizontalProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		barHeight = dp(8);
		trackPaint.setColor(0xFFE0E0E0);
		progressPaint.setColor(0xFF2FA7D8);
		textPaint.setColor(0xFF333333);
		textPaint.setTextSize(dp(12));
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	private int dp(float v) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
	}

	/**
	 * Sets where the next animation ends, clamped to 0..100.
	 */
	public void setProgressWithAnimation(float progress) {
		targetProgress = Math.max(0, Math.min(100, progress));
	}

	public void startProgressAnimation() {
		if (animator != null) {
			animator.cancel();
		}
		// The animation continues from the value shown, so setting 40 and then 70 moves the bar
		// from 40 to 70 rather than restarting at 0.
		animator = ValueAnimator.ofFloat(currentProgress, targetProgress);
		animator.setDuration(DURATION);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				currentProgress = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.start();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Height is bar plus text size plus an 8 dp gap. resolveSize keeps to an exact parent
		// size, or to an at-most limit that is smaller.
		int height = barHeight + (int) textPaint.getTextSize() + dp(8);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDetachedFromWindow() {
		if (animator != null) {
			animator.cancel();
		}
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// 8 dp insets on both sides leave room for the rounded ends.
		float left = getPaddingLeft() + dp(8);
		float right = getWidth() - getPaddingRight() - dp(8);
		float top = getPaddingTop() + textPaint.getTextSize() + dp(4);
		float radius = barHeight / 2f;
		rect.set(left, top, right, top + barHeight);
		canvas.drawRoundRect(rect, radius, radius, trackPaint);
		// Only rect's right edge moves for the fill. On a track from 20 to 320, 50 % puts it at
		// 170.
		rect.right = left + (right - left) * currentProgress / 100f;
		canvas.drawRoundRect(rect, radius, radius, progressPaint);
		// The label is centred on the fill's end but never left of left + 12 dp, so at 0 % it sits
		// 12 dp in from the track start. Its baseline is 4 dp above the bar.
		canvas.drawText((int) currentProgress + "%", Math.max(left + dp(12), rect.right), top - dp(4), textPaint);
	}
}

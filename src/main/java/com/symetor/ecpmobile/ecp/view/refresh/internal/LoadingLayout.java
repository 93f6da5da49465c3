/*
 * Builds a header row holding an image and a column of two texts. The main label switches among
 * the pull, release and refreshing texts as PullToRefreshBase calls the state methods. Each final
 * state method sets the text and then calls an abstract Impl hook, so subclasses animate the image
 * without touching the labels. The constructor loads the subclass's default drawable and ends in
 * the reset state.
 */
package com.symetor.ecpmobile.ecp.view.refresh.internal;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symetor.ecpmobile.ecp.view.refresh.ILoadingLayout;
import com.symetor.ecpmobile.ecp.view.refresh.PullToRefreshBase;

/**
 * The header shown above a pull-to-refresh view: an image (imgArrow) and a label that follow the
 * pull. PullToRefreshBase drives it through pullToRefresh, releaseToRefresh, refreshing, reset and
 * onPull; subclasses decide what the image does in each state.
 */
public abstract class LoadingLayout extends FrameLayout implements ILoadingLayout {

	protected final PullToRefreshBase.Mode mMode;
	protected final PullToRefreshBase.Orientation mScrollDirection;
	/**
	 * Protected so that subclasses can rotate or animate the image in their hooks.
	 */
	protected ImageView imgArrow;
	private final TextView labelView;
	private final TextView subLabelView;

	/**
	 * The setters change these texts only for the next state change; the label already shown keeps
	 * its text.
	 */
	private CharSequence pullLabel = "下拉刷新";
	private CharSequence refreshingLabel = "正在刷新...";
	private CharSequence releaseLabel = "释放立即刷新";

	public LoadingLayout(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.Orientation scrollDirection) {
		super(context);
		mMode = mode;
		mScrollDirection = scrollDirection;

		LinearLayout inner = new LinearLayout(context);
		inner.setOrientation(LinearLayout.HORIZONTAL);
		inner.setGravity(Gravity.CENTER);
		int pad = dp(12);
		inner.setPadding(pad, pad, pad, pad);

		imgArrow = new ImageView(context);
		inner.addView(imgArrow, new LinearLayout.LayoutParams(dp(24), dp(24)));

		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		texts.setGravity(Gravity.CENTER_HORIZONTAL);
		labelView = new TextView(context);
		labelView.setTextColor(0xFF666666);
		subLabelView = new TextView(context);
		subLabelView.setTextColor(0xFF999999);
		subLabelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		// Stays hidden until setLastUpdatedLabel is given non-empty text.
		subLabelView.setVisibility(View.GONE);
		texts.addView(labelView);
		texts.addView(subLabelView);
		LinearLayout.LayoutParams tlp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tlp.leftMargin = dp(8);
		inner.addView(texts, tlp);

		addView(inner, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

		// Called from this constructor, like onLoadingDrawableSet and resetImpl below, so subclass
		// fields are not yet initialised when these run.
		int resId = getDefaultDrawableResId();
		// A value of 0 means there is no default drawable, and the image is left empty.
		if (resId != 0) {
			setLoadingDrawable(context.getResources().getDrawable(resId));
		}
		// Shows the pull text and puts the subclass's image in its resting state.
		reset();
	}

	private int dp(float v) {
		// The result is truncated toward zero; for example, 12 dp at density 1.5 gives 18 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
	}

	/** The header's own height, once measured. */
	public final int getContentSize() {
		// This is 0 before the first layout, which is why PullToRefreshBase guards its division.
		return getHeight();
	}

	public final void onPull(float scaleOfLayout) {
		onPullImpl(scaleOfLayout);
	}

	public final void pullToRefresh() {
		labelView.setText(pullLabel);
		pullToRefreshImpl();
	}

	public final void releaseToRefresh() {
		labelView.setText(releaseLabel);
		releaseToRefreshImpl();
	}

	public final void refreshing() {
		labelView.setText(refreshingLabel);
		refreshingImpl();
	}

	public final void reset() {
		labelView.setText(pullLabel);
		resetImpl();
	}

	@Override
	public void setLastUpdatedLabel(CharSequence label) {
		subLabelView.setText(label);
		// Null or empty text sets GONE, so the line takes no space.
		subLabelView.setVisibility(TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE);
	}

	@Override
	public final void setLoadingDrawable(Drawable d) {
		imgArrow.setImageDrawable(d);
		onLoadingDrawableSet(d);
	}

	@Override
	public void setPullLabel(CharSequence pullLabel) {
		this.pullLabel = pullLabel;
	}

	@Override
	public void setRefreshingLabel(CharSequence refreshingLabel) {
		this.refreshingLabel = refreshingLabel;
	}

	@Override
	public void setReleaseLabel(CharSequence releaseLabel) {
		this.releaseLabel = releaseLabel;
	}

	@Override
	public void setTextTypeface(Typeface tf) {
		labelView.setTypeface(tf);
	}

	protected abstract int getDefaultDrawableResId();

	protected abstract void onLoadingDrawableSet(Drawable imageDrawable);

	protected abstract void onPullImpl(float scaleOfLayout);

	protected abstract void pullToRefreshImpl();

	protected abstract void refreshingImpl();

	protected abstract void releaseToRefreshImpl();

	protected abstract void resetImpl();
}

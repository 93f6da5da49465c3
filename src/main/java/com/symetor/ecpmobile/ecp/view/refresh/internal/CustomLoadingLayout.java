/*
 * Drives the refresh header's one image, imgArrow, through the pull cycle by overriding
 * LoadingLayout's hooks. pullToRefreshImpl shows the arrow upright, releaseToRefreshImpl turns it
 * to 180 degrees, refreshingImpl swaps in the loading image and spins it, and resetImpl stops the
 * spin and hides the image.
 */
package com.symetor.ecpmobile.ecp.view.refresh.internal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import com.symetor.ecpmobile.ecp.view.refresh.PullToRefreshBase;
import com.symetor.ecpmobile.ynt.R;

/**
 * Loading layout that shows an arrow while pulling and a spinning
 * loading image while refreshing.
 * 
 */
@SuppressLint("ViewConstructor")
public class CustomLoadingLayout extends LoadingLayout {

	private Animation rotateAnim;

	public CustomLoadingLayout(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.Orientation scrollDirection) {
		super(context, mode, scrollDirection);
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		// One full turn about the image's centre every 1200 ms at constant speed, repeating until
		// resetImpl clears it.
		rotateAnim = new RotateAnimation(0, 360,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateAnim.setInterpolator(new LinearInterpolator());
		rotateAnim.setDuration(1200);
		rotateAnim.setRepeatCount(Animation.INFINITE);
		rotateAnim.setRepeatMode(Animation.RESTART);
	}

	@Override
	protected int getDefaultDrawableResId() {
		// Zero means there is no default drawable resource; the hooks below set each image
		// directly.
		return 0;
	}

	@Override
	protected void onLoadingDrawableSet(Drawable imageDrawable) {
	}

	@Override
	protected void onPullImpl(float scaleOfLayout) {
	}

	@Override
	protected void refreshingImpl() {
		imgArrow.setImageResource(R.drawable.pull_loading);
		imgArrow.startAnimation(rotateAnim);
	}

	@Override
	protected void resetImpl() {
		imgArrow.clearAnimation();
		imgArrow.setVisibility(View.INVISIBLE);
		// Resetting the rotation here means the next pull starts with an upright arrow, even after
		// a release turned it to 180.
		imgArrow.animate().rotation(0);
	}

	@Override
	protected void pullToRefreshImpl() {
		imgArrow.setVisibility(View.VISIBLE);
		imgArrow.setImageResource(R.drawable.pull_arrow);
		imgArrow.animate().rotation(0);
	}

	@Override
	protected void releaseToRefreshImpl() {
		imgArrow.animate().rotation(180);
	}

}

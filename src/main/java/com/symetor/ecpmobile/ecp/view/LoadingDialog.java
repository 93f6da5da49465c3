/*
 * Keeps one shared, non-cancelable progress dialog that either getInstance overload builds lazily
 * and reuses until dismiss clears it. onCreate inflates the load_progress layout and stretches its
 * horizontal progress bar to the full display width, so the context passed when the instance is
 * first built must be an Activity.
 */
package com.symetor.ecpmobile.ecp.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.symetor.ecpmobile.ynt.R;

public class LoadingDialog extends ProgressDialog {
	/**
	 * Public so callers can drive the bar directly; it stays null until onCreate has run on the
	 * first show.
	 */
	public  HorizontalProgressBar horizontalProgressBar;
	private static LoadingDialog instance;
	private TextView tvMsg;
	private ProgressBar pb;
	private String msg = "";
	private Context mContext;

	private LoadingDialog(Context context, String msg1) {
		super(context);
		mContext = context;
		msg = msg1;
	}
	public ProgressBar getProgressBar() {
		return pb;
	}
	/**
	 * Context and message only count when no instance is held; while one exists, both arguments
	 * are ignored and the existing dialog is returned.
	 */
	public static LoadingDialog getInstance(Context context, String msg) {
		if (instance == null) {
			instance = new LoadingDialog(context, msg);
		}
		return instance;
	}
	public static LoadingDialog getInstance(Context context) {
		if (instance == null) {
			instance = new LoadingDialog(context, "");
		}
		return instance;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.load_progress);
		this.setCancelable(false);
		 horizontalProgressBar = (HorizontalProgressBar) findViewById(R.id.horizontal_progress_bar);
		// The cast throws ClassCastException if the dialog was built with a non-Activity context.
		int width = ((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth();
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
		horizontalProgressBar.setLayoutParams(layoutParams);
	}

	/**
	 * The shared instance is cleared even when the dismiss fails (its activity is gone), so the
	 * next getInstance builds a fresh dialog with the caller's context. Does nothing when no
	 * instance is held.
	 */
	public void dismiss() {
		if (instance != null) {
			try {
				instance = null;
				super.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void show() {
		super.show();
	}
}

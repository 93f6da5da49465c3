package com.symetor.ecpmobile.ecp.view;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The shared "loading" spinner shown while a request runs. Like LoadingDialog it is one instance
 * at a time; a page that asks while another page's dialog is closed gets a new one on its own
 * window.
 */
public class LoadingDialog2 extends ProgressDialog {

	private static LoadingDialog2 instance;
	private Context mContext;

	private LoadingDialog2(Context context) {
		super(context);
		mContext = context;
		setMessage("加载中...");
		setIndeterminate(true);
		setCancelable(false);
		setCanceledOnTouchOutside(false);
	}

	public static LoadingDialog2 getInstance(Context context) {
		if (instance == null || (instance.mContext != context && !instance.isShowing())) {
			instance = new LoadingDialog2(context);
		}
		return instance;
	}

	@Override
	public void show() {
		if (isShowing()) {
			return;
		}
		try {
			super.show();
		} catch (Exception e) {
			// the page is already gone
			e.printStackTrace();
		}
	}

	@Override
	public void dismiss() {
		try {
			if (isShowing()) {
				super.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (instance == this) {
			instance = null;
		}
	}
}

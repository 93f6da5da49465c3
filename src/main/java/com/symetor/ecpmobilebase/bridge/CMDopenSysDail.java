/*
 * Asks the user to confirm a phone number in a dialog and, on confirmation, places the call
 * directly with ACTION_CALL. doWork shows the dialog and returns success at once, so the page
 * learns nothing about whether the call was made.
 */
package com.symetor.ecpmobilebase.bridge;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.Toast;

import com.symetor.ecpmobilebase.views.DialogUtil;
import com.symetor.ecpmobilecore.json.JSONObject;

/**
 * 确认后拨打电话
 */
public class CMDopenSysDail extends BaseCMD {

	public CMDopenSysDail(Activity context, WebView webView, WebBridge bridge) {
		super(context, webView, bridge);
	}

	@Override
	public String doWork(JSONObject data) {
		String tel = data.optString("telno");
		showSingleDialog(tel);

		return mBridge.buildReturn(true, "");
	}

	private void showMultiDialog(String[] phones) {
	}

	private void showSingleDialog(final String phone) {
		DialogUtil.getInstance(mContext).showConfirmOrCancel(mContext, phone, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				// The negative button only dismisses the dialog; any other button goes on to the
				// call.
				if (i == DialogInterface.BUTTON_NEGATIVE) {
					dialogInterface.dismiss();
					return;
				}
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
				// Without CALL_PHONE granted, no call is attempted: a toast is shown and no
				// permission request is made.
				if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
					Toast.makeText(mContext, "拨号失败，请打开拨打电话权限", Toast.LENGTH_SHORT).show();
					dialogInterface.dismiss();
					return;
				} else {
					dialogInterface.dismiss();
					mContext.startActivity(intent);
				}
			}
		});
	}

	private String[] checkPhone(String telno) {
		// Splits only on the full-width semicolon. For 110；120 it returns two numbers, and empty
		// input gives an empty array.
		String splitRegEx = "；";
		String[] phones;
		if (!TextUtils.isEmpty(telno)) {    //先去分割试下
			if (telno.contains(splitRegEx)) {
				phones = telno.split(splitRegEx);
			} else {
				phones = new String[]{telno};
			}
		} else {
			phones = new String[0];
		}
		return phones;
	}
}

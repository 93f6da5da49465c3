/*
 * Splash screen that decides where the app goes after launch. init registers the activity in the
 * global navigation stack and asks the server for the newest version. If the server version is
 * newer, an update dialog opens and its callback shuts the app down after one second. An error, an
 * unparsable reply or a version that is not newer opens MainActivity and finishes this screen.
 * Each onResume separately re-initializes the application object and fetches the reminder interval
 * into shared preferences, and onDestroy removes the activity from the navigation stack it joined
 * in init.
 */
package com.symetor.ecpmobile.ecp.activity;

import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.util.Log;

import com.symetor.ecpmobile.ecp.app.ECPMobileYNTAPP;
import com.symetor.ecpmobile.ecp.bean.AppUpdateBean;
import com.symetor.ecpmobile.ecp.utils.CommUtil;
import com.symetor.ecpmobile.ecp.utils.GsonUtils;
import com.symetor.ecpmobile.ecp.utils.OkHttpHelper;
import com.symetor.ecpmobile.ecp.view.CCBCallBack;
import com.symetor.ecpmobile.ynt.R;
import com.symetor.ecpmobilecore.BaseActivity;
import com.symetor.ecpmobilecore.annotation.HALayout;
import com.symetor.ecpmobilecore.cache.GlobalDataHelper;
import com.symetor.ecpmobilecore.db.SharedPreferencesHelper;
import com.symetor.ecpmobilecore.json.JSONObject;
import com.symetor.ecpmobilecore.util.IntentHelper;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

/**
 * 
 * 加载页面
 * 
 */
@HALayout(layout = R.layout.activity_welcome)
public class WelcomeActivity extends BaseActivity {

	private static final String TAG = "WelcomeActivity";

	@Override
	protected void init() {
		super.init();
		//绑定到堆栈，方便导航
		GlobalDataHelper.getInstance().addAty(WelcomeActivity.this);
		// The reply body is JSON whose exMessage field is itself a JSON string describing the
		// update; the asynchronous callbacks below are the only way this screen leaves.
		OkHttpHelper.getHelper().get(this, "https://portal.example/home/api/version/check", null, new StringCallback() {
			@Override
			public void onError(Call call, Exception e, int id) {
				Log.e(TAG, "version:" + e.toString());
				IntentHelper.startIntent2Activity(WelcomeActivity.this, MainActivity.class);
				finish();
			}

			@Override
			public void onResponse(String response, int id) {
				try {
					Log.i(TAG, "version:" + response);
					AppUpdateBean appUpdateBean = GsonUtils
							.genObj(new JSONObject(response).getString("exMessage"), AppUpdateBean.class);
					if (appUpdateBean != null && haveNewVerson(appUpdateBean.getVersion())) {
						// The package size is cached globally under apk_length before the dialog
						// opens, so code reached from the update dialog can read it there.
						GlobalDataHelper.getInstance().put("apk_length", appUpdateBean.getAppSize());
						CommUtil.showUpdateAppDialog(WelcomeActivity.this, appUpdateBean, new CCBCallBack() {
							@Override
							public void callback(Object o) {
								// Shutdown runs on a Timer thread one second (1000 ms) after the
								// dialog reports back, not at once.
								new Timer().schedule(new TimerTask() {
									@Override
									public void run() {
										IntentHelper.ShutDownAPP();
									}
								}, 1000);
							}
						});
					} else {
						IntentHelper.startIntent2Activity(WelcomeActivity.this, MainActivity.class);
						finish();
					}
				} catch (Exception e) {
					IntentHelper.startIntent2Activity(WelcomeActivity.this, MainActivity.class);
					finish();
				}

			}
		});
	}

	/**
	 * Compares the server version with this package's versionName part by part as integers, major
	 * first, then minor, then patch. So server 1.2.10 beats current 1.2.9, and server 1.3.0 beats
	 * 1.2.9. A missing or non-numeric part that the comparison reaches throws, is caught, and
	 * leaves the result false; an empty server version also gives false.
	 */
	private boolean haveNewVerson(String serviceVersion) {
		boolean result = false;
		try {
			if (!TextUtils.isEmpty(serviceVersion)) {
				String[] serviceDatas = serviceVersion.split("\\.");
				PackageInfo packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
				String[] currentDatas = packageInfo.versionName.split("\\.");
				if (Integer.parseInt(serviceDatas[0]) > Integer.parseInt(currentDatas[0])) {
					result = true;
				} else if (Integer.parseInt(serviceDatas[0]) == Integer.parseInt(currentDatas[0])) {
					if (Integer.parseInt(serviceDatas[1]) > Integer.parseInt(currentDatas[1])) {
						result = true;
					} else if (Integer.parseInt(serviceDatas[1]) == Integer.parseInt(currentDatas[1])) {
						if (Integer.parseInt(serviceDatas[2]) > Integer.parseInt(currentDatas[2])) {
							result = true;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onResume() {
		super.onResume();
		((ECPMobileYNTAPP) ECPMobileYNTAPP.getInstance()).init();
		Map<String, String> map = new HashMap<String, String>();
		map.put("name", "app.remindInterval");
		OkHttpHelper.getHelper().get(this, "https://portal.example/home/api/systemconfig/getValue", map, new StringCallback() {
			@Override
			public void onError(Call call, Exception e, int id) {
				Log.e(TAG, "remindtime:" + e.toString());
			}

			@Override
			public void onResponse(String response, int id) {
				Log.i(TAG, "remindtime:" + response);
				try {
					// Only a purely numeric reply is stored; anything else fails to parse and is
					// logged, leaving the saved remind_time unchanged.
					Long time = Long.parseLong(response);
					if (!TextUtils.isEmpty(response)) {
						SharedPreferencesHelper.getInstance().put("remind_time", time.longValue());
					}
				} catch (Exception e) {
					Log.i(TAG, e.toString());
				}
			}
		});
	}

	/**
	 * Back presses are ignored, so this screen is left only through the version-check callbacks.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		//销毁绑定，方便导航
		GlobalDataHelper.getInstance().removeAty(WelcomeActivity.this);
	}
}

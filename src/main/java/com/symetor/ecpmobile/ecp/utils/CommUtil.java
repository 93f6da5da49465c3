/*
 * Static helpers shared across screens: building the Bundle that the in-app web route reads,
 * reading JSON-wrapped SharedPreferences values, logging out, and downloading and installing an
 * app update. Web launches go through getWebParams, whose overloads all funnel into the
 * six-argument form, and that form also writes the native source, destination and params into
 * GlobalDataHelper as a side effect. Logout and a successful update download both call
 * cleanSPData, so the stored login keys are wiped on either path. The update flow runs from the
 * dialog to a download task, then to the listener callbacks, then to install. The caller's
 * callback is invoked only on error paths, and always with null.
 */
package com.symetor.ecpmobile.ecp.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.symetor.ecpmobile.ecp.activity.MainActivity;
import com.symetor.ecpmobile.ecp.activity.WebActivity;
import com.symetor.ecpmobile.ecp.app.ECPMobileYNTAPP;
import com.symetor.ecpmobile.ecp.bean.AppUpdateBean;
import com.symetor.ecpmobile.ecp.view.CCBCallBack;
import com.symetor.ecpmobile.ecp.view.LoadingDialog;
import com.symetor.ecpmobile.ynt.R;
import com.symetor.ecpmobilebase.download.DownloadListener;
import com.symetor.ecpmobilebase.download.DownloadTask;
import com.symetor.ecpmobilebase.download.util.MD5;
import com.symetor.ecpmobilecore.cache.GlobalDataHelper;
import com.symetor.ecpmobilecore.db.SharedPreferencesHelper;
import com.symetor.ecpmobilecore.json.JSONObject;
import com.symetor.ecpmobilecore.util.EnvironmentHelper;
import com.symetor.ecpmobilecore.util.IntentHelper;
import com.rallerex.android.push.api.PushManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 使用一些静态方法
 */

public class CommUtil {

    /**
     * Opens the web route with raw HTML instead of a URL. The webData JSON carries only the header
     * config (title plus back label) and the visibility flags, the markup goes under "html", and
     * type 1 is set alongside it. Unlike getWebParams, this method writes nothing into
     * GlobalDataHelper.
     */
    public static void startHtmlDataView(Context ctx, String htmlData, String titleName) {
        Bundle data = new Bundle();
        JSONObject webData = new JSONObject();
        JSONObject headerConf = new JSONObject();
        headerConf.put("title", titleName);
        headerConf.put("leftText", "返回");
        webData.put("headerConf", headerConf);
        webData.put("show", true);
        webData.put("showHeader", true);
        data.putString("webData", webData.toString());
        data.putString("html", htmlData);
        data.putInt("type", 1);
        IntentHelper.startIntent2Activity(ctx, "appccbecpmobileocc_web", data);
    }

    /**
     * web跳转方法
     *
     * @param destination
     * @param params
     * @return
     */
    public static Bundle getWebParams(String destination, String params) {
        // Defaults to the "transfer" path and style 1. Through the next overloads it also gets a
        // visible header and the default loading title.
        return getWebParams("transfer", destination, params, 1);
    }

    public static Bundle getWebParams(String destination, String params, int style) {
        return getWebParams("transfer", destination, params, style);
    }

    public static Bundle getWebParams(String url, String destination, String params, int style) {
        return getWebParams(url, true, destination, params, style);
    }

    /**
     * Supplies the default loading-message title for the header.
     */
    public static Bundle getWebParams(String url, boolean showHeader, String destination, String params, int style) {
        return getWebParams(url, showHeader, "页面加载中", destination, params, style);
    }

    /**
     * Records the source, destination and params in GlobalDataHelper before building the bundle.
     * These global entries are overwritten on every call, even if the returned bundle is never
     * used.
     */
    public static Bundle getWebParams(String url, boolean showHeader, String title, String destination, String params, int style) {
        GlobalDataHelper.getInstance().put("native_src", "native");
        GlobalDataHelper.getInstance().put("native_dest", destination);
        GlobalDataHelper.getInstance().put("native_params", params);
        Bundle bundle = new Bundle();
        JSONObject webData = new JSONObject();
        JSONObject headerConf = new JSONObject();
        headerConf.put("title", title);
        headerConf.put("leftText", "返回");
        webData.put("headerConf", headerConf);
        webData.put("show", true);
        webData.put("showHeader", showHeader);
        // Style chooses the base: 0 appends url to the home path, and 1 appends it after the
        // single-page index's hash route. For example, url "transfer" with style 1 opens that
        // route. Any other style leaves "url" out of webData entirely.
        if (style == 0) {
            webData.put("url", "https://mhealth.ccbpension.com/home/" + url);
        } else if (style == 1) {
            webData.put("url", "https://mhealth.ccbpension.com/home/occwebc/index.jsp#/" + url);
        }
        bundle.putString("webData", webData.toString());
        return bundle;
    }


    /***
     * 获取应用签名相应的字符串
     */
    public static String getSignature(Context con) {
        // Returns the first signing certificate as a hex character string, or "" when the package
        // lookup throws. Only index 0 is read, even if the app has several signers.
        String c = "";
        try {
            String pkgname = con.getPackageName();
            PackageInfo packageInfo = con.getPackageManager()
                    .getPackageInfo(pkgname, PackageManager.GET_SIGNATURES);
            c = packageInfo.signatures[0].toCharsString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return c;
    }

    /**
     * Preference values are stored as a JSON object wrapping the real value under the
     * "_sys_sto_key_" field, and this method unwraps it as a boolean. A missing key, an empty
     * string, invalid JSON or an absent field all give false, because every exception is
     * swallowed.
     */
    public static boolean getStatus(String key) {
        boolean flag = false;
        try {
            if (!TextUtils.isEmpty(SharedPreferencesHelper.getInstance().getString(key, ""))) {
                JSONObject jsonObject = new JSONObject(SharedPreferencesHelper.getInstance().getString(key, ""));
                if (jsonObject.optBoolean("_sys_sto_key_")) {
                    flag = true;
                }
            }
        } catch (Exception e) {
        }
        return flag;
    }

    /**
     * Same unwrapping as getStatus, but returns the value as a string. Gives "" when nothing is
     * stored or parsing fails.
     */
    public static String getString(String key) {
        String val = "";
        try {
            if (TextUtils.isEmpty(SharedPreferencesHelper.getInstance().getString(key, ""))) {
                val = "";
            } else {
                JSONObject jsonObject = new JSONObject(SharedPreferencesHelper.getInstance().getString(key, ""));
                val = jsonObject.optString("_sys_sto_key_");
            }
        } catch (Exception e) {
        }
        return val;
    }

    /**
     * Unwraps the stored value and parses it as an int, e.g. {"_sys_sto_key_":"3"} gives 3. A
     * non-numeric or absent field makes parseInt throw; the exception is caught and the result
     * stays 0.
     */
    public static int getMsgCount(String key) {
        int val = 0;
        try {
            if (!TextUtils.isEmpty(SharedPreferencesHelper.getInstance().getString(key, ""))) {
                JSONObject jsonObject = new JSONObject(SharedPreferencesHelper.getInstance().getString(key, "0"));
                val = Integer.parseInt(jsonObject.optString("_sys_sto_key_"));
            }
        } catch (Exception e) {
        }
        return val;
    }

    public static void logout(Context mContext) {
        // The push user is unregistered with the stored pkMember, which must happen before
        // cleanSPData clears that key.
        PushManager.getInstance(mContext).unregistUser(getString("pkMember"));
        cleanSPData();
        GlobalDataHelper.getInstance().put("inweb", "1");
        // Opens the web login page: url "transfer", header hidden, native destination "login",
        // params flagging a first login, and the hash-route base.
        IntentHelper.startIntent2Activity(mContext, "appccbecpmobileocc_web", getWebParams("transfer", false, "login", "{\"firstLoginFlag\":\"1\"}", 1));
        // Finishes every tracked activity except MainActivity and WebActivity instances. Removal
        // goes through the iterator so the shared list can change while it is being walked.
        // Activities already finishing or destroyed are skipped and stay in the list.
        Iterator<Activity> iterator = GlobalDataHelper.getInstance().getAtyList().iterator();
        while (iterator.hasNext()) {
            Activity activity = iterator.next();
            if (!(activity instanceof MainActivity) && !(activity instanceof WebActivity)) {
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    activity.finish();
                    iterator.remove();
                }
            }
        }
    }


    /**
     * 清理缓存数据
     */
    public static void cleanSPData() {
        // Clears only these six login-related keys; all other preferences survive. Called by
        // logout and after a successful update download.
        SharedPreferencesHelper.getInstance().clear("name");
        SharedPreferencesHelper.getInstance().clear("mblphNo");
        SharedPreferencesHelper.getInstance().clear("pkUser");
        SharedPreferencesHelper.getInstance().clear("pkMember");
        SharedPreferencesHelper.getInstance().clear("loginStatus");
        SharedPreferencesHelper.getInstance().clear("certificateStatus");
    }

    /**
     * Launches the system package installer for the APK at apkPath. An empty path does nothing,
     * and any exception, such as a FileProvider authority that does not resolve, ends in a failure
     * toast.
     */
    public static void install(Context context, String apkPath) {
        try {
            if (!TextUtils.isEmpty(apkPath)) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // NEW_TASK lets the installer start from a non-Activity context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//判断版本是否在7.0以上
                    File file = new File(apkPath);
                    //参数1 上下文, 参数2 Provider主机地址 和配置文件中保持一致   参数3  共享的文件
                    Uri apkUri = FileProvider.getUriForFile(context, "com.symetor.ecpmobileocc.elder.FileProvider.new", file);
                    //添加这一句表示对目标应用临时授权该Uri所代表的文件
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                } else {
                    // Older versions accept a plain file URI.
                    intent.setDataAndType(Uri.fromFile(new File(apkPath)),
                            "application/vnd.android.package-archive");
                }
                context.startActivity(intent);
            }
        } catch (Exception ioe) {
            Toast.makeText(context, "安装失败", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Opens the system uninstall prompt for a fixed package name, not the one from
     * context.getPackageName().
     */
    public static void unstallApp(Context context) {
        Intent uninstall_intent = new Intent();
        uninstall_intent.setAction(Intent.ACTION_DELETE);
        uninstall_intent.setData(Uri.parse("package:" + "com.symetor.ecpmobileocc"));
        context.startActivity(uninstall_intent);
    }

    //弹出更新的dialog
    public static void showUpdateAppDialog(final Context context, final AppUpdateBean bean, final CCBCallBack ccbCallBack) {
        // Nothing is shown if either argument is null, so the callback is not invoked in that
        // case.
        if (bean == null || ccbCallBack == null) {
            return;
        }
        List<String> data = new ArrayList<>();
        // The comment text is split on ';' into one line per entry, e.g. "fix A;fix B" becomes two
        // lines. An empty comment leaves the list empty.
        if (!TextUtils.isEmpty(bean.getComment())) {
            String[] st = bean.getComment().split(";");
            for (int i = 0; i < st.length; i++) {
                data.add(st[i]);
            }
        }
        DialogUtil.getInstance(context).showAppUpdateDialog(context, "新版本:V" + bean.getVersion(),
                data, "立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        final LoadingDialog progressBar = LoadingDialog.getInstance(context);
                        Log.i("CommUtil", "download url：" + bean.getUrl());
                        // A null URL, or one without '/', cannot yield a file name. The flow stops
                        // here and reports the error through the callback with null.
                        if (bean.getUrl() == null || bean.getUrl().lastIndexOf("/") == -1) {
                            Toast.makeText(context, context.getResources().getString(R.string.data_error), Toast.LENGTH_SHORT).show();
                            ccbCallBack.callback(null);
                            return;
                        }
                        // The file name is the text after the last '/', e.g. "a/b/app.apk" gives
                        // "app.apk". The file is saved under the app home's download folder.
                        String apkName = bean.getUrl().substring(bean.getUrl().lastIndexOf("/") + 1);
                        final String downloadPath = EnvironmentHelper.getAppHomeDir().getAbsolutePath() + File.separator + "download" + File.separator + apkName;
                        File file = new File(downloadPath);
                        // An existing file at that path is deleted so the new download does not
                        // land on a leftover file.
                        if (file.exists()) file.delete();
                        // Task ids are the MD5 of the URL, so a repeat tap on the same URL finds
                        // the earlier task. That task is cancelled before a new one with the same
                        // id is added.
                        DownloadTask dt = ECPMobileYNTAPP.getDownloadManager().findDownloadTaskById(MD5.getMD5(bean.getUrl()));
                        if (dt != null) {
                            ECPMobileYNTAPP.getDownloadManager().cancelDownload(dt, ECPMobileYNTAPP.getDownloadManager().getDownloadListenerForTask(dt), false);
                        }
                        DownloadTask downloadTask = new DownloadTask();
                        //为downloadTask 设置 id
                        downloadTask.setTaskId(MD5.getMD5(bean.getUrl()));//通过下载地址的MD5生成id
                        downloadTask.setName(downloadPath);
                        downloadTask.setUrl(bean.getUrl());
                        if (!TextUtils.isEmpty(downloadPath)) {
                            downloadTask.setDownloadSavePath(downloadPath);
                        }
                        ECPMobileYNTAPP.getDownloadManager().addDownloadTask(downloadTask, new DownloadListener() {
                            @Override
                            public void onDownloadAdd(DownloadTask downloadTask) {
                                // The progress dialog appears only once the download manager
                                // reports the task as added.
                                progressBar.show();
                            }

                            @Override
                            public void onDownloadStart(DownloadTask downloadTask) {

                            }

                            @Override
                            public void onDownloadUpdated(DownloadTask downloadTask, long length, long averageSpeed) {
                                try {
                                    // Percent is 100*length/total in long arithmetic, e.g. 512 of
                                    // 2048 bytes gives 25. A total of 0 throws
                                    // ArithmeticException, which lands in the catch, shows a toast
                                    // and calls back with null.
                                    progressBar.horizontalProgressBar.setProgressWithAnimation(100 * length / downloadTask.getDownloadTotalSize());
                                    progressBar.horizontalProgressBar.startProgressAnimation();
                                } catch (Exception e) {
                                    Toast.makeText(context, context.getResources().getString(R.string.update_error), Toast.LENGTH_SHORT).show();
                                    ccbCallBack.callback(null);
                                }
                            }

                            @Override
                            public void onDownloadPaused(DownloadTask downloadTask) {

                            }

                            @Override
                            public void onDownloadResumed(DownloadTask downloadTask) {

                            }

                            @Override
                            public void onDownloadSuccessed(DownloadTask downloadTask) {
                                Toast.makeText(context, context.getResources().getString(R.string.download_succes), Toast.LENGTH_SHORT).show();
                                // Login preferences are cleared before the installer opens, so the
                                // stored login keys are gone after an update download.
                                CommUtil.cleanSPData();
                                progressBar.dismiss();
                                install(context, downloadPath);
                            }

                            @Override
                            public void onDownloadCanceled(DownloadTask downloadTask) {

                            }

                            @Override
                            public void onDownloadFailed(DownloadTask downloadTask) {
                                // A failed download dismisses the progress dialog and reports null
                                // to the callback.
                                Toast.makeText(context, context.getResources().getString(R.string.download_faild), Toast.LENGTH_SHORT).show();
                                progressBar.dismiss();
                                ccbCallBack.callback(null);
                            }

                            @Override
                            public void onDownloadRetry(DownloadTask downloadTask) {

                            }
                        });
                    }
                });
    }

    /**
     * Formats a decimal string to exactly two fraction digits by padding or truncating, never
     * rounding: "5" gives "5.00", "1.5" gives "1.50", and "1.236" gives "1.23". Empty input, or
     * text with more than one dot such as "1.2.3", gives "".
     */
    public static String decimalPoint2(String val) {
        if (TextUtils.isEmpty(val)) {
            val = "";
        } else {
            // split drops trailing empty parts, so "1." becomes a single part and yields "1.00".
            String[] temp = val.split("\\.");
            if (temp.length == 1) {
                val = temp[0] + ".00";
            } else if (temp.length == 2) {
                if (temp[1].length() == 1) {
                    val = val + "0";
                } else if (temp[1].length() == 2) {
                    val = val;
                } else if (temp[1].length() > 2) {
                    val = temp[0] + "." + temp[1].substring(0, 2);
                } else {
                    val = "";
                }
            } else {
                val = "";
            }
        }
        return val;
    }

}

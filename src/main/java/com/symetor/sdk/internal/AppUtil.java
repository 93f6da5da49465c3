package com.symetor.sdk.internal;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.symetor.sdk.SdkManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * App facts and asset reading for the SDK; assets come from the application SdkManager holds.
 */
public final class AppUtil {
    private AppUtil() {
    }

    /** The app's versionName, or null when it cannot be read. */
    public static String getClientVersion() {
        try {
            Application app = SdkManager.getInstance().getApplication();
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return null;
        }
    }

    public static String getStringOrDefault(String value, String defValue) {
        return value == null || value.length() == 0 ? defValue : value;
    }

    /** The asset's text (UTF-8), or null when it is missing. */
    public static String readAsset(String name) {
        InputStream in = openAsset(name);
        if (in == null) {
            return null;
        }
        try {
            return readText(in, null);
        } catch (IOException e) {
            DebugLog.error("read asset " + name + " failed: " + e);
            return null;
        }
    }

    /** An open stream on the asset, or null when it is missing. */
    public static InputStream openAsset(String name) {
        try {
            return SdkManager.getInstance().getApplication().getAssets().open(name);
        } catch (IOException e) {
            return null;
        }
    }

    /** Reads the stream to its end and closes it; charset null means UTF-8. */
    public static String readText(InputStream in, String charset) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toString(charset == null ? "UTF-8" : charset);
        } finally {
            in.close();
        }
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    @SuppressWarnings("deprecation")
    private static NetworkInfo activeNetwork(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}

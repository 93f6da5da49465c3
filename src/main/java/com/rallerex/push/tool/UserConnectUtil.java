package com.rallerex.push.tool;

import android.content.Context;
import android.util.Log;

import com.rallerex.android.push.util.StringUtils;

import java.io.File;

/**
 * Whether the user asked for the long connection (PushManager.connect / disConnect), per device
 * token. Written in the app's process and read in :push, so it lives in a small file of the app's
 * files directory rather than in a process-cached SharedPreferences. The context is the one the
 * process last gave DeviceUUID (every caller builds one before calling here).
 */
public class UserConnectUtil {
    private static final String TAG = "UserConnectUtil";

    public static void save(String token, boolean connect) {
        File file = file(token);
        if (file == null) {
            Log.e(TAG, ">> save() no context or token");
            return;
        }
        DeviceUUID.write(file, connect ? "1" : "0");
    }

    public static boolean getUserConnect(String token) {
        File file = file(token);
        return file != null && "1".equals(DeviceUUID.read(file));
    }

    private static File file(String token) {
        Context context = DeviceUUID.appContext;
        if (context == null || token == null) {
            return null;
        }
        return new File(context.getFilesDir(), "rallerex_connect_" + StringUtils.md5String(token));
    }
}

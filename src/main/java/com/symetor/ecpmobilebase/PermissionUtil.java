/*
 * Reads the permissions requested in the app's own manifest through PackageManager and keeps only
 * those whose base protection level is dangerous. Any of these not yet granted are requested
 * together in one call. The list comes back empty when the manifest requests none, when none are
 * dangerous, or when the package lookup fails, and in each of these cases the ready message is
 * sent.
 */
package com.symetor.ecpmobilebase;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.symetor.ecpmobilecore.HandlerHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 启动权限检查：申请清单中尚未授予的危险权限（请求码 1）；全部已授予时发送 H_Permission_init_OK。
 * 申请结果回到 Activity.onRequestPermissionsResult，在那里再次调用 checkPermission。
 */
public class PermissionUtil {

    public static final int REQUEST_CODE = 1;

    public static void checkPermission(Activity activity) {
        List<String> denied = new ArrayList<String>();
        for (String permission : getDangerousPermissions(activity)) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        // An empty list here includes the cases where lookups failed, so those are treated as
        // fully granted.
        if (denied.isEmpty()) {
            HandlerHelper.getInstance().sendMessage(true, 0, IConfig.H_Permission_init_OK);
        } else {
            ActivityCompat.requestPermissions(activity, denied.toArray(new String[denied.size()]), REQUEST_CODE);
        }
    }

    private static List<String> getDangerousPermissions(Activity activity) {
        List<String> list = new ArrayList<String>();
        PackageManager pm = activity.getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
            // requestedPermissions is null when the manifest requests no permissions.
            if (info.requestedPermissions == null) {
                return list;
            }
            for (String permission : info.requestedPermissions) {
                try {
                    PermissionInfo permissionInfo = pm.getPermissionInfo(permission, 0);
                    // protectionLevel also carries flag bits, so only its base part is compared.
                    if ((permissionInfo.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE)
                            == PermissionInfo.PROTECTION_DANGEROUS) {
                        list.add(permission);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    // a permission no package defines cannot be granted at run time
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If the app's own package cannot be found, the empty list is returned.
            e.printStackTrace();
        }
        return list;
    }
}

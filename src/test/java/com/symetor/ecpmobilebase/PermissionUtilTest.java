/*
 * Checks that PermissionUtil.checkPermission asks only for the dangerous permissions among those
 * the package requests. Once they are granted, it must send IConfig.H_Permission_init_OK through
 * HandlerHelper instead of asking again. The package is given INTERNET and CAMERA with normal and
 * dangerous protection levels. A HandlerHelper listener records each message code until the
 * finally block removes it.
 */
package com.symetor.ecpmobilebase;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PermissionInfo;
import android.os.Looper;
import android.os.Message;

import com.symetor.ecpmobilecore.HandlerHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionUtilTest {

    /**
     * Builds a framework-owned permission record with the given protection level for the shadow
     * package manager.
     */
    private static PermissionInfo permission(String name, int level) {
        PermissionInfo info = new PermissionInfo();
        info.name = name;
        info.packageName = "android";
        info.protectionLevel = level;
        return info;
    }

    // GuideActivity: checkPermission asks for the dangerous ones; after the grant its
    // onRequestPermissionsResult calls checkPermission again, which sends -2356
    @Test
    public void requestsDangerousPermissionsThenSends2356OnceGranted() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Sets the requested permissions on the package info Robolectric holds, so checkPermission
        // sees exactly these two.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .requestedPermissions = new String[]{Manifest.permission.INTERNET, Manifest.permission.CAMERA};
        // Robolectric knows no framework permission definitions; give the two their device levels
        shadowOf(activity.getPackageManager()).addPermissionInfo(
                permission(Manifest.permission.INTERNET, PermissionInfo.PROTECTION_NORMAL));
        shadowOf(activity.getPackageManager()).addPermissionInfo(
                permission(Manifest.permission.CAMERA, PermissionInfo.PROTECTION_DANGEROUS));
        final List<Integer> seen = new ArrayList<>();
        HandlerHelper.HandlerListener listener = new HandlerHelper.HandlerListener() {
            @Override
            public void handleMessage(Message msg, boolean isMainThread) {
                seen.add(msg.what);
            }
        };
        HandlerHelper.getInstance().addHandleListener(listener);
        try {
            PermissionUtil.checkPermission(activity);
            // Idling the main looper delivers any message posted through HandlerHelper before seen
            // is checked.
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            // Request code 1 with CAMERA only shows that the normal INTERNET permission is left
            // out.
            assertEquals(1, request.requestCode);
            assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);
            // No message is sent while a dangerous permission is still missing.
            assertTrue(seen.isEmpty());

            // After this grant, no dangerous permission is missing on the second call.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
            PermissionUtil.checkPermission(activity);
            shadowOf(Looper.getMainLooper()).idle();
            // Exactly one message arrives, and it carries the permission-OK code.
            assertEquals(1, seen.size());
            assertEquals(IConfig.H_Permission_init_OK, (int) seen.get(0));
        } finally {
            // The listener is removed even when an assertion fails, so it gets no messages from
            // later tests.
            HandlerHelper.getInstance().removeHandleListener(listener);
        }
    }
}

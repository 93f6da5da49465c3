/*
 * Checks the app-update flow from start to finish. A local HTTP server serves a 64 KiB byte
 * pattern, the update dialog is built from a parsed AppUpdateBean and confirmed, and the test then
 * waits for the install intent that follows the download. The callback passed to
 * showUpdateAppDialog must stay untouched, so confirming is never reported as giving up. The
 * assertions cover the success toast, the intent's action, MIME type and FileProvider authority,
 * and a saved file under the app home directory that matches the served bytes exactly.
 */
package com.symetor.ecpmobile.ecp.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;
import com.symetor.ecpmobile.ecp.app.ECPMobileYNTAPP;
import com.symetor.ecpmobile.ecp.bean.AppUpdateBean;
import com.symetor.ecpmobile.ecp.view.CCBCallBack;
import com.symetor.ecpmobile.ynt.R;
import com.symetor.ecpmobilecore.util.EnvironmentHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(application = ECPMobileYNTAPP.class)
public class CommUtilTest {

    @Test
    public void updateDialogDownloadsAndInstallsTheApk() throws Exception {
        // Byte i holds i truncated to a byte, so the content repeats a 256-value cycle and a
        // truncated or shifted download fails the array comparison.
        final byte[] apk = new byte[64 * 1024];
        for (int i = 0; i < apk.length; i++) apk[i] = (byte) i;
        // Port 0 lets the system pick a free port, which is read back below to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The file name in this path is also the name the download is expected to be saved under
        // in the download directory.
        server.createContext("/app/elder-2.1.0.apk", exchange -> {
            // Declaring the exact length lets the client tell a complete body from a cut one.
            exchange.sendResponseHeaders(200, apk.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(apk);
            }
        });
        server.start();
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/app/elder-2.1.0.apk";
            AppUpdateBean bean = new Gson().fromJson("{\"version\":\"2.1.0\",\"comment\":\"修复问题;优化体验\",\"url\":\"" + url + "\"}", AppUpdateBean.class);
            // Starts as "no"; any call to the callback overwrites it, and the assertion after the
            // wait detects that.
            final Object[] gaveUp = {"no"};
            CommUtil.showUpdateAppDialog(activity, bean, new CCBCallBack() {
                @Override
                public void callback(Object data) {
                    gaveUp[0] = data;
                }
            });
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Clicking confirm is what starts the download.
            dialog.findViewById(R.id.confirm_dialog_confirm).performClick();

            Intent install = null;
            // The download runs off the main thread, so the loop alternates between draining
            // main-looper tasks and checking for a started activity, giving up after 15 seconds.
            // On timeout install stays null and the action assertion fails.
            long end = System.currentTimeMillis() + 15000;
            while (install == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                install = shadowOf(activity).getNextStartedActivity();
                Thread.sleep(20);
            }
            assertEquals(activity.getString(R.string.download_succes), ShadowToast.getTextOfLatestToast());
            assertEquals("no", gaveUp[0]);
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertEquals("com.symetor.ecpmobileocc.elder.FileProvider.new", install.getData().getAuthority());
            // Only the path suffix is fixed, because the prefix depends on how the provider maps
            // the app home directory.
            assertTrue(install.getData().getPath(), install.getData().getPath().endsWith("/download/elder-2.1.0.apk"));
            File file = new File(EnvironmentHelper.getAppHomeDir(), "download/elder-2.1.0.apk");
            assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        } finally {
            // A stop delay of 0 shuts the server down at once, even when an assertion failed.
            server.stop(0);
        }
    }
}

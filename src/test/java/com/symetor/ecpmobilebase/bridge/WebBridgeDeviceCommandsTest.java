/*
 * Tests the bridge commands that start another activity, use a device service or reach a server,
 * each sent from a WebActivity opened through WebPageTestBase. Most follow one pattern: prompt()
 * sends the command, the test takes the intent the page started for a result, and receiveResult
 * feeds an answer back. notified() then reads the JSON event published for the eventId. Server
 * commands talk to an HttpServer on a free loopback port, held in the server field so the @After
 * method stops it even when a test fails. Helpers write a JPEG, stroke the gesture grid, answer
 * HTTP requests and provide a one-person contacts provider.
 */
package com.symetor.ecpmobilebase.bridge;

import static com.symetor.ecpmobilebase.bridge.WebBridgePageCommandsTest.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.sun.net.httpserver.HttpServer;
import com.symetor.ecpmobile.ecp.activity.AnyOrientationCaptureActivity;
import com.symetor.ecpmobile.ecp.activity.WebActivity;
import com.symetor.ecpmobile.ecp.app.ECPMobileYNTAPP;
import com.symetor.ecpmobile.ynt.R;
import com.symetor.ecpmobilebase.IConfig;
import com.symetor.ecpmobilecore.util.EnvironmentHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Issue 12: the commands that reach a device, another app or a server, one test a group. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ECPMobileYNTAPP.class, shadows = WebPageTestBase.PageWebView.class)
public class WebBridgeDeviceCommandsTest extends WebPageTestBase {
    /**
     * Null unless the test starts a server; stopServer skips it then.
     */
    private HttpServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void photoTakenAndAnswered() throws Exception {
        WebActivity page = openPage();
        File photo = new File(page.getFilesDir(), "cam/p.jpg");
        // path names the file the camera should write to; its cam folder does not exist yet, and
        // writeJpeg creates it.
        prompt(page, "takePhoto", json("path", photo.getPath(), "eventId", "p1"));
        Intent camera = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The requested path is handed to the camera as a file uri in EXTRA_OUTPUT.
        assertEquals(Uri.fromFile(photo), camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        writeJpeg(photo); // what the camera app does
        // An empty result intent: the path reported comes from the earlier request, not from the
        // result.
        shadowOf(page).receiveResult(camera, Activity.RESULT_OK, new Intent());
        assertEquals(photo.getPath(), notified(page, "p1").getString("result"));

        prompt(page, "cameraPreview", json("path", photo.getPath(), "eventId", "p2"));
        Intent preview = shadowOf(page).getNextStartedActivityForResult().intent;
        // A cancelled preview with no data must still answer the page, with success false.
        shadowOf(page).receiveResult(preview, Activity.RESULT_CANCELED, null);
        assertFalse(notified(page, "p2").getBoolean("success"));

        prompt(page, "takePics", json("eventId", "p3"));
        Uri out = shadowOf(page).getNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Without a path, takePics picks its own file, which must lie under the app's picture
        // directory.
        assertTrue(out.getPath(), out.getPath().startsWith(EnvironmentHelper.getAppPicDir().getPath()));
    }

    @Test
    public void albumAndContactPicked() throws Exception {
        WebActivity page = openPage();
        prompt(page, "browsePhotoAlbum", json("eventId", "al"));
        Intent album = shadowOf(page).getNextStartedActivityForResult().intent;
        File picked = new File(page.getFilesDir(), "pick.jpg");
        writeJpeg(picked);
        // The album answers with a file uri as data; the page reports the picked paths as a JSON
        // array, here with one entry.
        shadowOf(page).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertEquals(picked.getPath(), new JSONArray(notified(page, "al").getString("result")).getString(0));

        // Registers Contacts under the contacts authority, so the page's queries for the picked
        // contact reach it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        prompt(page, "chooseContact", json("eventId", "ct"));
        Intent pick = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Contact id 7 matches the _ID row the provider returns.
        Uri contact = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7");
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(contact));
        JSONObject person = new JSONObject(notified(page, "ct").getString("result"));
        assertEquals("Li Lei", person.getString("name"));
        // The provider stores the number as 138 0013 8000, so the page must strip the spaces to
        // reach 13800138000.
        assertEquals("13800138000", person.getJSONArray("phone").getString(0));
    }

    @Test
    public void scanResultAnswered() throws Exception {
        WebActivity page = openPage();
        prompt(page, "barcodeScan", json("eventId", "sc"));
        Intent scan = shadowOf(page).getNextStartedActivityForResult().intent;
        // The scan is started on a named activity class rather than through an action.
        assertEquals(AnyOrientationCaptureActivity.class.getName(), scan.getComponent().getClassName());
        // The scanned text comes back in the SCAN_RESULT extra.
        shadowOf(page).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "YNT-42"));
        assertEquals("YNT-42", notified(page, "sc").getString("result"));
        assertEquals(1, PageWebView.scriptsWith("'sc'")); // the reply reaches the page once
    }

    @Test
    public void locationFromTheStandIn() throws Exception {
        WebActivity page = openPage();
        System.setProperty("ecp.location.lat", "39.915");
        System.setProperty("ecp.location.lng", "116.404");
        System.setProperty("ecp.location.city", "北京市");
        try {
            prompt(page, "getLocation", json("eventId", "loc"));
            JSONObject where = new JSONObject(notified(page, "loc").getString("result"));
            assertEquals("39.915", where.getString("latitude"));
            assertEquals("116.404", where.getString("longitude"));
            assertEquals("北京市", where.getString("city"));
        } finally {
            System.clearProperty("ecp.location.lat");
            System.clearProperty("ecp.location.lng");
            System.clearProperty("ecp.location.city");
        }
    }

    @Test
    public void fingerprintChecked() throws Exception {
        // The system feature, detected hardware and one enrolled print are all set up before the
        // page opens.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        FingerprintManager reader = RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class);
        ShadowFingerprintManager sensor = Shadow.extract(reader);
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        WebActivity page = openPage();
        prompt(page, "openFingerprintUI", json("eventId", "fp"));
        // Authentication succeeds only after the prompt, so the page must already be listening
        // when this runs.
        sensor.authenticationSucceeds();
        JSONObject reply = notified(page, "fp");
        assertTrue(reply.getBoolean("success"));
        assertEquals("指纹验证成功", reply.getString("result"));
    }

    @Test
    public void weChatShareRequestBuilt() throws Exception {
        // The package is installed before init() runs and before the page opens, so either finds
        // it present.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(packageInfo("com.tencent.mm"));
        ((ECPMobileYNTAPP) RuntimeEnvironment.getApplication()).init();
        WebActivity page = openPage();
        // WXSceneTimeline must come out as scene 1 in the intent's extras.
        assertTrue(prompt(page, "shareToAPP", json("shareType", "WXSceneTimeline", "msgType", "text", "msg", "来自裕农通")).getBoolean("success"));
        // Read from the application, not the page, since that is where the started intent is
        // recorded.
        Intent toWeChat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
        assertEquals(1, toWeChat.getExtras().getInt("_wxapi_sendmessagetowx_req_scene"));
        assertEquals("来自裕农通", toWeChat.getExtras().getString("_wxtextobject_text"));
        // The message content must end with appid= followed by the configured app key.
        assertTrue(toWeChat.getStringExtra("_mmessage_content").endsWith("appid=" + IConfig.WEI_XIN_APP_Key));
    }

    @Test
    public void otherAppStartedAndMissingAppReported() throws Exception {
        // The target activity is registered with a MAIN/LAUNCHER filter, so looking up the
        // package's launch activity finds it.
        ComponentName bank = new ComponentName("com.chinamworld.main", "com.chinamworld.main.Launch");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(bank);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(bank, launcher);
        WebActivity page = openPage();
        // The page maps the short appName to a package; below, qq has no installed package and is
        // answered with a failure and the not-installed text.
        assertTrue(prompt(page, "callupAPP", json("appName", "ccbmobilebank")).getBoolean("success"));
        assertEquals(bank, shadowOf(page).getNextStartedActivity().getComponent());
        JSONObject missing = prompt(page, "callupAPP", json("appName", "qq"));
        assertFalse(missing.getBoolean("success"));
        assertEquals("应用未安装", missing.getString("result"));
        File doc = new File(page.getFilesDir(), "a.doc");
        assertTrue(doc.createNewFile());
        prompt(page, "openExtFile", json("path", doc.getPath()));
        // The MIME type follows from the .doc extension.
        assertEquals("application/msword", shadowOf(page).getNextStartedActivity().getType());
    }

    @Test
    public void fileDownloadedAndUploadedToALocalServer() throws Exception {
        // Collects the upload body on a server thread; the test reads it only after notified()
        // returns, by which time the handler has copied the body before replying.
        final ByteArrayOutputStream received = new ByteArrayOutputStream();
        // Port 0 makes the system choose a free port, read back through getAddress().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/f.txt", ex -> reply(ex, "downloaded body".getBytes(StandardCharsets.UTF_8)));
        server.createContext("/upload", ex -> {
            ex.getRequestBody().transferTo(received);
            reply(ex, "{\"ok\":1}".getBytes(StandardCharsets.UTF_8));
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        WebActivity page = openPage();
        File saved = new File(page.getFilesDir(), "dl/f.txt");
        // fileName is a full path whose dl folder does not exist beforehand.
        prompt(page, "fileDownload", json("url", base + "/f.txt", "fileName", saved.getPath(), "eventId", "dl", "progressID", "pg"));
        assertEquals(saved.getPath(), notified(page, "dl").getString("result"));
        assertEquals("downloaded body", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));

        prompt(page, "postUpload", json("filePath", saved.getPath(), "url", base + "/upload",
                "formData", "{\"orgCode\":\"x1\"}", "eventId", "up", "timeout", 5000));
        assertEquals("{\"ok\":1}", notified(page, "up").getString("result"));
        String body = received.toString("UTF-8");
        // The multipart body must carry the file's bytes and each formData entry as a named part.
        assertTrue(body, body.contains("downloaded body") && body.contains("name=\"orgCode\"") && body.contains("x1"));
        prompt(page, "postUpload", json("filePath", saved.getPath(), "url", base + "/upload", "eventId", "up2", "timeout", 5000));
        assertTrue(notified(page, "up2").getBoolean("success")); // no form fields

        assertTrue(saved.delete()); // a deleted download is fetched again
        assertTrue(prompt(page, "fileDownload", json("url", base + "/f.txt", "fileName", saved.getPath(), "eventId", "dl2", "progressID", "pg")).getBoolean("success"));
        assertEquals(saved.getPath(), notified(page, "dl2").getString("result"));
    }

    @Test
    public void logFileUploadedUnderTheUsersName() throws Exception {
        // Synchronized because the handler runs on a server thread while the test thread reads the
        // list.
        final List<String> posts = Collections.synchronizedList(new ArrayList<>());
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/log", ex -> {
            // ISO-8859-1 maps every byte to one char, so a binary zip body can still be searched
            // as text.
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
            posts.add(body);
            // A body containing simpleTransaction is answered with a status object; any other body
            // gets the word success.
            reply(ex, (body.contains("simpleTransaction") ? "{\"BK_STATUS\":\"00\"}" : "success").getBytes(StandardCharsets.UTF_8));
        });
        server.start();
        WebActivity page = openPage();
        // Puts one log file in the anyoffice log folder so there is something to zip and send.
        Files.write(new File(EnvironmentHelper.getAnyofficeLog(), "a.log").toPath(), "log line".getBytes(StandardCharsets.UTF_8));
        prompt(page, "uploadLogFile", json("url", "http://127.0.0.1:" + server.getAddress().getPort() + "/log",
                "logType", "anyoffice", "orgCode", "310", "userId", "u9", "eventId", "lg"));
        assertTrue(notified(page, "lg").getBoolean("success"));
        // The zip name joins orgCode, an underscore, userId and logType: 310, u9 and anyoffice
        // give 310_u9anyoffice.zip. In the first post the name is followed by a closing quote.
        assertTrue(posts.get(0), posts.get(0).contains("310_u9anyoffice.zip\""));
        assertTrue(posts.get(1), posts.get(1).contains("310_u9anyoffice.zip"));
        prompt(page, "uploadLogFile", json("url", "http://127.0.0.1:" + server.getAddress().getPort() + "/log", "logType", "crash", "eventId", "cr"));
        assertFalse(notified(page, "cr").getBoolean("success")); // no crash log: nothing was sent
    }

    @Test
    public void zipResourceUpdated() throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        // Builds in memory a zip holding one index.html; the server hands out its bytes for
        // /common.zip.
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("index.html"));
            out.write("<p>new</p>".getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/common.zip", ex -> reply(ex, zip.toByteArray()));
        server.start();
        WebActivity page = openPage();
        prompt(page, "updateZipResource", json("url", "http://127.0.0.1:" + server.getAddress().getPort() + "/common.zip", "eventId", "zr"));
        assertTrue(notified(page, "zr").getBoolean("success"));
        // The archive must be unpacked under file/common in the external files directory.
        File index = new File(page.getExternalFilesDir(null), "file/common/index.html");
        assertEquals("<p>new</p>", new String(Files.readAllBytes(index.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void gestureSetThenUnlockedAndAWrongOneRefused() throws Exception {
        WebActivity page = openPage();
        // The set pattern 0, 1, 2, 5 runs along the top row, then down to the middle of the right
        // column.
        prompt(page, "showGridLockerSet", json("eventId", "gs"));
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow set = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        draw(set, 0, 1, 2, 5);
        // The set window closes only after a delay; idling 2.1 s runs it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertFalse(set.isShowing());
        assertTrue(new JSONObject(notified(page, "gs").getString("result")).getBoolean("set"));

        prompt(page, "showGridLockerUnlock", json("eventId", "gu", "userName", "王"));
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow unlock = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Ending at 4 instead of 5 gives a different pattern, so the window stays open with the
        // error toast; the right pattern after it closes the window.
        draw(unlock, 0, 1, 2, 4);
        assertTrue(unlock.isShowing());
        assertEquals("密码错误，请重试", ShadowToast.getTextOfLatestToast());
        draw(unlock, 0, 1, 2, 5);
        assertFalse(unlock.isShowing());
    }

    /** Strokes the points (0..8, row by row) of the window's 300x300 gesture grid. */
    private static void draw(PopupWindow window, int... points) {
        View grid = window.getContentView().findViewById(R.id.lock_view);
        // Measured and laid out by hand at 300x300, so each of the 3x3 cells is 100 pixels square.
        grid.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 300, 300);
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            // Point p lies in column p % 3 and row p / 3 and is touched at its cell's centre: 5
            // gives x 250, y 150.
            grid.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 50 + 100 * (points[i] % 3), 50 + 100 * (points[i] / 3), 0));
        }
        // ACTION_UP ends the stroke after the last move.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    private static void writeJpeg(File file) throws Exception {
        // Creates missing parent folders, such as cam, before writing.
        file.getParentFile().mkdirs();
        // An 8x8 bitmap is enough to give a decodable JPEG.
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
        try (OutputStream out = new FileOutputStream(file)) {
            b.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    private static void reply(com.sun.net.httpserver.HttpExchange ex, byte[] body) throws java.io.IOException {
        // Passing the exact body length sends the reply with a fixed length.
        ex.sendResponseHeaders(200, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    private static android.content.pm.PackageInfo packageInfo(String name) {
        // Gives the package manager shadow a package name and application info to list.
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = name;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = name;
        return info;
    }

    /** The phone's contacts: one person with one number. */
    public static class Contacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            // A query under the phone-number uri gets one number; every other uri, including the
            // picked contact, gets the single contact row.
            if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())) {
                MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.TYPE});
                // Type 2 is the mobile phone type in ContactsContract.
                c.addRow(new Object[]{"138 0013 8000", 2});
                return c;
            }
            MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER});
            c.addRow(new Object[]{"7", "Li Lei", 1});
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }
}

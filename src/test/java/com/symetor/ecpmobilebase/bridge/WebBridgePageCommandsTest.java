/*
 * Tests the page commands that work inside the app alone, each sent from a WebActivity opened
 * through WebPageTestBase with prompt(), whose answer is a JSON object with success and result.
 * Commands that finish later answer through events read with notified(). Some tests idle the main
 * looper so posted view work runs before views, dialogs or toasts are checked. The json helper,
 * also used by the device command tests, turns alternating keys and values into a JSON string.
 */
package com.symetor.ecpmobilebase.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;
import android.view.View;
import android.widget.TextView;

import com.symetor.ecpmobile.ecp.activity.AnyOrientationCaptureActivity;
import com.symetor.ecpmobile.ecp.activity.WebActivity;
import com.symetor.ecpmobile.ecp.app.ECPMobileYNTAPP;
import com.symetor.ecpmobile.ynt.R;
import com.symetor.ecpmobilecore.db.DBHelper;
import com.symetor.ecpmobilecore.db.SharedPreferencesHelper;
import com.symetor.ecpmobilecore.util.EnvironmentHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

/** Issue 11: the commands a page calls that need no outside part, one test a group. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ECPMobileYNTAPP.class, shadows = WebPageTestBase.PageWebView.class)
public class WebBridgePageCommandsTest extends WebPageTestBase {

    @Test
    public void filesCopiedMovedZippedUnzippedAndListed() throws Exception {
        WebActivity page = openPage();
        File dir = new File(page.getFilesDir(), "work");
        dir.mkdirs();
        File src = new File(dir, "a.txt");
        try (FileOutputStream out = new FileOutputStream(src)) {
            out.write("hello".getBytes("UTF-8"));
        }
        String copy = new File(dir, "b.txt").getPath();
        // copyFile copies a.txt to b.txt in the same folder.
        assertTrue(prompt(page, "copyFile", json("srcFile", src.getPath(), "targetFile", copy)).getBoolean("success"));
        String moved = new File(dir, "sub/c.txt").getPath();
        // moveFile takes its target path in name, and the sub folder does not exist yet; the
        // source must be gone afterwards.
        assertTrue(prompt(page, "moveFile", json("srcFile", copy, "name", moved)).getBoolean("success"));
        assertFalse(new File(copy).exists());

        String zip = new File(page.getFilesDir(), "out/w.zip").getPath();
        // For zipFile, outDir is the zip file's path, not a folder; the out folder does not exist
        // yet.
        prompt(page, "zipFile", json("zipFile", dir.getPath(), "outDir", zip, "eventId", "z1"));
        assertTrue(notified(page, "z1").getBoolean("success"));
        String unzipped = new File(page.getFilesDir(), "unz").getPath();
        prompt(page, "unzipFile", json("zipFile", zip, "outDir", unzipped, "eventId", "u1"));
        assertTrue(notified(page, "u1").getBoolean("success"));

        // The listing is an array whose first entry holds the files under result; sub must appear
        // with isFolder true.
        JSONObject listed = prompt(page, "listLocalFileByTime", json("dirName", dir.getPath()));
        String files = new JSONArray(listed.getString("result")).getJSONObject(0).getJSONArray("result").toString();
        assertTrue(files, files.contains("a.txt") && files.contains("\"isFolder\":true"));
        // trim allows a trailing line break in the answer.
        assertEquals("aGVsbG8=", prompt(page, "getLocalImage", json("localPath", moved)).getString("result").trim());
    }

    @Test
    public void deviceInfoAnswered() throws Exception {
        WebActivity page = openPage();
        // Commands without parameters are sent an empty JSON object.
        JSONObject os = new JSONObject(prompt(page, "getDeviceOS", "{}").getString("result"));
        assertEquals("Android", os.getString("type"));
        assertEquals("1.0.0", prompt(page, "getLocalVersion", "{}").getString("result"));
        // hasFunc answers the text true or false, by whether the named command exists.
        assertEquals("true", prompt(page, "hasFunc", json("funcName", "getDeviceOS")).getString("result"));
        assertEquals("false", prompt(page, "hasFunc", json("funcName", "noSuch")).getString("result"));
        SensorManager sensors = page.getSystemService(SensorManager.class);
        // An accelerometer is added to the shadow sensor manager before JSDebug is called.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        assertTrue(prompt(page, "JSDebug", "{}").getBoolean("success"));
    }

    @Test
    public void valueStoredReadAndCleared() throws Exception {
        WebActivity page = openPage();
        // type "0" keeps the value for the run, any other type in the preferences
        prompt(page, "presidentDataStorage", json("key", "k0", "value", "v0", "type", "0"));
        prompt(page, "presidentDataStorage", json("key", "k1", "value", "v1", "type", "1"));
        // The second store under k1 does not replace the first: the read below expects v1, not v2.
        prompt(page, "presidentDataStorage", json("key", "k1", "value", "v2", "type", "1"));
        assertEquals("v0", prompt(page, "presidentDataGet", json("key", "k0", "type", "0")).getString("result"));
        assertEquals("v1", prompt(page, "presidentDataGet", json("key", "k1", "type", "1")).getString("result"));
        // Clearing covers both kinds, so both reads after it fail.
        assertTrue(prompt(page, "presidentDataClear", "{}").getBoolean("success"));
        assertFalse(prompt(page, "presidentDataGet", json("key", "k0", "type", "0")).getBoolean("success"));
        assertFalse(prompt(page, "presidentDataGet", json("key", "k1", "type", "1")).getBoolean("success"));
    }

    @Test
    public void sqlWithParametersAndLogsReadAndDeleted() throws Exception {
        Field db = DBHelper.class.getDeclaredField("instance"); // the singleton outlives a test's application
        db.setAccessible(true);
        db.set(null, null);
        ((ECPMobileYNTAPP) RuntimeEnvironment.getApplication()).init();
        WebActivity page = openPage();
        String insert = "insert into b(level, type, logStr, createTime) values(?, ?, ?, ?)";
        // Parameters are bound, so the apostrophe in it's one needs no escaping in the SQL.
        assertTrue(prompt(page, "execSql", json("sqlStr", insert, "params", new JSONArray("[1,\"js\",\"it's one\",1000]"))).getBoolean("success"));
        assertTrue(prompt(page, "execSql", json("sqlStr", insert, "params", new JSONArray("[2,\"net\",\"two\",2000]"))).getBoolean("success"));
        JSONArray rows = new JSONArray(prompt(page, "execSql",
                json("sqlStr", "select logStr from b where type = ?", "params", new JSONArray("[\"js\"]"))).getString("result"));
        assertEquals("it's one", rows.getJSONObject(0).getString("logStr"));

        JSONArray all = new JSONArray(prompt(page, "jsLogRead", "{}").getString("result"));
        assertEquals("two", all.getJSONObject(0).getString("logStr")); // newest first
        assertEquals(2, all.length());
        JSONArray net = new JSONArray(prompt(page, "jsLogRead", json("type", "net")).getString("result"));
        assertEquals(1, net.length());
        // The logId of the single net row is passed to jsLogDel inside a JSON array string.
        long id = net.getJSONObject(0).getLong("logId");
        assertTrue(prompt(page, "jsLogDel", json("logIDs", "[\"" + id + "\"]")).getBoolean("success"));
        assertEquals(1, new JSONArray(prompt(page, "jsLogRead", "{}").getString("result")).length());
        // Cleared again so the next test does not reuse this database.
        db.set(null, null);
    }

    @Test
    public void headerTitleAndButtonsChanged() throws Exception {
        WebActivity page = openPage();
        prompt(page, "setHeaderTitle", json("text", "缴费"));
        prompt(page, "setHeaderRightBtn", json("type", "text", "text", "分享"));
        prompt(page, "setHeaderLeftBtn", json("text", "关闭", "actionType", "close"));
        // Header changes are posted to the main looper and show only after idling.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("缴费", ((TextView) page.findViewById(R.id.headerBar_headertext)).getText().toString());
        assertEquals("关闭", ((TextView) page.findViewById(R.id.headerBar_lefttext)).getText().toString());
        TextView right = page.findViewById(R.id.headerBar_righttext);
        assertEquals(View.VISIBLE, right.getVisibility());
        right.performClick();
        // Clicking the right button publishes the _header_right_btn_clicked_ event.
        assertTrue(notified(page, "_header_right_btn_clicked_").getBoolean("success"));
        prompt(page, "hideHeader", "{}");
        assertEquals("false", prompt(page, "isHeaderShow", "{}").getString("result"));
    }

    @Test
    public void loadingCountedAndHidden() throws Exception {
        WebActivity page = openPage();
        // The loading dialog shows after opening; 100 ms of idling is enough for it to appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // The count reads 0 even while the dialog shows, and hideLoading answers with the count;
        // the dialog closes only after a delay, hence 400 ms of idling.
        assertEquals("0", prompt(page, "getLoadingCount", "{}").getString("result"));
        assertEquals("0", prompt(page, "hideLoading", "{}").getString("result"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertFalse(loading.isShowing());
    }

    @Test
    public void secondPageNotified() throws Exception {
        // The page opened first is the one that targetID 0 reaches below.
        WebActivity second = openPage();
        WebActivity first = openPage();
        prompt(first, "notifyAllWebview", json("toEventID", "cartChanged", "data", "3"));
        assertEquals("3", notified(second, "cartChanged").getString("data"));
        prompt(first, "invokeWebviewJs", json("targetID", "0", "js", "refresh()"));
        shadowOf(Looper.getMainLooper()).idle();
        // invokeWebviewJs must evaluate the given script unchanged in the target WebView.
        assertEquals("refresh()", shadowOf(webView(second)).getLastEvaluatedJavascript());
    }

    @Test
    public void nativeActivityStarted() throws Exception {
        WebActivity page = openPage();
        prompt(page, "ToNativeActivity", json("class", AnyOrientationCaptureActivity.class.getName(), "params", "{\"a\":1}"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals(AnyOrientationCaptureActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("{\"a\":1}", started.getStringExtra("data"));
        // Starting the native activity also finishes the calling page.
        assertTrue(page.isFinishing());
    }

    @Test
    public void screenshotSaved() throws Exception {
        WebActivity page = openPage();
        // screenShot answers a file path and the picture as text in pic.
        JSONObject shot = new JSONObject(prompt(page, "screenShot", "{}").getString("result"));
        File file = new File(shot.getString("path"));
        assertTrue(file.length() > 0);
        assertTrue(shot.getString("pic").length() > 0);

        // html is sent URL-encoded.
        prompt(page, "htmlToJpg", json("imgWidth", 40, "imgHeight", 30, "html", "%3Cp%3Ehi%3C%2Fp%3E", "eventId", "hj"));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        WebView html = popup.getContentView().findViewById(com.symetor.ecpmobile.ecpbase.R.id.webview_screen_shot);
        // The shadow WebView finishes no load by itself, so onPageFinished is called by hand; the
        // capture runs after a delay covered by 3.1 s of idling.
        shadowOf(html).getWebViewClient().onPageFinished(html, "about:blank");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        String jpg = new JSONObject(notified(page, "hj").getString("result")).getString("jpgFile");
        // jpgFile is relative to the app home directory.
        assertTrue(jpg, jpg.startsWith("/pic/"));
        assertTrue(new File(EnvironmentHelper.getAppHomeDir(), jpg).length() > 0);
    }

    @Test
    public void pageLoadedOnceAndA404PageClosed() throws Exception {
        WebActivity page = openPage();
        WebView view = webView(page);
        WebViewClient client = shadowOf(view).getWebViewClient();
        // true means the client loads the url itself, seen as the WebView's last loaded url.
        assertTrue(client.shouldOverrideUrlLoading(view, "http://127.0.0.1/next.html"));
        assertEquals("http://127.0.0.1/next.html", shadowOf(view).getLastLoadedUrl());
        // A finished load of the /404 url must close the page and show the not-found toast.
        client.onPageFinished(view, "http://127.0.0.1/404");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
        assertEquals(page.getString(R.string.page_not_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void urlPageBackKeyRetryAndCookieKept() throws Exception {
        Bundle data = new Bundle();
        // webData carries the page url and the header flag as JSON text.
        data.putString("webData", "{\"url\":\"http://127.0.0.1/home/index.html\",\"showHeader\":true}");
        WebActivity page = openPage(data);
        WebView view = webView(page);
        assertEquals("http://127.0.0.1/home/index.html", shadowOf(view).getLastLoadedUrl());
        // With the header shown, Back reaches the page as the left button event.
        page.onBackPressed();
        assertTrue(notified(page, "_header_left_btn_clicked_").getBoolean("success"));

        WebViewClient client = shadowOf(view).getWebViewClient();
        // An error followed by the finished load shows a confirm dialog; confirming it must reload
        // exactly once.
        client.onReceivedError(view, -2, "offline", "http://127.0.0.1/home/index.html");
        client.onPageFinished(view, "http://127.0.0.1/home/index.html");
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_confirm).performClick();
        assertEquals(1, shadowOf(view).getReloadInvocations());

        CookieManager.getInstance().setCookie("http://127.0.0.1/login", "SID=42");
        client.onPageFinished(view, "http://127.0.0.1/login");
        // After the page pause and resume, the WebView's cookie must be stored under sys_cookie.
        pages.get(0).pause().resume();
        assertEquals("SID=42", SharedPreferencesHelper.getInstance().getString("sys_cookie", ""));
    }

    @Test
    public void thumbnailKeepsThePhotosTurn() throws Exception {
        WebActivity page = openPage();
        File photo = new File(page.getFilesDir(), "turned.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(photo.getPath());
        // The EXIF tag marks the 40x20 photo as turned 90 degrees.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        // The photo is scaled to width 20 first, 40x20 becoming 20x10, and then turned, which
        // gives 10 wide by 20 high.
        String thumb = prompt(page, "GetThumbnailImage", json("imagePath", photo.getPath(), "targetWidth", 20)).getString("result");
        Bitmap made = BitmapFactory.decodeFile(thumb);
        assertEquals(10, made.getWidth());
        assertEquals(20, made.getHeight());
    }

    @Test
    public void repliesWithQuotesOrFewValuesReachThePage() throws Exception {
        WebActivity page = openPage();
        WebBridge bridge = new WebBridge(page, webView(page));
        // callJS sends an apostrophe in both the result and an extra value; OnDownloadCompleted
        // sends a file name containing one.
        bridge.callJS("e1", false, "can't open", "it's");
        bridge.OnDownloadCompleted("a'b.txt");
        shadowOf(Looper.getMainLooper()).idle();
        int n = PageWebView.scripts.size();
        // The last two scripts are the event and then the download call; args parses each one's
        // arguments as JSON and fails if an apostrophe breaks the quoting.
        JSONArray event = args(PageWebView.scripts.get(n - 2));
        assertEquals("can't open", new JSONObject(event.getString(1)).getString("result"));
        assertEquals("it's", event.getString(2));
        assertEquals("a'b.txt", args(PageWebView.scripts.get(n - 1)).getString(0));
        // a device result with the status code alone, or fewer values than keys
        assertTrue(new JSONObject(bridge.callJSForSTM("e2", new String[]{"0"}, new String[0])).getBoolean("success"));
        assertTrue(new JSONObject(bridge.callForSTM(new String[]{"0", "x"}, new String[]{"a", "b"})).getBoolean("success"));
    }

    /** The arguments of the call a script makes, read as a JSON array. */
    private static JSONArray args(String script) throws Exception {
        // Takes the text between the first ( and the last ) and wraps it in brackets, so f('a', 1)
        // becomes ['a', 1]; using the last ) keeps any parentheses inside the arguments.
        return new JSONArray("[" + script.substring(script.indexOf('(') + 1, script.lastIndexOf(')')) + "]");
    }

    @Test
    public void unknownCommandNotFound() throws Exception {
        JSONObject reply = prompt(openPage(), "noSuchCommand", "{\"a\":1}");
        assertFalse(reply.getBoolean("success"));
        // The not-found answer repeats the command name and its raw parameter text.
        assertEquals("not find method=noSuchCommand,params={\"a\":1}", reply.getString("result"));
    }

    /**
     * Values keep their type, so a number or JSONArray goes in as such, not as text; an odd count
     * throws ArrayIndexOutOfBoundsException.
     */
    static String json(Object... kv) throws Exception {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o.toString();
    }
}

/*
 * Exercises OkHttpHelper's get and post against a local HttpServer whose single handler logs each
 * request and picks a reply by path. The handler records the method, URI, body and the User-Agent,
 * currentVersion and Cookie headers into seen, while the shared StringCallback writes
 * "id:response" or "error" into answers. Tests wait on answers, then inspect both lists. Paths
 * choose the case: /cut announces 100 bytes but sends 10, the version-check path replies 505 with
 * a JSON body, and every other path returns a small list with two Set-Cookie headers.
 */
package com.symetor.ecpmobile.ecp.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.symetor.ecpmobilecore.BaseApplication;
import com.symetor.ecpmobilecore.db.SharedPreferencesHelper;
import com.zhy.http.okhttp.callback.StringCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class OkHttpHelperTest {

    private HttpServer server;
    private String base;
    /**
     * Written from the server's handler thread while the test thread reads it, hence the
     * synchronized wrapper.
     */
    private final List<String> seen = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Plain list, read only after awaitAnswers has idled the main looper where callback results
     * are delivered.
     */
    private final List<String> answers = new ArrayList<>();
    private Activity activity;

    private final StringCallback callback = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            answers.add("error");
        }

        @Override
        public void onResponse(String response, int id) {
            // The id prefix shows which path the helper took: the tests expect 1 for a normal
            // reply, and 0 with a null body for cut, failed or offline requests.
            answers.add(id + ":" + response);
        }
    };

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            // Reads the whole request body so POST form data can be logged; a GET logs an empty
            // string.
            for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
            // A header missing from the request appears as null in the log line.
            seen.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body
                    + " ua=" + exchange.getRequestHeaders().getFirst("User-Agent")
                    + " version=" + exchange.getRequestHeaders().getFirst("currentVersion")
                    + " cookie=" + exchange.getRequestHeaders().getFirst("Cookie"));
            String path = exchange.getRequestURI().getPath();
            String reply;
            int code = 200;
            if (path.equals("/cut")) {
                // Announces 100 bytes, writes 10 and closes, so the client sees the body end
                // early.
                exchange.sendResponseHeaders(200, 100);
                exchange.getResponseBody().write(new byte[10]);
                exchange.close();
                return;
            }
            if (path.equals("/home/api/version/check")) {
                // A 505 status with a body whose exMessage holds escaped JSON; the test expects
                // this body to still reach onResponse.
                code = 505;
                reply = "{\"exMessage\":\"{\\\"version\\\":\\\"9.0.0\\\",\\\"url\\\":\\\"http://127.0.0.1/app.apk\\\"}\"}";
            } else {
                // Two Set-Cookie headers; the GET test expects the helper to store them joined
                // with ';'.
                exchange.getResponseHeaders().add("Set-Cookie", "SESSION=a1; Path=/");
                exchange.getResponseHeaders().add("Set-Cookie", "SPRING_SECURITY_REMEMBER_ME_COOKIE=r2");
                reply = "[{\"title\":\"吃药\"}]";
            }
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(code, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        // The base URL is built from the port actually bound.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        // Stops the server before clearing the cookie that the helper stored from this test's
        // replies.
        server.stop(0);
        // the helper's preferences outlive the test
        SharedPreferencesHelper.getInstance().clear("sys_cookie");
    }

    /**
     * Polls for up to 15 seconds, idling the main looper on each pass so queued callbacks run. It
     * returns without failing on timeout, which leaves the next get on answers to throw.
     */
    private void awaitAnswers(int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (answers.size() < count && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void getAndPostReachTheCallbackAndKeepTheSessionCookie() throws Exception {
        Map<String, String> query = new LinkedHashMap<>();
        query.put("target", "7");
        // An empty value stays in the query as fromDate=, and LinkedHashMap keeps the key order
        // the assertion expects.
        query.put("fromDate", "");
        OkHttpHelper.getHelper().get(activity, base + "/home/api/remindsettings/query", query, callback);
        awaitAnswers(1);
        assertEquals("1:[{\"title\":\"吃药\"}]", answers.get(0));
        String get = seen.get(0);
        assertTrue(get, get.startsWith("GET /home/api/remindsettings/query?target=7&fromDate= "));
        // Only the User-Agent prefix is fixed; the text after the slash is not checked.
        assertTrue(get, get.contains(" ua=app.elder/"));
        // A JSON appName field must appear somewhere in the logged line, in a header or in the
        // body.
        assertTrue(get, get.contains("\"appName\":\"elder\""));
        // The stored cookie is both Set-Cookie values joined by ';', with attributes such as Path
        // kept.
        assertEquals("SESSION=a1; Path=/;SPRING_SECURITY_REMEMBER_ME_COOKIE=r2",
                SharedPreferencesHelper.getInstance().getString("sys_cookie", ""));

        Map<String, String> form = new LinkedHashMap<>();
        form.put("title", "吃药");
        OkHttpHelper.getHelper().post(activity, base + "/home/api/remindsettings/save", form, callback);
        awaitAnswers(2);
        assertEquals("1:[{\"title\":\"吃药\"}]", answers.get(1));
        String post = seen.get(1);
        // Form values are sent percent-encoded as UTF-8 bytes.
        assertTrue(post, post.startsWith("POST /home/api/remindsettings/save title=%E5%90%83%E8%8D%AF "));
        // The post carries the cookie stored by the preceding get.
        assertTrue(post, post.contains("cookie=SESSION=a1; Path=/;SPRING_SECURITY_REMEMBER_ME_COOKIE=r2"));
    }

    @Test
    public void updateReplyReachesTheCallback() throws Exception {
        // A null query map sends the URL exactly as given.
        OkHttpHelper.getHelper().get(activity, base + "/home/api/version/check", null, callback);
        awaitAnswers(1);
        assertTrue(answers.get(0), answers.get(0).startsWith("1:{\"exMessage\""));
    }

    @Test
    public void bodyCutShortAnswersNull() throws Exception {
        OkHttpHelper.getHelper().get(activity, base + "/cut", null, callback);
        OkHttpHelper.getHelper().post(activity, base + "/cut", null, callback);
        awaitAnswers(2);
        // Both methods report a cut body as id 0 with a null response, not through onError.
        assertEquals(Arrays.asList("0:null", "0:null"), answers);
    }

    @Test
    public void failureAndNoNetworkAnswerNull() throws Exception {
        // Stopping the server first makes the connection fail.
        server.stop(0);
        OkHttpHelper.getHelper().post(activity, base + "/home/api/remindsettings/save", null, callback);
        awaitAnswers(1);
        assertEquals("0:null", answers.get(0));

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the helper must answer without sending, and it shows the
        // no-network toast.
        shadowOf(cm).setActiveNetworkInfo(null);
        OkHttpHelper.getHelper().get(activity, base + "/home/api/remindsettings/query", null, callback);
        awaitAnswers(2);
        assertEquals("0:null", answers.get(1));
        assertEquals(activity.getString(com.symetor.ecpmobile.ynt.R.string.no_network), ShadowToast.getTextOfLatestToast());
        // seen is empty even for the first request, because the server was stopped before it was
        // sent.
        assertTrue(seen.isEmpty());
    }
}

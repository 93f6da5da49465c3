/*
 * Runs the push SDK end to end under Robolectric against a local TLS registration server. Each
 * test resets the SDK singletons and starts the server, with the debug registration host list
 * pointing at it. The server is stopped afterwards. Replies come on other threads, so each step
 * waits with idleUntil for the recorded callback, then checks both its text and what the server
 * stored. Other tests send vendor push broadcasts, or pass host lists straight to
 * PushManager.endpoints to check parsing.
 */
package com.rallerex.android.push.api;

import static com.rallerex.android.push.PushTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.huawei.hms.support.api.push.PushReceiver;
import com.loopj.android.http.AsyncHttpClient;
import com.rallerex.android.push.Endpoint;
import com.rallerex.android.push.PushTestSupport;
import com.rallerex.push.tool.DeviceUUID;
import com.symetor.ecpmobile.ecp.activity.MainActivity;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import standin.push.RegistrationServer;

@RunWith(RobolectricTestRunner.class)
public class PushManagerTest {
    private Application app;
    private RegistrationServer server;
    private RecordingCallBack callBack;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = PushTestSupport.startRegistration(app);
        // Created fresh for each test, so records from an earlier test are not seen; startSdk
        // passes it to init.
        callBack = new RecordingCallBack(app);
    }

    @After
    public void tearDown() {
        // Stopped after every test, so the next setUp can start a new server and point the host
        // list at its port.
        server.stop();
    }

    private void startSdk() {
        // init gets a launch intent for MainActivity with FLAG_ACTIVITY_NEW_TASK and the recording
        // callback; each test that needs the SDK running calls this first.
        PushApplication.getInstance(app).init(new Intent(app, MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), callBack);
    }

    @Test
    public void registersUserAndGroupThenUnregisters() throws Exception {
        startSdk();
        PushManager pm = PushManager.getInstance(app);

        pm.registUser("u1");
        // Waits up to 10000 ms, pumping the main looper, for the register callback.
        idleUntil(() -> callBack.last("registerStatus") != null, 10000);
        // The exact text, trailing space included, must match.
        assertEquals("registerStatus true 200 ", callBack.last("registerStatus"));
        JSONObject device = server.device("u1");
        // The server must hold this device's UUID as its token and the app's package name.
        assertEquals(new DeviceUUID(app).getMyUUID(), device.getString("deviceToken"));
        assertEquals(app.getPackageName(), device.getString("pkgName"));

        pm.registGroup("u1", Collections.singletonList("elder"));
        idleUntil(() -> callBack.last("registerGroup") != null, 10000);
        assertEquals("registerGroup true ", callBack.last("registerGroup"));
        // The group list sent holds only elder, and the server must have stored it for u1.
        assertTrue(server.groups("u1").contains("elder"));

        pm.unregistUser("u1");
        idleUntil(() -> callBack.last("unRegisterStatus") != null, 10000);
        assertEquals("unRegisterStatus true ", callBack.last("unRegisterStatus"));
        // After unregistering, the server no longer has a device for u1.
        assertNull(server.device("u1"));

        // The server's 400 reaches the app with its "errors" text.
        callBack.calls.clear();
        // Unregistering a second time must fail, because u1 is no longer bound.
        pm.unregistUser("u1");
        idleUntil(() -> callBack.last("unRegisterStatus") != null, 10000);
        assertEquals("unRegisterStatus false user is not bound to this device", callBack.last("unRegisterStatus"));
    }

    @Test
    public void huaweiTokenIsRegisteredAndItsMessageArrives() throws Exception {
        // Set before startSdk so that init sees this manufacturer.
        ShadowBuild.setManufacturer("HUAWEI");
        startSdk();
        // The first activity connects the HMS client; the token comes later through HuaweiPushReceiver.
        Robolectric.buildActivity(Activity.class).create();
        PushManager.getInstance(app).registUser("hw-user");

        // Waits on the server's record rather than a callback, because the token arrives after
        // registUser.
        idleUntil(() -> server.device("hw-user") != null, 10000);
        String token = PushApplication.getInstance(app).getHuaweiToken();
        assertTrue(token.startsWith("hw"));
        // The qtToken the server stored must equal the token the SDK holds.
        assertEquals(token, server.device("hw-user").getString("qtToken"));
        assertEquals("HUAWEI", server.device("hw-user").getString("brand"));

        // Sends a message as the vendor receiver would deliver it; the payload bytes are JSON with
        // msgId 31.
        Intent push = new Intent(PushReceiver.ACTION_RECEIVE).setPackage(app.getPackageName())
                .putExtra(PushReceiver.EXTRA_MSG_DATA, "{\"msgId\":31,\"title\":\"t\"}".getBytes("UTF-8"));
        app.sendBroadcast(push);
        idleUntil(() -> callBack.last("onMessageArrived") != null, 5000);
        // The arrived callback must begin with the message id.
        assertTrue(callBack.last("onMessageArrived").startsWith("onMessageArrived 31 "));
        // The message is also rebroadcast, and its text must contain msgId as a number.
        assertSecretMessage("\"msgId\":31");
    }

    @Test
    public void xiaomiTokenIsRegisteredAndItsMessageArrives() throws Exception {
        ShadowBuild.setManufacturer("Xiaomi");
        startSdk();
        PushManager.getInstance(app).registUser("mi-user");

        idleUntil(() -> server.device("mi-user") != null, 10000);
        String token = PushApplication.getInstance(app).getMiToken();
        assertTrue(token.startsWith("mi"));
        assertEquals(token, server.device("mi-user").getString("qtToken"));

        // Here msgId is sent as a string extra, so the rebroadcast text holds it in quotes.
        MiPushMessage message = new MiPushMessage();
        Map<String, String> extra = new HashMap<String, String>();
        extra.put("msgId", "47");
        extra.put("title", "t");
        message.setExtra(extra);
        app.sendBroadcast(new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE)
                .setPackage(app.getPackageName()).putExtra(PushMessageReceiver.EXTRA_MESSAGE, message));
        idleUntil(() -> callBack.last("onMessageArrived") != null, 5000);
        assertTrue(callBack.last("onMessageArrived").startsWith("onMessageArrived 47 "));
        assertSecretMessage("\"msgId\":\"47\"");
    }

    /**
     * Scans the app's sent broadcasts for the first one with the secret-message action and checks
     * that its KEY_MESSAGE extra contains part; fails if no such broadcast was sent.
     */
    private void assertSecretMessage(String part) {
        for (Intent it : shadowOf(app).getBroadcastIntents()) {
            if ("com.rallerex.android.push.action.ACTION_SECRET_MSG".equals(it.getAction())) {
                assertTrue(it.getStringExtra("KEY_MESSAGE"), it.getStringExtra("KEY_MESSAGE").contains(part));
                return;
            }
        }
        throw new AssertionError("no ACTION_SECRET_MSG broadcast");
    }

    @Test
    public void endpointsRejectBadHostLists() {
        // One bad entry makes the whole result null: port 0 or 65536, a negative weight, an empty
        // host or a missing available field. A list whose only entry is unavailable, text that is
        // not JSON, and an empty string also give null.
        String good = "{\"host\":\"127.0.0.1\",\"port\":7070,\"weight\":1,\"available\":true}";
        assertNull(PushManager.endpoints(b64("[" + good + ",{\"host\":\"127.0.0.1\",\"port\":0,\"weight\":1,\"available\":true}]")));
        assertNull(PushManager.endpoints(b64("[{\"host\":\"127.0.0.1\",\"port\":65536,\"weight\":1,\"available\":true}]")));
        assertNull(PushManager.endpoints(b64("[{\"host\":\"127.0.0.1\",\"port\":7070,\"weight\":-1,\"available\":true}]")));
        assertNull(PushManager.endpoints(b64("[{\"host\":\"\",\"port\":7070,\"weight\":1,\"available\":true}]")));
        assertNull(PushManager.endpoints(b64("[{\"host\":\"127.0.0.1\",\"port\":7070,\"weight\":1}]")));
        assertNull(PushManager.endpoints(b64("[{\"host\":\"127.0.0.1\",\"port\":7070,\"weight\":1,\"available\":false}]")));
        assertNull(PushManager.endpoints(b64("not json")));
        assertNull(PushManager.endpoints(""));

        // An unavailable entry is dropped; the same server named twice counts once.
        ArrayList<Endpoint> list = PushManager.endpoints(b64("[" + good + "," + good
                + ",{\"host\":\"127.0.0.2\",\"port\":7070,\"weight\":1,\"available\":false}]"));
        assertNotNull(list);
        assertEquals(1, list.size());
        assertEquals(7070, list.get(0).addr().getPort());
    }

    @Test
    public void registrationHostAndPortComeFromOneNode() {
        // Two nodes with different ports; whichever host is chosen must come with its own port.
        PushTestSupport.metaData(app).putString("regServer_debug", b64("[{\"host\":\"a.example\",\"port\":1001,\"weight\":1,"
                + "\"available\":true},{\"host\":\"b.example\",\"port\":1002,\"weight\":1,\"available\":true}]"));
        // Repeated 20 times with a fresh instance each round, so a mismatch on any pick fails the
        // test.
        for (int i = 0; i < 20; i++) {
            PushTestSupport.resetSdk();
            PushManager pm = PushManager.getInstance(app);
            AsyncHttpClient client = ReflectionHelpers.getField(pm, "asyncHttpClient");
            // The chosen node's port is read as the default port of the client's https scheme.
            int port = client.getHttpClient().getConnectionManager().getSchemeRegistry().getScheme("https").getDefaultPort();
            assertEquals("https://a.example".equals(ReflectionHelpers.getField(pm, "regUrl")) ? 1001 : 1002, port);
        }
    }

    /**
     * Same encoding as PushTestSupport.hostList: Base64 of the JSON bytes with no line wrapping.
     */
    private static String b64(String json) {
        return android.util.Base64.encodeToString(json.getBytes(), android.util.Base64.NO_WRAP);
    }
}

/*
 * Registers user u9 in group elder through HPushUtil against a RegistrationServer started by
 * PushTestSupport. It then checks that the message queued for that user is stored locally and that
 * the server recorded the group and the device name. setUp performs the start steps in order:
 * create the database, initialise HPushUtil's tables, then initialise PushApplication with a
 * MainActivity intent and an HPushCallBack.
 */
package com.symetor.ecpmobile.ecp.pushmsg;

import static com.rallerex.android.push.PushTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.rallerex.android.push.PushTestSupport;
import com.rallerex.android.push.api.PushApplication;
import com.symetor.ecpmobile.ecp.activity.MainActivity;
import com.symetor.ecpmobilecore.db.DBHelper;
import com.symetor.ecpmobilecore.json.JSONArray;
import com.symetor.ecpmobilecore.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.push.RegistrationServer;

@RunWith(RobolectricTestRunner.class)
public class HPushUtilTest {
    private Application app;
    private RegistrationServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = PushTestSupport.startRegistration(app);
        // What the application does at start.
        DBHelper.createInstance(app, "ecp", 1);
        HPushUtil.getInstance().initDB();
        PushApplication.getInstance(app).init(new Intent(app, MainActivity.class), new HPushCallBack(app));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void registerStoresCachedMessagesInSysPushmsg() throws Exception {
        // Queues message 501 for u9. Its detail is itself a JSON text stored as a plain string,
        // and org.json is spelled out because the test's own JSONObject comes from the core
        // library.
        server.queue("u9", 501, new org.json.JSONObject().put("title", "Visit").put("desc", "Nurse at 9")
                .put("detail", "{\"id\":\"r7\"}").put("showFlag", "Y").put("toUser", "u9").put("fromUser", "care"));
        JSONObject data = new JSONObject();
        data.put("userCode", "u9");
        data.put("groups", "elder");

        // Registration and message delivery finish asynchronously, so the query below is polled.
        HPushUtil.getInstance().register(app, data);

        // Waits until exactly one row with id 501 exists, giving up after 10000.
        idleUntil(() -> HPushUtil.getInstance().queryMessageById("501").length() == 1, 10000);
        JSONArray rows = HPushUtil.getInstance().queryMessageById("501");
        assertEquals("Visit", rows.getJSONObject(0).getString("title"));
        // detail comes back as the same text, not as a parsed object.
        assertEquals("{\"id\":\"r7\"}", rows.getJSONObject(0).getString("detail"));
        assertTrue(server.groups("u9").contains("elder"));
        // The device the server recorded carries the registered userCode as its userName.
        assertEquals("u9", server.device("u9").getString("userName"));
    }
}

package com.symetor.ecpmobile.ecp.activity.author;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.symetor.ecpmobile.ecp.LoopbackServer;
import com.symetor.ecpmobile.ecp.app.ECPMobileYNTAPP;
import com.symetor.ecpmobile.ynt.R;
import com.symetor.ecpmobilecore.json.JSONArray;
import com.symetor.ecpmobilecore.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(application = ECPMobileYNTAPP.class)
public class AuthorIdCardConfireVCTest {

    static final String ENCODE = "/home/hcumv/security/encode";
    static final String CARD = "{\"name\":\"张三\",\"sex\":\"男\",\"democracy\":\"汉\",\"birthday\":\"19500101\","
            + "\"address\":\"某市某路1号\",\"no\":\"110101195001011234\",\"org\":\"某市公安局\",\"validity\":\"2010.01.01-2030.01.01\"}";
    private static final String EC2002 = "/service/DedicatedService";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private LoopbackServer server;

    @Before
    public void setUp() throws Exception {
        // The app's start (Guide/Welcome) runs init() on the main thread before any screen.
        ((ECPMobileYNTAPP) RuntimeEnvironment.getApplication()).init();
        server = new LoopbackServer().reply(ENCODE, "{\"encodeStr\":\"ENCODED-CARD\"}");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Confirms the card against a bank reply and checks what was sent. */
    private Activity confirm(String bankReply) throws Exception {
        server.reply(EC2002, bankReply);
        File picture = tmp.newFile("front.png");
        Files.write(picture.toPath(), new byte[]{1, 2, 3});
        Intent intent = new Intent("appccbecpmobileocc_authorIDCardConfire")
                .putExtra("cardData", CARD).putExtra("bitmap0SavePath", picture.getPath());
        final Activity activity = Robolectric.buildActivity(AuthorIdCardConfireVC.class, intent).setup().get();
        activity.findViewById(R.id.ok).performClick();
        LoopbackServer.await(() -> server.count(EC2002) == 1
                && (ShadowToast.getLatestToast() != null || shadowOf(activity).peekNextStartedActivity() != null));

        JSONObject entity = new JSONObject(server.last(ENCODE).body).getJSONObject("msgEntity");
        JSONArray names = entity.getJSONArray("vName");
        JSONArray values = entity.getJSONArray("vValue");
        assertEquals("Crdt_No", names.optString(4));
        assertEquals("110101195001011234", values.optString(4));
        assertEquals("AQID\n", values.optString(8));
        LoopbackServer.Request bank = server.last(EC2002);
        assertEquals("EC2002", bank.params.get("TXCODE"));
        assertEquals("ENCODED-CARD", bank.params.get("ccbParam"));
        return activity;
    }

    @Test
    public void movesOnToFaceCheckWhenTheBankAccepts() throws Exception {
        Activity activity = confirm("{\"SUCCESS\":true,\"StrUsInd_1\":\"0\"}");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("appccbecpmobileocc_authorface", next.getAction());
        assertEquals("张三", new JSONObject(next.getStringExtra("cardData")).getString("name"));
    }

    @Test
    public void staysWithTheBanksMessageOtherwise() throws Exception {
        Activity activity = confirm("{\"SUCCESS\":false,\"ERRORMSG\":\"证件信息与预留信息不符\"}");
        assertEquals("证件信息与预留信息不符", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }
}

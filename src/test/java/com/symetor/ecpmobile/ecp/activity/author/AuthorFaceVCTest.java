package com.symetor.ecpmobile.ecp.activity.author;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.symetor.ecpmobile.ecp.LoopbackServer;
import com.symetor.ecpmobile.ecp.app.ECPMobileYNTAPP;
import com.symetor.ecpmobile.ynt.R;
import com.symetor.ecpmobilecore.json.JSONObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = ECPMobileYNTAPP.class)
public class AuthorFaceVCTest {

    private static final String EC2003 = "/LHECISM/LanHaiDedicatedService";
    private LoopbackServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void livenessFacesArePostedAndTheResultOpens() throws Exception {
        // The app's start (Guide/Welcome) runs init() on the main thread before any screen.
        ((ECPMobileYNTAPP) RuntimeEnvironment.getApplication()).init();
        server = new LoopbackServer().reply(AuthorIdCardConfireVCTest.ENCODE, "{\"encodeStr\":\"ENCODED-FACE\"}")
                .reply(EC2003, "{\"SUCCESS\":true,\"StrUsInd_1\":\"0\"}");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Intent intent = new Intent("appccbecpmobileocc_authorface").putExtra("cardData", AuthorIdCardConfireVCTest.CARD);
        final Activity activity = Robolectric.buildActivity(AuthorFaceVC.class, intent).setup().get();
        activity.findViewById(R.id.ready).performClick();
        LoopbackServer.await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog liveness = ShadowDialog.getLatestDialog();
        assertTrue(liveness.isShowing());

        LoopbackServer.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertFalse(liveness.isShowing());
        assertEquals("appccbecpmobileocc_authorResult", shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals("EC2003", server.last(EC2003).params.get("TXCODE"));
        assertEquals("ENCODED-FACE", server.last(EC2003).params.get("ccbParam"));
        JSONObject entity = new JSONObject(server.last(AuthorIdCardConfireVCTest.ENCODE).body).getJSONObject("msgEntity");
        assertEquals("Image", entity.getJSONArray("vName").optString(6));
        byte[] face = Base64.decode(entity.getJSONArray("vValue").optString(6), Base64.URL_SAFE);
        assertEquals(640, BitmapFactory.decodeByteArray(face, 0, face.length).getWidth());
    }
}

/*
 * Drives the ID card input screen through two camera scans whose card texts come from a properties
 * file named by the ecp.camera.cards system property. Each scan taps a card side, runs the scan
 * activity with the intent started for a result, and hands that activity's result back. With only
 * the front scanned the screen refuses to go on. With both sides it opens the confirm screen with
 * the card JSON and a saved front picture, which that screen then shows.
 */
package com.symetor.ecpmobile.ecp.activity.author;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;

import com.symetor.cloudauthentication.view.CloudAuthenticationScanIDCardActivity;
import com.symetor.ecpmobile.ynt.R;
import com.symetor.ecpmobilecore.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AuthorIDCardInputVCTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        File cards = tmp.newFile("cards.properties");
        // Keys are front.* and back.* fields; the authority value has spaces around it, and the
        // card JSON later expects it without them.
        Files.write(cards.toPath(), ("front.name=张三\nfront.sex=男\nfront.nation=汉\nfront.date=19500101\n"
                + "front.address=某市某路1号\nfront.id=110101195001011234\nback.authority= 某市公安局 \n"
                + "back.validity=2010.01.01-2030.01.01\n").getBytes(StandardCharsets.UTF_8));
        System.setProperty("ecp.camera.cards", cards.getPath());
    }

    @After
    public void tearDown() {
        // Cleared so the property does not leak into other tests in the same JVM.
        System.clearProperty("ecp.camera.cards");
    }

    /** Taps a card side, runs the scan screen it opens and hands the screen's result back. */
    private static void scan(Activity input, int sideId, int requestCode) {
        input.findViewById(sideId).performClick();
        // The side tap must start the scanner for a result with that side's request code, which is
        // checked before the scanner is run.
        ShadowActivity.IntentForResult started = shadowOf(input).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        // The same start is also queued as a plain started activity; taking it here means the
        // later getNextStartedActivity checks see only the screen's own next start.
        shadowOf(input).getNextStartedActivity();
        Activity scanner = Robolectric.buildActivity(CloudAuthenticationScanIDCardActivity.class, started.intent).setup().get();
        // receiveResult hands the scanner's result code and intent to the input screen under the
        // started intent's request code, as onActivityResult would get them on a device.
        shadowOf(input).receiveResult(started.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    /** Native graphics decode the card picture from its file as a device does, through java.io's FileDescriptor. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void bothSidesGoOnToConfirmationAndTheFrontAloneIsRefused() throws Exception {
        Activity input = Robolectric.buildActivity(AuthorIDCardInputVC.class, new Intent("appccbecpmobileocc_authorIDCardInput")).setup().get();
        scan(input, R.id.idcard0, AuthorIDCardInputVC.REQUEST_CODE_IDCARD_SIDE_FRONT);
        input.findViewById(R.id.next).performClick();
        assertEquals("请正确拍取身份证正反面信息", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(input).getNextStartedActivity());

        scan(input, R.id.idcard1, AuthorIDCardInputVC.REQUEST_CODE_IDCARD_SIDE_BACK);
        input.findViewById(R.id.next).performClick();
        Intent next = shadowOf(input).getNextStartedActivity();
        assertEquals("appccbecpmobileocc_authorIDCardConfire", next.getAction());
        JSONObject card = new JSONObject(next.getStringExtra("cardData"));
        // The eight input fields land under the screen's own keys, for example front.nation
        // becomes democracy, front.id becomes no and back.authority becomes org.
        assertEquals(8, card.length());
        assertEquals("张三", card.getString("name"));
        assertEquals("汉", card.getString("democracy"));
        assertEquals("110101195001011234", card.getString("no"));
        assertEquals("某市公安局", card.getString("org"));
        assertTrue(new File(next.getStringExtra("bitmap0SavePath")).length() > 0);
        // The confirm screen reads the saved front picture back from its file (issue 33).
        Activity confirm = Robolectric.buildActivity(AuthorIdCardConfireVC.class, next).setup().get();
        assertNotNull(((ImageView) confirm.findViewById(R.id.idcard0_pic)).getDrawable());
    }
}

/*
 * Calls the ESafe_ and light_ security commands through WebBridge.onJsPrompt and checks their
 * answers, each a JSON object with success and result. The call helper builds the request from
 * alternating key and value strings. ok() asserts success before returning result, so a failing
 * command shows its whole answer in the assertion message. Tests chain calls: the output of an
 * encrypt, HMAC or offset call becomes the input of the matching decrypt, compare or verify call.
 */
package com.symetor.ecpmobilebase.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The ESafe_* and light_* commands as a page calls them: prompt(message, json) through WebBridge. */
@RunWith(RobolectricTestRunner.class)
public class SecurityCommandsTest {
    private WebBridge bridge;
    private WebView webView;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        webView = new WebView(activity);
        webView.setTag("7");
        bridge = new WebBridge(activity, webView);
    }

    /**
     * keyValues must come in pairs; an odd count throws ArrayIndexOutOfBoundsException at
     * keyValues[i + 1].
     */
    private JSONObject call(String command, String... keyValues) throws Exception {
        JSONObject data = new JSONObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            data.put(keyValues[i], keyValues[i + 1]);
        }
        JsPromptResult result = new JsPromptResult(r -> { });
        bridge.onJsPrompt(webView, "file:///page.html", command, data.toString(), result);
        return new JSONObject(result.getStringResult());
    }

    private String ok(JSONObject answer) throws Exception {
        assertTrue(answer.toString(), answer.getBoolean("success"));
        return answer.getString("result");
    }

    @Test
    public void eachESafePairRoundTrips() throws Exception {
        // Mixes non-ASCII text, spaces, = and &, so the round trip covers multibyte characters and
        // characters that matter in query strings.
        String plain = "账户=6222 0201&amount=12.50";
        // Each pair name yields both command names, e.g. tran gives ESafe_tranEncrypt and
        // ESafe_tranDecrypt; the pair name is also the assertion message.
        for (String pair : new String[]{"tran", "local", "jump"}) {
            String cipher = ok(call("ESafe_" + pair + "Encrypt", "plainText", plain));
            assertNotEquals(plain, cipher);
            assertEquals(pair, plain, ok(call("ESafe_" + pair + "Decrypt", "plainText", cipher)));
        }
        // a transport ciphertext does not open with the local key (a wrong key may still pass the padding check)
        String tran = ok(call("ESafe_tranEncrypt", "plainText", plain));
        // optString gives an empty string when the answer has no result, so either a refusal or a
        // wrong plaintext passes.
        assertNotEquals(plain, call("ESafe_localDecrypt", "plainText", tran).optString("result"));
    }

    @Test
    public void hmacIsStableAndInputSensitive() throws Exception {
        // The same input twice must give the same value, and a change of one character in USERID
        // must give a different one.
        String a = ok(call("ESafe_calc_HMAC", "plainText", "TXCODE=SJSW01&USERID=1"));
        assertEquals(a, ok(call("ESafe_calc_HMAC", "plainText", "TXCODE=SJSW01&USERID=1")));
        assertNotEquals(a, ok(call("ESafe_calc_HMAC", "plainText", "TXCODE=SJSW01&USERID=2")));
    }

    @Test
    public void checkSignRefusesAnAppNotSignedWithTheReleaseCertificate() throws Exception {
        // Only the refusal is asserted; the result text is not checked.
        assertFalse(call("ESafe_checkSign").getBoolean("success"));
    }

    @Test
    public void lightCryptRoundTripsBetweenTheTwoIds() throws Exception {
        // flag 1 encrypts and flag 0 decrypts; to decrypt, localID and destID swap places, each
        // side naming itself as local. The ids here are eight characters.
        String cipher = ok(call("light_crypt", "flag", "1", "localID", "ABCD1234", "destID", "BANK0001", "inData", "转账 100.00 元"));
        assertEquals("转账 100.00 元", ok(call("light_crypt", "flag", "0", "localID", "BANK0001", "destID", "ABCD1234", "inData", cipher)));
        // another pair of ids cannot open it
        assertFalse(call("light_crypt", "flag", "0", "localID", "ABCD1234", "destID", "BANK0002", "inData", cipher).getBoolean("success"));
        // an id of the wrong length is refused before the native call
        assertFalse(call("light_crypt", "flag", "1", "localID", "ABC", "destID", "BANK0001", "inData", "x").getBoolean("success"));
    }

    @Test
    public void passwordOffsetVerifiesItsPasswordOnly() throws Exception {
        // The offset is tied to both userID and pwd: the two calls after the matching one change
        // one of them each and must fail.
        String offset = ok(call("light_gen_pwdoffset", "userID", "user01", "pwd", "135790"));
        assertTrue(call("light_verify_pwd", "userID", "user01", "pwd", "135790", "pwdoffset", offset).getBoolean("success"));
        assertFalse(call("light_verify_pwd", "userID", "user01", "pwd", "135791", "pwdoffset", offset).getBoolean("success"));
        assertFalse(call("light_verify_pwd", "userID", "user02", "pwd", "135790", "pwdoffset", offset).getBoolean("success"));
    }
}

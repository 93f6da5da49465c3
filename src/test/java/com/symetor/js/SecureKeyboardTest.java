package com.symetor.js;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.symetor.crypto.tp.tool.galreBexLib;
import com.symetor.ecpmobile.ecp.activity.WebActivity;
import com.symetor.ecpmobile.ynt.R;
import com.symetor.ecpmobilecore.util.IntentHelper;
import com.symetor.keyboard.Keyboard;
import com.symetor.keyboard.crypto.EncryptedInputBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SecureKeyboardTest {

    private static Button key(View root, String label) {
        if (root instanceof Button && label.equals(((Button) root).getText().toString())) {
            return (Button) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                Button b = key(((ViewGroup) root).getChildAt(i), label);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    @Test
    public void passwordKeyboardShowsForAnInputKeyAndEchoesMaskedInput() {
        Bundle webData = new Bundle();
        webData.putString("webData", "{\"url\":\"file:///android_asset/pay.html\"}");
        IntentHelper.startIntent2Activity(RuntimeEnvironment.getApplication(), "appccbecpmobileocc_web", webData);
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<WebActivity> controller = Robolectric.buildActivity(WebActivity.class, page).setup();
        WebActivity activity = controller.get();
        WebView webView = activity.findViewById(R.id.webview);
        CcbAndroidJsInterface js = (CcbAndroidJsInterface) shadowOf(webView).getJavascriptInterface("CcbAndroidJsInterface");

        js.showPasswordKeyboard("loginPwd", 6, 1);
        shadowOf(Looper.getMainLooper()).idle();

        Keyboard keyboard = (Keyboard) js.keyboards.get("loginPwd");
        assertTrue(keyboard.isShowing());
        for (String digit : new String[]{"1", "9", "5"}) {
            key(keyboard.getView(), digit).performClick();
        }
        assertEquals("javascript:setInputCallBack('loginPwd','***')", shadowOf(webView).getLastLoadedUrl());
        assertEquals(3, keyboard.getResult().getLength());

        key(keyboard.getView(), "删除").performClick();
        assertEquals("javascript:setInputCallBack('loginPwd','**')", shadowOf(webView).getLastLoadedUrl());
        controller.pause().stop().destroy();
    }

    @Test
    public void eachBufferKeepsItsOwnInputAndAResultEmptiesIt() {
        galreBexLib lib = new galreBexLib(RuntimeEnvironment.getApplication());
        EncryptedInputBuffer a = new EncryptedInputBuffer(lib);
        EncryptedInputBuffer b = new EncryptedInputBuffer(lib);
        a.addChar("1");
        a.addChar("2");
        b.addChar("9");
        b.clear();
        assertEquals("12", a.getPlainText());
        assertEquals(2, a.getResult().getLength());
        a.addChar("3");
        assertEquals(1, a.getResult().getLength());
    }
}

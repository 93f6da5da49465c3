package com.symetor.js;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;

import com.symetor.keyboard.Keyboard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        WebView webView = new WebView(activity);
        container.addView(webView);
        activity.setContentView(container);
        CcbAndroidJsInterface js = new CcbAndroidJsInterface(activity, webView, container, null);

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
    }
}

package com.symetor.js;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

/**
 * The JavaScript interface of the secure keyboard: a page calls showKeyboard or
 * showPasswordKeyboard for one of its inputs (inputKey), and what is typed comes back through
 * javascript:setInputCallBack(inputKey, text), masked for passwords. One keyboard and one hidden
 * EditText in container per inputKey. keyboardParam goes to KeyboardFactory.create.
 */
public class CcbAndroidJsInterface {
    final Context context;
    final String keyboardParam;
    final Map<String, Object> keyboards = new HashMap<String, Object>();
    final Map<String, Object> editTexts = new HashMap<String, Object>();
    final ViewGroup container;
    final WebView webView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public CcbAndroidJsInterface(Context context, WebView webView, ViewGroup container, String keyboardParam) {
        this.context = context;
        this.webView = webView;
        this.container = container;
        this.keyboardParam = keyboardParam;
    }

    @JavascriptInterface
    public void showKeyboard(String inputKey, int inputLength, int kbType) {
        mainHandler.post(new ShowKeyboardTask(this, inputKey, inputLength, kbType));
    }

    @JavascriptInterface
    public void showPasswordKeyboard(String inputKey, int inputLength, int kbType) {
        mainHandler.post(new ShowPasswordKeyboardTask(this, inputKey, inputLength, kbType));
    }
}

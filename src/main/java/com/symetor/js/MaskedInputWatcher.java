/*
 * Sends each edit of a password field to the page only as a mask. After every change it builds one
 * asterisk per character and calls the page's setInputCallBack with the field's key, so the typed
 * characters never reach JavaScript.
 */
package com.symetor.js;

import android.text.Editable;
import android.text.TextWatcher;

import com.galrebex.logging.GalrebexLog;

class MaskedInputWatcher implements TextWatcher {
    final ShowPasswordKeyboardTask showTask;

    MaskedInputWatcher(ShowPasswordKeyboardTask task) {
        showTask = task;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        GalrebexLog.log("text length: " + s.length());
        StringBuilder inputString = new StringBuilder();
        // For example, five typed characters give "*****" and an empty field gives "".
        for (int i = 0; i < s.length(); i++) {
            inputString.append("*");
        }
        GalrebexLog.log("inputString: " + inputString);
        showTask.jsInterface.webView.loadUrl("javascript:setInputCallBack('" + this.showTask.inputKey + "','" + inputString
                + "')");
    }
}

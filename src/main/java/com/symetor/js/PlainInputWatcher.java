/*
 * After every change, sends the full text of a plain input field to the page. It calls
 * setInputCallBack with the field's key and the text escaped to sit inside a single-quoted
 * JavaScript literal.
 */
package com.symetor.js;

import android.text.Editable;
import android.text.TextWatcher;

import com.galrebex.logging.GalrebexLog;

class PlainInputWatcher implements TextWatcher {
    final ShowKeyboardTask showTask;

    PlainInputWatcher(ShowKeyboardTask task) {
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
        inputString.append(s.toString());
        GalrebexLog.log("inputString: " + inputString);
        showTask.jsInterface.webView.loadUrl("javascript:setInputCallBack('" + this.showTask.inputKey + "','"
                + escapeJs(inputString.toString()) + "')");
    }

    // escapes text for use inside a single-quoted JavaScript string literal
    private static String escapeJs(String value) {
        // Backslashes are doubled first so that the backslashes added before quotes are not
        // doubled again; for example, the text a'b\ becomes a\'b\\.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }
}

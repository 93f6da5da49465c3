package com.symetor.js;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.app.logging.DebugLog;
import com.symetor.keyboard.Keyboard;
import com.symetor.keyboard.KeyboardFactory;

class ShowPasswordKeyboardTask implements Runnable {
    final String inputKey;
    final int inputLength;
    final int kbType;
    final CcbAndroidJsInterface jsInterface;

    ShowPasswordKeyboardTask(CcbAndroidJsInterface jsInterface, String inputKey, int inputLength, int kbType) {
        this.jsInterface = jsInterface;
        this.inputKey = inputKey;
        this.inputLength = inputLength;
        this.kbType = kbType;
    }

    @Override
    public void run() {

        Keyboard kyb = (Keyboard) jsInterface.keyboards.get(inputKey);
        DebugLog.log("?kyb is: " + (kyb == null ? "null" : " not null"));
        if (kyb == null) {
            DebugLog.log("kyb is null");
        } else {
            DebugLog.log("kyb is not null");
        }
        if (null == kyb) {
            DebugLog.log("initialize kyb");
            kyb = (Keyboard) KeyboardFactory.create(jsInterface.context, jsInterface.keyboardParam);
            DebugLog.log("initialize kyb finished");

            // hidden 1x1 container holding the EditText the keyboard is bound to
            EditText edt = new EditText(jsInterface.context);
            DebugLog.log("initialize kyb edt object finished");
            LinearLayout linearLayoutWithEditText = new LinearLayout(jsInterface.context);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(1, 1);
            linearLayoutWithEditText.setOrientation(LinearLayout.VERTICAL);
            linearLayoutWithEditText.setVisibility(View.INVISIBLE);
            linearLayoutWithEditText.setLayoutParams(layoutParams);
            linearLayoutWithEditText.addView(edt);
            DebugLog.log("new linearLayoutWithEditText finish");

            jsInterface.container.addView(linearLayoutWithEditText, 0);
            DebugLog.log("add view finish");
            kyb.setHashable(true);
            kyb.bind(edt);
            DebugLog.log("kyb bind edt finish");
            edt.addTextChangedListener(new MaskedInputWatcher(this));
            DebugLog.log("finish initialize kyb");
            jsInterface.keyboards.put(inputKey, kyb);
            jsInterface.editTexts.put(inputKey, edt);
        }

        EditText edt = (EditText) jsInterface.editTexts.get(inputKey);
        if (edt == null) {
            DebugLog.log("edt is null, and return");
        } else {
            DebugLog.log("show keyboard");
            kyb.setInputLength(inputLength);
            kyb.setKbType(kbType);
            edt.setText("");
            edt.bringToFront();
            edt.setFocusable(true);
            edt.requestFocus();
        }
    }
}

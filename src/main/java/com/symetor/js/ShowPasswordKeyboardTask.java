/*
 * Shows the custom keyboard for one password field on the page, identified by inputKey. The first
 * request for a key builds a keyboard, binds it to an EditText in an invisible 1x1 layout added to
 * the container, and attaches a MaskedInputWatcher. It stores the keyboard and EditText under that
 * key in jsInterface's shared maps, and later requests reuse them. Every run then sets the length
 * and keyboard type, empties the field and focuses it, and it must run on the container's UI
 * thread.
 */
package com.symetor.js;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.galrebex.logging.GalrebexLog;
import com.symetor.keyboard.Keyboard;
import com.symetor.keyboard.KeyboardFactory;

class ShowPasswordKeyboardTask implements Runnable {
    final String inputKey;
    /**
     * inputLength and kbType are applied on every run, not only at creation, so each request can
     * change them.
     */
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
        GalrebexLog.log("?kyb is: " + (kyb == null ? "null" : " not null"));
        if (kyb == null) {
            GalrebexLog.log("kyb is null");
        } else {
            GalrebexLog.log("kyb is not null");
        }
        // An entry that ShowKeyboardTask created for the same key is reused here as is, keeping
        // its plain-text watcher, because both tasks share these maps.
        if (null == kyb) {
            GalrebexLog.log("initialize kyb");
            kyb = KeyboardFactory.create(jsInterface.context, jsInterface.keyboardParam);
            GalrebexLog.log("initialize kyb finished");

            // hidden 1x1 container holding the EditText the keyboard is bound to
            EditText edt = new EditText(jsInterface.context);
            GalrebexLog.log("initialize kyb edt object finished");
            LinearLayout linearLayoutWithEditText = new LinearLayout(jsInterface.context);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(1, 1);
            linearLayoutWithEditText.setOrientation(LinearLayout.VERTICAL);
            linearLayoutWithEditText.setVisibility(View.INVISIBLE);
            linearLayoutWithEditText.setLayoutParams(layoutParams);
            linearLayoutWithEditText.addView(edt);
            GalrebexLog.log("new linearLayoutWithEditText finish");

            jsInterface.container.addView(linearLayoutWithEditText, 0);
            GalrebexLog.log("add view finish");
            kyb.setHashable(true);
            kyb.bind(edt);
            GalrebexLog.log("kyb bind edt finish");
            edt.addTextChangedListener(new MaskedInputWatcher(this));
            GalrebexLog.log("finish initialize kyb");
            jsInterface.keyboards.put(inputKey, kyb);
            jsInterface.editTexts.put(inputKey, edt);
        }

        EditText edt = (EditText) jsInterface.editTexts.get(inputKey);
        // If no EditText is cached for the key, the keyboard is left unshown.
        if (edt == null) {
            GalrebexLog.log("edt is null, and return");
        } else {
            GalrebexLog.log("show keyboard");
            kyb.setInputLength(inputLength);
            kyb.setKbType(kbType);
            // Clearing fires the MaskedInputWatcher, which sends an empty mask to the page.
            edt.setText("");
            edt.bringToFront();
            edt.setFocusable(true);
            edt.requestFocus();
        }
    }
}

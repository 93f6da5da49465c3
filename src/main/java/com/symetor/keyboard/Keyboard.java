package com.symetor.keyboard;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.symetor.crypto.tp.tool.galreBexLib;
import com.symetor.keyboard.crypto.EncryptResult;
import com.symetor.keyboard.crypto.EncryptedInputBuffer;
import com.symetor.keyboard.crypto.InputBuffer;
import com.symetor.keyboard.ui.KeyboardView;

/**
 * A secure keyboard bound to one EditText. Its keys sit at the bottom of the activity's content
 * in place of the system keyboard. setKbType lays the keys out for a type and shows the keyboard;
 * "完成" hides it. Typed characters go into the bound EditText, at most inputLength of them
 * (0: no limit). A hashable keyboard keeps the characters only in an encrypted buffer and puts
 * one '•' per character into the EditText; getResult() hands out their ciphertext.
 * setIsChange(true), the default, puts the digit keys in new places each time they are laid out.
 */
public class Keyboard implements KeyboardView.OnKeyListener {
    private static final String MASK = "\u2022";

    private final Context context;
    private final KeyboardView view;
    private EditText editText;
    private InputBuffer buffer;
    private int inputLength = 0;

    Keyboard(Context context, String title) {
        this.context = context;
        this.view = new KeyboardView(context, title == null ? "安全键盘" : title, this);
        this.view.setVisibility(View.GONE);
    }

    public void setIsChange(boolean isChange) {
        view.setShuffle(isChange);
    }

    public void setHashable(boolean hashable) {
        buffer = hashable ? new EncryptedInputBuffer(new galreBexLib(context)) : null;
    }

    public void bind(EditText edt) {
        this.editText = edt;
        edt.setShowSoftInputOnFocus(false);
    }

    public void setInputLength(int inputLength) {
        this.inputLength = inputLength;
    }

    public void setKbType(int kbType) {
        view.setKbType(kbType);
        show();
    }

    public void show() {
        if (view.getParent() == null) {
            if (!(context instanceof Activity)) {
                KeyboardLog.log("no activity to show the keyboard in");
                return;
            }
            ViewGroup content = ((Activity) context).findViewById(android.R.id.content);
            if (content == null) {
                KeyboardLog.log("activity has no content view");
                return;
            }
            content.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
        view.setVisibility(View.VISIBLE);
        view.bringToFront();
        KeyboardLog.log("keyboard shown");
    }

    public void hide() {
        view.setVisibility(View.GONE);
    }

    public boolean isShowing() {
        return view.getParent() != null && view.getVisibility() == View.VISIBLE;
    }

    public KeyboardView getView() {
        return view;
    }

    /** The ciphertext of what a hashable keyboard holds; null for a plain one. */
    public EncryptResult getResult() {
        return buffer == null ? null : buffer.getResult();
    }

    @Override
    public void onKey(String text) {
        if (editText == null) {
            return;
        }
        Editable editable = editText.getText();
        if (inputLength > 0 && editable.length() >= inputLength) {
            return;
        }
        if (buffer != null) {
            if (editable.length() == 0) {
                // the page emptied the field (each show does): start a new secret
                buffer.clear();
            }
            buffer.addChar(text);
            editable.append(MASK);
        } else {
            editable.append(text);
        }
    }

    @Override
    public void onDelete() {
        if (editText == null) {
            return;
        }
        Editable editable = editText.getText();
        if (editable.length() > 0) {
            if (buffer != null) {
                buffer.deleteChar(editable.length() - 1);
            }
            editable.delete(editable.length() - 1, editable.length());
        }
    }

    @Override
    public void onDone() {
        hide();
    }
}

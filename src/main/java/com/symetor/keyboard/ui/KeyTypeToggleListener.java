/*
 * Touch handler for a keyboard-type key labelled 符, Abc or 123. On press it logs a generic line
 * and then the matched label, and on release it logs again. It always returns false, so the touch
 * is not consumed and the view's own handling still runs. The parent reference is stored but not
 * read here.
 */
package com.symetor.keyboard.ui;

import android.view.MotionEvent;
import android.view.View;

import com.symetor.keyboard.KeyboardLog;

//////////////////////////////////////////////////////////////////////////////
// KeyTypeToggleListener - 转换键盘类型
//////////////////////////////////////////////////////////////////////////////
class KeyTypeToggleListener implements View.OnTouchListener {
    final KeyboardView parent;
    final String label;

    KeyTypeToggleListener(KeyboardView parent, String label) {
        super();
        this.parent = parent;

        this.label = label;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            KeyboardLog.log("key down - change keyboard type");
            // Maps the label to 0, 1 or 2 so the switch can branch on it. Any other label maps to
            // -1, which matches no case, so only the generic log line appears.
            switch (label.equals("符") ? 0 :
                    label.equals("Abc") ? 1 :
                            label.equals("123") ? 2 :
                                    -1) {
                case 0: // 符
                    KeyboardLog.log("符");
                    break;
                case 1: // Abc
                    KeyboardLog.log("Abc");
                    break;
                case 2: // 123
                    KeyboardLog.log("123");
                    break;
            }
        }else if (event.getAction() == MotionEvent.ACTION_UP) {
            KeyboardLog.log("key up - change keyboard type");
        }
        return false;
    }
}

package com.symetor.keyboard;

import android.content.Context;

/**
 * Makes the secure keyboards of web pages; param is the title shown above the keys (null: "安全键盘").
 */
public final class KeyboardFactory {
    private KeyboardFactory() {
    }

    public static Keyboard create(Context context, String param) {
        return new Keyboard(context, param);
    }
}

package com.symetor.sdk.internal;

import android.content.SharedPreferences;

/**
 * Wraps one Editor for its whole life; puts pile up until commit.
 */
public class PrefsEditor {
    SharedPreferences.Editor editor = null;
    SharedPreferences prefs = null;

    public PrefsEditor(SharedPreferences prefs) {
        this.prefs = prefs;
        this.editor = prefs.edit();
    }

    public SharedPreferences.Editor putEncryptedString(String key, String value) {
        SharedPreferences.Editor temp = this.editor;
        try {
            // Null and empty values are stored without encryption.
            if (value != null && value.length() > 0) {
                value = CryptoUtil.encrypt(value);
            }
            temp = this.editor.putString(key, value);
        } catch (Exception ex) {
            // The value is never stored in plain text: a failed encryption leaves no value under key.
            DebugLog.error(ex.toString());
            temp = this.editor.remove(key);
        }
        return temp;
    }

    public boolean commit() {
        // Synchronous write that returns false if it failed.
        return this.editor.commit();
    }
}

package com.symetor.sdk.internal;

import android.content.Context;
import android.content.SharedPreferences;

public class SecurePrefs {
    protected SharedPreferences prefs = null;

    public SecurePrefs(Context context, String name, int mode) {
        this.prefs = context.getSharedPreferences(name, mode);
    }

    public PrefsEditor getEditor() {
        PrefsEditor result = null;
        if (this.prefs != null) {
            result = new PrefsEditor(prefs);
        }
        return result;
    }

    /**
     * Returns defValue without decrypting when the stored value equals it, and returns defValue
     * when decryption fails. An empty stored string comes back as is.
     */
    public String getDecryptedString(String key, String defValue) {
        String result = null;
        if (this.prefs == null) {
            return result;
        }
        result = this.prefs.getString(key, defValue);
        try {
            if (result != null && result.length() > 0) {
                if (!result.equals(defValue)) {
                    result = CryptoUtil.decrypt(result);
                }
            }
        } catch (Exception e) {
            DebugLog.error(e.toString());
            result = defValue;
        }
        return result;
    }
}

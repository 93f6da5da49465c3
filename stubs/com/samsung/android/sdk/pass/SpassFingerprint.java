package com.samsung.android.sdk.pass;

import android.content.Context;

/** Stand-in for Samsung Pass fingerprints (see SsdkVendorCheck): no reader on a device that is not a Samsung. */
public class SpassFingerprint {
    public interface IdentifyListener {
        void onFinished(int eventStatus);
        void onReady();
        void onStarted();
        void onCompleted();
    }

    public SpassFingerprint(Context context) {
    }

    public boolean hasRegisteredFinger() {
        return false;
    }

    public void startIdentify(IdentifyListener listener) {
        throw new UnsupportedOperationException("Samsung Pass is not on this device");
    }

    public void cancelIdentify() {
    }
}

package com.samsung.android.sdk.pass;

import android.content.Context;

/** Stand-in for Samsung Pass (see SsdkVendorCheck): a device that is not a Samsung has none. */
public class Spass {
    public void initialize(Context context) {
        throw new UnsupportedOperationException("Samsung Pass is not on this device");
    }

    public boolean isFeatureEnabled(int feature) {
        return false;
    }
}

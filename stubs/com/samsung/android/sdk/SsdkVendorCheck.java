package com.samsung.android.sdk;

/**
 * Stand-in for the Samsung Pass SDK's vendor check (com.samsung.android.sdk; the SDK is not served
 * by any registry). It stands for a device that is not a Samsung, so callers take the standard
 * fingerprint API.
 */
public class SsdkVendorCheck {
    public static boolean isSamsungDevice() {
        return false;
    }
}

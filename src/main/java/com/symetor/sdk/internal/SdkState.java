package com.symetor.sdk.internal;

import com.symetor.sdk.SdkManager;

/**
 * Process-wide state of the SDK: refused stops every request until cleared.
 */
public final class SdkState {
    public static volatile boolean refused = false;

    private SdkState() {
    }

    public static boolean isOnline() {
        try {
            return AppUtil.isNetworkConnected(SdkManager.getInstance().getApplication());
        } catch (IllegalStateException e) {
            return false;
        }
    }
}

package com.symetor.sdk.internal;

import com.symetor.crypto.tp.tool.galreBexLib;
import com.symetor.sdk.SdkManager;

/**
 * The SDK's ciphers, all through the SDK's galreBexLib: request parameters with the transport
 * cipher, whose inverse (tranDecrypt) opens the server's replies; stored values with the
 * device-bound local cipher.
 */
public final class CryptoUtil {
    private CryptoUtil() {
    }

    public static String encryptParams(String params) {
        return lib().tranEncrypt(params);
    }

    public static String encrypt(String value) {
        return lib().localEncrypt(value);
    }

    public static String decrypt(String value) {
        return lib().localDecrypt(value);
    }

    private static galreBexLib lib() {
        galreBexLib lib = SdkManager.getInstance().getSafeLib();
        if (lib == null) {
            throw new IllegalStateException("SDK未初始化");
        }
        return lib;
    }
}

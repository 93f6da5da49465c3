/*
 * AES encryption and decryption with ECB mode and PKCS5 padding; both go through one doFinal
 * helper.
 */
package com.rallerex.android.common.security;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/ECB/PKCS5Padding with the 16-byte session key of the long connection.
 */
public class AESUtil {
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    public static byte[] encrypt(byte[] key, byte[] data) throws Exception {
        return doFinal(Cipher.ENCRYPT_MODE, key, data);
    }

    public static byte[] decrypt(byte[] key, byte[] data) throws Exception {
        return doFinal(Cipher.DECRYPT_MODE, key, data);
    }

    private static byte[] doFinal(int mode, byte[] key, byte[] data) throws Exception {
        // A new Cipher is made on each call. The key must be 16, 24 or 32 bytes or init throws.
        // Encrypted output is padded to a multiple of 16 bytes.
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, new SecretKeySpec(key, "AES"));
        return cipher.doFinal(data);
    }
}

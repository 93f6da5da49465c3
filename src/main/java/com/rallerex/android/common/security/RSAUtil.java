/*
 * Encrypts bytes with an RSA public key given as Base64 of an X.509 encoded key, using PKCS#1 v1.5
 * padding.
 */
package com.rallerex.android.common.security;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA/ECB/PKCS1Padding with a Base64 X.509 public key.
 */
public class RSAUtil {
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    public static byte[] encryptByPublicKey(byte[] data, String publicKey) throws Exception {
        byte[] encoded = android.util.Base64.decode(publicKey, android.util.Base64.DEFAULT);
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encoded));
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key);
        // With this padding the input can be at most the key size in bytes minus 11, which is 245
        // bytes for a 2048-bit key. Longer input throws.
        return cipher.doFinal(data);
    }
}

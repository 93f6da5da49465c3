/*
 * Signs byte arrays with HMAC-SHA512 under a fixed key and returns the digest as Base64 text. The
 * constructor must succeed before getSignature is used, and both share one Mac instance.
 */
package com.symetor.cipher;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import com.rallerex.android.common.util.Base64;

public class HMAC {

    private final static String HMAC_SHA1 = "HmacSHA1";

    private final static String HMAC_SHA256 = "HmacSHA256";

    private final static String HMAC_SHA512 = "HmacSHA512";

    /** 签名密钥 */
    String key = "123456789|123456789|123456789|123456789|123456789|123456789|abcd";

    private javax.crypto.Mac mac;

    private javax.crypto.spec.SecretKeySpec signingKey;

    public HMAC() throws InvalidKeyException, NoSuchAlgorithmException {
        // The key bytes come from the platform default charset.
        signingKey = new SecretKeySpec(key.getBytes(), HMAC_SHA512);
        mac = Mac.getInstance(HMAC_SHA512);
        mac.init(signingKey);
    }

    public String getSignature(byte[] data) {
        // 完成 Mac 操作
        byte[] rawHmac = mac.doFinal(data);
        byte[] encoded = Base64.encode(rawHmac);
        return new String(encoded);
    }

}

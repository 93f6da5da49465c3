package com.rallerex.android.push.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 * Byte/string conversions (UTF-8) and MD5 helpers used by the push SDK.
 */
public final class StringUtils {

    public static final byte[] EMPTY_BYTE_ARRAY = new byte[0];

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private StringUtils() {
    }

    /**
     * The 16-byte MD5 digest of the UTF-8 bytes of the text.
     */
    public static byte[] md5(String text) {
        try {
            return MessageDigest.getInstance("MD5").digest(toBytes(text));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The MD5 digest as 32 lower-case hex characters.
     */
    public static String md5String(String text) {
        byte[] digest = md5(text);
        char[] out = new char[digest.length * 2];
        for (int i = 0; i < digest.length; i++) {
            out[i * 2] = HEX[(digest[i] >> 4) & 0x0f];
            out[i * 2 + 1] = HEX[digest[i] & 0x0f];
        }
        return new String(out);
    }

    public static String getUUID() {
        return UUID.randomUUID().toString();
    }

    /**
     * A null text gives an empty array.
     */
    public static byte[] toBytes(String text) {
        if (text == null) {
            return EMPTY_BYTE_ARRAY;
        }
        return text.getBytes(UTF_8);
    }

    public static String toString(byte[] bytes) {
        return toUtf8(bytes);
    }

    /**
     * A null array gives an empty string.
     */
    public static String toUtf8(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        return new String(bytes, UTF_8);
    }
}

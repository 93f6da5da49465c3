/*
 * Wraps Android's Base64 codec with the NO_WRAP flag so encoded output has no line breaks. Every
 * String overload first converts through StringUtils and then delegates to the byte-array decode
 * or encode.
 */
package com.rallerex.android.common.util;

import com.rallerex.android.push.util.StringUtils;

/**
 * Base64 工具类（NO_WRAP）
 */
public final class Base64 {

    /**
     * Decodes standard-alphabet Base64; android.util.Base64 throws IllegalArgumentException on
     * malformed input.
     */
    public static byte[] decode(byte[] b64) {
        return android.util.Base64.decode(b64, android.util.Base64.NO_WRAP);
    }

    public static byte[] decode(String b64) {
        byte[] bytes = StringUtils.toBytes(b64);
        return decode(bytes);
    }

    public static String decodeToString(String b64) {
        byte[] decode = decode(b64);
        return StringUtils.toString(decode);
    }

    public static String encodeToString(String data) {
        byte[] bytes = encode(data);
        return StringUtils.toString(bytes);
    }

    public static String encodeToString(byte[] data) {
        byte[] bytes = encode(data);
        return StringUtils.toString(bytes);
    }

    public static byte[] encode(String data) {
        byte[] bytes = StringUtils.toBytes(data);
        return encode(bytes);
    }

    /**
     * Output is a single padded line, e.g. the three bytes of "abc" become the four bytes "YWJj".
     */
    public static byte[] encode(byte[] bytes) {
        return android.util.Base64.encode(bytes, android.util.Base64.NO_WRAP);
    }

}

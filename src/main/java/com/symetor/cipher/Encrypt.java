/*
 * Substitutes each ASCII letter or digit of a string through one 62-character table and leaves
 * every other character as it is; Decrypt reverses the mapping by finding a character's position
 * in the same table. Both work one character at a time, so the output is always as long as the
 * input.
 */
package com.symetor.cipher;

import java.util.Date;

public class Encrypt {

    private static String append = "1qaz2wsx3edc4rfv5tgb6yhn7ujm8ik9ol0pQWERTYUIOPLKJHGFDSAZXCVBNM";

    public static String Encrypt(String old) {
        StringBuffer sb = new StringBuffer();
        int len = old.length();
        for (int i = 0; i < len; i++) {
            sb.append(getEncryptChar(append, old.charAt(i)));
        }

        return new String(sb);
    }

    // Digits map to table[0..9], upper case to table[10..35], lower case to table[36..61]
    private static char getEncryptChar(String table, int code) {
        if ((code >= 48) && (code <= 57)) {
            return table.charAt(code - 48);
        }
        if ((code >= 65) && (code <= 90)) {
            // 'A' (65) minus 55 gives slot 10, so upper case letters follow the ten digits.
            return table.charAt(code - 55);
        }
        if ((code >= 97) && (code <= 122)) {
            // 'a' (97) minus 61 gives slot 36.
            return table.charAt(code - 61);
        }
        return (char) code;
    }

    private static char getDecryptChar(String table, String ch) {
        if (append.indexOf(ch) != -1) {
            // The table position picks the range: 0..9 goes back to a digit, 10..35 to upper case,
            // and 36 and up to lower case.
            int index = table.indexOf(ch.charAt(0));
            if (index <= 9) {
                return (char) (index + 48);
            }

            if ((index >= 10) && (index < 36)) {
                return (char) (index + 55);
            }

            if (index >= 36) {
                return (char) (index + 61);
            }
        }

        return ch.charAt(0);
    }

    public static String Decrypt(String name) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < name.length(); i++) {
            sb.append(getDecryptChar(append, String.valueOf(name.charAt(i))));
        }

        return new String(sb);
    }

    public static void main(String[] args) {
        String s = "3e3s11wxqe1a1e11zaz3#1#q113q31sae";

        String dec = Decrypt(s);
        System.err.println("解密：" + dec);

        // Date takes milliseconds since the epoch.
        long l = 1008180629;
        Date date = new Date(l);
        System.err.println("解密：" + date);

    }
}

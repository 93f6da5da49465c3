package com.symetor.safe;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import com.symetor.crypto.tp.tool.galreBexLib;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Helpers of the integrity and monitoring code (Verify, PacketsAssembly).
 * staticEncrypt/staticDecrypt mode 2: AES/CBC/PKCS5Padding under the monitor key, random IV in
 * front, Base64 outside; a text that does not decrypt gives DECRYPT_FAILED, the reply Verify
 * reads as a failure. initByteNoFp1 is the signature check: 1 only when the data equals this
 * app's package name + getVersion() + the hex form of its signing certificate.
 */
public final class VerifyUtil {
    /** What staticDecrypt answers for a text that does not decrypt. */
    public static final String DECRYPT_FAILED = "call decryptByBase64 exception";
    private static final String VERSION = "1.0";
    private static final SecureRandom RANDOM = new SecureRandom();

    private VerifyUtil() {
    }

    public static String getVersion() {
        return VERSION;
    }

    /**
     * Encrypts the first len characters of data. Only mode 2 exists.
     */
    public static String staticEncrypt(int mode, String data, int len) {
        checkMode(mode);
        try {
            byte[] iv = new byte[16];
            RANDOM.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, monitorKey(), new IvParameterSpec(iv));
            byte[] body = cipher.doFinal(data.substring(0, len).getBytes(StandardCharsets.UTF_8));
            byte[] out = Arrays.copyOf(iv, iv.length + body.length);
            System.arraycopy(body, 0, out, iv.length, body.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException("staticEncrypt failed", e);
        }
    }

    /**
     * Decrypts the first len characters of data; DECRYPT_FAILED when they are no ciphertext of
     * staticEncrypt.
     */
    public static String staticDecrypt(int mode, String data, int len) {
        checkMode(mode);
        try {
            byte[] in = Base64.decode(data.substring(0, len), Base64.DEFAULT);
            if (in.length < 32) {
                return DECRYPT_FAILED;
            }
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, monitorKey(), new IvParameterSpec(in, 0, 16));
            return new String(cipher.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return DECRYPT_FAILED;
        }
    }

    /**
     * 1 when data is this app's package name + getVersion() + signing certificate (hex), 0 when it
     * is not, -1 when the app's signature cannot be read.
     */
    public static int initByteNoFp1(byte[] data, Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            if (signatures == null || signatures.length == 0 || signatures[0] == null) {
                return -1;
            }
            String actual = context.getPackageName() + getVersion() + signatures[0].toCharsString();
            return Arrays.equals(actual.getBytes(), data) ? 1 : 0;
        } catch (Exception e) {
            return -1;
        }
    }

    public static String getDeviceTag(Context context) {
        return new galreBexLib(context).getDeviceTag();
    }

    private static void checkMode(int mode) {
        if (mode != 2) {
            throw new IllegalArgumentException("unknown mode " + mode);
        }
    }

    private static SecretKeySpec monitorKey() throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest("monitor|LM0091".getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
    }
}

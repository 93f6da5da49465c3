/*
 * Derives fixed AES-128 keys from text labels, and sends every public encrypt and decrypt call
 * through one shared encrypt/decrypt pair that adds and strips a random 16-byte IV. The local key
 * depends on getDeviceTag, which reads ANDROID_ID or falls back to a UUID kept in private
 * preferences, so local ciphertexts decrypt only on the same device and package. The keyboard key
 * is generated on first use and kept only in this instance, so charDecrypt must run on the same
 * object that ran charEncrypt.
 */
package com.symetor.crypto.tp.tool;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.provider.Settings;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Security library front used by the transaction SDK, the ESafe bridge commands and the secure
 * keyboard. Every cipher is AES/CBC/PKCS5Padding with a random IV in front of the ciphertext,
 * Base64 (no wrap) outside:
 * tran* for messages to and from the bank server, local* bound to this device and app, jump* for
 * data handed between apps, char* for keyboard characters under a key that lives only as long as
 * this object. calc_HMAC is HmacSHA256 in upper-case hex. verify() is the integrity check: it
 * passes only when every certificate the app is signed with is the release certificate.
 */
public class galreBexLib {
    private static final String VERSION = "1.0.0";
    /**
     * Mixed into the labels of the tran, jump and HMAC keys, so changing it changes all three keys
     * and makes earlier ciphertexts and MACs unusable.
     */
    private static final String SYS_CODE = "0130";
    private static final String CIPHER = "AES/CBC/PKCS5Padding";
    /** SHA-256 of the release signing certificate's hex form (Signature.toCharsString()). */
    private static final String RELEASE_CERT_SHA256 = "8caf007174398482fc5bb2d9779e799c8b2bc8b16dc490551d9704f34b9145fd";
    /**
     * Preferences file that holds the fallback device_id; clearing it changes the device tag, and
     * with it the local key, whenever ANDROID_ID is unavailable.
     */
    private static final String PREFS = "galrebex_lib";
    /**
     * One shared generator for every IV and for the keyboard key; SecureRandom may be used from
     * several threads.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    private final Context context;
    private final String appKey;
    /**
     * Created by the first charKey() call and kept for this object's lifetime; only the
     * synchronized charKey() reads or sets it.
     */
    private SecretKey charKey;

    public galreBexLib(Context context) {
        this(context, "");
    }

    public galreBexLib(Application application, String appKey) {
        this((Context) application, appKey);
    }

    private galreBexLib(Context context, String appKey) {
        // Prefers the application context so the object does not hold on to a passed-in activity;
        // uses the given context when getApplicationContext() returns null.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // A null appKey becomes empty, so getMP_CODE never returns null.
        this.appKey = appKey == null ? "" : appKey;
    }

    public String getVersion() {
        return VERSION;
    }

    public String getSYS_CODE() {
        return SYS_CODE;
    }

    public String getMP_CODE() {
        return appKey;
    }

    public String getAPP_NAME() {
        return context.getPackageName();
    }

    public boolean verify() {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // No signature information counts as a failed check, not as a check that passes with
            // nothing to compare.
            if (info == null || info.signatures == null || info.signatures.length == 0) {
                return false;
            }
            for (Signature signature : info.signatures) {
                // Each certificate's hex string is hashed with SHA-256, turned into upper-case
                // hex, then lower-cased to match the lower-case constant; a single non-matching
                // signer fails the whole check.
                if (signature == null || !RELEASE_CERT_SHA256.equals(hex(sha256(signature.toCharsString())).toLowerCase())) {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public String tranEncrypt(String plainText) {
        // The key depends only on SYS_CODE, so it is the same on every device and install.
        return encrypt(tranKey(), plainText);
    }

    public String tranDecrypt(String cipherText) {
        return decrypt(tranKey(), cipherText);
    }

    public String localEncrypt(String plainText) {
        // The key mixes in the package name and getDeviceTag(), so a value encrypted here decrypts
        // only where both match.
        return encrypt(localKey(), plainText);
    }

    public String localDecrypt(String cipherText) {
        return decrypt(localKey(), cipherText);
    }

    public String jumpEncrypt(String plainText) {
        // Uses its own "jump|" label, so jump and tran ciphertexts cannot be swapped even though
        // both keys come only from SYS_CODE.
        return encrypt(jumpKey(), plainText);
    }

    public String jumpDecrypt(String cipherText) {
        return decrypt(jumpKey(), cipherText);
    }

    public String calc_HMAC(String plainText) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            // The HMAC key is the full 32-byte SHA-256 of "hmac|" plus SYS_CODE, whereas the
            // cipher keys keep only the first 16 bytes.
            mac.init(new SecretKeySpec(sha256("hmac|" + SYS_CODE), "HmacSHA256"));
            // The 32-byte MAC becomes 64 upper-case hex characters.
            return hex(mac.doFinal(utf8(plainText)));
        } catch (Exception e) {
            throw new IllegalStateException("calc_HMAC failed", e);
        }
    }

    /** One typed character, encrypted under this object's keyboard key. */
    public String charEncrypt(String chr) {
        return encrypt(charKey(), chr);
    }

    /** Decrypts the first count entries of keys and joins them. */
    public String charDecrypt(String[] keys, int count) {
        StringBuilder sb = new StringBuilder();
        // Stops at count or at the end of the array, whichever comes first; a count of zero or
        // less gives "", and null entries are skipped.
        for (int i = 0; i < count && i < keys.length; i++) {
            if (keys[i] != null) {
                // An entry that was not produced by this object's charEncrypt will usually fail
                // the padding check, and the exception then ends the whole join.
                sb.append(decrypt(charKey(), keys[i]));
            }
        }
        return sb.toString();
    }

    /** A password for the bank server: the transport cipher; null gives "". */
    public String pwdEncrypt(String plainText) {
        return plainText == null ? "" : tranEncrypt(plainText);
    }

    /** 32 upper-case hex characters, stable for this device and app. */
    public String getDeviceTag() {
        String id = null;
        try {
            // A failure while reading ANDROID_ID is handled like a missing value.
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception ignored) {
        }
        // Falls back to a random UUID stored once in private preferences, so the tag stays the
        // same across calls until the app data is cleared.
        if (id == null || id.length() == 0) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            id = prefs.getString("device_id", null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                // commit() writes synchronously, so a call made right after this one reads the
                // same id.
                prefs.edit().putString("device_id", id).commit();
            }
        }
        // SHA-256 gives 32 bytes, which is 64 hex characters; keeping the first 32 characters
        // keeps the first 16 bytes of the digest.
        return hex(sha256("device|" + id + "|" + context.getPackageName())).substring(0, 32);
    }

    private byte[] tranKey() {
        return aesKey("tran|" + SYS_CODE);
    }

    private byte[] localKey() {
        // Recomputes the device tag on every call, which can read preferences; the package name
        // appears both here and inside the tag.
        return aesKey("local|" + context.getPackageName() + "|" + getDeviceTag());
    }

    private byte[] jumpKey() {
        return aesKey("jump|" + SYS_CODE);
    }

    /**
     * Synchronized so that two threads cannot each create a key and then encrypt under different
     * ones.
     */
    private synchronized byte[] charKey() {
        if (charKey == null) {
            try {
                KeyGenerator generator = KeyGenerator.getInstance("AES");
                generator.init(128, RANDOM);
                charKey = generator.generateKey();
            } catch (Exception e) {
                throw new IllegalStateException("no AES key generator", e);
            }
        }
        return charKey.getEncoded();
    }

    private static byte[] aesKey(String label) {
        byte[] key = new byte[16];
        // AES-128 key: the first 16 of the 32 SHA-256 bytes of the UTF-8 label.
        System.arraycopy(sha256(label), 0, key, 0, 16);
        return key;
    }

    private static String encrypt(byte[] key, String plainText) {
        if (plainText == null) {
            throw new IllegalArgumentException("plainText is null");
        }
        try {
            // A fresh IV on every call makes the same plaintext encrypt to a different string each
            // time.
            byte[] iv = new byte[16];
            RANDOM.nextBytes(iv);
            Cipher cipher = Cipher.getInstance(CIPHER);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            byte[] body = cipher.doFinal(utf8(plainText));
            // The output is the 16-byte IV followed by the ciphertext; for example, one character
            // pads to one 16-byte block, giving 32 bytes and 44 Base64 characters.
            byte[] out = new byte[iv.length + body.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(body, 0, out, iv.length, body.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException("encrypt failed", e);
        }
    }

    private static String decrypt(byte[] key, String cipherText) {
        if (cipherText == null) {
            throw new IllegalArgumentException("cipherText is null");
        }
        try {
            // Bad Base64 throws IllegalArgumentException, and the first catch rethrows it
            // unchanged.
            byte[] in = Base64.decode(cipherText, Base64.NO_WRAP);
            // Requires at least the IV plus one padded block (32 bytes) and a whole number of AES
            // blocks; any other input is rejected before the cipher runs.
            if (in.length < 32 || in.length % 16 != 0) {
                throw new IllegalArgumentException("not a ciphertext");
            }
            Cipher cipher = Cipher.getInstance(CIPHER);
            // The first 16 bytes are the IV, and only the bytes after them are decrypted.
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(in, 0, 16));
            return new String(cipher.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException("decrypt failed", e);
        }
    }

    private static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] sha256(String s) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(utf8(s));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking with 0xff turns each byte into the 0..255 range, so negative bytes print as
            // two hex digits.
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }
}

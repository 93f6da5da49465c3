/*
 * Keeps each typed character only as the per-character ciphertext that safeLib.charEncrypt
 * returns, stored in keys at position count. addChar appends, deleteChar drops the newest entry
 * and clear empties the store. getResult decrypts all stored entries through getPlainText,
 * encrypts the joined text again with pwdEncrypt, packs the ciphertext and length into an
 * EncryptResult, and then resets keys and count. The valid flag gates getPlainText: addChar sets
 * it after each successful append, and emptying the buffer clears it, so reading an emptied buffer
 * yields null.
 */
package com.symetor.keyboard.crypto;

import com.symetor.crypto.tp.tool.galreBexLib;
import com.galrebex.logging.GalrebexLog;

/**
 * Holds each typed character only in the encrypted form that safeLib returns. The character count
 * is checked against the buffer's valid flag.
 */
public class EncryptedInputBuffer implements InputBuffer {
	 private galreBexLib safeLib = null;
	 /**
	  * Static and public, so a new value changes the array size for instances built later and for
	  * every later reallocation in clear and getResult.
	  */
	 public static int capacity = 150;			//最多可输入的字符个数
    //////////////////////////////////////////////////////////////////////////////
    // instance data members

    int multiplier = 1;     //扩容用

    byte buffers[][] = new byte[capacity * multiplier][];

    /**
     * 已输入的字符数。
     */
    private int count = 0;

    private boolean valid = true;

    /**
     * keys[i] holds the ciphertext of the i-th typed character; only indices below count carry
     * data.
     */
    String[] keys = new String[capacity * multiplier];
    //////////////////////////////////////////////////////////////////////////////
    // constructors

    /**
     * Constructs a default (empty) buffer.
     */
    public EncryptedInputBuffer(galreBexLib safeLib) {
        this.safeLib = safeLib;
    }

    @Override
    public void addChar(String chr) {
        try {
       	 // Encryption happens before count moves, so a throw leaves count and valid unchanged. At
       	 // count == capacity * multiplier the store throws ArrayIndexOutOfBoundsException, the
       	 // catch absorbs it, and the character is dropped.
       	 keys[count] = safeLib.charEncrypt(chr);
            ++count;
            valid = true;
        } catch (Exception e) {
        }
    }

    @Override
    public void deleteChar(int index) {
        // The index argument is not read; the most recent character is always the one removed.
        if (count > 0) {
            --count;
            keys[count] = null;
            if (count == 0) {
                valid = false;
            }
        }
    }

    @Override
    public void clear() {
        keys = new String[capacity * multiplier];
        count = 0;
        // With valid false, getPlainText returns null until the next successful addChar.
        valid = false;
    }

    @Override
    public EncryptResult getResult() {
        EncryptResult result = new EncryptResult();
        if (null == safeLib) {
            result = null;
        } else {
            String encryptedPlainText = safeLib.pwdEncrypt(getPlainText());
            GalrebexLog.logPrefixed("keyboard ciphertext: ", encryptedPlainText);
            
            keys = new String[capacity * multiplier];
            result.setStatus(0);
            result.setCipherText(encryptedPlainText);
            result.setRemark("none");
            // The length is read before count is reset, so it reports the number of characters
            // that were encrypted.
            result.setLength(count);
            count = 0;
        }
        return result;
    }




    /**
     * 返回当前输入的文本明文。
     */
    public String getPlainText() {
        // charDecrypt receives the whole array plus count, so only the first count slots matter.
        return valid ? safeLib.charDecrypt(keys, count) : null;
    }
	
}

package com.symetor.keyboard.crypto;

/**
 * Holds what a hashable keyboard has typed, one character at a time.
 */
public interface InputBuffer {
    void addChar(String chr);

    void deleteChar(int index);

    void clear();

    EncryptResult getResult();
}

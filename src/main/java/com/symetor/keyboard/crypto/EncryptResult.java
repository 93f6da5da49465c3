package com.symetor.keyboard.crypto;

/**
 * What a hashable keyboard hands out: status 0 = ok, the ciphertext of the typed text, a remark
 * and the number of characters typed.
 */
public class EncryptResult {
    private int status;
    private String cipherText;
    private String remark;
    private int length;

    public EncryptResult() {
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getCipherText() {
        return cipherText;
    }

    public void setCipherText(String cipherText) {
        this.cipherText = cipherText;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }
}

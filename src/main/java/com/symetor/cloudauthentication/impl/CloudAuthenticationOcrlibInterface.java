/*
 * Declares the Intent extra keys under which scan results for ID cards and bank cards are read,
 * along with request and result codes. It also restates the BaseOcrInterface operations that the
 * controller calls and adds setDebug.
 */
package com.symetor.cloudauthentication.impl;

import android.content.Intent;

import unnamed.BaseOcrInterface;

/**
 * 这个接口主要是为了标识有多少个key
 */
public interface CloudAuthenticationOcrlibInterface extends BaseOcrInterface {
    /** 身份证正面 */
    String RESULT_IDCARD_SIDE_FRONT = "com.brivono.ocrlib.front";
    /** 身份证反面 */
    String RESULT_IDCARD_SIDE_BACK = "com.brivono.ocrlib.back";
    /** 身份证正反面 */
    String RESULT_IDCARD_SIDE = "com.brivono.ocrlib.side";
    /**
     * REQUEST_IDCARD_SIDE_BACK and RESULT_IDCARD_CAMERA_NOT_AVAILABLE below both equal 2, so a
     * bare int comparison cannot tell them apart.
     */
    int REQUEST_IDCARD_SIDE_FRONT = 1;
    int REQUEST_IDCARD_SIDE_BACK = 2;
    /** 该设备无摄像头 */
    int RESULT_IDCARD_CAMERA_NOT_AVAILABLE = 2;
    /**
     * Keys for the text fields read from an ID card scan result.
     */
    String RESULT_IDCARD_NAME = "com.brivono.ocrlib.name";
    String RESULT_IDCARD_SEX = "com.brivono.ocrlib.sex";
    String RESULT_IDCARD_NATION = "com.brivono.ocrlib.nation";
    String RESULT_IDCARD_ADDRESS = "com.brivono.ocrlib.address";
    String RESULT_IDCARD_ID = "com.brivono.ocrlib.id";
    String RESULT_IDCARD_AUTHORITY = "com.brivono.ocrlib.authority";
    String RESULT_IDCARD_VALIDITY = "com.brivono.ocrlib.validity";

    /**
     * Keys for image and date data in an ID card result, separate from the text fields above.
     */
    String RESULT_IDCARD_PICTURE = "com.brivono.ocrlib.picture";
    String RESULT_IDCARD_DATE = "com.brivono.ocrlib.date";

    String RESULT_IDCARD_AVATAR = "com.brivono.ocrlib.avatar";


    /**
     * Keys for the bank card result. They share the same prefix as the ID card keys, so each name
     * must stay unique across both card types.
     */
    String RESULT_BANKCARD_NUMBER = "com.brivono.ocrlib.number";
    String RESULT_BANKCARD_BITMAP = "com.brivono.ocrlib.bitmap";
    String RESULT_BANKCARD_CARDNAME = "com.brivono.ocrlib.cardname";
    String RESULT_BANKCARD_CARDTYPE = "com.brivono.ocrlib.cardtype";
    String RESULT_BANKCARD_BANKNAME = "com.brivono.ocrlib.bankname";
    String RESULT_BANKCARD_BANKIDENTIFICATIONNUMBER = "com.brivono.ocrlib.bankidentificationnumber";
    /** 该设备无摄像头 */
    int RESULT_BANKCARD_CAMERA_NOT_AVAILABLE = 2;

    @Override
    void ocrService(String versionName, String accessToken);

    void setDebug(boolean isDebug);

    @Override
    void startScanIDCardActivity(Intent intent, int isVertical, int isFront);

    @Override
    void startScanBankCardActivity(Intent intent);

    @Override
    void ScanIDCardActivityResult(int requestCode, Intent data);

    @Override
    void ScanBankCardActivityResult(int requestCode, Intent data);


}

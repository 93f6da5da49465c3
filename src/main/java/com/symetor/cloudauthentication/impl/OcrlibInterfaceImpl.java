package com.symetor.cloudauthentication.impl;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

/**
 * The OCR module: fills the launch intents of the scan screens and cleans their results, so the
 * caller reads only the fields that were actually recognised under the RESULT_* names.
 */
public class OcrlibInterfaceImpl implements CloudAuthenticationOcrlibInterface {

    /** Extra of the launch intent: true for a portrait scan screen. */
    public static final String EXTRA_VERTICAL = "com.brivono.ocrlib.vertical";
    /** Extra of the launch intent: the access token given to ocrService. */
    public static final String EXTRA_ACCESS_TOKEN = "com.brivono.ocrlib.token";

    private static final String TAG = "OcrlibInterfaceImpl";
    private static final String[] IDCARD_FIELDS = {RESULT_IDCARD_NAME, RESULT_IDCARD_SEX, RESULT_IDCARD_NATION,
            RESULT_IDCARD_ADDRESS, RESULT_IDCARD_ID, RESULT_IDCARD_AUTHORITY, RESULT_IDCARD_VALIDITY, RESULT_IDCARD_DATE};
    private static final String[] BANKCARD_FIELDS = {RESULT_BANKCARD_NUMBER, RESULT_BANKCARD_CARDNAME,
            RESULT_BANKCARD_CARDTYPE, RESULT_BANKCARD_BANKNAME, RESULT_BANKCARD_BANKIDENTIFICATIONNUMBER};

    private static OcrlibInterfaceImpl instance;

    private String versionName = "";
    private String accessToken = "";
    private boolean debug = false;

    private OcrlibInterfaceImpl() {
    }

    public static synchronized OcrlibInterfaceImpl getInstance(Context context) {
        if (instance == null) {
            instance = new OcrlibInterfaceImpl();
        }
        return instance;
    }

    @Override
    public void ocrService(String versionName, String accessToken) {
        this.versionName = versionName;
        this.accessToken = accessToken;
    }

    @Override
    public void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    /**
     * isFront 1 asks for the front side (name, sex, nation, birth date, address, number), any other
     * value for the back side (authority, validity).
     */
    @Override
    public void startScanIDCardActivity(Intent intent, int isVertical, int isFront) {
        intent.putExtra(EXTRA_VERTICAL, isVertical != 0);
        intent.putExtra(EXTRA_ACCESS_TOKEN, accessToken);
        intent.putExtra(RESULT_IDCARD_SIDE, isFront == 1 ? RESULT_IDCARD_SIDE_FRONT : RESULT_IDCARD_SIDE_BACK);
    }

    @Override
    public void startScanBankCardActivity(Intent intent) {
        intent.putExtra(EXTRA_VERTICAL, false);
        intent.putExtra(EXTRA_ACCESS_TOKEN, accessToken);
    }

    @Override
    public void ScanIDCardActivityResult(int requestCode, Intent data) {
        clean(data, IDCARD_FIELDS);
    }

    @Override
    public void ScanBankCardActivityResult(int requestCode, Intent data) {
        clean(data, BANKCARD_FIELDS);
    }

    /**
     * Trims the recognised fields and removes the ones that came back blank.
     */
    private void clean(Intent data, String[] fields) {
        if (data == null) {
            return;
        }
        for (String field : fields) {
            String value = data.getStringExtra(field);
            if (value == null) {
                continue;
            }
            if (TextUtils.isEmpty(value.trim())) {
                data.removeExtra(field);
            } else {
                data.putExtra(field, value.trim());
            }
            if (debug) {
                Log.i(TAG, field + "=" + data.getStringExtra(field));
            }
        }
    }
}

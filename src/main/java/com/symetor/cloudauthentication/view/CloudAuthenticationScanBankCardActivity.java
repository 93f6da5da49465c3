/*
 * onCreate finishes at once with a result and sets no content view. It switches to portrait when
 * the launch intent asks for it, puts the value from CameraEngine.takePicture under
 * RESULT_BANKCARD_BITMAP, copies fields from CameraEngine.readCard under the RESULT_BANKCARD_*
 * names, and returns RESULT_OK.
 */
package com.symetor.cloudauthentication.view;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;

import com.symetor.cloudauthentication.impl.OcrlibInterfaceImpl;

import java.util.Map;

import standin.camera.CameraEngine;

import static com.symetor.cloudauthentication.impl.CloudAuthenticationOcrlibInterface.*;

/**
 * Scans a bank card: takes the card picture, reads its fields and returns them under the
 * RESULT_BANKCARD_* names with the picture.
 */
public class CloudAuthenticationScanBankCardActivity extends Activity {

    /**
     * Each row maps a key of readCard's map to the result extra that carries it. Adding a row is
     * enough to return another field.
     */
    private static final String[][] FIELDS = {{"number", RESULT_BANKCARD_NUMBER}, {"cardname", RESULT_BANKCARD_CARDNAME},
            {"cardtype", RESULT_BANKCARD_CARDTYPE}, {"bankname", RESULT_BANKCARD_BANKNAME},
            {"bankidentificationnumber", RESULT_BANKCARD_BANKIDENTIFICATIONNUMBER}};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getBooleanExtra(OcrlibInterfaceImpl.EXTRA_VERTICAL, false)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        Intent result = new Intent();
        result.putExtra(RESULT_BANKCARD_BITMAP, CameraEngine.takePicture(856, 540, Color.rgb(0xC4, 0xD8, 0xC8)));
        Map<String, String> fields = CameraEngine.readCard("bank");
        for (String[] field : FIELDS) {
            // Only keys that are present get copied. A field that was not read is left out of the
            // result rather than stored as null.
            if (fields.containsKey(field[0])) {
                result.putExtra(field[1], fields.get(field[0]));
            }
        }
        // The result is set before finish so the caller's onActivityResult receives these extras.
        setResult(RESULT_OK, result);
        finish();
    }
}

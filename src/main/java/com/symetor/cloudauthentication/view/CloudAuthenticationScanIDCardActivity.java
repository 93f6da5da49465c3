/*
 * onCreate finishes at once with a result for the card side that was asked for. It switches to
 * portrait when asked, echoes the side it chose, stores the value from CameraEngine.takePicture
 * under RESULT_IDCARD_PICTURE, and copies the side's fields from CameraEngine.readCard under the
 * RESULT_IDCARD_* names. The caller reads the side to know which fields to expect.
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
 * Scans one side of an ID card: takes the card picture, reads the fields of the side asked for in
 * RESULT_IDCARD_SIDE and returns them under the RESULT_* names with the picture.
 */
public class CloudAuthenticationScanIDCardActivity extends Activity {

    /**
     * Maps readCard keys to result extras for the front: six fields. BACK holds the two back
     * fields. Both tables are read by the loop in onCreate.
     */
    private static final String[][] FRONT = {{"name", RESULT_IDCARD_NAME}, {"sex", RESULT_IDCARD_SEX},
            {"nation", RESULT_IDCARD_NATION}, {"date", RESULT_IDCARD_DATE}, {"address", RESULT_IDCARD_ADDRESS},
            {"id", RESULT_IDCARD_ID}};
    private static final String[][] BACK = {{"authority", RESULT_IDCARD_AUTHORITY}, {"validity", RESULT_IDCARD_VALIDITY}};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        if (request.getBooleanExtra(OcrlibInterfaceImpl.EXTRA_VERTICAL, false)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Any value other than exactly RESULT_IDCARD_SIDE_BACK, including a missing extra, means
        // the front.
        boolean front = !RESULT_IDCARD_SIDE_BACK.equals(request.getStringExtra(RESULT_IDCARD_SIDE));

        Intent result = new Intent();
        result.putExtra(RESULT_IDCARD_SIDE, front ? RESULT_IDCARD_SIDE_FRONT : RESULT_IDCARD_SIDE_BACK);
        result.putExtra(RESULT_IDCARD_PICTURE, CameraEngine.takePicture(856, 540, front ? Color.rgb(0xD6, 0xE4, 0xF0) : Color.rgb(0xE8, 0xDC, 0xC4)));
        // The side picks both the name passed to readCard and the table used to copy fields, so
        // front results never carry back-side extras.
        Map<String, String> fields = CameraEngine.readCard(front ? "front" : "back");
        for (String[] field : front ? FRONT : BACK) {
            // Only keys that are present get copied, so fields that were not read are absent from
            // the result.
            if (fields.containsKey(field[0])) {
                result.putExtra(field[1], fields.get(field[0]));
            }
        }
        // The result is set before finish so the caller's onActivityResult receives these extras.
        setResult(RESULT_OK, result);
        finish();
    }
}

package com.symetor.ecpmobile.ecp.activity;

import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * The barcode scanner screen of CMDbarcodeScan; its manifest entry leaves the orientation unlocked.
 */
public class AnyOrientationCaptureActivity extends CaptureActivity {
}

package unnamed;

import android.content.Intent;

/**
 * The OCR module's entry points: set up the service, fill the scan screens' launch intents and
 * read their results.
 */
public interface BaseOcrInterface {

    void ocrService(String versionName, String accessToken);

    void startScanIDCardActivity(Intent intent, int isVertical, int isFront);

    void startScanBankCardActivity(Intent intent);

    void ScanIDCardActivityResult(int requestCode, Intent data);

    void ScanBankCardActivityResult(int requestCode, Intent data);
}

package obvalin.activities;

import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * The barcode scanner that IntentIntegrator opens for scan-to-assign and the barcode custom field:
 * ZXing's capture screen, free to follow the device orientation.
 */
public class CustomScannerActivity extends CaptureActivity {
}

package obvalin.activities;

import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * The barcode scanner screen that the ZXing integrator opens when a caller asks for this
 * capture activity (barcode verification, the home screen's scan).
 */
public class CustomScannerActivity extends CaptureActivity {
}

package product.clicklabs.jugnoo.driver.fixedroutes.qrscanner;

import com.journeyapps.barcodescanner.CaptureActivity;

/** The camera screen that reads a rider's booking QR code (zxing's capture screen, in portrait). */
public class ScannerActivity extends CaptureActivity {
}

/*
 * Declares the callback a scan fragment uses to report decoded text or failure.
 */
package com.obdevo.nortavel.zxing.activity;

import android.graphics.Bitmap;

public class ScanListeners {

    public interface ScanCallback {
        void onScanResult(Bitmap barcode, String result);

        void onScanFailed();
    }

}

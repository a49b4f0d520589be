package com.taltenor.apps.carexs.measurements.scan;

/**
 * Provides callback for reading a barcode/qr code
 */
public interface QrCodeListener {
    /**
     * isQrCode tells which barcode field the value was taken from.
     */
    void onCodeScanned(String value, boolean isQrCode);
}

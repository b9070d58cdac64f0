// Stand-in for ML Kit's Barcode (see com.google.mlkit.vision.barcode.BarcodeScanning).
package com.google.mlkit.vision.barcode.common

class Barcode(val rawValue: String?) {
    companion object {
        const val FORMAT_ALL_FORMATS = 0
        const val FORMAT_QR_CODE = 256
    }
}

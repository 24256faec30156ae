// Stand-in for the Java side of ZBar (net.sourceforge.zbar): scans a "Y800" image for a QR code
// with ZXing, which does the decoding that ZBar's native library does on a device.
package net.sourceforge.zbar

import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.ReaderException
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader

class ImageScanner {
    var results = SymbolSet(emptyList())
        private set
    private var qrEnabled = true

    fun setConfig(symbol: Int, config: Int, value: Int) {
        if (config == Config.ENABLE && (symbol == Symbol.NONE || symbol == Symbol.QRCODE)) qrEnabled = value != 0
    }

    /** Returns the number of symbols found, 0 or 1. */
    fun scanImage(image: Image): Int {
        results = SymbolSet(emptyList())
        val grey = image.grey ?: return 0
        if (!qrEnabled) return 0
        val (x, y, w, h) = image.crop.toList()
        val source = PlanarYUVLuminanceSource(grey, image.width, image.height, x, y, w, h, false)
        return try {
            val text = QRCodeReader().decode(
                BinaryBitmap(HybridBinarizer(source)), mapOf(DecodeHintType.TRY_HARDER to true)
            ).text
            results = SymbolSet(listOf(Symbol(Symbol.QRCODE, text.toByteArray(Charsets.UTF_8))))
            1
        } catch (e: ReaderException) {
            0
        }
    }
}

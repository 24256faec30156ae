/*
 * Scans this bitmap with ZBar and returns the text of the first barcode symbol that has non-empty
 * data, or an empty string if none is found. The pixels are copied into an RGB4 ZBar image,
 * converted to Y800 grayscale and then scanned, with only the formats in the library's format list
 * enabled.
 */
package ch.peldador.lib.core.utils.extensions

import android.graphics.Bitmap
import android.os.Build
import android.text.TextUtils

import java.nio.charset.StandardCharsets

import me.dm7.barcodescanner.zbar.BarcodeFormat
import me.dm7.barcodescanner.zbar.Result

import net.sourceforge.zbar.Config
import net.sourceforge.zbar.Image
import net.sourceforge.zbar.ImageScanner
import net.sourceforge.zbar.Symbol

/**
 * Returns decoded value
 */
fun Bitmap.decodeQr(): String {
    val scanner = ImageScanner()
    scanner.setConfig(Symbol.NONE, Config.X_DENSITY, 3)
    scanner.setConfig(Symbol.NONE, Config.Y_DENSITY, 3)
    // All symbologies are switched off first, so only the formats enabled in the next step are
    // decoded.
    scanner.setConfig(Symbol.NONE, Config.ENABLE, 0)

    BarcodeFormat.ALL_FORMATS.forEach { scanner.setConfig(it.id, Config.ENABLE, 1) }

    val width = width
    val height = height

    // Holds one Int per pixel in row-major order with the stride equal to the width, so a 100x50
    // bitmap gives 5000 entries.
    val pixels = IntArray(width * height)
    getPixels(pixels, 0, width, 0, 0, width, height)

    val barcode = Image(width, height, "RGB4")
    barcode.data = pixels

    // scanImage returns the number of symbols found, so zero skips the result loop.
    val result = scanner.scanImage(barcode.convert("Y800"))
    val rawResult = Result()
    if (result != 0) {
        // Take the first symbol with non-empty data
        for (sym in scanner.results) {
            val symData: String? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                String(sym.dataBytes, StandardCharsets.UTF_8)
            } else {
                sym.data
            }

            if (!TextUtils.isEmpty(symData)) {
                rawResult.setContents(symData)
                rawResult.barcodeFormat = BarcodeFormat.getFormatById(sym.type)
                break
            }
        }
    }

    // Contents stay null when no symbol had data, and that case becomes an empty string.
    return rawResult.contents ?: ""
}

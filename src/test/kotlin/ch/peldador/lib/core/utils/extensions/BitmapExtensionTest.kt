/*
 * Checks that decodeQr finds the text of a QR code drawn into a bitmap, and returns an empty
 * string for a bitmap that holds no code.
 */
package ch.peldador.lib.core.utils.extensions

import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BitmapExtensionTest {

    @Test
    fun aBitmapWithAQrCodeGivesItsTextAndOneWithoutGivesNothing() {
        val code = QRCodeWriter().encode("CUS-0001", BarcodeFormat.QR_CODE, 200, 200)
        val bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)
        // ZXing's matrix is copied pixel by pixel: a set module becomes black and every other
        // pixel white.
        for (y in 0 until 200) for (x in 0 until 200) bitmap.setPixel(x, y, if (code[x, y]) Color.BLACK else Color.WHITE)
        assertEquals("CUS-0001", bitmap.decodeQr())
        // Painting the bitmap all white removes the code.
        bitmap.eraseColor(Color.WHITE)
        assertEquals("", bitmap.decodeQr())
    }
}

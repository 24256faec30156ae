/*
 * Renders an Iconify icon drawable into an ARGB_8888 bitmap at its natural size.
 */
package evbevo.daylyshop.utils.extensions

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable

import com.joanzapata.iconify.IconDrawable

fun IconDrawable.toBitmap(): Bitmap {
    // A drawable that already wraps a bitmap returns that bitmap without redrawing.
    return if (this is BitmapDrawable) {
        bitmap
    } else {
        // Sizes of zero or less fall back to 1 px, because createBitmap needs positive dimensions.
        val width = if (intrinsicWidth > 0) intrinsicWidth else 1
        val height = if (intrinsicHeight > 0) intrinsicHeight else 1
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        setBounds(0, 0, canvas.width, canvas.height)
        draw(canvas)
        bitmap
    }
}

/*
 * Checks that RoundedCornersTransformation with corner type TOP makes the top corners of a bitmap
 * transparent and leaves the rest opaque. The GraphicsMode NATIVE annotation has Robolectric draw
 * real pixels, so getPixel returns what the transformation actually drew.
 */
package evbevo.daylyshop.utils

import android.graphics.Bitmap
import android.graphics.Color
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter
import com.bumptech.glide.load.resource.bitmap.BitmapResource
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RoundedCornersTransformationTest {

    @Test
    fun roundsTheTopCornersOnly() {
        val picture = Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        // The transformation is built with 16, 0 and TOP, and is asked for the same 100 by 60 size
        // as the red source, so each result pixel lines up with a source pixel.
        val rounded = RoundedCornersTransformation(16, 0, RoundedCornersTransformation.CornerType.TOP)
            .transform(RuntimeEnvironment.getApplication(), BitmapResource.obtain(picture, BitmapPoolAdapter())!!, 100, 60)
            .get()
        // The extreme top-left and top-right pixels must be fully transparent. The top middle and
        // both bottom corners must stay pure red, which shows that only the top corners are cut.
        assertEquals(0, Color.alpha(rounded.getPixel(0, 0)))
        assertEquals(0, Color.alpha(rounded.getPixel(99, 0)))
        assertEquals(Color.RED, rounded.getPixel(50, 0))
        assertEquals(Color.RED, rounded.getPixel(0, 59))
        assertEquals(Color.RED, rounded.getPixel(99, 59))
    }
}

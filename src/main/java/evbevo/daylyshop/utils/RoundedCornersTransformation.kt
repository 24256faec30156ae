/*
 * A Glide bitmap transformation that paints the source image into a pooled bitmap with only its
 * top two corners rounded, and paints only inside the margin. equals, hashCode and
 * updateDiskCacheKey all depend on radius, margin and corner type. Glide therefore treats two
 * instances with the same settings as the same transformation in its memory and disk caches.
 */
package evbevo.daylyshop.utils

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation

import java.security.MessageDigest

/**
 * Glide transformation that rounds the corners of the given type with radius pixels, inside a
 * margin of margin pixels.
 */
class RoundedCornersTransformation(
    private val radius: Int,
    private val margin: Int,
    private val cornerType: CornerType
) : BitmapTransformation() {

    enum class CornerType { TOP }

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        // The result has the source's size, whatever outWidth and outHeight are; ARGB_8888 with
        // setHasAlpha lets the cut-away corners hold transparency.
        val bitmap = pool.get(toTransform.width, toTransform.height, Bitmap.Config.ARGB_8888)
        bitmap.setHasAlpha(true)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            // The shader maps source pixels to the same canvas coordinates, so the shapes drawn
            // below reveal the image in place rather than a scaled copy.
            shader = BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        }
        val left = margin.toFloat()
        // For margin 4 on a 100×80 source, left and top are 4, right is 96 and bottom is 76; left
        // also serves as the top edge.
        val right = (toTransform.width - margin).toFloat()
        val bottom = (toTransform.height - margin).toFloat()
        val r = radius.toFloat()
        val canvas = Canvas(bitmap)
        when (cornerType) {
            CornerType.TOP -> {
                // A rounded strip for the top corners, and a square body below it.
                canvas.drawRoundRect(RectF(left, left, right, left + 2 * r), r, r, paint)
                // The body starts at left + r, the middle of the strip, which covers the strip's
                // rounded bottom corners. With margin 4 and radius 10, the strip spans y 4 to 24
                // and the body spans y 14 to 76.
                canvas.drawRect(RectF(left, left + r, right, bottom), paint)
            }
        }
        return bitmap
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // The key must change whenever a setting that changes the output changes, or Glide would
        // serve a cached image made with other settings.
        messageDigest.update("$ID$radius$margin$cornerType".toByteArray(CHARSET))
    }

    override fun equals(other: Any?): Boolean =
        other is RoundedCornersTransformation && other.radius == radius && other.margin == margin &&
            other.cornerType == cornerType

    /**
     * Kept consistent with equals, so equal settings give equal hashes.
     */
    override fun hashCode(): Int = ID.hashCode() + radius * 10000 + margin * 100 + cornerType.ordinal

    companion object {
        private const val ID = "evbevo.daylyshop.utils.RoundedCornersTransformation"
    }
}

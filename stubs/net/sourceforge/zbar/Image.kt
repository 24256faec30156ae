// Stand-in for the Java side of ZBar (net.sourceforge.zbar): an image as ARGB pixels ("RGB4",
// set through data) or as grey bytes ("Y800", set through setData), with a crop to scan.
package net.sourceforge.zbar

class Image(val width: Int, val height: Int, val format: String) {
    /** Packed ARGB pixels of an "RGB4" image. */
    var data: IntArray? = null
    internal var grey: ByteArray? = null
    internal var crop = intArrayOf(0, 0, width, height)

    fun setData(bytes: ByteArray) {
        grey = bytes
    }

    fun setCrop(x: Int, y: Int, w: Int, h: Int) {
        crop = intArrayOf(x, y, w, h)
    }

    /** Only "Y800" is made: each pixel's luminance from its red, green and blue. */
    fun convert(format: String): Image {
        require(format == "Y800") { "unsupported format $format" }
        val converted = Image(width, height, format)
        converted.grey = grey ?: data!!.let { pixels ->
            ByteArray(pixels.size) {
                val p = pixels[it]
                ((299 * (p shr 16 and 0xff) + 587 * (p shr 8 and 0xff) + 114 * (p and 0xff)) / 1000).toByte()
            }
        }
        converted.crop = crop
        return converted
    }
}

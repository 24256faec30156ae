/*
 * Shows every character of a password field's text as one large dot, while the field keeps the
 * real text.
 */
package evbevo.daylyshop.utils.input

import android.text.method.PasswordTransformationMethod
import android.view.View

/**
 * Shows each PIN digit as a large dot.
 */
class PinTransformationMethod : PasswordTransformationMethod() {

    /**
     * Returns a view over source rather than a copy, so length follows the source text.
     */
    override fun getTransformation(source: CharSequence, view: View): CharSequence = PinCharSequence(source)

    private class PinCharSequence(private val source: CharSequence) : CharSequence {
        override val length: Int get() = source.length
        // Any index maps to the dot; the real character is never read.
        override fun get(index: Int): Char = DOT
        override fun subSequence(startIndex: Int, endIndex: Int): CharSequence =
            PinCharSequence(source.subSequence(startIndex, endIndex))
        override fun toString(): String = DOT.toString().repeat(length)
    }

    companion object {
        private const val DOT = '\u2B24'
    }
}

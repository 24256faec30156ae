/*
 * Sets a round avatar on an ImageView. The avatar shows the first character of the text on a
 * background taken from a color resource, drawn in the given font.
 */
package evbevo.daylyshop.utils.extensions

import android.graphics.Typeface
import android.widget.ImageView

import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

import com.amulyakhare.textdrawable.TextDrawable

import ch.peldador.lib.core.utils.extensions.isTH

fun ImageView.setImageTextDrawable(text: String, @ColorRes color: Int, font: Typeface? = Typeface.DEFAULT) {
    var textSetImage = text
    // Keeps only Thai consonants (U+0E01 to U+0E2E), so a leading vowel or tone mark never becomes
    // the initial.
    if (text.isTH()) {
        textSetImage = text.replace(Regex("[^\\u0e01-\\u0e2e]"), "");
    }
    // Empty text, or Thai text with no consonant, gives a round drawable with no initial.
    val drawable = TextDrawable.builder()
        .beginConfig()
        .useFont(font)
        .endConfig()
        .buildRound(textSetImage.take(1), ContextCompat.getColor(context!!, color))

    this.setImageDrawable(drawable)
}

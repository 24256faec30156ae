/*
 * Animates a TextView from the number it shows now to a new number, formatting each frame with
 * thousands separators and an optional format string. Text that is not numeric is set directly
 * with no animation.
 */
package evbevo.daylyshop.utils.extensions

import android.animation.ValueAnimator
import android.widget.TextView

import ch.peldador.lib.core.utils.extensions.isAmount

// Counts the displayed number up from the current text to the new value
fun TextView.setTextNumberAnimate(number: String, format: String? = "%s") {
    if (!number.replace(",", "").isAmount()) {
        this.text = number
    } else {
        var currentNumberLabel = this.text.toString().replace(",", "")
        // Starts from 0 when the view is empty or shows something that is not a number.
        if (this.text.isEmpty() || !currentNumberLabel.isAmount())
            currentNumberLabel = "0"

        // Fractions are dropped, so both ends of the animation are whole numbers.
        val endRevenue = number.replace(",", "").toDouble().toInt()
        val startRevenue = currentNumberLabel.toDouble().toInt()

        ValueAnimator.ofInt(startRevenue, endRevenue).apply {
            // Small targets take 100 ms per unit, so 5 runs for 500 ms. Larger targets always take
            // 800 ms.
            duration = if (endRevenue < 8) {
                endRevenue.toLong() * 100
            } else {
                800
            }
            addUpdateListener {
                this@setTextNumberAnimate.text = format?.let { textFormat ->
                    String.format(
                        textFormat,
                        if (it.animatedValue as Int >= endRevenue) {
                            number.replace(",", "").toAmountFormat()
                        } else {
                            it.animatedValue.toString().toAmountFormat()
                        }
                    )
                }
            }
            start()
        }
    }
}

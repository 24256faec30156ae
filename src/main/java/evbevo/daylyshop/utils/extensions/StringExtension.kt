/*
 * String helpers for checking passwords and formatting card numbers, masks, short counts, amounts
 * and dates.
 */
package evbevo.daylyshop.utils.extensions

import com.redmadrobot.inputmask.helper.Mask
import com.redmadrobot.inputmask.model.CaretString

import ch.peldador.lib.core.utils.extensions.isDecimal

import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import kotlin.math.log10
import kotlin.math.pow

/**
 * Matches six or more characters, each a letter, digit, underscore or one of the listed symbols.
 * Spaces fail.
 */
fun String.isPassword(): Boolean {
    return Regex(pattern = "^[a-zA-Z0-9_$?&+,:;=@#|'\"<>^*()%!]{6,}+$").matches(this)
}

fun String.toCreditCardFormat(format: String = "[0000] [0000] [0000] [0000]"): String {
    // Strings shorter than 16 characters are returned unchanged. Longer ones go through the card
    // mask.
    if (this.length < 16) return this
    val formatter = Mask(format)
    // The caret is placed at the end of the text, and autocomplete is on, so the mask fills in its
    // fixed spaces.
    val result = formatter.apply(CaretString(this, this.length), true)
    return result.formattedText.string
}

fun String.toMaskFormat(format: String = ""): String {
    val formatter = Mask(format)
    val result = formatter.apply(CaretString(this, this.length), true)
    return result.formattedText.string
}

fun String.toShortFormat(): String {
    return if (!this.isDecimal()) this else {
        val num = this.toInt()

        // Zero returns early, because log10(0) is negative infinity and would break the group
        // index.
        if (num == 0) num.toString() else {
            val suffixes = arrayOf("", "K", "M", "G", "T");
            // Picks the thousands group. For 1500 it gives 1, scaled = 1.5, and the result is
            // "1.5K". For 15000 scaled = 15.0, and the result is "15K".
            val group = (Math.floor(log10(num.toDouble()) / log10(1000.0))).toInt()
            val scaled = num / 1000.0.pow(group)
            // Small fractional values keep one decimal, everything else drops the fraction
            val scaledText = if (scaled < 10 && scaled != scaled.toInt().toDouble()) {
                // Cuts the text after one decimal without rounding, so 1.25 becomes "1.2".
                if ("${scaled}".contains(".")) {
                    "${scaled}".substring(startIndex = 0, endIndex = "${scaled}".indexOf(".") + 2)
                } else "${scaled}"
            } else {
                // Drops the fraction, so 999 gives scaled 999.0 and the result is "999".
                if ("${scaled}".contains(".")) {
                    "${scaled}".substring(startIndex = 0, endIndex = "${scaled}".indexOf("."))
                } else "${scaled}"
            }
            scaledText + suffixes[group]
        }
    }
}

fun String.toAmountFormat(): String {
    // No decimal places are kept, so "1234.56" becomes "1,235". The grouping separator follows the
    // default locale.
    return if (this.isDecimal()) DecimalFormat("#,###").format(this.toDouble()) else this
}

fun String.toDateFormat(toFormat: String, fromFormat: String = "yyyy-MM-dd", locale: Locale = Locale.getDefault()): String {
    val utcDateFormat = SimpleDateFormat(fromFormat, locale)
    val utcDate = utcDateFormat.parse(this)

    // For Thai, the year is converted to the Buddhist era by replacing the printed year Y with Y +
    // 543.
    return if (locale.language.lowercase() == "th") {
        val cal = Calendar.getInstance()
        cal.time = utcDate
        val year = cal.get(Calendar.YEAR)

        val dateFormat = SimpleDateFormat(toFormat, locale)
        dateFormat.format(utcDate).replace(year.toString(), (year + 543).toString());
    } else {
        val dateFormat = SimpleDateFormat(toFormat, locale)
        dateFormat.format(utcDate)
    }
}

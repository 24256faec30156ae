/*
 * Extension functions on String that validate form input, reformat values and map fixed keys to
 * display text. The is-functions match the whole string against one regular expression or parse,
 * and return false instead of throwing. Some formatters call the validators first: toCurrency
 * calls isDecimal and toMobileFormat calls isMobileNo. The when-based mappers pass unknown keys
 * through unchanged.
 */
package ch.peldador.lib.core.utils.extensions

import android.content.Context
import android.webkit.MimeTypeMap

import ch.peldador.lib.core.R

import com.redmadrobot.inputmask.helper.Mask
import com.redmadrobot.inputmask.model.CaretString

import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * The lookup uses the extension after the last dot, and the elvis turns an unknown type into an
 * empty string.
 */
fun String.toMimeType(): String {
    return MimeTypeMap.getFileExtensionFromUrl(this)?.let {
        MimeTypeMap.getSingleton().getMimeTypeFromExtension(it)
    } ?: ""
}

// Checks the last of the 13 digits against the weighted sum of the first twelve (weights 13 down to 2)
fun String.isSSNNo(): Boolean {
    if (Regex("^([0-9]{13})\$").matches(this)) {
        // The leading 0 becomes element zero, which reduceIndexed takes as the starting sum
        // without a weight, so the first real digit gets weight 13. For example, a sum of 100
        // leaves 1 after rem 11, so the last digit must be (11 - 1) % 10 = 0.
        val numArray = "0$this"
        val getChkDigit = numArray
            .substring(0, 13)
            .map { it.toString().toInt() }
            .reduceIndexed { index, initial, number ->
                initial + number * (14 - index)
            }
            .rem(11)
            .let {
                // 11 less the remainder, its last digit: 10 gives 0 and 11 gives 1.
                (11 - it) % 10
            }
            .toString()
        val iden = this.substring(12, 13)
        return getChkDigit.equals(iden)
    }
    return false
}

fun String.isSSNLaser(): Boolean {
    return Regex("^([A-Za-z]{2})([0-9]{10})\$").matches(this)
}

fun String.isNo(): Boolean {
    return Regex("^([0-9]+)\$").matches(this)
}

fun String.isDecimal(): Boolean {
    // Digits with at most one dot and a digit on some side of it, so toDouble can read it.
    return Regex("^([0-9]+\\.?[0-9]*|\\.[0-9]+)\$").matches(this)
}

fun String.incomeMonthly(): Boolean {
    return Regex("^([0-9]+)\$").matches(this)
}

fun String.isHomeNo(): Boolean {
    return Regex("^([0-9/-]{1,})\$").matches(this)
}

fun String.isSymbol(): Boolean {
    // The lookahead needs at least one listed symbol somewhere, and .+ allows any other non-empty
    // text.
    return Regex("^(?=.*[_\$?&+,:;=?@#|'\"<>^*()%!])(.+)\$").matches(this)
}

fun String.isEN(): Boolean {
    return Regex("^[a-zA-Z]+\$").matches(this)
}

fun String.isTH(): Boolean {
    return Regex("^[\u0e00-\u0e39\u0e40-\u0e4c]+\$").matches(this)
}

fun String.isMobileNo(): Boolean {
    // One or more leading zeros, then exactly nine digits.
    return Regex("^([0])+[0-9]{9}\$").matches(this)
}

fun String.isShopMobileNo(): Boolean {
    return Regex("^([0])+[0-9]{8,9}\$").matches(this)
}

fun String.isEmail(): Boolean {
    return Regex("^(([^<>()\\[\\]\\\\.,;:\\s@\"]+(\\.[^<>()\\[\\]\\\\.,;:\\s@\"]+)*)|(\".+\"))@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))\$")
        .matches(this)
}

fun String.isPin(): Boolean {
    return Regex("^([0-9]{6})\$").matches(this)
}

fun String.isOTP(): Boolean {
    return Regex("^([0-9]{4})\$").matches(this)
}

fun String.isBankAccNo(): Boolean {
    return Regex("^([0-9]{10})\$").matches(this)
}

fun String.isAmount(): Boolean {
    return try {
        // Only strictly positive values pass, and unreadable text is caught as false.
        toDouble() > 0
    } catch (ignored: NumberFormatException) {
        false
    }
}

fun String.toDateEN(): String {
    val list = split("-")
    if (list.size != 3) { // yyyy-mm-dd
        return this
    }

    // A part that isn't an integer makes toInt throw. Years above 2400 lose 543, so 2566 becomes
    // 2023, and month 1 is padded to 01.
    val year = list[0].toInt()
    val month = list[1].toInt()
    val day = list[2].toInt()
    return "${if (year > 2400) year - 543 else year}-${if (month < 10) "0$month" else "$month"}-${if (day < 10) "0$day" else "$day"}"
}

fun String.toDateTH(): String {
    val list = split("-")
    if (list.size != 3) { // yyyy-mm-dd
        return this
    }

    // This is the reverse shift: years below 2400 gain 543, so 2023 becomes 2566.
    val year = list[0].toInt()
    val month = list[1].toInt()
    val day = list[2].toInt()
    return "${if (year < 2400) year + 543 else year}-${if (month < 10) "0$month" else "$month"}-${if (day < 10) "0$day" else "$day"}"
}

fun String.toCurrency(): String {
    val dcf = DecimalFormat("#,##0.00")
    return if (this.isDecimal()) {
        dcf.format(this.toDouble())
    } else {
        this
    }
}

fun String.toMobileFormat(format: String = "[000]-[000]-[0000]"): String {
    return when {
        // Only strings of ten characters that pass isMobileNo are masked into hyphenated 3-3-4
        // groups.
        length != 10 -> this
        !isMobileNo() -> this
        else -> Mask(format).apply(CaretString(this, this.length), true).formattedText.string
    }
}

fun String.toDateFormat(
    toFormat: String,
    fromFormat: String = "yyyy-MM-dd"
): String {
    // Text that doesn't fit fromFormat makes parse throw.
    val date =
        SimpleDateFormat(fromFormat, Locale.getDefault()).parse(this)
    return SimpleDateFormat(toFormat, Locale.getDefault()).format(date)
}

fun String.toStringDay(context : Context) : String {
    // Only lowercase English day names are matched.
    return when(this){
        "monday" -> context.getString(R.string.monday)
        "tuesday" -> context.getString(R.string.tuesday)
        "wednesday" -> context.getString(R.string.wednesday)
        "thursday" -> context.getString(R.string.thursday)
        "friday" -> context.getString(R.string.friday)
        "saturday" -> context.getString(R.string.saturday)
        "sunday" -> context.getString(R.string.sunday)
        else -> this
    }
}

/**
 * The title functions map these same keys to Thai labels.
 */
fun String.iconInformationStatus(): String{
    return when(this) {
        "logoImage"-> "{md-insert-photo}"
        "coverImages" -> "{md-photo-size-select-actual}"
        "about" -> "{md-store}"
        "acceptTermCond" -> "{md-verified-user}"
        "openTimes" -> "{md-access-time}"
        "location" -> "{md-location-on}"
        else -> this
    }
}

fun String.titleInformationStatus(): String{
    return when(this) {
        "logoImage" -> "โลโก้ร้านค้า"
        "coverImages" -> "รูปภาพร้านค้า"
        "about" -> "เกี่ยวกับร้านค้าของคุณ"
        "acceptTermCond" -> "เงื่อนไขการใช้บริการ"
        "openTimes" -> "เวลาทำการร้านค้า"
        "location" -> "ที่อยู่ร้านค้า"
        else -> this
    }
}

fun String.iconPackageSystemStatus(): String{
    return when(this) {
        "setPackage" -> "{md-settings}"
        "condition" -> "{md-assignment}"
        "confirmAndPayment" -> "{md-verified-user}"
        "addItemAndService" -> "{md-format-list-bulleted}"
        "priceAndAmountPackage" -> "{md-attach-money}"
        "designCard" -> "{md-color-lens}"
        else -> this
    }
}

fun String.titlePackageSystemStatus(): String{
    return when(this) {
        "setPackage" -> "ตั้งค่าแพ็กเกจ"
        "confirmAndPayment" -> "ยืนยันและชำระค่าสร้างแพ็กเกจ"
        "condition" -> "กำหนดเงื่อนไขสำหรับแพ็กเกจ"
        "addItemAndService" -> "เพิ่มรายการสินค้าและบริการ"
        "priceAndAmountPackage" -> "ราคาและจำนวนแพ็กเกจที่สร้าง"
        "designCard" -> "ออกแบบบัตรแพ็กเกจ"
        else -> this
    }
}

/*
 * There are two ways to mask PIN input: give one EditText a PinTransformationMethod, or use
 * reflection to rewrite the DOT character read by PasswordTransformationMethod.
 */
package evbevo.daylyshop.utils

import android.text.method.PasswordTransformationMethod
import android.widget.EditText
import evbevo.daylyshop.utils.input.PinTransformationMethod

object PinUtil {

    fun enablePinTextStyle(editText: EditText) {
        editText.transformationMethod = PinTransformationMethod()
    }

    // Replaces the mask character used by PasswordTransformationMethod through reflection
    @Throws(IllegalAccessException::class, NoSuchFieldException::class)
    fun enablePinTextStyle(isEnable: Boolean) {
        val fieldDot = PasswordTransformationMethod.getInstance().javaClass.getDeclaredField("DOT")
        fieldDot.isAccessible= true
        // Passing true selects the large circle U+2B24, and false restores the ordinary bullet
        // U+2022.
        fieldDot.setChar(fieldDot, if(isEnable) '\u2B24' else '\u2022')
    }
}

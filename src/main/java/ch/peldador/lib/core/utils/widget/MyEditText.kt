/*
 * Edit field that reads an optional font family and left and right icon keys from XML, and shows
 * them as iconify compound drawables tinted with the hint color. setIconLeft and setIconRight each
 * swap one icon and its tint, and rebuild the other side from its stored key in the hint color.
 * setValidIcon goes through setIconRight to show a green check or a grey keyboard.
 */
package ch.peldador.lib.core.utils.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.EditText
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import ch.peldador.lib.core.R
import com.joanzapata.iconify.IconDrawable

class MyEditText constructor(context: Context, attrs: AttributeSet? = null) :
    EditText(context, attrs) {

    /**
     * Stored icon keys let each setter rebuild the side it does not change; a null or empty key
     * means no icon.
     */
    var iconLeft: String? = null
    var iconRight: String? = null

    init {
        context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.fontFamily)).run {
            val fontFamily: Int = getResourceId(0, 0)
            if (fontFamily != 0) {
                typeface = ResourcesCompat.getFont(context, fontFamily)
            }
            recycle()
        }
        context.obtainStyledAttributes(attrs, R.styleable.MyEditText, 0, 0).run {

            var iconDrawableLeft: IconDrawable? = null

            iconLeft = getString(R.styleable.MyEditText_etIconLeft)

            if (!iconLeft.isNullOrEmpty()) {
                // Icons take the hint color's default, so they match the placeholder text rather
                // than the entered text.
                iconDrawableLeft = IconDrawable(context, iconLeft)
                    .color(hintTextColors.defaultColor)
                    .sizeDp(24)
            }

            var iconDrawableRight: IconDrawable? = null

            iconRight = getString(R.styleable.MyEditText_etIconRight)

            if (!iconRight.isNullOrEmpty()) {
                iconDrawableRight = IconDrawable(context, iconRight)
                    .color(hintTextColors.defaultColor)
                    .sizeDp(24)
            }

            setCompoundDrawables(iconDrawableLeft, null, iconDrawableRight, null)

            recycle()
        }
    }

    /**
     * Replaces the left icon and its tint; the right icon is rebuilt in the hint color, so a
     * custom color set earlier by setIconRight, such as setValidIcon's green, is not kept.
     */
    fun setIconLeft(icon: String, color: Int) {
        iconLeft = icon
        var iconDrawableLeft: IconDrawable? = null
        if (!iconLeft.isNullOrEmpty()) {
            iconDrawableLeft = IconDrawable(context, iconLeft).color(color).sizeDp(24)
        }
        var iconDrawableRight: IconDrawable? = null
        if (!iconRight.isNullOrEmpty()) {
            iconDrawableRight =
                IconDrawable(context, iconRight).color(hintTextColors.defaultColor).sizeDp(24)
        }
        setCompoundDrawables(iconDrawableLeft, null, iconDrawableRight, null)
    }

    /**
     * Mirror of setIconLeft: the left side goes back to the hint color.
     */
    fun setIconRight(icon: String, color: Int) {
        var iconDrawableLeft: IconDrawable? = null
        if (!iconLeft.isNullOrEmpty()) {
            iconDrawableLeft =
                IconDrawable(context, iconLeft).color(hintTextColors.defaultColor).sizeDp(24)
        }
        iconRight = icon
        var iconDrawableRight: IconDrawable? = null
        if (!iconRight.isNullOrEmpty()) {
            iconDrawableRight = IconDrawable(context, iconRight).color(color).sizeDp(24)
        }
        setCompoundDrawables(iconDrawableLeft, null, iconDrawableRight, null)
    }

    /**
     * true shows md-check in R.color.green, and false shows md-keyboard in R.color.grey.
     */
    fun setValidIcon(valid: Boolean) {
        if (valid) {
            setIconRight("md-check", ContextCompat.getColor(context!!, R.color.green))
        } else {
            setIconRight("md-keyboard", ContextCompat.getColor(context!!, R.color.grey))
        }
    }
}

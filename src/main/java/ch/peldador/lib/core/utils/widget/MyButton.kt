/*
 * Icon button that reads an optional font family and left and right icon keys from XML, builds
 * iconify IconDrawables tinted with the default text color, and attaches them as compound
 * drawables. The keys stay in fields, so every later setTextColor call rebuilds both drawables in
 * the new color and repeats the bounds and padding steps.
 */
package ch.peldador.lib.core.utils.widget

import android.content.Context
import android.util.AttributeSet
import androidx.core.content.res.ResourcesCompat
import ch.peldador.lib.core.R
import ch.peldador.lib.core.utils.extensions.toPx
import com.joanzapata.iconify.IconDrawable
import com.joanzapata.iconify.widget.IconButton

class MyButton constructor(context: Context, attrs: AttributeSet? = null) :
    IconButton(context, attrs) {

    /**
     * Icon keys from the layout; a null or empty key means that side has no icon.
     */
    var iconLeft: String? = null
    var iconRight: String? = null

    init {
        // Reads android:fontFamily; a resource id of 0 means it is unset, so the default typeface
        // stays.
        context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.fontFamily)).run {
            val fontFamily: Int = getResourceId(0, 0)
            if (fontFamily != 0) {
                typeface = ResourcesCompat.getFont(context, fontFamily)
            }
            recycle()
        }
        context.obtainStyledAttributes(attrs, R.styleable.MyButton, 0, 0).run {

            var iconDrawableLeft: IconDrawable? = null

            iconLeft = getString(R.styleable.MyButton_iconLeft)

            if (!iconLeft.isNullOrEmpty()) {
                iconDrawableLeft = IconDrawable(context, iconLeft)
                    .color(textColors.defaultColor)
                    .sizeDp(24)
                // setCompoundDrawables draws with these bounds rather than the intrinsic size:
                // toPx(32) to toPx(56) wide and 0 to toPx(24) tall, so the icon starts 32 units
                // in.
                iconDrawableLeft.setBounds(32.toPx(context), 0, (32 + 24).toPx(context), 24.toPx(context))
            }

            var iconDrawableRight: IconDrawable? = null

            iconRight = getString(R.styleable.MyButton_iconRight)

            if (!iconRight.isNullOrEmpty()) {
                iconDrawableRight = IconDrawable(context, iconRight)
                    .color(textColors.defaultColor)
                    .sizeDp(24)

                iconDrawableRight.setBounds(iconDrawableRight.intrinsicWidth - 32.toPx(context), 0, 24.toPx(context), 24.toPx(context))
                // With a right icon present, the left padding grows by toPx(32) on top of its
                // current value.
                setPadding(
                    paddingLeft + 32.toPx(context), paddingTop,
                    paddingRight, paddingBottom
                )
            }

            setCompoundDrawables(
                iconDrawableLeft, null,
                iconDrawableRight, null
            )
            recycle()
        }
    }

    /**
     * Overridden so the icons follow the text color instead of keeping the tint set at
     * construction.
     */
    override fun setTextColor(color: Int) {
        super.setTextColor(color)
        setIconDrawableColor(color)
    }

    /**
     * Recreates both drawables from the stored keys rather than retinting the existing ones; when
     * there is no right icon, the left padding is reset to toPx(0).
     */
    private fun setIconDrawableColor(color: Int) {
        var iconDrawableLeft: IconDrawable? = null
        if (!iconLeft.isNullOrEmpty()) {
            iconDrawableLeft = IconDrawable(context, iconLeft)
                .color(color)
                .sizeDp(24)
            iconDrawableLeft.setBounds(32.toPx(context), 0, (32 + 24).toPx(context), 24.toPx(context))
        }

        var iconDrawableRight: IconDrawable? = null

        if (!iconRight.isNullOrEmpty()) {
            iconDrawableRight = IconDrawable(context, iconRight)
                .color(color)
                .sizeDp(24)
            iconDrawableRight.setBounds(iconDrawableRight.intrinsicWidth - 32.toPx(context), 0, 24.toPx(context), 24.toPx(context))
        } else {
            setPadding(0.toPx(context), paddingTop, paddingRight, paddingBottom)
        }

        setCompoundDrawables(
            iconDrawableLeft, null,
            iconDrawableRight, null
        )
    }
}

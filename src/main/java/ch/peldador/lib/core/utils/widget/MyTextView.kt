/*
 * Iconify text view that applies android:fontFamily from its XML attributes when one is given; a
 * resource id of 0 leaves the default typeface.
 */
package ch.peldador.lib.core.utils.widget

import android.content.Context
import android.util.AttributeSet
import androidx.core.content.res.ResourcesCompat
import com.joanzapata.iconify.widget.IconTextView

class MyTextView constructor(context: Context, attrs: AttributeSet? = null) :
    IconTextView(context, attrs) {

    init {
        context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.fontFamily)).run {
            val fontFamily: Int = getResourceId(0, 0)
            if (fontFamily != 0) {
                typeface = ResourcesCompat.getFont(context, fontFamily)
            }
            // Recycling hands the TypedArray back for reuse once the font is read.
            recycle()
        }
    }
}

/*
 * Converts dp values to pixels with the context's display metrics.
 */
package ch.peldador.lib.core.utils.extensions

import android.content.Context
import android.util.TypedValue

/**
 * Density-independent pixels to pixels for the context's screen.
 */
fun Float.toPx(context: Context): Float =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this, context.resources.displayMetrics)

/**
 * Truncates toward zero: at density 2.625, 3 dp is 7.875 px and becomes 7.
 */
fun Int.toPx(context: Context): Int = toFloat().toPx(context).toInt()

fun Context.toPx(dp: Float): Float = dp.toPx(this)

/*
 * Sets HTML-rendered text as spannable, using the fromHtml overload that takes flags on API 24 and
 * newer.
 */
package ch.peldador.lib.core.utils.extensions

import android.os.Build
import android.text.Html
import android.widget.TextView

fun TextView.setTextHtml(text: String) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        setText(
            Html.fromHtml(text, 33),
            TextView.BufferType.SPANNABLE
        )
    } else {
        setText(Html.fromHtml(text), TextView.BufferType.SPANNABLE)
    }
}

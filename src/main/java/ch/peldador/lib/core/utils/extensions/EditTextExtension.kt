/*
 * Adapts a one-argument lambda to Android's TextWatcher, so callers get the current text as a
 * String on every change.
 */
package ch.peldador.lib.core.utils.extensions

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

/**
 * A convenient function to use a lambda as [addTextChangedListener] parameter
 */
fun EditText.addTextChangedListener(callback: (String) -> Unit) {
    addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {}

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        // Only this hook forwards anything, and it passes the whole text rather than just the
        // changed range.
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            callback(s.toString())
        }
    })
}

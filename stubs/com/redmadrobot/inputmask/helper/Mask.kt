// Stand-in for input-mask-android (com.redmadrobot), which no registry here serves: formats text
// with a mask such as "[000]-[000]-[0000]". Inside brackets 0 and 9 take a digit, A and a a letter,
// _ and - a letter or digit (the first of each pair is mandatory); input that does not fit a place
// is skipped. Characters outside brackets are put in while more input follows.
package com.redmadrobot.inputmask.helper

import com.redmadrobot.inputmask.model.CaretString

class Mask(private val format: String) {

    class Result(val formattedText: CaretString, val extractedValue: String, val complete: Boolean)

    fun apply(text: CaretString, autocomplete: Boolean): Result {
        val input = text.string
        val formatted = StringBuilder()
        val extracted = StringBuilder()
        var next = 0
        var inBrackets = false
        var complete = true
        for (symbol in format) {
            when {
                symbol == '[' -> inBrackets = true
                symbol == ']' -> inBrackets = false
                inBrackets -> {
                    while (next < input.length && !fits(symbol, input[next])) next++
                    if (next < input.length) {
                        formatted.append(input[next])
                        extracted.append(input[next])
                        next++
                    } else if (symbol in MANDATORY) {
                        complete = false
                    }
                }
                else -> {
                    if (next < input.length && input[next] == symbol) next++
                    if (next < input.length) formatted.append(symbol)
                }
            }
        }
        return Result(CaretString(formatted.toString(), formatted.length), extracted.toString(), complete)
    }

    private fun fits(symbol: Char, c: Char): Boolean = when (symbol) {
        '0', '9' -> c.isDigit()
        'A', 'a' -> c.isLetter()
        '_', '-' -> c.isLetterOrDigit()
        else -> false
    }

    companion object {
        private const val MANDATORY = "0A_"
    }
}

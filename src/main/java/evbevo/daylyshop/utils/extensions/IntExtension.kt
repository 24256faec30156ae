/*
 * Maps an integer's last digit to one of ten color resources, giving a repeating palette.
 */
package evbevo.daylyshop.utils.extensions

import androidx.annotation.ColorRes

import evbevo.daylyshop.R

@ColorRes
fun Int.getColor(): Int {
    // In Kotlin, % keeps the sign, so negative numbers give -1 to -9 and fall to black. For
    // example, 23 gives red3 and -3 gives black.
    return when (this % 10) {
        0 -> R.color.red
        1 -> R.color.blue
        2 -> R.color.orange2
        3 -> R.color.red3
        4 -> R.color.green
        5 -> R.color.green5
        6 -> R.color.black1
        7 -> R.color.green2
        8 -> R.color.blue2
        9 -> R.color.green3
        else -> R.color.black
    }
}

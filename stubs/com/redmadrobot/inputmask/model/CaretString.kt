// Stand-in for input-mask-android (com.redmadrobot), which no registry here serves: a text and its
// caret position, as Mask takes and gives them.
package com.redmadrobot.inputmask.model

class CaretString(val string: String, val caretPosition: Int)

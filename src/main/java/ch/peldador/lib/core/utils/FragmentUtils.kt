package ch.peldador.lib.core.utils

/**
 * State shared by the fragments' navigation helpers.
 */
object FragmentUtils {
    /**
     * Set by goto_ when it pops the back stack; the next exiting fragment then slides out once.
     */
    var disableAnimations = false
}

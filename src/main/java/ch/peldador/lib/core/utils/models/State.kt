/*
 * Three phases a ResultUI can report: loading, success or error.
 */
package ch.peldador.lib.core.utils.models

enum class State {
    LOADING,
    SUCCESS,
    ERROR
}

/*
 * Bundles a State, a message and a typed result for UI layers.
 */
package ch.peldador.lib.core.utils.models

data class ResultUI<T>(val state: State, val message: String, val result: T)

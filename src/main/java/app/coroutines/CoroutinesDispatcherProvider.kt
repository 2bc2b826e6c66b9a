/*
 * Bundles four coroutine dispatchers so callers receive them from one injected value rather than
 * choosing global ones.
 */
package app.coroutines

import kotlinx.coroutines.CoroutineDispatcher

data class CoroutinesDispatcherProvider(
    val default: CoroutineDispatcher,
    val computation: CoroutineDispatcher,
    val io: CoroutineDispatcher,
    val main: CoroutineDispatcher
) {
    /**
     * These getters return the same instances as default, io and main; computation has no matching
     * getter.
     */
    val defaultDispatcher: CoroutineDispatcher get() = default
    val ioDispatcher: CoroutineDispatcher get() = io
    val mainDispatcher: CoroutineDispatcher get() = main
}

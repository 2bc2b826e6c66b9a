/*
 * Declares lookups by key and a single value, all returning untyped results.
 */
package app.storage2

interface ValueStore {
    fun getter(key: String): Any?

    fun setter(key: String): Any?

    fun value(): Any?
}

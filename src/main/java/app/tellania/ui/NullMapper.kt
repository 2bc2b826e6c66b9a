/*
 * Ignores its item and returns null, so every lazy item gets a null content type.
 */
package app.tellania.ui

object NullMapper : (Any?) -> Any? {
    override fun invoke(item: Any?) = null
}

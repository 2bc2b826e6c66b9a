/*
 * A function object that ignores its argument and always returns null.
 */
package app.preferences.ui

object NullKeyLambda : (Any?) -> Any?{
    override fun invoke(item: Any?): Any? {
        return null
    }
}

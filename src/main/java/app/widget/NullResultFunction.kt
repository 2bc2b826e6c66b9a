/*
 * A stateless function object that ignores its argument and returns null for every input.
 */
package app.widget

internal  object NullResultFunction :(Any?) -> Nothing? {
    override fun  invoke(item: Any?): Nothing? =  null
}

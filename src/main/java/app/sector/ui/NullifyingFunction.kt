/*
 * A stateless function that maps every input, null included, to null.
 */
package app.sector.ui

object NullifyingFunction : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? = null
}

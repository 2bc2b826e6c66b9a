/*
 * Returns null for any input; the shared NoKeyInstance lets callers reuse one instance.
 */
package app.bookmark

class NoKeyFunction : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? = null

    companion object {
        val NoKeyInstance = NoKeyFunction()
    }
}

/*
 * Wraps a no-argument lambda as a function object that forwards each invoke call to it.
 */
package app.bookmark

class RunAction(private val action: () -> Unit) : () -> Unit {
    override fun invoke() {
        action()
    }
}

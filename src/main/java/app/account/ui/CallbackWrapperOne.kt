/*
 * Wraps a lambda as a Function0; invoking it runs the lambda.
 */
package app.account.ui

class CallbackWrapperOne(private val action: () -> Unit): Function0<Unit> {
    override fun invoke() {
        action()
    }
}

/*
 * Shared callback that does nothing, used as a default click handler.
 */
package app.account.ui

object NoOpAction: () -> Unit {
    override fun invoke() {
    }

}

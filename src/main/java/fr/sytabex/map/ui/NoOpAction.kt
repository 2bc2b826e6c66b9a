/*
 * A shared no-argument callback that does nothing, passed to PermissionRationale.
 */
package fr.sytabex.map.ui

object NoOpAction : Function0<Unit> {
    override fun invoke() {}
}

/*
 * Callback that closes the given settings activity by calling finish when invoked.
 */
package fr.sytabex.settings.ui

internal class FinishSettingsAction(
    private val activity: SettingsActivity,
) : () -> Unit {
    override fun invoke() {
        activity.finish()
    }
}

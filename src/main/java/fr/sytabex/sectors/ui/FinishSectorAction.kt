/*
 * Callback that closes the given sector activity by calling finish when invoked.
 */
package fr.sytabex.sectors.ui

internal class FinishSectorAction(
    private val activity: SectorActivity,
) : () -> Unit {
    override fun invoke() {
        activity.finish()
    }
}

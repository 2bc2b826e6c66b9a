/*
 * Back-navigation callback that closes the hosting activity by calling finish.
 */
package fr.sytabex.sectorresources.ui.helplines

internal class FinishReference(private val activity: HelpLinesActivity): () -> Unit {
    override fun invoke() {
        activity.finish()
    }
}

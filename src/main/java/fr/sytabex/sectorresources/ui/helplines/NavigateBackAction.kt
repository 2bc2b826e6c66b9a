package fr.sytabex.sectorresources.ui.helplines

internal class NavigateBackAction(private val activity: HelpLinesActivity): () -> Unit {
    /**
     * The list's "change sector" action: goes through screensNavigator to the sector screen, unlike
     * FinishReference.
     */
    override fun invoke() {
        activity.screensNavigator.openSector()
    }
}

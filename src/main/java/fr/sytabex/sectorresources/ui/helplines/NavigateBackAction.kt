package fr.sytabex.sectorresources.ui.helplines

internal class NavigateBackAction(private val activity: HelpLinesActivity): () -> Unit {
    /**
     * Goes through screensNavigator rather than finishing the activity, unlike FinishReference.
     */
    override fun invoke() {
        activity.screensNavigator.navigateBack()
    }
}

package app.ui.datacollection

import app.ui.datacollection.DataCollectionToolComponentModel as BeaconScreenContent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

// Header switch that is on only while every tool is active; toggling it applies to all tools.
internal class DataCollectionItemContent(
    private val dataCollectionTools: List<BeaconScreenContent>,
    private val onAllToolsCheckedChange: ((checked: Boolean) -> Unit)?
) {


    @Composable
    operator fun invoke() {
        // With no tools, all() is true and the header shows on; the listener is rebuilt only when
        // the callback changes.
        DataCollectionSwitch(
            checked = dataCollectionTools.all { it.isActive },
            onCheckedChange = remember(onAllToolsCheckedChange) {
                CheckedChangeListener(onAllToolsCheckedChange)
            }
        )
    }
}

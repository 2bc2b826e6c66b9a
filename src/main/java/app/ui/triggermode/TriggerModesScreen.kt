/*
 * Shows the trigger modes from a view model as a scrolling list, with the link buttons fixed below
 * it. TriggerModesScreen collects the view model's triggerModes state and hands it, along with the
 * view model's check-change handler, to TriggerModesList. TriggerModesList holds no state and can
 * be driven directly with a plain list. Each row's toggle reports its item and new checked value,
 * and the two link callbacks pass unchanged to LinkButtons.
 */
package app.ui.triggermode

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.hilt.navigation.compose.hiltViewModel
import app.ui.triggermode.TriggerModeItemData
import fr.sytabex.settings.ui.triggers.TriggerModesViewModel

/**
 * The view model defaults to one obtained through Hilt, so callers usually supply only the two
 * navigation callbacks.
 */
@Composable
internal fun TriggerModesScreen(
    modifier: Modifier = Modifier,
    model: TriggerModesViewModel = hiltViewModel(),
    onWidgetsClick: () -> Unit = {},
    onAccessoriesClick: () -> Unit = {},
) {

    // collectAsState recomposes this screen each time triggerModes emits, and the delegated read
    // always gives the latest list.
    val list by model.triggerModes.collectAsState()

    TriggerModesList(
        modifier = modifier,
        triggerModes = list,
        onTriggerModeCheckChanged = model::onTriggerModeCheckChanged,
        onWidgetsClick = onWidgetsClick,
        onAccessoriesClick = onAccessoriesClick
    )
}

@Composable
fun TriggerModesList(
    modifier: Modifier = Modifier,
    triggerModes: List<TriggerModeItemData>,
    onTriggerModeCheckChanged: (item: TriggerModeItemData, isChecked: Boolean) -> Unit,
    onWidgetsClick: () -> Unit,
    onAccessoriesClick: () -> Unit,
) {
    Surface(
        modifier = modifier.fillMaxSize(),
    ) {
        Column {

            // weight(1f) gives the list whatever height remains after LinkButtons is measured, so
            // the links stay visible while the list scrolls.
            LazyColumn(
                verticalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.form_item_padding)),
                modifier = Modifier.fillMaxWidth().weight(1f)
            ) {
                // One leading item comes before the modes, so the first trigger mode is the second
                // entry in the lazy list.
                item(content = ItemIconLambdas.itemIconLambda)
                // The rows have no keys, so they are tracked by position. Each row's callback
                // captures the triggerMode read at that index, so a toggle reports the item shown
                // in that row.
                items(triggerModes.size) { index ->
                    val triggerMode = triggerModes[index]
                    TriggerModeItemWithData(
                        modifier = Modifier.padding(horizontal = dimensionResource(R.dimen.form_item_padding)),
                        data = triggerMode,
                        onCheckedChange = { isChecked ->
                            onTriggerModeCheckChanged(triggerMode, isChecked)
                        },
                    )
                }
            }
            LinkButtons(
                modifier = Modifier.fillMaxWidth(),
                onWidgetsClick = onWidgetsClick,
                onAccessoriesClick = onAccessoriesClick
            )
        }
    }
}

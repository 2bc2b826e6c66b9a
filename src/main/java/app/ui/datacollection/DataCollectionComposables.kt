/*
 * Builds the data collection tool screen from Compose pieces. The section reads a State of tool
 * models and hands the plain list to the list composable, which shows a header switch, one card
 * per tool, and an add button. Every switch, the header included, is drawn by the shared card
 * composable with a title, an optional subtitle and a Switch. Per-tool toggles are reported back
 * together with their model, so the caller owns the checked state and must supply updated models
 * for the switches to move.
 */
package app.ui.datacollection

import app.ui.datacollection.DataCollectionToolComponentModel as BeaconScreenContent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.ui.theme.switchColors

/**
 * The header reuses the tool card with a fixed title and a null subtitle, so its card has no
 * second text line.
 */
@Composable
fun DataCollectionSwitch(
    modifier: Modifier = Modifier,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit
) {
    DataCollectionToolCard(
        modifier = modifier,
        title = stringResource(R.string.use_all_data_collection_tools),
        subtitle = null,
        checked = checked,
        onCheckedChange = onCheckedChange
    )
}

/**
 * Reading value during composition subscribes this composable to the State, so a new list
 * recomposes the section.
 */
@Composable
fun DataCollectionToolsSection(
    modifier: Modifier = Modifier,
    dataCollectionToolModels: State<List<BeaconScreenContent>>,
    onDataCollectionToolCheckedChange: (item: BeaconScreenContent, checked: Boolean) -> Unit,
    onAllDataCollectionToolsUsageChange: (checked: Boolean) -> Unit,
    onAddAction: (() -> Unit)?
) {
    DataCollectionToolsList(
        modifier = modifier,
        dataCollectionToolModels = dataCollectionToolModels.value,
        onDataCollectionToolCheckedChange = onDataCollectionToolCheckedChange,
        onAllDataCollectionToolsUsageChange = onAllDataCollectionToolsUsageChange,
        onAddAction = onAddAction
    )
}

@Composable
fun DataCollectionToolsList(
    modifier: Modifier = Modifier,
    dataCollectionToolModels: List<BeaconScreenContent>,
    onDataCollectionToolCheckedChange: ((item: BeaconScreenContent, checked: Boolean) -> Unit)?,
    onAllDataCollectionToolsUsageChange: ((checked: Boolean) -> Unit)?,
    onAddAction: (() -> Unit)?,
) {
    // fillMaxHeight together with the weighted Surface lets the list take whatever height the
    // button leaves, keeping the button at the bottom.
    Column(
        modifier = modifier.fillMaxHeight()
    ) {
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f),
            color = MaterialTheme.colorScheme.surfaceVariant,
            contentColor = MaterialTheme.colorScheme.onSurfaceVariant
        ) {
            LazyColumn(
                modifier = Modifier.padding(horizontal = 16.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                // The header object is built and invoked at once. Its switch is on only when every
                // model is active, which also holds for an empty list, since all returns true when
                // there are no elements.
                item {
                    DataCollectionItemContent(
                        dataCollectionToolModels,
                        onAllDataCollectionToolsUsageChange
                    )()
                }

                items(dataCollectionToolModels) { dataCollectionToolMode ->
                    DataCollectionToolItem(
                        dataCollectionTool = dataCollectionToolMode,
                        onCheckedChange = onDataCollectionToolCheckedChange
                    )
                }
            }
        }

        // With a null onAddAction the button stays enabled, but a click does nothing.
        Button(
            onClick = { onAddAction?.invoke() },
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp)
        ) {
            Text(stringResource(R.string.add))
        }
    }
}

@Composable
fun DataCollectionToolCard(
    modifier: Modifier = Modifier,
    title: String,
    subtitle: String?,
    checked: Boolean,
    onCheckedChange: (checked: Boolean) -> Unit
) {
    // The padding comes after fillMaxWidth, so the card is inset by 1dp inside its full-width
    // slot.
    Card(
        modifier = modifier
            .fillMaxWidth()
            .padding(1.dp),
        shape = MaterialTheme.shapes.medium,
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surface,
            contentColor = MaterialTheme.colorScheme.onSurface
        )
    ) {
        Column(modifier = Modifier
            .padding(horizontal = 8.dp)
            .fillMaxWidth()) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(text = title, style = MaterialTheme.typography.titleLarge)
                // The switch only shows the checked value it is given and reports taps, so it
                // changes only when the caller recomposes with a new value.
                Switch(
                    checked = checked,
                    onCheckedChange = onCheckedChange,
                    colors = switchColors(MaterialTheme.colorScheme.surface)
                )
            }
            if (subtitle != null) {
                Text(
                    text = subtitle,
                    modifier = Modifier.padding(bottom = 8.dp),
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        }
    }
}

@Composable
fun DataCollectionToolItem(
    modifier: Modifier = Modifier,
    dataCollectionTool: BeaconScreenContent,
    onCheckedChange: ((item: BeaconScreenContent, checked: Boolean) -> Unit)?
) {
    // Tool cards always resolve a subtitle resource, so they always show a second line. The lambda
    // pairs each toggle with its own model before forwarding it, and a null onCheckedChange drops
    // the toggle.
    DataCollectionToolCard(
        modifier = modifier,
        title = stringResource(dataCollectionTool.title),
        subtitle = stringResource(id = dataCollectionTool.subtitle),
        checked = dataCollectionTool.isActive,
        onCheckedChange = { onCheckedChange?.invoke(dataCollectionTool, it) },
    )
}

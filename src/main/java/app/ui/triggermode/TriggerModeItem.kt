package app.ui.triggermode

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardColors
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import app.ui.theme.switchColors

/**
 * Trigger mode item: a full-width card with title, subtitle and a switch.
 *
 * @param modifier Modifier for styling
 * @param id Identifier of the item (used in the test tags)
 * @param title Main item title
 * @param subtitle Item subtitle/description
 * @param isChecked Current toggle state
 * @param onCheckedChange Callback when toggle state changes
 */
@Composable
fun TriggerModeItem(
    modifier: Modifier = Modifier,
    id: String,
    title: String,
    subtitle: String,
    isChecked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
) {
    // Card colors from the theme's color scheme; disabled colors stay unspecified
    val themeColors = MaterialTheme.colorScheme
    val cardManagedColors = CardColors(
        themeColors.primaryContainer,
        themeColors.onPrimaryContainer,
        Color.Unspecified,
        Color.Unspecified
    )
    
    // The caller's modifier is applied first, then fillMaxWidth is chained after it, so the caller's
    // settings come before fillMaxWidth.
    Card(
        modifier = modifier.fillMaxWidth(),
        colors = cardManagedColors
    ) {
        // Single parent item: full width, with switch positioned at end
        Row(
            modifier = Modifier.fillMaxWidth().padding(dimensionResource(R.dimen.item_spacing)),
            horizontalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.item_spacing)),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Text content (title and subtitle)
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Both test tags end with the item id, so items on one screen get distinct tags
                // only if their ids are unique.
                Text(
                    text = title,
                    style = MaterialTheme.typography.titleMedium.copy(
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Bold
                    ),
                    modifier = Modifier.semantics(false, TitleSemantics).testTag("triggerModeItemTitle_$id")
                )

                // The subtitle gets no semantics element or test tag, so tests cannot find it by
                // id.
                Text(
                    text = subtitle,
                    style = MaterialTheme.typography.bodyMedium // Use theme typography
                )
            }

            // Toggle switch at the end
            Switch(
                checked = isChecked,
                onCheckedChange = onCheckedChange,
                modifier = Modifier.semantics(false, SwitchSemantics).testTag("triggerModeItemSwitch_$id"),
                colors = switchColors(MaterialTheme.colorScheme.surface)
            )
        }
    }
}

/**
 * Convenience composable that resolves the string resources of a TriggerModeItemData.
 */
@Composable
fun TriggerModeItemWithData(
    modifier: Modifier = Modifier,
    data: TriggerModeItemData,
    onCheckedChange: (Boolean) -> Unit
) {
    // Title and subtitle are resource ids resolved to strings during composition, so the data
    // class holds only ints.
    TriggerModeItem(
        modifier = modifier,
        id = data.id,
        title = stringResource(data.title),
        subtitle = stringResource(data.subtitle),
        isChecked = data.isChecked,
        onCheckedChange = onCheckedChange
    )
}

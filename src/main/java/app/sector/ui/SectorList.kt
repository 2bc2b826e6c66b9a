/*
 * Shows a list of sector summaries, one row per summary, that expands and fades in from the top
 * when visible becomes true and shrinks and fades out towards the top when it becomes false. Rows
 * do not track selection themselves. A tap passes the summary's id to onSectorSelected, and the
 * caller feeds the chosen id back through selectedId so the matching row's radio button shows as
 * selected.
 */
package app.sector.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import fr.sytabex.appelles.core.model.resources.SectorSummary

@Composable
fun AnimatedSectorList(
    modifier: Modifier = Modifier,
    summaries: List<SectorSummary>,
    visible: Boolean,
    selectedId: Int?,
    onSectorSelected: (Int) -> Unit
) {
    // Both transitions are built once by remember without keys and reused on every recomposition.
    // Enter and exit each run for 600 ms.
    AnimatedVisibility(
        visible = visible,
        modifier = modifier,
        enter = remember {
            expandVertically(animationSpec = tween(600), expandFrom = Alignment.Top) +
                fadeIn(animationSpec = tween(600))
        },
        exit = remember {
            shrinkVertically(animationSpec = tween(600), shrinkTowards = Alignment.Top) +
                fadeOut(animationSpec = tween(600))
        }
    ) {
        Column(modifier = Modifier, horizontalAlignment = Alignment.Start) {
            // The index only feeds the test tag, so tags follow list position rather than id. A
            // null selectedId selects no row, and any summary whose id equals selectedId shows as
            // selected.
            summaries.forEachIndexed { index, summary ->
                SectorSummaryItem(
                    Modifier
                        .fillMaxWidth()
                        .semantics(false) {}
                        .testTag("SectorSummary_$index"),
                    summary,
                    selectedId != null && selectedId == summary.id
                ) { onSectorSelected(summary.id) }
            }
        }
    }
}

/**
 * The row puts the name on the left and the radio button at the far end. Both the whole row and
 * the radio button call onSelect, so a tap anywhere on the row selects it. remember(onSelect)
 * rebuilds the row's click lambda only when onSelect changes.
 */
@Composable
fun SectorSummaryItem(
    modifier: Modifier = Modifier,
    summary: SectorSummary,
    selected: Boolean = false,
    onSelect: () -> Unit
) {
    Row(
        modifier = modifier
            .clickable(onClick = remember(onSelect) { { onSelect() } }),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        Text(
            text = summary.name,
            modifier = Modifier.padding(8.dp),
            style = MaterialTheme.typography.titleLarge
        )
        // Centred vertically on its own, while the text stays top-aligned with the row.
        RadioButton(
            selected = selected,
            onClick = onSelect,
            modifier = Modifier.align(Alignment.CenterVertically)
        )
    }
}

/*
 * Adds one lazy row per summary to an enclosing LazyListScope, so it must be called from a
 * LazyColumn content block, not composed directly. Each row is an AlertItem padded by
 * content_padding, keyed by the caller's key function and given the three click callbacks.
 */
package alerts.history

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import app.resources.bookmarks.AlertItemSummary

internal fun LazyListScope.AlertSummaryContent(
    alertItemSummaries: List<AlertItemSummary>,
    key: (AlertItemSummary) -> Any,
    onAlertItemClicked: (AlertItemSummary) -> Unit,
    onAlertDeleteButtonClicked: (AlertItemSummary) -> Unit,
    onAlertDownloadButtonClicked: (AlertItemSummary) -> Unit,
) {
    items(alertItemSummaries, key = key) { alertItem ->
        AlertItem(
            modifier = Modifier.padding(horizontal = dimensionResource(R.dimen.content_padding)),
            alertItemSummary = alertItem,
            onClick = onAlertItemClicked,
            onDeleteClick = onAlertDeleteButtonClicked,
            onDownloadClick = onAlertDownloadButtonClicked,
        )
    }
}

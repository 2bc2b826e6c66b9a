package alerts.history

import app.resources.bookmarks.AlertItemSummary
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

@Composable
fun AlertList(
    modifier: Modifier = Modifier,
    alertItemSummaries: List<AlertItemSummary>,
    onAlertItemClicked: (AlertItemSummary) -> Unit,
    onAlertDeleteButtonClicked: (AlertItemSummary) -> Unit,
) {
    // The download callback is a no-op, so download clicks do nothing here. AlertListWithDownload
    // passes a real handler.
    AlertListScreen(
        modifier = modifier,
        alertItemSummaries = alertItemSummaries,
        onAlertItemClicked = onAlertItemClicked,
        onAlertDeleteButtonClicked = onAlertDeleteButtonClicked,
        onAlertDownloadButtonClicked = {},
        emptyListMessage = stringResource(2131886162),
    )
}

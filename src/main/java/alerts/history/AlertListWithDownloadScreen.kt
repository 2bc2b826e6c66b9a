/*
 * A variant of the alert list that forwards download clicks to the caller instead of dropping
 * them. It shows the alert_list_with_download_title string when there are no summaries; everything
 * else goes through AlertListScreen.
 */
package alerts.history

import app.resources.bookmarks.AlertItemSummary
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

@Composable
fun AlertListWithDownload(
    modifier: Modifier = Modifier,
    alertItemSummaries: List<AlertItemSummary>,
    onAlertItemClicked: (AlertItemSummary) -> Unit,
    onAlertDeleteButtonClicked: (AlertItemSummary) -> Unit,
    onAlertDownloadButtonClicked: (AlertItemSummary) -> Unit,
) {
    AlertListScreen(
        modifier = modifier,
        alertItemSummaries = alertItemSummaries,
        onAlertItemClicked = onAlertItemClicked,
        onAlertDeleteButtonClicked = onAlertDeleteButtonClicked,
        onAlertDownloadButtonClicked = onAlertDownloadButtonClicked,
        emptyListMessage = stringResource(R.string.alert_list_with_download_title),
    )
}

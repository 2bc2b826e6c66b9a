/*
 * Renders a history of alert summaries grouped by day, or a message screen when there are none.
 * AlertList and AlertListWithDownload both route into AlertListScreen, which chooses
 * EmptyListScreen for an empty list and GroupedAlertList otherwise. GroupedAlertList sorts the
 * summaries newest first and buckets them by their medium-format date string. For each bucket it
 * emits a sticky date header, then that bucket's rows through AlertSummaryContent. Click callbacks
 * pass the tapped AlertItemSummary through each layer to the caller.
 */
package alerts.history

import app.resources.bookmarks.AlertItemSummary
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.style.TextAlign
import java.text.DateFormat

/**
 * This entry point has no download support: download clicks get an empty lambda, so they are
 * ignored, and the empty state shows the alert_list_title string.
 */
@Composable
fun AlertList(
    modifier: Modifier = Modifier,
    alertItemSummaries: List<AlertItemSummary>,
    onAlertItemClicked: (AlertItemSummary) -> Unit,
    onAlertDeleteButtonClicked: (AlertItemSummary) -> Unit,
) {
    AlertListScreen(
        modifier = modifier,
        alertItemSummaries = alertItemSummaries,
        onAlertItemClicked = onAlertItemClicked,
        onAlertDeleteButtonClicked = onAlertDeleteButtonClicked,
        onAlertDownloadButtonClicked = {},
        emptyListMessage = stringResource(R.string.alert_list_title),
    )
}

@Composable
internal fun AlertListScreen(
    modifier: Modifier = Modifier,
    alertItemSummaries: List<AlertItemSummary>,
    onAlertItemClicked: (AlertItemSummary) -> Unit,
    onAlertDeleteButtonClicked: (AlertItemSummary) -> Unit,
    onAlertDownloadButtonClicked: (AlertItemSummary) -> Unit,
    emptyListMessage: String,
) {
    Surface(
        modifier = modifier.fillMaxSize(),
        color = MaterialTheme.colorScheme.surfaceVariant,
        contentColor = MaterialTheme.colorScheme.onSurfaceVariant
    ) {
        // An empty list never reaches GroupedAlertList, so the spacer, progress bar and divider
        // are not shown in that case. The Surface still fills the whole area with surfaceVariant
        // colours.
        if(alertItemSummaries.isEmpty()){
            EmptyListScreen(
                emptyListMessage = emptyListMessage
            )
        }else{
            GroupedAlertList(
                alertItemSummaries = alertItemSummaries,
                onAlertItemClicked = onAlertItemClicked,
                onAlertDeleteButtonClicked = onAlertDeleteButtonClicked,
                onAlertDownloadButtonClicked = onAlertDownloadButtonClicked
            )
        }
    }
}

@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun GroupedAlertList(
    modifier: Modifier = Modifier,
    alertItemSummaries: List<AlertItemSummary>,
    onAlertItemClicked: (AlertItemSummary) -> Unit,
    onAlertDeleteButtonClicked: (AlertItemSummary) -> Unit,
    onAlertDownloadButtonClicked: (AlertItemSummary) -> Unit
) {

    // The format uses the default locale. It and the grouping below are rebuilt on every
    // recomposition, since nothing is remembered. The formatted string is the group key, so alerts
    // on the same day share one header. Example: alerts at day D 18:00, day D 09:00 and day D-1
    // 12:00 sort newest first. groupBy keeps first-seen key order, so the keys come out as D, then
    // D-1, and D's bucket holds 18:00 then 09:00.
    val prettyDateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM)

    // Sort, group by formatted day, then sort each day's group
    val alertGroupedByDate = alertItemSummaries.sortedWith(
        AlertSummaryReverseComparator
    ).map { summary ->
        prettyDateFormat.format(summary.date) to summary
    }.groupBy(
        keySelector = {it.first},
        valueTransform = {it.second}
    ).mapValues { entry ->
        entry.value.sortedWith(AlertSummaryReverseOrder)
    }


    LazyColumn(
        modifier = modifier.fillMaxSize(),
        verticalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.dimen_8dp)),
    ){

        item {
            Spacer(modifier = Modifier.height(dimensionResource(R.dimen.dimen_8dp)))
        }

        item {
            LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
        }

        // Each header sticks to the top while its group's rows scroll beneath it. Rows are keyed
        // by alertId, and LazyColumn rejects a key used twice, so alertId must be unique across
        // all days, not only within one.
        alertGroupedByDate.forEach{ groups ->
            stickyHeader {
                PrettyDateText(prettyDate = groups.key)
            }
            AlertSummaryContent(
                alertItemSummaries = groups.value,
                key = { it.alertId },
                onAlertItemClicked = {
                    onAlertItemClicked(it)
                },
                onAlertDeleteButtonClicked = {
                    onAlertDeleteButtonClicked(it)
                },
                onAlertDownloadButtonClicked = {
                    onAlertDownloadButtonClicked(it)
                }
            )
        }

        item {
            HorizontalDivider()
        }
    }
}

@Composable
internal fun EmptyListTitle(
    modifier: Modifier = Modifier
) {
    Text(
        modifier = modifier,
        text = stringResource(R.string.alerts_title),
        fontWeight = FontWeight.SemiBold,
        style = MaterialTheme.typography.bodyLarge
    )
}

@Composable
fun EmptyListScreen(
    modifier: Modifier = Modifier,
    emptyListMessage: String
){
    Column(
        modifier = modifier
            .fillMaxSize()
            .padding(dimensionResource(R.dimen.dimen_8dp)),
        verticalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.dimen_8dp)),
        horizontalAlignment = Alignment.Start
    ){
        EmptyListTitle()
        // The title sits at the top and the Box fills the height below it. The message Text
        // overrides the Box's TopStart alignment so it is centred in that space.
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.TopStart
        ) {
            Text(
                modifier = Modifier.align(Alignment.Center),
                text = emptyListMessage,
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodyMedium
            )
        }
    }
}

/*
 * Shows a two-tab pager over one shared list of alert summaries taken from the view model, split
 * by ownership. Page 0 lists the alerts the user owns, with download and delete actions, and page
 * 1 lists the others. Tab taps, each refreshFlow emission and swipes all move the same PagerState,
 * which also drives the tab indicator and whether the reminder switch is shown. Clicks are passed
 * to the caller's callbacks, except that the reminder toggle also updates the view model first.
 */
package alerts.history

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.TabRowDefaults
import androidx.compose.material3.TabRowDefaults.tabIndicatorOffset
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.hilt.navigation.compose.hiltViewModel
import app.ui.common.CenteredProgressIndicator
import app.ui.state.LoadState
import fr.sytabex.alerts.ui.AlertListsPagerViewModel
import app.resources.bookmarks.AlertItemSummary
import kotlinx.coroutines.launch

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun AlertListsPager(
    modifier: Modifier = Modifier,
    model: AlertListsPagerViewModel = hiltViewModel(),
    pagerState: PagerState,
    onAlertDeleteButtonClicked: (AlertItemSummary) -> Unit,
    onAlertDownloadButtonClicked: (AlertItemSummary) -> Unit,
    onOpenAlert: (Long) -> Unit,
    onReminderActivationChanged: (Boolean) -> Unit,
) {

    // Keyed on Unit, the effect starts once and keeps collecting for as long as the pager is in
    // composition, so every refreshFlow emission jumps to the second tab.
    LaunchedEffect(Unit) {
        model.refreshFlow.collect {
            pagerState.scrollToPage(1)
        }
    }
    Column(
        modifier = modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The indicator indexes tabPositions with currentPage, so the tabs declared here must
        // cover every page the pager can show.
        TabRow(
            selectedTabIndex = pagerState.currentPage,
            indicator = { tabPositions ->
                TabRowDefaults.Indicator(
                    Modifier.tabIndicatorOffset(tabPositions[pagerState.currentPage])
                )
            },
            tabs = {
                val coroutineScope = rememberCoroutineScope()
                Tab(selected = pagerState.currentPage == 0,
                    onClick = {
                        coroutineScope.launch { pagerState.scrollToPage(0) }
                    },
                    text = {
                        alertTitle()
                    })
                Tab(
                    selected = pagerState.currentPage == 1,
                    onClick = {
                        coroutineScope.launch { pagerState.scrollToPage(1) }
                    },
                    text = {
                        PagerBadgeContent(model)
                    }
                )
            }
        )
        HorizontalPager(
            state = pagerState,
            modifier = Modifier.fillMaxWidth().weight(1f),
        ) { page ->
            val allItems = model.alertListFlow.collectAsState().value
            if (allItems is LoadState.Success<*>){
                // The cast assumes a successful load always carries a list of AlertItemSummary.
                @Suppress("UNCHECKED_CAST")
                val items = allItems.data as List<AlertItemSummary>
                when (page) {
                    // Page 0 shows only alerts where isOwner is true, and both pages open an alert
                    // by passing its alertId to onOpenAlert.
                    0 -> AlertListWithDownload(
                        modifier = Modifier.fillMaxSize(),
                        items.filter { it.isOwner },
                        { onOpenAlert(it.alertId) },
                        onAlertDeleteButtonClicked,
                        onAlertDownloadButtonClicked
                    )

                    // Page 1 shows the alerts not owned by the user and offers no download action.
                    1 -> AlertList(
                        modifier = Modifier.fillMaxSize(),
                        items.filter { !it.isOwner },
                        { onOpenAlert(it.alertId) },
                        onAlertDeleteButtonClicked
                    )
                }
            } else {
                // Any state other than Success, such as loading or failure, shows the spinner in
                // place of the list.
                CenteredProgressIndicator()
            }
        }

        // The reminder switch is shown only on page 0 and animates in and out as the pager moves.
        AnimatedVisibility(visible = pagerState.currentPage == 0) {
            // The switch reads its checked state from hasMoreAlerts, and a toggle first goes to
            // the view model and then to the caller.
            AlertDeletionReminderSwitch(
                modifier = Modifier.fillMaxWidth(),
                alertDeletionReminderSwitchEnabled = model.hasMoreAlerts.collectAsState(),
                onAlertDeletionReminderCheckChanged = {
                    model.setAlertDeletionReminderEnabled(it)
                    onReminderActivationChanged(it)
                },
            )
        }
    }
}

package fr.sytabex.alerts.ui

import alerts.history.AlertLists
import androidx.compose.foundation.layout.g_2
import androidx.compose.runtime.Composable
import state.asState

/**
 * Stateless wrapper: every callback is bound to the hosting activity, which also owns the tab
 * request.
 */
class AlertsHistoryContent(
    private val activity: AlertsHistoryActivity,
) {
    @Composable
    operator fun invoke() {
        AlertLists(
            modifier = g_2.c,
            tabRequestState = activity.tabRequestState.asState(),
            backNavigationAction = FinishActivityAction(activity),
            onTabFulfilled = ConsumeTabRequestAction(activity),
            goToAlertAction = AlertIdNavigationAction(activity),
        )
    }
}

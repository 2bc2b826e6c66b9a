/*
 * Shows the alert history screen by passing AlertLists the activity's tab request state and three
 * callback objects built around the activity.
 */
package fr.sytabex.alerts.ui

import alerts.history.AlertLists
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier

class AlertsHistoryContent(
    private val activity: AlertsHistoryActivity,
) {
    @Composable
    operator fun invoke() {
        AlertLists(
            modifier = Modifier.fillMaxSize(),
            alertListTabRequestState = activity.tabRequestState.collectAsState(),
            onBack = FinishActivityAction(activity),
            onConsumeTabRequestReceived = ConsumeTabRequestAction(activity),
            onOpenAlert = AlertIdNavigationAction(activity),
        )
    }
}

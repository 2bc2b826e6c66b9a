/*
 * Hosts the alerts history Compose screen. It reads the alerts filter from the launching intent to
 * choose the first tab, records a screen view on every resume, and offers a launcher that builds
 * the intent. tabRequestState holds a pending tab request that the content reads, and
 * ConsumeTabRequestAction resets it to a request with no tab once it has been handled.
 */
package fr.sytabex.alerts.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import analytics.AnalyticsEvents
import app.navigation.ScreensNavigator
import app.navigation2.Destination
import alerts.tabs.AlertListTabRequestState
import alerts.tabs.AlertSendState
import app.sync.ui.BaseActivity
import app.alerts.AlertsFilter
import colorscheme.DynamicMaterialTheme
import kotlinx.coroutines.flow.MutableStateFlow

class AlertsHistoryActivity : BaseActivity() {

    /**
     * Both fields must be assigned before onResume or any navigation, otherwise reading them
     * throws.
     */
    lateinit var analyticsService: AnalyticsEvents
    lateinit var screensNavigator: ScreensNavigator

    companion object {
        private const val DEFAULT_TAB_INDEX = 0
        private const val EXTRA_ALERTS_FILTER = "fr.sytabex.app_elles.ui.alert.alerts.EXTRA_ALERTS_FILTER"
    }

    /**
     * This starts on entries[0], so without a RECEIVED filter the first AlertSendState entry is
     * the one requested.
     */
    val tabRequestState = MutableStateFlow(AlertListTabRequestState(AlertSendState.entries[DEFAULT_TAB_INDEX]))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The filter the launcher asked for selects the tab to open on.
        if (intent.getSerializableExtra(EXTRA_ALERTS_FILTER) == AlertsFilter.RECEIVED) {
            tabRequestState.value = AlertListTabRequestState(AlertSendState.RECEIVED)
        }

        setContent {
            DynamicMaterialTheme {
                AlertsHistoryContent(this)()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // This is recorded on every resume, so coming back to the screen counts as another view.
        analyticsService.trackScreenView(screenClass = AlertsHistoryActivity::class.java.simpleName, from = Destination.AlertsHistory.ALERTS_HISTORY)
    }

    object Launcher {
        fun start(context: Context, alertsFilter: AlertsFilter) {
            val intent = Intent(context, AlertsHistoryActivity::class.java).apply {
                // The filter travels as a Serializable extra, which is how onCreate reads it back.
                putExtra(EXTRA_ALERTS_FILTER, alertsFilter)
            }

            if (context is Activity) {
                context.startActivity(intent)
            } else {
                // Starting an activity from a context that is not an Activity needs
                // FLAG_ACTIVITY_NEW_TASK, otherwise startActivity throws.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            }
        }
    }
}

/*
 * Routes an incoming intent to a single screen and then finishes itself. A true value from the
 * playback controller's volume flow takes priority and opens the alert transmitter. Otherwise, the
 * intent's URI is matched against the local deeplink host and action strings, and the string
 * "type" extra is compared with the notification type values. Suspending openers run in
 * lifecycleScope, and finish is called only after they return. DeepLinkIntents builds
 * PendingIntents that point back at this activity with such URIs.
 */
package fr.sytabex.app_elles.ui

import android.app.PendingIntent
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import alert.AlertStarter
import app.alert.PlaybackController
import app.alert3.AlertTriggerMode
import deeplink.DeepLinkActivity
import app.notification.MessageEventListener
import app.notification.type.NotificationType
import app.storage.UsersRepository
import app.navigation.ScreensNavigator
import app.network.authenticated.AuthenticatedRetrofitService
import fr.sytabex.app_elles.R
import fr.sytabex.app_elles.ui.welcome.WelcomeActivity
import javax.inject.Inject
import kotlinx.coroutines.launch
import navigation.AlertReminderPageUseCase
import usecases.OnGoingAlertPageOpener
import usecases.LocalDeeplinkOpener
import usecases.AlertsHistoryPageOpener

/**
 * This activity dispatches incoming local deeplinks, widget and notification
 * intents to the matching screen, transparently, then finishes.
 */
class DispatchActivity : DeepLinkActivity() {

    @Inject
    lateinit var screensNavigator: ScreensNavigator

    @Inject
    lateinit var secondaryNavigator: MessageEventListener

    @Inject
    lateinit var startAlertUseCase: AlertStarter
    @Inject
    lateinit var usersRepository: UsersRepository
    @Inject
    lateinit var authenticatedRetrofitService: AuthenticatedRetrofitService
    @Inject
    lateinit var alertService: PlaybackController
    @Inject
    lateinit var openAlertDetailsUseCase: AlertReminderPageUseCase
    @Inject
    lateinit var openAlertsHistoryPageUseCase: AlertsHistoryPageOpener
    @Inject
    lateinit var openOnGoingAlertPageUseCase: OnGoingAlertPageOpener
    @Inject
    lateinit var openLocalDeeplinkUseCase: LocalDeeplinkOpener

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val isDebug = intent.getBooleanExtra("sendDebugInfos", true)
        // This check runs before the data or extras are read, so it wins over any deeplink or
        // notification type the intent carries.
        if (alertService.getVolumeFlow().value) {
            screensNavigator.openAlertTransmitter()
            finish()
            return
        }

        // Actions are matched with contains on the whole URI string, so the first matching branch
        // wins. For example, the host followed by "/view_alert_history/42" reaches only the alert
        // history branch. A URI that does not contain the host string is skipped here.
        intent?.data?.let { uri ->
            val deeplink = uri.toString()
            if (!deeplink.contains(getString(R.string.local_deeplink_host))) return@let

            if (deeplink.contains(getString(R.string.local_deeplink_action_get_profile_picture))) {
                screensNavigator.openAccount()
                finish()
            } else if (deeplink.contains(getString(R.string.local_deeplink_action_open_url))) {
                // finish runs only after the opener returns, so the activity stays alive while the
                // opener suspends. lifecycleScope cancels this work if the activity is destroyed
                // first.
                lifecycleScope.launch {
                    openLocalDeeplinkUseCase.execute(
                        LocalDeeplinkOpener.Params(
                            uri.toString()
                        )
                    )
                    finish()
                }
            } else if (deeplink.contains(getString(R.string.local_deeplink_action_view_alert_history))) {
                lifecycleScope.launch {
                    openAlertFromPath(deeplink)
                    finish()
                }
            } else if (deeplink.contains("manage_trigger_modes")) {
                screensNavigator.openTriggers()
                finish()
            } else if (deeplink.contains("accessories")) {
                screensNavigator.openAccessories()
                finish()
            }
            else {
                // Any other action under the host restarts the app at WelcomeActivity as a
                // launcher entry in a new task.
                val intent = Intent(this, WelcomeActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                intent.action = Intent.ACTION_MAIN
                intent.addCategory(Intent.CATEGORY_LAUNCHER)
                startActivity(intent)
                finish()
            }
        }

        // None of the deeplink branches above returns from onCreate, so this check still runs
        // after them. An intent without a "type" extra gets null here and matches no branch.
        val type = intent.getStringExtra("type")
        if (type == NotificationType.INVITATION_ACCEPTED.value || type == NotificationType.RELATION_DELETED_BY_ANGEL.value) {
            screensNavigator.openProtectors()
            finish()
            return
        } else if (type == NotificationType.INVITATION_RECEIVED.value || type == NotificationType.RELATION_DELETED_BY_PROTECTED_USER.value) {
            screensNavigator.openProtectedUsers()
            finish()
            return
        } else if (type == NotificationType.WARY_ME_SOS_ON_GOING.value) {
            // The value is -1 when no id is sent. takeIf turns that value, or 0, into null, so the
            // opener receives no id.
            val ongoingAlertUId = intent.getLongExtra("alertId", -1)
            lifecycleScope.launch {
                openOnGoingAlertPageUseCase.execute(
                    OnGoingAlertPageOpener.Params(
                        ongoingAlertUId.takeIf { it > 0 }
                    )
                )
                finish()
            }
            return
        } else if (type == "EXTRA_TYPE_ALERT_REQUESTED") {
            lifecycleScope.launch {
                startAlertFromWidget()
                finish()
            }
        }
    }

    private suspend fun openAlertFromPath(deeplink: String) {
        // Only the text after the last "/" is parsed as the id: ".../view_alert_history/42" gives
        // 42, a path without an id gives null and opens the history list.
        val alertId = deeplink.substringAfterLast("/").toLongOrNull()
        if (alertId != null) {
            openAlertDetailsUseCase(AlertReminderPageUseCase.AlertParams(alertId = alertId))
        } else {
            openAlertsHistoryPageUseCase.execute(null)
        }
    }

    private suspend fun startAlertFromWidget() {
        // When no user is saved, no alert is started and the welcome screen opens instead.
        usersRepository.getSavedUser()
            ?: run {
                screensNavigator.openWelcome()
                return
            }
        startAlertUseCase.execute(
            AlertStarter.StartAlertParams(AlertTriggerMode.WIDGET_SOS_BUTTON)
        )
    }

    object DeepLinkIntents {
        /**
         * The URI is the host string with path appended directly, so path must supply its own
         * separator. The requestCode keeps PendingIntents for different targets apart.
         * FLAG_UPDATE_CURRENT refreshes the extras of an existing matching PendingIntent, and
         * FLAG_IMMUTABLE stops the receiving app from changing it.
         */
        fun createPendingIntent(context: android.content.Context, path: String, requestCode: Int): PendingIntent {
            val intentToDispatcher = Intent(context, DispatchActivity::class.java).apply {
                data = Uri.parse(context.getString(R.string.local_deeplink_host) + path)
                // With this extra set to false, these intents differ from direct launches, which
                // read the default of true.
                putExtra("sendDebugInfos", false)
            }
            return PendingIntent.getActivity(
                context,
                requestCode,
                intentToDispatcher,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        }
    }
}

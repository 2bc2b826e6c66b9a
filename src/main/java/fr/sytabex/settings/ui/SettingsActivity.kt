/*
 * Settings host activity. On creation it sends the user to login when no saved user exists, then
 * sets the Compose settings content in the dynamic theme. As a NavController destination listener
 * it records an analytics screen view for each known settings section. onOpenRoute turns route
 * keys from the settings screens into navigation inside this activity, launches of other screens,
 * a share chooser, or a feedback send. usersRepository and screensNavigator are read in onCreate,
 * so injection must be done by then, and navController and errorState must be set before the
 * routes that use them run.
 */
package fr.sytabex.settings.ui

import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.runtime.MutableState
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import analytics.AnalyticsEvents
import app.navigation2.Destination
import app.navigation.ScreensNavigator
import app.storage.UsersRepository
import app.support.FeedbackSender
import usecases.AlertsHistoryPageOpener
import usecases.AccountPageOpener
import callbacks.ValueCallback
import colorscheme.DynamicMaterialTheme
import fr.sytabex.R
import javax.inject.Inject
import kotlinx.coroutines.launch
import app.logging.Logging
import sections.SettingsSection

class SettingsActivity :
    SettingsBaseActivity(),
    NavController.OnDestinationChangedListener {

    @Inject
    lateinit var externalContentService: ValueCallback

    @Inject
    lateinit var openAlertsHistoryPageUseCase: AlertsHistoryPageOpener

    @Inject
    lateinit var usersRepository: UsersRepository

    @Inject
    lateinit var openAccountPageUseCase: AccountPageOpener

    @Inject
    lateinit var analyticsService: AnalyticsEvents

    @Inject
    lateinit var screensNavigator: ScreensNavigator

    @Inject
    lateinit var emailService: FeedbackSender

    /**
     * While this is null, the routes that navigate inside settings are skipped silently because of
     * the safe call.
     */
    var navController: NavController? = null
    /**
     * Must be assigned before a support send fails; writing to an unassigned lateinit property
     * throws UninitializedPropertyAccessException.
     */
    lateinit var errorState: MutableState<Throwable?>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no saved user, login is opened and this activity is asked to finish. finish does
        // not return, so execution continues and the content below is still set.
        if (usersRepository.getSavedUser() == null) {
            screensNavigator.openLogin(null)
            finish()
        }
        setContent {
            DynamicMaterialTheme {
                SettingsScreenContent(activity = this@SettingsActivity)
            }
        }
    }

    override fun onDestinationChanged(
        controller: NavController,
        destination: NavDestination,
        arguments: Bundle?,
    ) {
        // Maps the destination route to an analytics screen. Routes not listed here, including a
        // null route, record nothing.
        when (destination.route) {
            "main" ->
                analyticsService.trackScreenView(
                    "SettingsActivity",
                    Destination.SETTINGS
                )
            SettingsSection.SECTOR.route ->
                analyticsService.trackScreenView(
                    "SettingsActivity",
                    Destination.SECTOR_SELECTION
                )

            SettingsSection.SOCIAL.route ->
                analyticsService.trackScreenView(
                    "SettingsActivity",
                    Destination.SOCIAL_LINKS
                )

            SettingsSection.PRIVACY.route ->
                analyticsService.trackScreenView(
                    "SettingsActivity",
                    Destination.PRIVACY
                )

            SettingsSection.LEGAL.route ->
                analyticsService.trackScreenView(
                    "SettingsActivity",
                    Destination.LEGAL
                )
        }
    }

    /**
     * Handles route keys from the settings screens. sector, social, privacy and legal navigate
     * inside this activity, while most other keys open other screens through screensNavigator.
     * account and history are launched in lifecycleScope, so they are cancelled if the activity is
     * destroyed, and an unknown key is only logged as a warning.
     */
    internal fun onOpenRoute(route: String) {
        when (route) {
            "account" ->
                lifecycleScope.launch {
                    openAccount(this@SettingsActivity)
                }

            "guardians" -> screensNavigator.openProtectors()
            "sector" -> navController?.navigate(SettingsSection.SECTOR.route)
            "history" ->
                lifecycleScope.launch {
                    openHistory(this@SettingsActivity)
                }

            "pairing" -> screensNavigator.openAccessories()
            "trigger_mode" -> screensNavigator.openTriggers()
            "widgets" -> screensNavigator.openWidgets()
            "share" -> {
                // The share text is a formatted string resource that takes the app name as its
                // argument.
                val shareText = getString(
                    R.string.share_text,
                    getString(R.string.app_name),
                )
                val sendIntent = Intent().apply {
                    action = Intent.ACTION_SEND
                    putExtra(Intent.EXTRA_TEXT, shareText)
                    type = "text/plain"
                }
                // A null title lets the system chooser show its default heading for the plain-text
                // send intent.
                startActivity(Intent.createChooser(sendIntent, null))
            }

            "social" -> navController?.navigate(SettingsSection.SOCIAL.route)
            "privacy" -> navController?.navigate(SettingsSection.PRIVACY.route)
            "support" -> {
                // A failure from the feedback sender is stored in errorState rather than thrown;
                // only a successful send is tracked.
                val error = emailService.deliverSuggestion().exceptionOrNull()
                if (error == null) {
                    analyticsService.trackTechnicalSupportOpened()
                } else {
                    errorState.value = error
                }
            }

            "legal" -> navController?.navigate(SettingsSection.LEGAL.route)
            "authentication" -> screensNavigator.openAuthentication()
            "data_sharing" -> screensNavigator.openDataCollection()
            "licences" -> screensNavigator.openLicenses()
            else -> Logging.warn("Unknown route: $route")
        }
    }
}

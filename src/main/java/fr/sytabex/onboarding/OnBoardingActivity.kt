/*
 * Hosts the onboarding flow: it draws the Compose content, logs a screen view for each destination
 * reached, and turns screens emitted by the view model into navigation while the activity is
 * started. The first screen comes from the launching intent, with an optional URL-encoded email in
 * the route, or else from asking the view model with no current screen. navController starts null
 * and is never set here, so navigation waits on it being assigned. IntentHelper writes the same
 * extra keys the activity reads back.
 */
package fr.sytabex.onboarding

import android.content.Context
import android.content.Intent
import android.os.Bundle
import analytics.AnalyticsEvents
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import app.navigation.ScreensNavigator
import app.navigation2.Destination
import app.sync.ui.BaseActivity
import app.navigation.OnboardingScreen as ScreenInstruction
import app.support.FeedbackSender
import callbacks.ValueCallback
import colorscheme.DynamicMaterialTheme
import fr.sytabex.onboarding.OnBoardingActivity.IntentHelper.encodeEmail
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import java.net.URLEncoder
import javax.inject.Inject

class OnBoardingActivity : BaseActivity(),
    NavController.OnDestinationChangedListener {

    @Inject internal lateinit var analyticsService: AnalyticsEvents
    @Inject internal lateinit var emailService: FeedbackSender
    @Inject internal lateinit var externalContentService: ValueCallback
    @Inject internal lateinit var screensNavigator:ScreensNavigator

    internal val viewModel: OnBoardingViewModel by viewModels()
    var navController: NavController? = null

    override fun onDestinationChanged(
        controller: NavController,
        destination: NavDestination,
        arguments: Bundle?
    ) {
        val route = destination.route ?: return
        // The first matching branch wins; only presentation needs an exact match, while the others
        // use contains so routes carrying query arguments such as an email still match, and routes
        // matching no branch are not logged.
        when {
            route == "presentation" -> analyticsService.trackScreenView("OnBoardingActivity", Destination.PRESENTATION)
            route.contains("permissions") -> analyticsService.trackScreenView("OnBoardingActivity", Destination.PERMISSIONS)
            route.contains("login") -> analyticsService.trackScreenView("OnBoardingActivity", Destination.LOGIN)
            route.contains("sector_selection") -> analyticsService.trackScreenView("OnBoardingActivity", Destination.SECTOR_SELECTION)
            route.contains("signup") -> analyticsService.trackScreenView("OnBoardingActivity", Destination.SIGN_UP)
            route.contains("finish") -> analyticsService.trackScreenView("OnBoardingActivity", Destination.FINISH)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            DynamicMaterialTheme {
                OnBoardingContent(this)
            }
        }

        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // The flow keeps its last screen, so each restart of collection after the activity
                // returns to started replays it; the route check below stops that from navigating
                // twice.
                viewModel.screenChannel.asSharedFlow().collectLatest { screen ->
                    if (screen == ScreenInstruction.HOME) {
                        // HOME leaves onboarding through the navigator without touching the nav
                        // graph.
                        screensNavigator.openHome()
                        return@collectLatest
                    }

                    val currentNavController = navController ?: return@collectLatest
                    val route = screen.route

                    // Navigates only when the current route does not already contain the target;
                    // with no current destination the comparison with false fails and nothing
                    // happens.
                    if (currentNavController.currentDestination?.route?.contains(route) == false) {
                        currentNavController.navigate(route)
                    }
                }
            }
        }

        val screenInstructionFromIntent = intent.getSerializableExtra(EXTRA_SCREEN_INSTRUCTION) as ScreenInstruction?
        val providedEmailFromIntent = intent.getStringExtra(EXTRA_PROVIDED_EMAIL)
        lifecycleScope.launch {
            // navController is read only after this pause; if it is still null then, the screen
            // from the intent is skipped.
            delay(100L)
            if (screenInstructionFromIntent != null) {
                navController?.let { controller ->
                    val route = screenInstructionFromIntent.route.let { baseRoute ->
                        if (providedEmailFromIntent != null)
                            "$baseRoute?email=${providedEmailFromIntent.encodeEmail()}"
                        else
                            baseRoute
                    }
                    controller.navigate(route)
                }
            } else {
                // With no screen requested, the view model picks the first one, delivered through
                // the collector above.
                viewModel.fetchScreenInstructions(null)
            }

        }
    }

    object IntentHelper {
        /**
         * Form encoding for query values: spaces become '+' and '@' becomes %40.
         */
        fun String.encodeEmail(): String = URLEncoder.encode(this, Charsets.UTF_8.name())

        fun startActivity(
            context: Context,
            screenInstruction: ScreenInstruction?,
            providedEmail: String?
        ) {
            val intent = Intent(context, OnBoardingActivity::class.java).apply {
                // Clears any existing task so onboarding starts as the root of a new one.
                flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                putExtra(EXTRA_SCREEN_INSTRUCTION, screenInstruction)
                providedEmail?.let { putExtra(EXTRA_PROVIDED_EMAIL, providedEmail) }
            }
            context.startActivity(intent)
        }
    }

    companion object {
        const val EXTRA_PROVIDED_EMAIL = "fr.sytabex.onboarding.EXTRA_PROVIDED_EMAIL"
        const val EXTRA_SCREEN_INSTRUCTION =
            "fr.sytabex.onboarding.EXTRA_SCREEN_INSTRUCTION"

        internal fun fetchEmailStatus(
            activity: OnBoardingActivity,
            ): Result<Unit> {
            // Analytics records the support opening only on success; the result is returned
            // unchanged for callers such as ErrorCheckAction to inspect.
            val snapshot = activity.emailService.deliverSuggestion()
            if (snapshot.isSuccess) {
                activity.analyticsService.trackTechnicalSupportOpened()
            }
            return snapshot
        }
    }
}

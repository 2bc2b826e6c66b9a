/*
 * Drives the welcome flow from WelcomeViewModel's LiveData streams. onStart launches the update
 * check, and dialogEvents turns its result into an optional or a mandatory store dialog.
 * navigationEvents shows the terms dialog on ShowNextStep, and startDestination opens home, login
 * or onboarding and then finishes this activity. The terms dialog reports back through the three
 * listener callbacks, which start view-model work or open the terms link.
 */
package fr.sytabex.app_elles.ui.welcome

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.lifecycle.viewModelScope
import analytics.AnalyticsEvents
import app.navigation.ScreensNavigator
import app.onboarding.OnboardingDestination
import app.welcome.BaseWelcomeActivity
import app.welcome.OnTermsApprovedCoroutine
import app.welcome.StoreLinkClickListener
import app.welcome.StoreUrlClickListener
import app.welcome.WelcomeContinueListener
import callbacks.ValueCallback
import colorscheme.DynamicMaterialTheme
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import dagger.hilt.android.AndroidEntryPoint
import fr.sytabex.app_elles.R
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * Entry point of the application: shows the update and terms approval
 * dialogs, then redirects the user toward the first screen.
 */
@AndroidEntryPoint
class WelcomeActivity: BaseWelcomeActivity(),
    TermsApprovalRequiredDialogFragment.TermsApprovalRequiredDialogListener {

    // Dependencies injection
    @Inject
    lateinit var analyticService: AnalyticsEvents

    @Inject
    lateinit var externalContentService: ValueCallback

    @Inject
    lateinit var screensNavigator: ScreensNavigator

    // View model
    val viewModel: WelcomeViewModel by viewModels()

    override fun onTermsAccepted() {
        // Relay to viewModel: records the approval, then goes on
        viewModel.viewModelScope.launch { OnTermsApprovedCoroutine(viewModel)() }
    }

    override fun onTermsDeclined() {
        // Relay to viewModel
        with (viewModel) {
            // Declining runs the terms instruction again: ShowNextStep re-opens the dialog, while
            // TermsAccepted, TermsNotNeeded or a failure moves on to the first-screen lookup.
            viewModelScope.launch { this@with.fetchTermsApprovalInstruction() }
        }
    }

    /**
     * Nothing is sent to the view model here, so skipping the terms triggers no navigation by
     * itself.
     */
    override fun onTermsSkipped() {
        // Trigger events
        analyticService.trackTermsOfServiceOpened()
        // Open terms
        val url = getString(R.string.link_terms)
        externalContentService.onText(url)
    }

    // Activity lifecycle
    override fun onCreate(savedInstanceState: Bundle?) {
        // Installs the splash screen before super.onCreate
        this.installSplashScreen()
        super.onCreate(savedInstanceState)

        // Set UI
        this.setContent {
            DynamicMaterialTheme {
                WelcomeScreenContent(this@WelcomeActivity)()
            }
        }

        // Create dialog on outdated update
        viewModel.dialogEvents.observe(this) {
            // LiveData hands its last value to a new observer, so after recreation the matching
            // dialog is built and shown again.
            when (it) {
                is WelcomeUpdateState.UpToDate -> {}
                is WelcomeUpdateState.OptionalUpdate -> {
                    MaterialAlertDialogBuilder(this).apply {
                        setTitle(R.string.more_release_dialog_message_title)
                        setMessage(R.string.more_release_dialog_message_body)
                        // Because the dialog cannot be cancelled, it only closes through its
                        // buttons: Cancel continues through WelcomeContinueListener, and the other
                        // button opens the store link.
                        setCancelable(false)
                        setNegativeButton(R.string.action_cancel, WelcomeContinueListener(this@WelcomeActivity))
                        setPositiveButton(R.string.more_release_button, StoreLinkClickListener(this@WelcomeActivity, it.storeUrl))
                    }.show()
                }
                is WelcomeUpdateState.MandatoryUpdate -> {
                    MaterialAlertDialogBuilder(this).apply {
                        setTitle(R.string.force_release_dialog_message_title)
                        setMessage(R.string.force_release_dialog_message_body)
                        // This dialog has no negative button and cannot be cancelled, so the store
                        // button is the only way out and the flow never continues past it.
                        setCancelable(false)
                        setPositiveButton(R.string.more_release_button, StoreUrlClickListener(this@WelcomeActivity, it.storeUrl))
                    }.show()
                }
            }
        }

        // Dialog on terms approval
        viewModel.navigationEvents.observe(this) {
            when (it) {
                is WelcomeNavigation.ShowNextStep -> {
                    // Show terms approval dialog
                    val dialog = TermsApprovalRequiredDialogFragment()
                    // commitAllowingStateLoss avoids an exception when the state has already been
                    // saved, but the dialog can then be lost on recreation.
                    this.supportFragmentManager.beginTransaction().add(dialog, null).commitAllowingStateLoss()
                }
                else -> {}
            }
        }

        // Navigate to the first screen
        viewModel.startDestination.observe(this) {
            // The initial null value and any other destination fall into else, so nothing happens
            // until the view model publishes one of the three screens.
            when (it) {
                OnboardingDestination.HOME -> {
                    // Open main screen
                    screensNavigator.openHome()
                    // Finish the welcome activity
                    finish()
                }
                // Login opens without an argument, and every branch finishes this activity so that
                // Back does not return to the welcome screen.
                OnboardingDestination.LOGIN -> {
                    // Open Login
                    screensNavigator.openLogin(null)
                    // Finish the welcome activity
                    finish()
                }
                OnboardingDestination.ON_BOARDING -> {
                    screensNavigator.openOnBoarding()
                    finish()
                }
                else -> {}
            }
        }

    }

    override fun onStart() {
        // Runs on every start, so the update check repeats each time the activity comes back to
        // the foreground. It runs in viewModelScope, so it is not cancelled when the activity
        // stops.
        super.onStart()
        // ViewModel Start
        with (viewModel) {
            // Fetching terms approval instruction
            viewModelScope.launch { this@with.fetchUpdateInstructionCoroutine() }
        }
    }

}

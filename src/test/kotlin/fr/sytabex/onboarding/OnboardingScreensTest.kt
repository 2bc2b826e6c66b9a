package fr.sytabex.onboarding

import android.Manifest
import android.content.pm.PackageManager
import android.os.Looper
import androidx.lifecycle.SavedStateHandle
import app.links.LinkHandler
import app.navigation.ScreensNavigator
import app.onboarding.GetNextOnboardingScreenUseCaseImpl
import app.password.PasswordStrengthCalculator
import app.permission.Permissions
import app.testing.ActivityGraphApplication
import app.testing.Screens
import app.testing.recorder
import app.wrapper.AppWrapper
import feedback.EmailFeedbackSender
import fr.sytabex.app_elles.ui.click
import fr.sytabex.app_elles.ui.clickTagged
import fr.sytabex.app_elles.ui.idle
import fr.sytabex.app_elles.ui.shownTexts
import fr.sytabex.app_elles.ui.tags
import fr.sytabex.app_elles.ui.typeText
import fr.sytabex.onboarding.finish.FinishViewModel
import fr.sytabex.onboarding.signup.SignUpViewModel
import fr.sytabex.sectors.ui.SectorSelectorViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/**
 * The onboarding's screens gone through as the user does, on the fields and view models the app graph gives
 * (the SDK login stands in, see [OnboardingTestGraph]).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = ActivityGraphApplication::class, qualifiers = "h2000dp")
class OnboardingScreensTest {
    private val application = RuntimeEnvironment.getApplication() as ActivityGraphApplication
    @get:Rule
    val graph = OnboardingTestGraph(application)
    private val backend = graph.backend
    private val screens = Screens()
    private val calls = mutableListOf<String>()

    @After
    fun tearDown() = screens.close()

    private fun open(): OnBoardingActivity {
        application.inject = { activity ->
            // As ActivityComponentImpl.injectOnBoardingActivity fills it.
            activity as OnBoardingActivity
            activity.analyticsService = backend.analyticsService
            activity.emailService = EmailFeedbackSender(activity, backend.createRequestTimeService())
            activity.externalContentService = LinkHandler(activity, null)
            activity.screensNavigator = recorder<ScreensNavigator>(calls)
        }
        val users = backend.createRequestTimeService()
        application.viewModels = mapOf(
            OnBoardingViewModel::class.java to { _ ->
                OnBoardingViewModel(GetNextOnboardingScreenUseCaseImpl(AppWrapper(application), backend.createSectorsService(), users))
            },
            SignUpViewModel::class.java to { handle -> SignUpViewModel(graph.signUpUseCase(), PasswordStrengthCalculator(), handle) },
            SectorSelectorViewModel::class.java to { _ -> graph.sectorSelectorViewModel() },
            FinishViewModel::class.java to { _ -> FinishViewModel(users, backend.createSectorsService()) },
        )
        return screens.open(OnBoardingActivity::class.java)
    }

    @Test
    fun thePermissionsScreenAsksUntilTheyAreGranted() {
        val onboarding = open()
        graph.runUntil { "finishButton" in tags(onboarding) }
        clickTagged(onboarding, "finishButton")
        graph.runUntil { "okButton" in tags(onboarding) }

        /** The system's permission dialog, answered, then closed over the screen. */
        fun answer(granted: Boolean) {
            val request = shadowOf(onboarding).lastRequestedPermission
            if (granted) shadowOf(application).grantPermissions(*request.requestedPermissions)
            val results = request.requestedPermissions.map { if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED }
            onboarding.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results.toIntArray())
            screens.pauseAndResume(onboarding)
        }
        // Refused: the screen stays.
        clickTagged(onboarding, "okButton")
        idle()
        answer(granted = false)
        assertTrue("okButton" in tags(onboarding))
        assertFalse("signUpButton" in tags(onboarding))

        // Granted: background location is asked for on its own, then the sign-up form follows.
        clickTagged(onboarding, "okButton")
        idle()
        answer(granted = true)
        assertEquals(listOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION), shadowOf(onboarding).lastRequestedPermission.requestedPermissions.toList())
        answer(granted = true)
        graph.runUntil { "signUpButton" in tags(onboarding) }
    }

    @Test
    fun signUpWithValidFieldsReachesTheFinishScreen() {
        shadowOf(application).grantPermissions(*Permissions.requiredPermissions().toTypedArray())
        val onboarding = open()
        graph.runUntil { "finishButton" in tags(onboarding) }
        // The presentation, then (the permissions granted) the sign-up form.
        clickTagged(onboarding, "finishButton")
        graph.runUntil { "signUpButton" in tags(onboarding) }
        typeText(onboarding, "emailTextField", "lea@example.org")
        typeText(onboarding, "passwordTextField", "Secret-pass1")
        clickTagged(onboarding, "termsAndConditionsSwitch")
        // The form is checked once the typing settles.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        idle()
        clickTagged(onboarding, "signUpButton")

        // No position under test, so no sector came with the account: the sector selection follows.
        graph.runUntil { "🇫🇷 France" in shownTexts(onboarding) }
        click(onboarding, "🇫🇷 France")
        idle()
        click(onboarding, "Paris")
        graph.runUntil { "lea@example.org" in shownTexts(onboarding) }
        assertTrue("Paris" in shownTexts(onboarding))
        assertEquals("lea@example.org", backend.createRequestTimeService().getSavedUser()?.email)

        // The finish screen's button opens the home.
        click(onboarding, "Next")
        graph.runUntil { calls.isNotEmpty() }
        assertEquals(listOf("openHome()"), calls)
    }
}

package fr.sytabex.onboarding

import android.Manifest
import android.content.pm.PackageManager
import android.os.Looper
import app.permission.Permissions
import app.testing.AppStartRunner
import app.testing.Screens
import app.testing.SdkSession
import app.testing.appGraph
import app.testing.backend
import app.testing.nextStartedActivity
import app.testing.waitFor
import fr.sytabex.app_elles.core.android.AppEllesApplication
import fr.sytabex.app_elles.ui.click
import fr.sytabex.app_elles.ui.clickTagged
import fr.sytabex.app_elles.ui.idle
import fr.sytabex.app_elles.ui.shownTexts
import fr.sytabex.app_elles.ui.tags
import fr.sytabex.app_elles.ui.typeText
import fr.sytabex.home.ui.HomeActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/**
 * The onboarding's screens gone through as the user does, on the program's start: the fields and view models the
 * app graph gives, the backend replacement making each new account's SDK login at the gateway stand-in.
 */
@RunWith(AppStartRunner::class)
@Config(application = AppEllesApplication::class, qualifiers = "h2000dp")
class OnboardingScreensTest {
    private val application = RuntimeEnvironment.getApplication()
    private val screens = Screens()

    @get:Rule
    val sdk = SdkSession()

    @Before
    fun setUp() {
        backend.store.gatewayAccounts = { login, password, id -> sdk.gateway.addAccount(login, password, login, userId = id) }
    }

    @After
    fun tearDown() = screens.close()

    private fun open(): OnBoardingActivity = screens.open(OnBoardingActivity::class.java)

    @Test
    fun thePermissionsScreenAsksUntilTheyAreGranted() {
        val onboarding = open()
        waitFor(::idle) { "finishButton" in tags(onboarding) }
        clickTagged(onboarding, "finishButton")
        waitFor(::idle) { "okButton" in tags(onboarding) }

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
        waitFor(::idle) { "signUpButton" in tags(onboarding) }
    }

    @Test
    fun signUpWithValidFieldsReachesTheFinishScreen() {
        shadowOf(application).grantPermissions(*Permissions.requiredPermissions().toTypedArray())
        val onboarding = open()
        waitFor(::idle) { "finishButton" in tags(onboarding) }
        // The presentation, then (the permissions granted) the sign-up form.
        clickTagged(onboarding, "finishButton")
        waitFor(::idle) { "signUpButton" in tags(onboarding) }
        typeText(onboarding, "emailTextField", "lea@example.org")
        typeText(onboarding, "passwordTextField", "Secret-pass1")
        clickTagged(onboarding, "termsAndConditionsSwitch")
        // The form is checked once the typing settles.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        idle()
        clickTagged(onboarding, "signUpButton")

        // No position under test, so no sector came with the account: the sector selection follows.
        waitFor(::idle) { "🇫🇷 France" in shownTexts(onboarding) }
        click(onboarding, "🇫🇷 France")
        idle()
        click(onboarding, "Paris")
        waitFor(::idle) { "lea@example.org" in shownTexts(onboarding) }
        assertTrue("Paris" in shownTexts(onboarding))
        assertEquals("lea@example.org", appGraph.createRequestTimeService().getSavedUser()?.email)

        // The finish screen's button opens the home.
        click(onboarding, "Next")
        assertEquals(HomeActivity::class.java.name, nextStartedActivity(::idle).component?.className)
    }
}

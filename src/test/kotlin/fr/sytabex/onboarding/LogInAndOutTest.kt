/*
 * Runs the whole path from the welcome screen to home and back: consent, onboarding, the login
 * form, then log out from the account screen. setUp makes the backend give every account it
 * creates a matching gateway account, with the login reused as the display name, so the SDK can
 * connect after the backend login. Before each click the test waits for the target's Compose test
 * tag, since screens compose their content only as the looper runs. After login and after logout
 * it checks the started activity, the SDK's system state (Ready, then Disconnected) and the saved
 * user.
 */
package fr.sytabex.onboarding

import android.os.Looper
import java.time.Duration
import app.permission.Permissions
import app.testing.AppStartRunner
import app.testing.Screens
import app.testing.SdkSession
import app.testing.backend
import app.testing.appGraph
import app.testing.nextStartedActivity
import app.testing.waitFor
import com.veldalia.state.state.SystemState
import com.veldalia.state.statemgr.SystemStateHandler
import fr.sytabex.account.ui.AccountActivity
import fr.sytabex.app_elles.core.android.AppEllesApplication
import fr.sytabex.app_elles.ui.click
import fr.sytabex.app_elles.ui.clickTagged
import fr.sytabex.app_elles.ui.idle
import fr.sytabex.app_elles.ui.shownTexts
import fr.sytabex.app_elles.ui.tags
import fr.sytabex.app_elles.ui.typeText
import fr.sytabex.app_elles.ui.welcome.WelcomeActivity
import fr.sytabex.home.ui.HomeActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Log in and log out through the program's start: the backend replacement makes each new account's SDK
 * login at the gateway stand-in, as the real backend does at its gateway.
 */
@RunWith(AppStartRunner::class)
@Config(application = AppEllesApplication::class, qualifiers = "h2000dp")
class LogInAndOutTest {
    private val application = RuntimeEnvironment.getApplication()
    private val screens = Screens()

    @get:Rule
    val sdk = SdkSession()

    @Before
    fun setUp() {
        // The hook must be in place before the test body calls createAccount, which is why it
        // lives in setUp.
        backend.store.gatewayAccounts = { login, password, id -> sdk.gateway.addAccount(login, password, login, userId = id) }
    }

    @After
    fun tearDown() = screens.close()

    @Test
    fun logInFromTheStartReachesHomeConnectedThenLogOutReturnsToTheStart() {
        // An account made earlier, its sector (Paris) chosen.
        backend.store.createAccount("lea@example.org", "Secret-pass1", "en").sectorId = 10
        // With every permission granted, the login leads straight to home rather than to the
        // onboarding, as LoginTest shows for the same view model.
        shadowOf(application).grantPermissions(*Permissions.requiredPermissions().toTypedArray())

        val welcome = screens.open(WelcomeActivity::class.java)
        waitFor(::idle) { "consentButton" in tags(welcome) }
        clickTagged(welcome, "consentButton")
        val onboarding = screens.open(OnBoardingActivity::class.java, nextStartedActivity(::idle))
        waitFor(::idle) { "finishButton" in tags(onboarding) }
        clickTagged(onboarding, "finishButton")
        waitFor(::idle) { "goToLoginButton" in tags(onboarding) }
        clickTagged(onboarding, "goToLoginButton")
        waitFor(::idle) { "logInButton" in tags(onboarding) }
        typeText(onboarding, "emailTextField", "lea@example.org")
        typeText(onboarding, "passwordTextField", "Secret-pass1")
        // The form is checked once the typing settles.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        clickTagged(onboarding, "logInButton")

        assertEquals(HomeActivity::class.java.name, nextStartedActivity(::idle).component?.className)
        waitFor(::idle) { SystemStateHandler().getSystemState() == SystemState.Ready }
        // The saved user is read through a request-time service taken from the app graph, so it
        // shows what the login stored.
        assertEquals("lea@example.org", appGraph.createRequestTimeService().getSavedUser()?.email)

        val account = screens.open(AccountActivity::class.java)
        waitFor(::idle) { "Log out" in shownTexts(account) }
        // This first click only asks to log out; the tagged button on the confirmation carries it
        // out.
        click(account, "Log out")
        idle()
        clickTagged(account, "logOutButton")
        assertEquals(OnBoardingActivity::class.java.name, nextStartedActivity(::idle).component?.className)
        waitFor(::idle) { SystemStateHandler().getSystemState() == SystemState.Disconnected }
        // Logging out clears the saved user as well as disconnecting the SDK.
        assertNull(appGraph.createRequestTimeService().getSavedUser())
    }
}

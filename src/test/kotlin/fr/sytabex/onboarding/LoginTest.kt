/*
 * Tests the login view model built by AppViewModelFactory over the app graph, calling it directly
 * rather than through a screen. logIn sets the form, starts the login and waits until either
 * callback stores a Result, so each test gets the destination or the error. The first test shows
 * that the destination depends on permissions: ON_BOARDING while they are missing, HOME once they
 * are granted, with the same credentials. The second checks the wrong-password error, then the
 * field checks, read from the latest values in the state flows' replay caches.
 */
package fr.sytabex.onboarding

import androidx.lifecycle.SavedStateHandle
import app.di.AppComponent
import app.di.AppViewModelFactory
import app.testing.AppStartRunner
import app.testing.PushTokenStandIn
import app.testing.SdkSession
import app.testing.appGraph
import app.testing.backend
import app.testing.waitFor
import com.veldalia.state.state.SystemState
import com.veldalia.state.statemgr.SystemStateHandler
import fr.sytabex.app_elles.ui.idle
import org.junit.Before
import app.onboarding.OnboardingDestination
import app.permission.Permissions
import fr.sytabex.appelles.core.common.domain.errors.AppEllesDomainErrors
import fr.sytabex.onboarding.login.LoginViewModel
import login.LoginDataForm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import fr.sytabex.app_elles.core.android.AppEllesApplication
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The login view model as the app graph builds it, the SDK's login made at the gateway stand-in. */
@RunWith(AppStartRunner::class)
@Config(application = AppEllesApplication::class, shadows = [PushTokenStandIn::class])
class LoginTest {
    private val application = RuntimeEnvironment.getApplication()
    @get:Rule
    val sdk = SdkSession()

    @Before
    fun setUp() {
        // Each account the backend creates also gets a gateway account, so the SDK's login that
        // follows the backend login can succeed.
        backend.store.gatewayAccounts = { login, password, id -> sdk.gateway.addAccount(login, password, login, userId = id) }
    }

    private fun loginViewModel() =
        AppViewModelFactory(appGraph, AppComponent(appGraph), SavedStateHandle()).loginViewModelProvider.get() as LoginViewModel

    private fun logIn(model: LoginViewModel, email: String, password: String): Result<OnboardingDestination> {
        model.onLoginDataFormChanged(LoginDataForm(email, password))
        var result: Result<OnboardingDestination>? = null
        // Both callbacks write result, so the wait below ends on either outcome.
        model.login({ result = Result.success(it) }, { result = Result.failure(it) })
        waitFor(::idle) { result != null }
        return result!!
    }

    @Test
    fun logInOpensTheOnboardingUntilThePermissionsAreGrantedThenHome() {
        // An account made earlier, its name given and its sector (Paris) chosen.
        val account = backend.store.createAccount("lea@example.org", "secret-password", "fr").apply { displayName = "Léa"; sectorId = 10 }
        val model = loginViewModel()
        // Set before the login, so this is the token the login registers for the device.
        PushTokenStandIn.token = "push-token-1"

        assertEquals(OnboardingDestination.ON_BOARDING, logIn(model, "lea@example.org", "secret-password").getOrThrow())
        assertEquals("lea@example.org", appGraph.createRequestTimeService().getSavedUser()?.email)
        // The login registers this device's push token with the new session's device.
        assertEquals(listOf("push-token-1"), backend.store.devicesOf(account.id).map { it.pushToken })

        // The SDK's login ends once the gateway has connected the user.
        waitFor(::idle) { SystemStateHandler().getSystemState() == SystemState.Ready }
        // Granting the permissions only after the first login is what changes the second login's
        // destination from ON_BOARDING to HOME.
        shadowOf(application).grantPermissions(*Permissions.requiredPermissions().toTypedArray())
        assertEquals(OnboardingDestination.HOME, logIn(model, "lea@example.org", "secret-password").getOrThrow())
    }

    @Test
    fun aWrongPasswordIsReportedAndTheFormChecksTheFields() {
        backend.store.createAccount("lea@example.org", "secret-password", "fr")
        val model = loginViewModel()

        val error = logIn(model, "lea@example.org", "wrong-password").exceptionOrNull()
        assertTrue("$error", error is AppEllesDomainErrors.InvalidCredentials)
        assertNull(appGraph.createRequestTimeService().getSavedUser())
        // The last replayed value is false, so loading ended after the failure.
        assertEquals(false, model.loadingState.replayCache.last())

        // The login button stays off for an address that is not one or a password the rules refuse.
        model.onLoginDataFormChanged(LoginDataForm("lea@", "secret-password"))
        // lastOrNull tolerates an empty cache until the field check has emitted, which is why the
        // test waits for it.
        waitFor(::idle) { model.emailValidState.replayCache.lastOrNull() == false }
        assertEquals(false, model.loginValidState.replayCache.last())
        // A valid address with a password of five characters isolates the password rule.
        model.onLoginDataFormChanged(LoginDataForm("lea@example.org", "short"))
        waitFor(::idle) { model.passwordValidState.replayCache.lastOrNull() == false }
        assertEquals(false, model.loginValidState.replayCache.last())
    }
}

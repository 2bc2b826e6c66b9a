package fr.sytabex.onboarding

import androidx.lifecycle.SavedStateHandle
import app.onboarding.IsOnBoardingNeededUseCaseImpl
import app.onboarding.OnboardingDestination
import app.password.PasswordStrengthCalculator
import app.permission.Permissions
import app.user2.ValidateStoredUserUseCase
import app.wrapper.AppWrapper
import fr.sytabex.appelles.core.common.domain.errors.AppEllesDomainErrors
import fr.sytabex.onboarding.login.LoginViewModel
import kotlinx.coroutines.runBlocking
import login.LoginDataForm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    private val application = RuntimeEnvironment.getApplication()
    @get:Rule
    val graph = OnboardingTestGraph(application)

    /** The stored-user check's SDK part (a valid alert-gateway token) is not in the build: it passes. */
    private val storedUserValid = object : ValidateStoredUserUseCase {
        override suspend fun invoke(params: Unit?): Result<Unit> = Result.success(Unit)
    }

    private fun loginViewModel() = LoginViewModel(
        IsOnBoardingNeededUseCaseImpl(AppWrapper(application), storedUserValid),
        graph.logInUseCase(), PasswordStrengthCalculator(), SavedStateHandle(),
    )

    private fun logIn(model: LoginViewModel, email: String, password: String): Result<OnboardingDestination> {
        model.onLoginDataFormChanged(LoginDataForm(email, password))
        var result: Result<OnboardingDestination>? = null
        model.login({ result = Result.success(it) }, { result = Result.failure(it) })
        graph.runUntil { result != null }
        return result!!
    }

    @Test
    fun logInOpensTheOnboardingUntilThePermissionsAreGrantedThenHome() {
        runBlocking { graph.backend.signUp("lea@example.org") }
        val model = loginViewModel()

        assertEquals(OnboardingDestination.ON_BOARDING, logIn(model, "lea@example.org", "secret-password").getOrThrow())
        assertEquals("lea@example.org", graph.backend.createRequestTimeService().getSavedUser()?.email)

        shadowOf(application).grantPermissions(*Permissions.requiredPermissions().toTypedArray())
        assertEquals(OnboardingDestination.HOME, logIn(model, "lea@example.org", "secret-password").getOrThrow())
    }

    @Test
    fun aWrongPasswordIsReportedAndTheFormChecksTheFields() {
        runBlocking { graph.backend.signUp("lea@example.org") }
        val model = loginViewModel()

        val error = logIn(model, "lea@example.org", "wrong-password").exceptionOrNull()
        assertTrue("$error", error is AppEllesDomainErrors.InvalidCredentials)
        assertNull(graph.backend.createRequestTimeService().getSavedUser())
        assertEquals(false, model.loadingState.replayCache.last())

        // The login button stays off for an address that is not one or a password the rules refuse.
        model.onLoginDataFormChanged(LoginDataForm("lea@", "secret-password"))
        graph.runUntil { model.emailValidState.replayCache.lastOrNull() == false }
        assertEquals(false, model.loginValidState.replayCache.last())
        model.onLoginDataFormChanged(LoginDataForm("lea@example.org", "short"))
        graph.runUntil { model.passwordValidState.replayCache.lastOrNull() == false }
        assertEquals(false, model.loginValidState.replayCache.last())
    }
}

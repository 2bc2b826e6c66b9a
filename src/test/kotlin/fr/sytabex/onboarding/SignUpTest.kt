package fr.sytabex.onboarding

import androidx.lifecycle.SavedStateHandle
import app.navigation.OnboardingScreen
import app.password.PasswordStrengthCalculator
import app.signup.screen.SignUpDataForm
import fr.sytabex.onboarding.signup.SignUpViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SignUpTest {
    @get:Rule
    val graph = OnboardingTestGraph(RuntimeEnvironment.getApplication())

    private fun signUpViewModel() =
        SignUpViewModel(graph.signUpUseCase(), PasswordStrengthCalculator(), SavedStateHandle())

    @Test
    fun anEmptyEmailIsRefusedAndKeepsTheButtonOff() {
        val model = signUpViewModel()
        model.onSignUpDataFormChanged(SignUpDataForm("", "Secret-pass1", termsOfServiceAccepted = true))
        graph.runUntil { model.emailValidityFlow.replayCache.isNotEmpty() && model.signUpDataState.value.password.isNotEmpty() }
        graph.runUntil { model.submitEnabledFlow.replayCache.lastOrNull() == false && model.emailValidityFlow.replayCache.last() == false }

        assertFalse(model.emailValidityFlow.replayCache.last())
        assertFalse(model.submitEnabledFlow.replayCache.last())

        // The terms must be accepted too, whatever the other fields.
        model.onSignUpDataFormChanged(SignUpDataForm("lea@example.org", "Secret-pass1", termsOfServiceAccepted = false))
        graph.runUntil { model.emailValidityFlow.replayCache.last() }
        assertFalse(model.submitEnabledFlow.replayCache.last())
    }

    @Test
    fun theOnboardingFollowsTheSavedUserAndTheGrantedPermissions() {
        // Leaving the presentation asks for the permissions while they are not granted.
        assertEquals(OnboardingScreen.PERMISSIONS, graph.nextScreen(OnboardingScreen.PRESENTATION).getOrThrow())
        // A login or a sign-up that left no saved user is an error, not a next screen.
        assertTrue(graph.nextScreen(OnboardingScreen.LOGIN).isFailure)
        assertTrue(graph.nextScreen(OnboardingScreen.SIGNUP).isFailure)
    }
}

package fr.sytabex.onboarding

import androidx.lifecycle.SavedStateHandle
import app.di.AppComponent
import app.di.AppViewModelFactory
import app.navigation.OnboardingScreen
import app.onboarding.GetNextOnboardingScreenUseCase
import app.onboarding.GetNextOnboardingScreenUseCaseImpl
import app.testing.AppStartRunner
import app.testing.appGraph
import app.testing.waitFor
import fr.sytabex.app_elles.ui.idle
import kotlinx.coroutines.runBlocking
import app.signup.screen.SignUpDataForm
import fr.sytabex.onboarding.signup.SignUpViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import fr.sytabex.app_elles.core.android.AppEllesApplication

@RunWith(AppStartRunner::class)
@Config(application = AppEllesApplication::class)
class SignUpTest {
    private fun signUpViewModel() =
        AppViewModelFactory(appGraph, AppComponent(appGraph), SavedStateHandle()).signUpViewModelProvider.get() as SignUpViewModel

    /** The screen the onboarding opens after [current], as OnBoardingViewModel's use case (built as the graph builds it) answers. */
    private fun nextScreen(current: OnboardingScreen?): Result<OnboardingScreen> = runBlocking {
        GetNextOnboardingScreenUseCaseImpl(appGraph.createAppWrapper(), appGraph.createSectorsService(), appGraph.createRequestTimeService())
            .execute(GetNextOnboardingScreenUseCase.Params(current))
    }

    @Test
    fun anEmptyEmailIsRefusedAndKeepsTheButtonOff() {
        val model = signUpViewModel()
        model.onSignUpDataFormChanged(SignUpDataForm("", "Secret-pass1", termsOfServiceAccepted = true))
        waitFor(::idle) { model.emailValidityFlow.replayCache.isNotEmpty() && model.signUpDataState.value.password.isNotEmpty() }
        waitFor(::idle) { model.submitEnabledFlow.replayCache.lastOrNull() == false && model.emailValidityFlow.replayCache.last() == false }

        assertFalse(model.emailValidityFlow.replayCache.last())
        assertFalse(model.submitEnabledFlow.replayCache.last())

        // The terms must be accepted too, whatever the other fields.
        model.onSignUpDataFormChanged(SignUpDataForm("lea@example.org", "Secret-pass1", termsOfServiceAccepted = false))
        waitFor(::idle) { model.emailValidityFlow.replayCache.last() }
        assertFalse(model.submitEnabledFlow.replayCache.last())
    }

    @Test
    fun theOnboardingFollowsTheSavedUserAndTheGrantedPermissions() {
        // Leaving the presentation asks for the permissions while they are not granted.
        assertEquals(OnboardingScreen.PERMISSIONS, nextScreen(OnboardingScreen.PRESENTATION).getOrThrow())
        // A login or a sign-up that left no saved user is an error, not a next screen.
        assertTrue(nextScreen(OnboardingScreen.LOGIN).isFailure)
        assertTrue(nextScreen(OnboardingScreen.SIGNUP).isFailure)
    }
}

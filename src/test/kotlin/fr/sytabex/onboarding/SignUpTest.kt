package fr.sytabex.onboarding

import androidx.lifecycle.SavedStateHandle
import app.navigation.OnboardingScreen
import app.password.PasswordStrengthCalculator
import app.sector.ui.selectSector
import app.signup.screen.SignUpDataForm
import fr.sytabex.onboarding.finish.FinishViewModel
import fr.sytabex.onboarding.signup.SignUpViewModel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SignUpTest {
    private val graph = OnboardingTestGraph(RuntimeEnvironment.getApplication())

    @After
    fun tearDown() = graph.stop()

    private fun signUpViewModel() =
        SignUpViewModel(graph.signUpUseCase(), PasswordStrengthCalculator(), SavedStateHandle())

    @Test
    fun signUpWithValidFieldsReachesTheFinishScreen() {
        // A new user starts with the presentation and, permissions aside, goes on to the sign-up form.
        assertEquals(OnboardingScreen.PRESENTATION, graph.nextScreen(null).getOrThrow())
        assertEquals(OnboardingScreen.SIGNUP, graph.nextScreen(OnboardingScreen.PERMISSIONS).getOrThrow())

        val model = signUpViewModel()
        model.onSignUpDataFormChanged(SignUpDataForm("lea@example.org", "Secret-pass1", termsOfServiceAccepted = true))
        graph.runUntil { model.submitEnabledFlow.replayCache.lastOrNull() == true }

        // The sign-up button's click, as SignUpScreen runs it (OnCreateButtonClickedCoroutine).
        var succeeded = false
        var error: Throwable? = null
        runBlocking { model.submitSignUp(model.signUpDataState.value, { succeeded = true }, { error = it }) }
        assertNull(error)
        assertTrue(succeeded)
        assertEquals("lea@example.org", graph.backend.createRequestTimeService().getSavedUser()?.email)

        // No position under test, so no sector came with the account: the sector selection follows.
        assertEquals(OnboardingScreen.SECTOR_SELECTION, graph.nextScreen(OnboardingScreen.SIGNUP).getOrThrow())
        val sectors = graph.sectorSelectorViewModel()
        graph.runUntil { sectors.sectors.value.isNotEmpty() }
        var selected = false
        runBlocking { selectSector(sectors, 10, { error = it }, { selected = true }) }
        assertNull(error)
        assertTrue(selected)

        assertEquals(OnboardingScreen.FINISH, graph.nextScreen(OnboardingScreen.SECTOR_SELECTION).getOrThrow())
        val finish = FinishViewModel(graph.backend.createRequestTimeService(), graph.backend.createSectorsService())
        graph.runUntil { finish.sectorState.value != null }
        assertEquals("lea@example.org", finish.idState.value)
        assertEquals("Paris", finish.sectorState.value)
    }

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

package fr.sytabex.password.ui.changepassword

import android.os.Looper
import app.changepassword.support.ChangePasswordDataForm
import app.changepassword.support.ChangePasswordRequest
import app.password.PasswordStrength
import app.password.PasswordStrengthCalculator
import app.user2.ChangeUserPasswordUseCaseImpl
import fr.sytabex.onboarding.OnboardingTestGraph
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ChangePasswordTest {
    private val graph = OnboardingTestGraph(RuntimeEnvironment.getApplication())
    private val backend = graph.backend

    @After
    fun tearDown() = graph.stop()

    @Test
    fun changeThePasswordFromTheAccount() {
        runBlocking {
            backend.signUp("lea@example.org")
            backend.logIn("lea@example.org")
        }
        val users = backend.createRequestTimeService()
        val model = ChangePasswordViewModel(PasswordStrengthCalculator(), ChangeUserPasswordUseCaseImpl(users, backend.userService), users)
        assertEquals("lea@example.org", model.userEmail)

        fun submitEnabled(form: ChangePasswordDataForm): Boolean {
            model.uiState.value = form
            shadowOf(Looper.getMainLooper()).idle()
            return model.submitEnabledFlow.replayCache.last()
        }
        // The button stays off for a confirmation that differs, a blank current password, a password the rules refuse.
        assertEquals(false, submitEnabled(ChangePasswordDataForm("secret-password", "New-pass1", "New-pass2")))
        assertEquals(false, submitEnabled(ChangePasswordDataForm("  ", "New-pass1", "New-pass1")))
        assertEquals(false, submitEnabled(ChangePasswordDataForm("secret-password", "short", "short")))
        assertEquals(PasswordStrength.INVALID, model.strengthFlow.replayCache.last())
        assertEquals(true, submitEnabled(ChangePasswordDataForm("secret-password", "New-pass1", "New-pass1")))

        // The change button, as ChangePassword runs it.
        var done = false
        runBlocking { ChangePasswordRequest(model, { done = true }, { throw it }).execute() }
        assertTrue(done)
        assertEquals(false, model.loadingFlow.replayCache.last())
        runBlocking { backend.logIn("lea@example.org", "New-pass1") }
    }
}

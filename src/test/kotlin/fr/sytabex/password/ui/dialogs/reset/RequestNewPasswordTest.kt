package fr.sytabex.password.ui.dialogs.reset

import app.ui.resetpassword.requestNewPassword
import app.user2.RequestNewPasswordUseCaseImpl
import fr.sytabex.onboarding.OnboardingTestGraph
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RequestNewPasswordTest {
    private val graph = OnboardingTestGraph(RuntimeEnvironment.getApplication())
    private val backend = graph.backend

    @After
    fun tearDown() = graph.stop()

    @Test
    fun theDialogSendsOnlyForAnAddressAndShowsTheRequestLoading() {
        runBlocking { backend.signUp("lea@example.org") }
        val model = RequestNewPasswordViewModel(RequestNewPasswordUseCaseImpl(backend.analyticsService, backend.userService))

        // The send button follows the typed address, not the request's loading state.
        model.onEmailChanged("lea@")
        graph.runUntil { model.isEmailValidFlow.replayCache.lastOrNull() == false }
        model.onEmailChanged("lea@example.org")
        graph.runUntil { model.isEmailValidFlow.replayCache.lastOrNull() == true }

        var sent = false
        var error: Throwable? = null
        runBlocking { requestNewPassword(model, "lea@example.org", { error = it }, { sent = true }) }
        assertTrue("$error", sent)
        assertEquals(false, model.isLoadingFlow.replayCache.last())
        assertEquals(listOf("lea@example.org"), backend.backend.store.outbox.filter { it.kind == "new-password" }.map { it.to })
    }
}

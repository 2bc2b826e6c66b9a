package fr.sytabex.contacts.ui

import androidx.lifecycle.SavedStateHandle
import app.contacts.SendProtectorInvitationUseCase
import app.invite.ui.onInviteProtectorClick
import app.model.AngelRelationshipStatus
import app.testing.BackendGraph
import app.ui.state.UiState
import fr.sytabex.appelles.core.common.domain.errors.AppEllesDomainErrors
import fr.sytabex.contacts.ui.protectorinvitation.ProtectorInvitationViewModel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** The protector invitation screen's model: typing an address, its validity, sending the invitation. */
@RunWith(RobolectricTestRunner::class)
class ProtectorInvitationViewModelTest {
    private val graph = BackendGraph(RuntimeEnvironment.getApplication())
    private val users = graph.createRequestTimeService()
    private val model = ProtectorInvitationViewModel(
        SendProtectorInvitationUseCase(graph.createAccountRepository(), users),
        SavedStateHandle(),
    )

    @After
    fun tearDown() = graph.stop()

    /** Types [email] and returns the validity the screen enables its invite button with. */
    private fun type(email: String): Boolean {
        model.onProtectorEmailChanged(email)
        // past the model's 300 ms debounce
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS)
        return model.events.replayCache.last()
    }

    /** Presses invite and waits for the result to leave Loading. */
    private fun invite(): UiState<Unit> {
        var sent = false
        model.onInviteProtectorClick(onSuccess = { sent = true })
        val end = System.currentTimeMillis() + 10_000
        while (model.result.value is UiState.Loading && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
        return model.result.value.also { if (it is UiState.Success) assertTrue(sent) }
    }

    @Test
    fun invalidAddressKeepsInviteOffAndOwnAddressShowsTheError() {
        runBlocking {
            graph.signUp("lea@example.org")
            graph.signUp("sam@example.org")
            graph.logIn("lea@example.org")
        }
        assertFalse(type("lea@example"))
        assertFalse(type("not an address"))

        assertTrue(type("lea@example.org"))
        val own = invite()
        assertTrue("$own", (own as UiState.Error).error is AppEllesDomainErrors.CannotCreateRelationshipWithSelf)
        model.onErrorHandled()
        assertTrue(model.result.value is UiState.Success)

        assertTrue(type("sam@example.org"))
        assertTrue(invite() is UiState.Success)
        val relationship = users.getSavedUser()!!.angelRelationships!!.single()
        assertEquals("sam@example.org", relationship.angel.email)
        assertEquals(AngelRelationshipStatus.PENDING, relationship.status)
    }
}

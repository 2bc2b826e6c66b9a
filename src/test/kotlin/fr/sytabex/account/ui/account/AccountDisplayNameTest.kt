package fr.sytabex.account.ui.account

import androidx.lifecycle.SavedStateHandle
import app.coroutines.CoroutinesDispatcherProvider
import app.user2.ModifyUserUseCase
import app.user2.ModifyUserUseCaseImpl
import app.user2.UpdateDisplayNameUseCaseImpl
import fr.sytabex.account.ui.dialogs.brirora.BriroRaDialogViewModel
import fr.sytabex.onboarding.OnboardingTestGraph
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AccountDisplayNameTest {
    private val graph = OnboardingTestGraph(RuntimeEnvironment.getApplication())
    private val backend = graph.backend

    @After
    fun tearDown() = graph.stop()

    private fun accountViewModel() = AccountViewModel(
        backend.analyticsService,
        CoroutinesDispatcherProvider(Dispatchers.Default, Dispatchers.Default, Dispatchers.IO, Dispatchers.Main),
        backend.createRequestTimeService(),
        SavedStateHandle(),
    )

    @Test
    fun changeTheDisplayName() {
        runBlocking {
            backend.signUp("lea@example.org")
            backend.logIn("lea@example.org")
        }
        val account = accountViewModel()
        graph.runUntil { account.emailFlow.value.text == "lea@example.org" }

        account.updateDisplayName("Léa")
        graph.runUntil { account.unsavedChangesStateFlow.value }
        assertTrue(account.displayNameFlow.value.isValid)

        // The save dialog's button, as BriroRaDialog runs it.
        val users = backend.createRequestTimeService()
        val dialog = BriroRaDialogViewModel(
            ModifyUserUseCaseImpl(backend.analyticsService, UpdateDisplayNameUseCaseImpl(users), users), users,
        )
        val saved = runBlocking {
            dialog.modificationsStore(ModifyUserUseCase.Params(displayName = account.displayNameFlow.value.text, email = account.emailFlow.value.text))
        }.getOrThrow()
        assertEquals("Léa", saved.displayName)
        assertEquals("Léa", runBlocking { backend.userService.getUser(saved.id) }.getOrThrow().displayName)

        // Reopened once saved, the form shows the new name and no longer differs from the account.
        val reopened = accountViewModel()
        graph.runUntil { reopened.displayNameFlow.value.text == "Léa" }
        graph.runUntil { !reopened.unsavedChangesStateFlow.value }
        assertFalse(reopened.unsavedChangesStateFlow.value)
    }

    @Test
    fun aTooLongDisplayNameIsInvalid() {
        val account = accountViewModel()
        account.updateDisplayName("x".repeat(31))
        assertFalse(account.displayNameFlow.value.isValid)
        account.updateDisplayName("")
        assertFalse(account.displayNameFlow.value.isValid)
    }
}

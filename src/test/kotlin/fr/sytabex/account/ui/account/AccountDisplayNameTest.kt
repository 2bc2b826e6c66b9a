package fr.sytabex.account.ui.account

import androidx.lifecycle.SavedStateHandle
import app.coroutines.CoroutinesDispatcherProvider
import fr.sytabex.onboarding.OnboardingTestGraph
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AccountDisplayNameTest {
    @get:Rule
    val graph = OnboardingTestGraph(RuntimeEnvironment.getApplication())
    private val backend = graph.backend

    private fun accountViewModel() = AccountViewModel(
        backend.analyticsService,
        CoroutinesDispatcherProvider(Dispatchers.Default, Dispatchers.Default, Dispatchers.IO, Dispatchers.Main),
        backend.createRequestTimeService(),
        SavedStateHandle(),
    )

    @Test
    fun aTooLongDisplayNameIsInvalid() {
        val account = accountViewModel()
        account.updateDisplayName("x".repeat(31))
        assertFalse(account.displayNameFlow.value.isValid)
        account.updateDisplayName("")
        assertFalse(account.displayNameFlow.value.isValid)
    }
}

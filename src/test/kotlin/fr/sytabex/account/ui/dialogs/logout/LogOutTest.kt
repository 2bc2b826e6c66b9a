package fr.sytabex.account.ui.dialogs.logout

import androidx.work.Data
import androidx.work.WorkInfo
import app.bookmarks.SharedPrefsBookmarksStore
import app.coroutines.CoroutinesDispatcherProvider
import app.testing.recorder
import app.user.SessionState
import app.user2.LogOutUseCase
import fr.sytabex.onboarding.OnboardingTestGraph
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class LogOutTest {
    private val graph = OnboardingTestGraph(RuntimeEnvironment.getApplication())
    private val backend = graph.backend

    @After
    fun tearDown() = graph.stop()

    @Test
    fun logOutFromTheAccountDialog() {
        runBlocking {
            backend.signUp("lea@example.org")
            backend.logIn("lea@example.org")
        }
        val tokens = backend.session.apiToken to backend.session.apiRefreshToken
        SharedPrefsBookmarksStore(backend.sharedPreferences).setBookmarked("poi-paris-hopital", true)
        // The alert SDK, the notifications and the screens are other parts: recorded here.
        val calls = mutableListOf<String>()
        val workManager = backend.createPreferencesClient()
        val logOut = LogOutUseCase(
            recorder(calls, answer = true), backend.analyticsService, SessionState(backend.session, workManager),
            backend.createBookmarksUseCase(),
            CoroutinesDispatcherProvider(Dispatchers.Default, Dispatchers.Default, Dispatchers.IO, Dispatchers.Main),
            recorder(calls), recorder(calls), backend.createRequestTimeService(),
        )

        // The dialog's log-out button, as LogOutDialog runs it.
        var done = false
        var error: Throwable? = null
        LogOutDialogViewModel(logOut).onLogoutRequested({ error = it }, { done = true })
        graph.runUntil { done || error != null }

        assertTrue("$error", done)
        assertEquals(listOf("isReady()", "stop()", "clear()", "openLogin(lea@example.org)"), calls)
        assertNull(backend.session.apiToken)
        assertNull(backend.createRequestTimeService().getSavedUser())
        assertTrue(SharedPrefsBookmarksStore(backend.sharedPreferences).bookmarkedIdsFlow.value.isEmpty())
        // The server logout waits for a network, with the tokens the session held.
        val work = workManager.getWorkInfosForUniqueWork("fr.sytabex.app_elles.services.user.WORKER_LOGOUT").get().single()
        assertEquals(WorkInfo.State.ENQUEUED, work.state)
        assertTrue(work.tags.contains("WORKER_TAG_LOGOUT"))
        // (Room refuses the main thread.)
        val input = Executors.newSingleThreadExecutor().submit<Data> {
            workManager.workDatabase.workSpecDao().getWorkSpec(work.id.toString())!!.input
        }.get()
        assertEquals(tokens.first, input.getString("fr.sytabex.app_elles.services.user.WORKER_LOGOUT_API_TOKEN"))
        assertEquals(tokens.second, input.getString("fr.sytabex.app_elles.services.user.WORKER_LOGOUT_API_REFRESH_TOKEN"))
    }
}

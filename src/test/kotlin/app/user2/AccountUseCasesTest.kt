/*
 * Each test builds a use case from the application's own graph, runs it against the backend
 * replacement, and then checks both the server's record (through backend.store or userService) and
 * what the app kept locally (the session's tokens and the saved user). The runner starts a new
 * backend for every test, and JUnit makes a new instance of the class for every test, so the
 * fields and accounts of one test never reach another. The parts outside this code (the alert
 * SDK's login, the notifications and the screens) are replaced by recorders or by an inline
 * AuthContract, so the tests can see what they were handed and in what order. Failures are checked
 * by exception class.
 */
package app.user2

import app.alert.AuthContract
import app.auth.AuthRepositoryImpl
import app.sectors.OnSectorSelectedUseCaseImpl
import app.sectors.RequestSectorByLocationUseCaseImpl
import app.bookmarks.SharedPrefsBookmarksStore
import app.coroutines.CoroutinesDispatcherProvider
import app.testing.AppStartRunner
import app.testing.appGraph
import app.testing.backend
import app.testing.logIn
import app.testing.loggedInUser
import app.testing.recorder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import androidx.work.impl.utils.WorkForegroundUpdater
import androidx.work.impl.utils.WorkProgressUpdater
import app.auth2.AuthSession
import app.network.ApiSettings
import app.user.SessionState
import fr.sytabex.appelles.core.network.services.user.ApiLogoutWorker
import app.wrapper.AppWrapper
import location2.AndroidLocationService
import app.testing.PASSWORD
import fr.sytabex.appelles.core.common.domain.errors.AppEllesDomainErrors
import fr.sytabex.appellescommons.DomainError
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import fr.sytabex.app_elles.core.android.AppEllesApplication
import org.robolectric.RuntimeEnvironment
import java.io.File

/** The account's use cases on the program's own graph (the application's), against the backend replacement. */
@RunWith(AppStartRunner::class)
@Config(application = AppEllesApplication::class)
class AccountUseCasesTest {
    /**
     * Read during construction, after the runner has already created the application, so the graph
     * exists.
     */
    private val graph = appGraph
    /**
     * The same session object that the use cases update, so its tokens show what they did.
     */
    private val session = graph.session.get()
    private val userService = graph.userService.get()
    private val analyticsService = graph.analyticsService.get()
    private val sharedPreferences = graph.sharedPreferences.get()

    private fun assertFails(expected: Class<*>, result: Result<*>) =
        assertTrue("${result.exceptionOrNull()}", expected.isInstance(result.exceptionOrNull()))

    @Test
    fun requestNewPassword() = runBlocking {
        // The account is made directly in the store, because asking for a new password needs no
        // login.
        backend.store.createAccount("lea@example.org", PASSWORD, "fr")
        val requestNewPassword = RequestNewPasswordUseCaseImpl(analyticsService, userService)

        requestNewPassword(UserEmailUseCase.Params("lea@example.org")).getOrThrow()
        // Exactly one new-password mail has gone out, and it is addressed to lea.
        assertEquals(listOf("lea@example.org"), backend.store.outbox.filter { it.kind == "new-password" }.map { it.to })

        assertFails(AppEllesDomainErrors.InvalidEmail::class.java, requestNewPassword(UserEmailUseCase.Params("lea@")))
        assertFails(AppEllesDomainErrors.InvalidParameters::class.java, requestNewPassword(null))
        // The two invalid requests sent no mail, so they were refused before reaching the server.
        assertEquals(1, backend.store.outbox.size)
    }

    @Test
    fun changePassword() = runBlocking<Unit> {
        // Makes lea's account with PASSWORD and logs her in, leaving tokens and a saved user.
        graph.loggedInUser("lea@example.org")
        val changePassword = ChangeUserPasswordUseCaseImpl(graph.createRequestTimeService(), userService)

        // The successful change below uses PASSWORD as the old password, so none of these three
        // refused changes may have altered it.
        assertFails(AppEllesDomainErrors.InvalidOldPassword::class.java, changePassword(ChangeUserPasswordUseCase.Params("wrong-password", "new-password")))
        assertFails(DomainError.InvalidPassword::class.java, changePassword(ChangeUserPasswordUseCase.Params(PASSWORD, "short")))
        assertFails(AppEllesDomainErrors.InvalidParameters::class.java, changePassword(ChangeUserPasswordUseCase.Params(" ", "new-password")))

        changePassword(ChangeUserPasswordUseCase.Params(PASSWORD, "new-password")).getOrThrow()
        // The old password is now refused; the next call throws if the new one is refused as well.
        assertFails(AppEllesDomainErrors.InvalidCredentials::class.java, userService.login("lea@example.org", PASSWORD, ""))
        graph.logIn("lea@example.org", "new-password")
    }

    @Test
    fun modifyUser() = runBlocking {
        // sam must exist so that lea taking sam's address can be refused as already used.
        backend.store.createAccount("sam@example.org", PASSWORD, "fr")
        val user = graph.loggedInUser("lea@example.org")
        val usersRepository = graph.createRequestTimeService()
        val modifyUser = ModifyUserUseCaseImpl(analyticsService, UpdateDisplayNameUseCaseImpl(usersRepository), usersRepository)
        // The token is kept from before the change so it can be compared after.
        val token = session.apiToken

        val modified = modifyUser(ModifyUserUseCase.Params(displayName = "Léa", email = "lea.m@example.org")).getOrThrow()
        assertEquals("Léa" to "lea.m@example.org", modified.displayName to modified.email)
        // The server's copy and the locally saved user both match the returned user.
        assertEquals(modified, userService.getUser(user.id).getOrThrow())
        assertEquals(modified, usersRepository.getSavedUser())
        // A new e-mail means a new login, so the session holds new tokens.
        assertNotEquals(token, session.apiToken)

        assertFails(AppEllesDomainErrors.EmailAlreadyExists::class.java, modifyUser(ModifyUserUseCase.Params(email = "sam@example.org")))
        assertFails(AppEllesDomainErrors.InvalidEmail::class.java, modifyUser(ModifyUserUseCase.Params(email = "not-an-email")))
        assertFails(DomainError.InvalidDisplayName::class.java, modifyUser(ModifyUserUseCase.Params(displayName = "x".repeat(31))))
        // The user is unchanged after the three refusals, so none of them reached the server.
        assertEquals(modified, userService.getUser(user.id).getOrThrow())
    }

    /** The alert SDK's login (AuthContract, another part): records what it is handed and answers [sdkResult]. */
    private val sdkLogins = mutableListOf<AuthContract.Params?>()
    /**
     * Success by default; logIn sets it to a failure to test a refused SDK login.
     */
    private var sdkResult = Result.success(Unit)
    private val logIn = LoginUseCaseImpl(
        analyticsService, AuthRepositoryImpl(),
        object : AuthContract {
            // Records the params whatever the result, so sdkLogins counts every call that reached
            // the SDK, including failed ones.
            override suspend fun invoke(params: AuthContract.Params?): Result<Unit> = sdkResult.also { sdkLogins += params }
        },
        graph.createSectorsRepository(), graph.createRequestTimeService(), userService
    )
    /**
     * Sign-up logs in through the same logIn, so its SDK login is also recorded in sdkLogins.
     */
    private val signUp = RuntimeEnvironment.getApplication().let { application ->
        UserAccountCreationUseCaseImpl(
            OnSectorSelectedUseCaseImpl(analyticsService, graph.createSectorsRepository(), graph.createRequestTimeService()),
            RequestSectorByLocationUseCaseImpl(AndroidLocationService(application, AppWrapper(application)), graph.createSectorsService()),
            logIn, userService, analyticsService
        )
    }

    @Test
    fun logIn() = runBlocking {
        // The account's sector is set before logging in, so that the login can select it in the
        // session.
        val account = backend.store.createAccount("lea@example.org", PASSWORD, "fr").apply { sectorId = 10 }
        val users = graph.createRequestTimeService()

        logIn(LogInUseCase.Params("lea@example.org", PASSWORD)).getOrThrow()
        val user = users.getSavedUser()!!
        assertEquals(userService.getUser(user.id).getOrThrow(), user)
        // The login loaded the account's sector into the session.
        assertEquals("Paris", session.selectedSectorFlow.value?.name)
        // The SDK is handed the account's own SDK login and password.
        assertEquals(listOf(AuthContract.Params("user${account.veldaliaId}", account.veldaliaPassword)), sdkLogins)

        // A failed SDK login fails the login and clears the session the API login saved.
        sdkResult = Result.failure(IllegalStateException("SDK refused"))
        // The API login succeeded this time, which is why a token and saved user existed to be
        // cleared.
        assertTrue(logIn(LogInUseCase.Params("lea@example.org", PASSWORD)).isFailure)
        assertNull(session.apiToken)
        assertNull(users.getSavedUser())
    }

    @Test
    fun signUp() = runBlocking {
        // No account exists beforehand; sign-up creates it on the backend and then logs in.
        signUp(UserAccountCreationUseCase.Params("max@example.org", PASSWORD)).getOrThrow()
        val user = graph.createRequestTimeService().getSavedUser()!!
        assertEquals("max@example.org", user.email)
        assertEquals(user, userService.getUser(user.id).getOrThrow())
        // The sign-up's login reached the SDK exactly once.
        assertEquals(1, sdkLogins.size)
        // Without the location permission no sector is found, and that does not fail the sign-up.
        assertNull(user.sector)
    }

    /** Sign-up and log-in stop at these errors before the login reaches the alert SDK. */
    @Test
    fun signUpAndLogInErrors() = runBlocking {
        backend.store.createAccount("lea@example.org", PASSWORD, "fr")
        // sam belongs to another organisation, which sign-up must refuse with its own error.
        backend.store.createAccount("sam@example.org", PASSWORD, "fr", organisation = "partner")

        assertFails(AppEllesDomainErrors.InvalidEmail::class.java, signUp(UserAccountCreationUseCase.Params("lea@", PASSWORD)))
        assertFails(DomainError.InvalidPassword::class.java, signUp(UserAccountCreationUseCase.Params("max@example.org", "short")))
        // The capital letter still counts as lea's existing address, so the test expects the
        // e-mail comparison to ignore case.
        assertFails(AppEllesDomainErrors.EmailAlreadyExists::class.java, signUp(UserAccountCreationUseCase.Params("Lea@example.org", PASSWORD)))
        assertFails(AppEllesDomainErrors.AccountAlreadyExistsInOtherOrganisation::class.java, signUp(UserAccountCreationUseCase.Params("sam@example.org", PASSWORD)))

        // A failed login leaves no session behind.
        graph.logIn("lea@example.org")
        // The earlier successful logIn left a session, so the nulls below show that the failed
        // login cleared it.
        assertFails(AppEllesDomainErrors.InvalidCredentials::class.java, logIn(LogInUseCase.Params("lea@example.org", "wrong-password")))
        assertNull(session.apiToken)
        assertNull(graph.createRequestTimeService().getSavedUser())
        assertFails(AppEllesDomainErrors.InvalidEmail::class.java, logIn(LogInUseCase.Params("lea@", PASSWORD)))
        // The inline AuthContract records every call, so an empty list means that none of these
        // failures reached the SDK.
        assertTrue(sdkLogins.isEmpty())
    }

    /** The graph's dispatchers, with a main dispatcher that runs at once on the test's (main) thread. */
    private val dispatchers = CoroutinesDispatcherProvider(Dispatchers.Default, Dispatchers.Default, Dispatchers.IO, Dispatchers.Main.immediate)

    @Test
    fun logOut() = runBlocking {
        graph.loggedInUser("lea@example.org")
        val users = graph.createRequestTimeService()
        val workManager = graph.createPreferencesClient()
        // Kept before logging out, to check afterwards that the backend no longer honours it.
        val refreshToken = session.apiRefreshToken!!
        // The alert SDK, the notifications (CacheService) and the screens are other parts: recorded here.
        val calls = mutableListOf<String>()
        // The first recorder answers true to its Boolean call (isReady), so the stop path runs;
        // all three recorders write into one list, so the order across them can be checked.
        val logOut = LogOutUseCase(
            recorder(calls, answer = true), analyticsService, SessionState(session, workManager),
            graph.createBookmarksUseCase(), dispatchers, recorder(calls), recorder(calls), users
        )

        logOut(null).getOrThrow()
        // The SDK is checked and stopped, the notifications are cleared, and the login screen
        // opens with lea's address.
        assertEquals(listOf("isReady()", "stop()", "clear()", "openLogin(lea@example.org)"), calls)
        assertNull(session.apiToken)
        assertNull(users.getSavedUser())

        // The server logout is left to a worker that gets the tokens the session held.
        val work = workManager.getWorkInfosForUniqueWork("fr.sytabex.app_elles.services.user.WORKER_LOGOUT").get().single()
        // The job's input is read from WorkManager's own database, off the test thread.
        val input = withContext(Dispatchers.IO) { workManager.workDatabase.workSpecDao().getWorkSpec(work.id.toString())!!.input }
        // The worker is built by hand with the queued input and run directly, rather than through
        // WorkManager's scheduling.
        val worker = ApiLogoutWorker(
            RuntimeEnvironment.getApplication(),
            WorkerParameters(
                work.id, input, work.tags, WorkerParameters.RuntimeExtras(), 0, 0, workManager.configuration.executor,
                Dispatchers.Default, workManager.workTaskExecutor, workManager.configuration.workerFactory,
                WorkProgressUpdater(workManager.workDatabase, workManager.workTaskExecutor),
                WorkForegroundUpdater(workManager.workDatabase, workManager.processor, workManager.workTaskExecutor)
            ),
            ApiSettings.baseUrl, { AuthSession(session) }, graph.moshi.get(), graph.createRetrofitBuilder(), session
        )
        assertEquals(ListenableWorker.Result.success(), worker.doWork())
        // After the worker's success, the backend refuses the old refresh token.
        assertTrue(runCatching { backend.store.refresh(refreshToken) }.isFailure)
    }

    @Test
    fun deleteAccount() = runBlocking {
        backend.store.createAccount("sam@example.org", PASSWORD, "fr")
        graph.loggedInUser("lea@example.org")
        val users = graph.createRequestTimeService()
        // A bookmark is set so that the deletion's clearing of bookmarks can be checked.
        val bookmarks = SharedPrefsBookmarksStore(sharedPreferences).apply { setBookmarked("poi-paris-hopital", true) }
        // The alert SDK, the notifications and the screens are other parts: recorded here.
        val calls = mutableListOf<String>()
        // Used here as the delete-account use case, as the asserts below show.
        val deleteAccount = StoredUserValidator(
            recorder(calls, answer = true), analyticsService, graph.createBookmarksUseCase(), dispatchers,
            recorder(calls), recorder(calls), users, userService
        )

        deleteAccount(null).getOrThrow()
        // Unlike log-out, onShow is called and the login screen opens with no address.
        assertEquals(listOf("isReady()", "stop()", "onShow()", "openLogin(null)"), calls)
        assertFails(AppEllesDomainErrors.InvalidCredentials::class.java, userService.login("lea@example.org", PASSWORD, ""))
        assertNull(session.apiToken)
        assertNull(users.getSavedUser())
        assertTrue(SharedPrefsBookmarksStore(sharedPreferences).bookmarkedIdsFlow.value.isEmpty())
        // With no saved user left, a second deletion fails at once.
        assertFails(AppEllesDomainErrors.NoUserDataSaved::class.java, deleteAccount(null))

        // When the server refuses (the account is already gone there), nothing is stopped or cleared.
        calls.clear()
        // A fresh login and bookmark, then sam is removed on the server directly with the
        // session's own token, so the use case's server request fails.
        val sam = graph.logIn("sam@example.org")
        bookmarks.setBookmarked("poi-paris-hopital", true)
        backend.store.deleteAccount(backend.store.authenticate(session.apiToken), sam.id)
        assertTrue(deleteAccount(null).isFailure)
        // Nothing was recorded, and the saved user and bookmarks are left as they were.
        assertEquals(emptyList<String>(), calls)
        assertEquals(sam, users.getSavedUser())
        assertEquals(setOf("poi-paris-hopital"), SharedPrefsBookmarksStore(sharedPreferences).bookmarkedIdsFlow.value)
    }

    @Test
    fun accountPhoto() = runBlocking {
        val user = graph.loggedInUser("lea@example.org")
        val users = graph.createRequestTimeService()
        val dir = RuntimeEnvironment.getApplication().cacheDir
        val notAnImage = File(dir, "notes.txt").apply { writeText("not a photo") }
        // A text file given as a photo is refused as invalid.
        assertFails(AppEllesDomainErrors.InvalidPhoto::class.java, users.addSavedUserPhoto("file://${notAnImage.path}"))

        val photo = File(dir, "me.png").apply { writeBytes(byteArrayOf(-119, 80, 78, 71, 13, 10, 26, 10)) }
        users.addSavedUserPhoto("file://${photo.path}").getOrThrow()
        // The upload set the photo on the server, and the same media is in the local copy.
        val media = userService.getUser(user.id).getOrThrow().photo!!
        assertEquals(media, users.getSavedUser()?.photo)
        users.deleteSavedUserPhoto().getOrThrow()
        // Deleting the photo clears it on the server and in the saved user.
        assertNull(userService.getUser(user.id).getOrThrow().photo)
        assertNull(users.getSavedUser()?.photo)
    }
}

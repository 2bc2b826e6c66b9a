package app.user2

import app.alert.AuthContract
import app.auth.AuthRepositoryImpl
import app.sectors.OnSectorSelectedUseCaseImpl
import app.sectors.RequestSectorByLocationUseCaseImpl
import app.testing.BackendGraph
import app.wrapper.AppWrapper
import location2.AndroidLocationService
import app.testing.BackendGraph.Companion.PASSWORD
import fr.sytabex.appelles.core.common.domain.errors.AppEllesDomainErrors
import fr.sytabex.appellescommons.DomainError
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AccountUseCasesTest {
    private val graph = BackendGraph(RuntimeEnvironment.getApplication())

    @After
    fun tearDown() = graph.stop()

    private fun assertFails(expected: Class<*>, result: Result<*>) =
        assertTrue("${result.exceptionOrNull()}", expected.isInstance(result.exceptionOrNull()))

    @Test
    fun requestNewPassword() = runBlocking {
        graph.signUp("lea@example.org")
        val requestNewPassword = RequestNewPasswordUseCaseImpl(graph.analyticsService, graph.userService)

        requestNewPassword(UserEmailUseCase.Params("lea@example.org")).getOrThrow()
        assertEquals(listOf("lea@example.org"), graph.backend.store.outbox.filter { it.kind == "new-password" }.map { it.to })

        assertFails(AppEllesDomainErrors.InvalidEmail::class.java, requestNewPassword(UserEmailUseCase.Params("lea@")))
        assertFails(AppEllesDomainErrors.InvalidParameters::class.java, requestNewPassword(null))
        assertEquals(1, graph.backend.store.outbox.size)
    }

    @Test
    fun changePassword() = runBlocking<Unit> {
        graph.signUp("lea@example.org")
        graph.logIn("lea@example.org")
        val changePassword = ChangeUserPasswordUseCaseImpl(graph.createRequestTimeService(), graph.userService)

        assertFails(AppEllesDomainErrors.InvalidOldPassword::class.java, changePassword(ChangeUserPasswordUseCase.Params("wrong-password", "new-password")))
        assertFails(DomainError.InvalidPassword::class.java, changePassword(ChangeUserPasswordUseCase.Params(PASSWORD, "short")))
        assertFails(AppEllesDomainErrors.InvalidParameters::class.java, changePassword(ChangeUserPasswordUseCase.Params(" ", "new-password")))

        changePassword(ChangeUserPasswordUseCase.Params(PASSWORD, "new-password")).getOrThrow()
        assertFails(AppEllesDomainErrors.InvalidCredentials::class.java, graph.userService.login("lea@example.org", PASSWORD, ""))
        graph.logIn("lea@example.org", "new-password")
    }

    @Test
    fun modifyUser() = runBlocking {
        graph.signUp("lea@example.org")
        graph.signUp("sam@example.org")
        val user = graph.logIn("lea@example.org")
        val usersRepository = graph.createRequestTimeService()
        val modifyUser = ModifyUserUseCaseImpl(graph.analyticsService, UpdateDisplayNameUseCaseImpl(usersRepository), usersRepository)
        val token = graph.session.apiToken

        val modified = modifyUser(ModifyUserUseCase.Params(displayName = "Léa", email = "lea.m@example.org")).getOrThrow()
        assertEquals("Léa" to "lea.m@example.org", modified.displayName to modified.email)
        assertEquals(modified, graph.userService.getUser(user.id).getOrThrow())
        assertEquals(modified, usersRepository.getSavedUser())
        // A new e-mail means a new login, so the session holds new tokens.
        assertNotEquals(token, graph.session.apiToken)

        assertFails(AppEllesDomainErrors.EmailAlreadyExists::class.java, modifyUser(ModifyUserUseCase.Params(email = "sam@example.org")))
        assertFails(AppEllesDomainErrors.InvalidEmail::class.java, modifyUser(ModifyUserUseCase.Params(email = "not-an-email")))
        assertFails(DomainError.InvalidDisplayName::class.java, modifyUser(ModifyUserUseCase.Params(displayName = "x".repeat(31))))
        assertEquals(modified, graph.userService.getUser(user.id).getOrThrow())
    }

    /**
     * Sign-up and log-in stop at these errors before the login reaches the alert SDK (AuthContract,
     * which is not in the build yet and must not be reached here).
     */
    @Test
    fun signUpAndLogInErrors() = runBlocking {
        val application = RuntimeEnvironment.getApplication()
        val sdkLogin = object : AuthContract {
            override suspend fun invoke(params: AuthContract.Params?): Result<Unit> = throw AssertionError("SDK reached")
        }
        val logIn = LoginUseCaseImpl(
            graph.analyticsService, AuthRepositoryImpl(), sdkLogin, graph.createSectorsRepository(),
            graph.createRequestTimeService(), graph.userService
        )
        val signUp = UserAccountCreationUseCaseImpl(
            OnSectorSelectedUseCaseImpl(graph.analyticsService, graph.createSectorsRepository(), graph.createRequestTimeService()),
            RequestSectorByLocationUseCaseImpl(AndroidLocationService(application, AppWrapper(application)), graph.createSectorsService()),
            logIn, graph.userService, graph.analyticsService
        )
        graph.signUp("lea@example.org")
        graph.backend.store.createAccount("sam@example.org", PASSWORD, "fr", organisation = "partner")

        assertFails(AppEllesDomainErrors.InvalidEmail::class.java, signUp(UserAccountCreationUseCase.Params("lea@", PASSWORD)))
        assertFails(DomainError.InvalidPassword::class.java, signUp(UserAccountCreationUseCase.Params("max@example.org", "short")))
        assertFails(AppEllesDomainErrors.EmailAlreadyExists::class.java, signUp(UserAccountCreationUseCase.Params("Lea@example.org", PASSWORD)))
        assertFails(AppEllesDomainErrors.AccountAlreadyExistsInOtherOrganisation::class.java, signUp(UserAccountCreationUseCase.Params("sam@example.org", PASSWORD)))

        // A failed login leaves no session behind.
        graph.logIn("lea@example.org")
        assertFails(AppEllesDomainErrors.InvalidCredentials::class.java, logIn(LogInUseCase.Params("lea@example.org", "wrong-password")))
        assertNull(graph.session.apiToken)
        assertNull(graph.createRequestTimeService().getSavedUser())
        assertFails(AppEllesDomainErrors.InvalidEmail::class.java, logIn(LogInUseCase.Params("lea@", PASSWORD)))
    }

    @Test
    fun accountPhoto() = runBlocking {
        graph.signUp("lea@example.org")
        val user = graph.logIn("lea@example.org")
        val users = graph.createRequestTimeService()
        val dir = RuntimeEnvironment.getApplication().cacheDir
        val notAnImage = File(dir, "notes.txt").apply { writeText("not a photo") }
        assertFails(AppEllesDomainErrors.InvalidPhoto::class.java, users.addSavedUserPhoto("file://${notAnImage.path}"))

        val photo = File(dir, "me.png").apply { writeBytes(byteArrayOf(-119, 80, 78, 71, 13, 10, 26, 10)) }
        users.addSavedUserPhoto("file://${photo.path}").getOrThrow()
        val media = graph.userService.getUser(user.id).getOrThrow().photo!!
        assertEquals(media, users.getSavedUser()?.photo)
        users.deleteSavedUserPhoto().getOrThrow()
        assertNull(graph.userService.getUser(user.id).getOrThrow().photo)
        assertNull(users.getSavedUser()?.photo)
    }
}

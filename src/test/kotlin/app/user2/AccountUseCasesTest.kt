package app.user2

import app.testing.BackendGraph
import app.testing.BackendGraph.Companion.PASSWORD
import fr.sytabex.appelles.core.common.domain.errors.AppEllesDomainErrors
import fr.sytabex.appellescommons.DomainError
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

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
}

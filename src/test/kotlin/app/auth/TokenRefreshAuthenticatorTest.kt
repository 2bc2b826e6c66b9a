package app.auth

import app.testing.BackendGraph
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
class TokenRefreshAuthenticatorTest {
    private val graph = BackendGraph(RuntimeEnvironment.getApplication())

    @After
    fun tearDown() = graph.stop()

    @Test
    fun refreshesTheTokenOn401ElseAsksForANewLogin() = runBlocking {
        graph.userService.authenticate("lea@example.org", "secret-password").getOrThrow()
        val user = graph.userService.login("lea@example.org", "secret-password", "").getOrThrow()
        val firstToken = graph.session.apiToken

        graph.backend.store.expireAccessTokens()
        assertEquals("lea@example.org", graph.userService.getUser(user.id).getOrThrow().email)
        assertNotEquals(firstToken, graph.session.apiToken)
        assertEquals(0, graph.refreshFailures)

        graph.backend.store.expireAccessTokens()
        graph.session.apiRefreshToken = "revoked"
        assertTrue(graph.userService.getUser(user.id).isFailure)
        assertEquals(1, graph.refreshFailures)
    }
}

/*
 * Exercises the authenticated network stack through the user service. After the backend expires
 * access tokens, a request still succeeds and the session holds a new token; once the refresh
 * token is replaced by a value the backend refuses, the request fails, the onboarding activity is
 * started and the saved user is cleared.
 */
package app.auth

import app.testing.AppStartRunner
import app.testing.appGraph
import app.testing.backend
import app.testing.loggedInUser
import app.testing.nextStartedActivity
import fr.sytabex.app_elles.core.android.AppEllesApplication
import fr.sytabex.onboarding.OnBoardingActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** The application's own network: a 401 refreshes the token, a refused refresh has the application log the user out. */
@RunWith(AppStartRunner::class)
@Config(application = AppEllesApplication::class)
class TokenRefreshAuthenticatorTest {
    @Test
    fun refreshesTheTokenOn401ElseAsksForANewLogin() {
        val session = appGraph.session.get()
        val userService = appGraph.userService.get()
        val user = appGraph.loggedInUser("lea@example.org")
        // Kept to show that the retried request stored a different token in the session.
        val firstToken = session.apiToken

        backend.store.expireAccessTokens()
        assertEquals("lea@example.org", runBlocking { userService.getUser(user.id) }.getOrThrow().email)
        assertNotEquals(firstToken, session.apiToken)
        assertEquals(user.id, appGraph.createRequestTimeService().getSavedUser()?.id)

        backend.store.expireAccessTokens()
        // Only the refresh token changes; the expired access token then forces a refresh that
        // cannot succeed.
        session.apiRefreshToken = "revoked"
        assertTrue(runBlocking { userService.getUser(user.id) }.isFailure)
        // nextStartedActivity gives the activity that the logout launched.
        assertEquals(OnBoardingActivity::class.java.name, nextStartedActivity().component?.className)
        assertNull(appGraph.createRequestTimeService().getSavedUser())
    }
}

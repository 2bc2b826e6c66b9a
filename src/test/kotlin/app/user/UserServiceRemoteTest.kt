package app.user

import app.testing.BackendGraph
import fr.sytabex.appelles.core.common.domain.errors.AppEllesDomainErrors
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/** The server's errors as the app maps them. */
@RunWith(RobolectricTestRunner::class)
class UserServiceRemoteTest {
    private val graph = BackendGraph(RuntimeEnvironment.getApplication())
    private val service = graph.userService

    @After
    fun tearDown() = graph.stop()

    private fun assertFails(expected: Class<*>, result: Result<*>) =
        assertTrue("${result.exceptionOrNull()}", expected.isInstance(result.exceptionOrNull()))

    @Test
    fun accountErrors() = runBlocking {
        graph.signUp("lea@example.org")
        graph.backend.store.createAccount("sam@example.org", "other-password", "fr", organisation = "partner")
        assertFails(AppEllesDomainErrors.EmailAlreadyExists::class.java, service.authenticate("Lea@example.org", "password-2"))
        assertFails(AppEllesDomainErrors.AccountAlreadyExistsInOtherOrganisation::class.java, service.authenticate("sam@example.org", "password-2"))
        assertFails(AppEllesDomainErrors.InvalidCredentials::class.java, service.login("lea@example.org", "wrong-password", ""))

        val user = service.login("lea@example.org", "secret-password", "push-token").getOrThrow()
        assertFails(AppEllesDomainErrors.InvalidOldPassword::class.java, service.requestPasswordChange(user.id, "wrong-password", "new-password"))
        assertFails(AppEllesDomainErrors.EmailAlreadyExists::class.java, service.updateUserEmail("sam@example.org"))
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
        val media = service.getUser(user.id).getOrThrow().photo!!
        assertEquals(media, users.getSavedUser()?.photo)
        users.deleteSavedUserPhoto().getOrThrow()
        assertNull(service.getUser(user.id).getOrThrow().photo)
        assertNull(users.getSavedUser()?.photo)
    }
}

/*
 * Walks protector relationships between accounts created on the backend: invitations go through
 * SendProtectorInvitationUseCase, and the accept, reject and delete use cases come from an
 * AppComponent built over the same graph. logIn switches the logged-in account so each side acts
 * in turn, and relationships() reads the saved user's relationships after each step, so every
 * assertion sees what the last call stored. The second test reaches the limits: invalid invitees,
 * a cap on accepted angels, the inviter's own check, and a cap on how many users one angel
 * protects.
 */
package app.contacts

import app.model.AngelRelationshipStatus
import app.di.AppComponent
import app.di.AppComponent2
import app.testing.AppStartRunner
import app.testing.appGraph
import app.testing.backend
import app.testing.PASSWORD
import app.testing.logIn
import app.testing.loggedInUser
import fr.sytabex.appelles.core.common.domain.errors.AppEllesDomainErrors
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import fr.sytabex.app_elles.core.android.AppEllesApplication

/** Invite a protector, then accept, reject or delete the relationship as each side would. */
@RunWith(AppStartRunner::class)
@Config(application = AppEllesApplication::class)
class ProtectorInvitationTest {
    private val graph = appGraph
    private val users = graph.createRequestTimeService()
    private val invite = SendProtectorInvitationUseCase(AppComponent2.newAnalyticsPresenter(graph), users)
    private val useCases = AppComponent(graph)
    private val accept = useCases.acceptDaltaVoUseCaseProvider.get()
    private val reject = useCases.rejectDaltaVoUseCaseProvider.get()
    private val delete = useCases.deleteDaltaVoUseCaseProvider.get()

    /**
     * Passes when the result failed with an exception of the expected class; the message shows the
     * actual exception, or null for a success.
     */
    private fun assertFails(expected: Class<*>, result: Result<*>) =
        assertTrue("${result.exceptionOrNull()}", expected.isInstance(result.exceptionOrNull()))

    private fun invitation(email: String) =
        SendProtectorInvitationUseCase.SendInvitationParams(email)

    /** The relationships of the saved (logged-in) user. */
    private fun relationships() = users.getSavedUser()!!.angelRelationships.orEmpty()

    @Test
    fun inviteThenAcceptRejectOrDelete() = runBlocking {
        // Both invitees need backend accounts before the logged-in user can invite them.
        listOf("sam", "max").forEach { backend.store.createAccount("$it@example.org", PASSWORD, "fr") }
        graph.loggedInUser("lea@example.org")
        invite(invitation("sam@example.org")).getOrThrow()
        invite(invitation("max@example.org")).getOrThrow()
        // Both invitations start as PENDING on the inviter's side, in the order they were sent.
        assertEquals(listOf(AngelRelationshipStatus.PENDING, AngelRelationshipStatus.PENDING), relationships().map { it.status })
        // Inviting the same email again fails with DaltaVoAlreadyExists instead of adding a third
        // relationship.
        assertFails(AppEllesDomainErrors.DaltaVoAlreadyExists::class.java, invite(invitation("sam@example.org")))

        graph.logIn("sam@example.org")
        // On the invitee's side the invitation is its only relationship, with the inviter as
        // protectedUser.
        val samInvitation = relationships().single()
        assertEquals("lea@example.org", samInvitation.protectedUser.email)
        accept(AcceptDaltaVoUseCase.AcceptParams(samInvitation)).getOrThrow()
        assertEquals(AngelRelationshipStatus.ACCEPTED, relationships().single().status)
        // Accepting a relationship that is already accepted fails with InvalidRelationshipStatus.
        assertFails(AppEllesDomainErrors.InvalidRelationshipStatus::class.java, accept(AcceptDaltaVoUseCase.AcceptParams(relationships().single())))

        graph.logIn("max@example.org")
        reject(RejectDaltaVoUseCase.RejectParams(relationships().single())).getOrThrow()
        assertEquals(AngelRelationshipStatus.REJECTED, relationships().single().status)

        graph.logIn("lea@example.org")
        // Only the accepted relationship counts among accepted angels; the rejected one is left
        // out.
        assertEquals(listOf("sam@example.org"), users.getSavedUser()!!.getAcceptedAngels().map { it.email })
        delete(DeleteDaltaVoUseCase.DeleteParams(relationships().first { it.angel.email == "sam@example.org" })).getOrThrow()
        // Deleting removes only the accepted relationship, and the rejected one remains.
        assertEquals(listOf("max@example.org"), relationships().map { it.angel.email })
    }

    @Test
    fun invitationErrors() = runBlocking {
        graph.loggedInUser("lea@example.org")
        // An incomplete address, one's own email and an email with no account each fail with their
        // own error.
        assertFails(AppEllesDomainErrors.InvalidEmail::class.java, invite(invitation("sam@")))
        assertFails(AppEllesDomainErrors.CannotCreateRelationshipWithSelf::class.java, invite(invitation("lea@example.org")))
        assertFails(AppEllesDomainErrors.UnknownEmail::class.java, invite(invitation("nobody@example.org")))

        // Lea gets three angels; a fourth invitation is refused by the app, then by the server.
        listOf("a1", "a2", "a3", "a4").forEach { backend.store.createAccount("$it@example.org", PASSWORD, "fr") }
        // All four invitations are sent; the cap shows up only when they are accepted.
        listOf("a1", "a2", "a3", "a4").forEach { invite(invitation("$it@example.org")).getOrThrow() }
        listOf("a1", "a2", "a3").forEach {
            graph.logIn("$it@example.org")
            accept(AcceptDaltaVoUseCase.AcceptParams(relationships().single())).getOrThrow()
        }
        graph.logIn("a4@example.org")
        // With three angels accepted, the fourth acceptance fails with MaxAngelsReached.
        assertFails(AppEllesDomainErrors.MaxAngelsReached::class.java, accept(AcceptDaltaVoUseCase.AcceptParams(relationships().single())))

        graph.logIn("lea@example.org")
        // The inviter's own check now refuses any further invitation.
        assertFails(AppEllesDomainErrors.CannotInviteMoreProtector::class.java, CanInviteProtectorUseCaseImpl(users)())

        // a1 protects Lea, a2 and a3: the server refuses a4's invitation for a1's sake.
        listOf("a2", "a3").forEach {
            graph.logIn("$it@example.org")
            invite(invitation("a1@example.org")).getOrThrow()
        }
        graph.logIn("a1@example.org")
        // a1 accepts every pending invitation, so it ends up protecting three users.
        relationships().filter { it.status == AngelRelationshipStatus.PENDING }.forEach { accept(AcceptDaltaVoUseCase.AcceptParams(it)).getOrThrow() }
        graph.logIn("a4@example.org")
        // Because a1 already protects three users, a4's invitation to a1 fails with
        // MaxProtectedUsersReachedForRemoteUser.
        assertFails(AppEllesDomainErrors.MaxProtectedUsersReachedForRemoteUser::class.java, invite(invitation("a1@example.org")))
    }
}

/*
 * Exercises ContactsActivity and AccountActivity through their Compose semantics, with accounts
 * and protector relationships set up through the app graph's use cases against backend.store. The
 * helpers account, invite and accept prepare the state, open launches the screen the way its
 * launcher does, and the tests click and type through semantics actions rather than views. nodes
 * walks the semantics trees of the activity window and of every shown dialog, so text in a dialog
 * counts as shown; until pumps the main looper until a condition holds, for at most 10 seconds.
 * Results are checked on screen through texts and in the backend through backendRelationships.
 */
package fr.sytabex.contacts.ui

import app.testing.AppStartRunner
import app.testing.appGraph
import app.testing.backend
import app.testing.loggedInUser
import app.testing.logIn
import app.di.AppComponent
import app.di.AppComponent2
import app.contacts.AcceptDaltaVoUseCase
import fr.sytabex.app_elles.core.android.AppEllesApplication
import android.Manifest
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Email
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import fr.sytabex.account.ui.AccountActivity
import app.contacts.SendProtectorInvitationUseCase
import app.model.AngelRelationshipStatus
import app.testing.Screens
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The contacts screen used as the user does, on the program's start against the backend replacement. */
@RunWith(AppStartRunner::class)
@Config(application = AppEllesApplication::class, qualifiers = "h2000dp")
class ContactsActivityTest {
    private val application = RuntimeEnvironment.getApplication()
    private val graph = appGraph
    private val store = backend.store
    /**
     * Opened screens are closed after each test by tearDown.
     */
    private val screens = Screens()
    /**
     * The screen that nodes reads; each open or screens.open call replaces it.
     */
    private lateinit var activity: android.app.Activity

    @After
    fun tearDown() = screens.close()

    /** Signs [email] up with the display name [name]; a confirmed account has followed its confirmation e-mail's link. */
    private fun account(email: String, name: String, confirmed: Boolean = true) = runBlocking {
        val user = graph.loggedInUser(email)
        // The user returned for email gets the display name that the screens show.
        graph.userService.get().updateUser(user.copy(displayName = name)).getOrThrow()
        if (confirmed) {
            graph.userService.get().sendConfirmationEmail(false).getOrThrow()
            // Relies on the confirmation mail just sent being the last in the outbox; its token
            // confirms the address as following the link would.
            store.confirmEmail(store.outbox.last().token!!)
        }
    }

    /** [from] asks [to] to be their protector. */
    private fun invite(from: String, to: String) = runBlocking {
        graph.logIn(from)
        // The use case is built directly, outside any screen, and is run with the invitee's
        // address.
        SendProtectorInvitationUseCase(AppComponent2.newAnalyticsPresenter(graph), graph.createRequestTimeService())(
            SendProtectorInvitationUseCase.SendInvitationParams(to)
        ).getOrThrow()
    }

    /** [angel] accepts the invitation of [protected]. */
    private fun accept(angel: String, protected: String) = runBlocking {
        // single fails unless exactly one of angel's relationships has protected as its protected
        // user.
        val relationship = graph.logIn(angel).angelRelationships!!.single { it.protectedUser.email == protected }
        AppComponent(graph).acceptDaltaVoUseCaseProvider.get()(AcceptDaltaVoUseCase.AcceptParams(relationship)).getOrThrow()
    }

    /** The relationships the backend keeps for [email], as "angel>protected status". */
    private fun backendRelationships(email: String) = runBlocking {
        graph.logIn(email).angelRelationships.orEmpty().map { "${it.angel.email}>${it.protectedUser.email} ${it.status}" }
    }

    /** Opens the contacts screen of the logged-in [email] on [tab], as the navigator does. */
    private fun open(email: String, tab: ContactsActivity.Launcher.ContactsType = ContactsActivity.Launcher.ContactsType.Protectors) {
        // Logged in first so the screen opens for this user, whoever the helpers logged in last.
        graph.logIn(email)
        ContactsActivity.Launcher.start(application, tab)
        // Launcher.start is run on the application, whose shadow records the intent;
        // nextStartedActivity hands that intent to screens.open.
        activity = screens.open(ContactsActivity::class.java, shadowOf(application).nextStartedActivity)
    }

    // The screen's Compose content, its dialogs' windows included.

    private fun composeRoots(view: View): List<ViewRootForTest> = when (view) {
        is ViewRootForTest -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { composeRoots(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun nodes(): List<SemanticsNode> {
        // Only dialogs still showing are included, so a dismissed dialog's text stops counting as
        // shown.
        val windows = listOf(activity.window.decorView) + ShadowDialog.getShownDialogs().filter { it.isShowing }.map { it.window!!.decorView }
        // Depth first, each node before its children, in the order the screen declares them.
        fun walk(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap(::walk)
        // The unmerged tree keeps each text on its own node instead of merging it into a clickable
        // parent, which is why clickables walks up parents to find the click action.
        return windows.flatMap(::composeRoots).flatMap { walk(it.semanticsOwner.unmergedRootSemanticsNode) }
    }

    /**
     * A node's Text, ContentDescription and EditableText labels together; a node with none gives
     * an empty list.
     */
    private fun labels(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map(AnnotatedString::text) +
            node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty() +
            listOfNotNull(node.config.getOrNull(SemanticsProperties.EditableText)?.text)

    /**
     * Every label on screen in tree order, windows in the order nodes lists them, so tests can
     * compare orders too.
     */
    private fun texts() = nodes().flatMap(::labels)

    /** Lets the main looper and the backend calls run until [done] (at most 10 s). */
    private fun until(done: () -> Boolean) {
        // A wall-clock deadline, since the backend calls need real time; each round advances the
        // looper 100 ms, checks, then sleeps 20 ms.
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (done()) return
            Thread.sleep(20)
        }
        // The failure message lists every label shown, which tells a dialog that hid the expected
        // text from a slow backend call.
        throw AssertionError("Timed out; the screen shows ${texts()}")
    }

    /**
     * An exact match against a whole label, not a substring.
     */
    private fun shows(text: String) = text in texts()

    /** The nearest clickable node around each node labelled [label]. */
    private fun clickables(label: String) = nodes().filter { label in labels(it) }.mapNotNull { node ->
        generateSequence(node) { it.parent }.firstOrNull { it.config.getOrNull(SemanticsActions.OnClick) != null }
    }

    /** Taps the first clickable node labelled [label], once it is shown and enabled. */
    private fun tap(label: String) {
        // Waits for an enabled match, so a button that is still disabled, say while a request
        // runs, is not tapped early.
        until { clickables(label).any { it.config.getOrNull(SemanticsProperties.Disabled) == null } }
        // Among enabled matches the first in nodes order wins, the activity window before any
        // dialog.
        clickables(label).first { it.config.getOrNull(SemanticsProperties.Disabled) == null }
            .config[SemanticsActions.OnClick].action!!.invoke()
        // Half a second of looper time lets the click's effects run before the next step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
    }

    /** Types [text] into the screen's text field. */
    private fun type(text: String) {
        // single requires exactly one editable field across all windows; with none or two, typing
        // fails.
        nodes().single { it.config.getOrNull(SemanticsActions.SetText) != null }.config[SemanticsActions.SetText].action!!
            .invoke(AnnotatedString(text))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
    }

    @Test
    fun listsShowProtectorsAndProtectedContacts() {
        account("lea@example.org", "Lea")
        account("sam@example.org", "Sam")
        account("zoe@example.org", "Zoe")
        account("max@example.org", "Max")
        // Lea asks Sam, who accepts, and Zoe, who does not yet; Max asks Lea, so her second tab
        // has an invitation received.
        invite("lea@example.org", "sam@example.org")
        accept("sam@example.org", "lea@example.org")
        invite("lea@example.org", "zoe@example.org")
        invite("max@example.org", "lea@example.org")

        open("lea@example.org")
        until { shows("Sam") && shows("Zoe") }
        // Zoe's invitation is listed as pending under the invitations sent.
        assertTrue(texts().containsAll(listOf("My protectors", "Invitations sent", "Pending")))

        // Switching tabs is a tap on the tab's label.
        tap("People I protect")
        until { shows("Max") }
        assertTrue(texts().containsAll(listOf("Invitations received", "Accept", "Decline", "You protect nobody yet")))
    }

    @Test
    fun acceptingAnInvitationReachesTheBackendAndOffersToBeProtectedInReturn() {
        account("lea@example.org", "Lea")
        account("max@example.org", "Max")
        invite("max@example.org", "lea@example.org")

        // Opened straight on the tab that lists the invitations received.
        open("lea@example.org", ContactsActivity.Launcher.ContactsType.ProtectedUsers)
        tap("Accept")
        // Accept first asks for confirmation; only its OK sends the acceptance.
        tap("OK")
        until { shows("You now protect Max. Invite them to protect you in return?") }
        // Lea is now the angel and Max the protected user, and nothing else is kept for her.
        assertEquals(listOf("lea@example.org>max@example.org ACCEPTED"), backendRelationships("lea@example.org"))
        // Max moves to the protected list and his Accept button is gone.
        assertTrue(texts().containsAll(listOf("The people you protect", "Max")))
        assertFalse(shows("Accept"))

        // Max is asked to protect Lea in return.
        tap("OK")
        // Max now holds two relationships: Lea protecting him, and Lea's return invitation to him.
        until { backendRelationships("max@example.org").size == 2 }
        assertTrue("max@example.org>lea@example.org PENDING" in backendRelationships("max@example.org"))
    }

    @Test
    fun acceptingTheInvitationOfOwnProtectorOffersNothingInReturn() {
        account("lea@example.org", "Lea")
        account("max@example.org", "Max")
        invite("lea@example.org", "max@example.org")
        // Max already protects Lea before he asks her, so she needs no return offer.
        accept("max@example.org", "lea@example.org")
        invite("max@example.org", "lea@example.org")

        open("lea@example.org", ContactsActivity.Launcher.ContactsType.ProtectedUsers)
        tap("Accept")
        tap("OK")
        until { shows("The people you protect") && !shows("Accept") }
        // An extra second of looper time gives a late offer the chance to show before its absence
        // is asserted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertFalse(texts().any { it.startsWith("You now protect") })
        // Both accepted relationships, in the order the backend returns them.
        assertEquals(
            listOf("max@example.org>lea@example.org ACCEPTED", "lea@example.org>max@example.org ACCEPTED"),
            backendRelationships("lea@example.org"),
        )
    }

    @Test
    fun aFourthProtectorIsRefusedBeforeTheInvitationForm() {
        account("lea@example.org", "Lea")
        // Three protectors, each invited by Lea and accepted.
        for (angel in listOf("sam", "zoe", "max")) {
            account("$angel@example.org", angel.replaceFirstChar(Char::uppercase))
            invite("lea@example.org", "$angel@example.org")
            accept("$angel@example.org", "lea@example.org")
        }

        open("lea@example.org")
        until { shows("Sam") && shows("Zoe") && shows("Max") }
        tap("Invite a protector")
        // The fourth is refused with the generic error, and the form never opens.
        until { shows("Something went wrong. Please try again.") }
        assertFalse(shows("Enter your protector’s e-mail address"))
    }

    @Test
    fun rejectingAnInvitationReachesTheBackendAndEmptiesTheList() {
        account("lea@example.org", "Lea")
        account("max@example.org", "Max")
        invite("max@example.org", "lea@example.org")

        open("lea@example.org", ContactsActivity.Launcher.ContactsType.ProtectedUsers)
        tap("Decline")
        // Declining asks for confirmation first.
        until { shows("Decline this invitation?") }
        tap("OK")
        until { !shows("Max") }
        // Checked from Max's side: the relationship stays with the status REJECTED and is not
        // removed.
        assertEquals(listOf("lea@example.org>max@example.org REJECTED"), backendRelationships("max@example.org"))
    }

    @Test
    fun deletingAProtectorReachesTheBackendAndEmptiesTheList() {
        account("lea@example.org", "Lea")
        account("sam@example.org", "Sam")
        invite("lea@example.org", "sam@example.org")
        accept("sam@example.org", "lea@example.org")

        open("lea@example.org")
        until { shows("Sam") }
        tap("Delete this contact")
        tap("Delete")
        until { shows("You have no protector yet") }
        assertFalse(shows("Sam"))
        // Deleting removes the relationship altogether, so Sam has none left.
        assertEquals(emptyList<String>(), backendRelationships("sam@example.org"))
    }

    @Test
    fun anUnconfirmedUserIsAskedToVerifyTheirEmailAndCanAskForTheEmailAgain() {
        account("lea@example.org", "Lea", confirmed = false)

        open("lea@example.org")
        until { shows("Verify your e-mail address") }
        // Opening the screen sent the confirmation e-mail once.
        assertEquals(listOf("lea@example.org"), store.outbox.filter { it.kind == "confirmation" }.map { it.to })

        tap("Send the e-mail again")
        // Sending again finishes the screen.
        until { activity.isFinishing }
        // Two: the mail sent on opening and the one asked for.
        assertEquals(2, store.outbox.count { it.kind == "confirmation" && it.to == "lea@example.org" })
        assertEquals("Confirmation e-mail sent", ShadowToast.getTextOfLatestToast())

        // The link of the last e-mail confirms the address: the screen opens without the dialog.
        store.confirmEmail(store.outbox.last().token!!)
        open("lea@example.org")
        until { shows("You have no protector yet") }
        assertFalse(shows("Verify your e-mail address"))
    }

    @Test
    fun theProtectionOfferSharesTheUsersAddress() {
        account("lea@example.org", "Lea")

        open("lea@example.org", ContactsActivity.Launcher.ContactsType.ProtectedUsers)
        tap("Offer my protection")
        // The share button's label contains the user's own address.
        tap("Share my address lea@example.org")
        // The share goes through a chooser whose wrapped intent carries the message.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals(
            "I can protect you with App-Elles: create your account and invite me with my e-mail address lea@example.org. " +
                "App-Elles is free on the app stores.",
            chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.getStringExtra(Intent.EXTRA_TEXT),
        )
    }

    @Test
    fun anUnconfirmedAccountAsksForTheConfirmationEmailFromTheAccountScreen() {
        account("lea@example.org", "Lea", confirmed = false)
        // Opened without a launch intent; the account screen needs no tab.
        activity = screens.open(AccountActivity::class.java)

        tap("Your account is not confirmed yet. Tap here to receive the confirmation e-mail again.")
        tap("Send the link")
        until { store.outbox.any { it.kind == "confirmation" && it.to == "lea@example.org" } }
        // The dialog closes once the mail is sent.
        until { !shows("Send the link") }
    }

    /** The device's contacts as the contacts provider answers an e-mail query. */
    class DeviceContacts : ContentProvider() {
        override fun onCreate() = true
        /**
         * Answers every query with the same six rows, whatever the uri, selection or sort order;
         * only the requested columns are filled, in the requested order.
         */
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor =
            MatrixCursor(projection).apply {
                // Maps each requested column to the row's id, name or address; a column outside
                // the map gets null.
                val columns = { id: String, name: String, email: String? ->
                    projection!!.map { mapOf(Email._ID to id, ContactsContract.Contacts.DISPLAY_NAME to name, Email.ADDRESS to email)[it] }.toTypedArray()
                }
                // Lea's own address.
                addRow(columns("1", "Lea", "lea@example.org"))
                addRow(columns("6", "Nina", "nina@example.org"))
                // An address that is not valid.
                addRow(columns("2", "Nora", "no address"))
                addRow(columns("3", "Sam", "sam@example.org"))
                // The same address as Sam's row.
                addRow(columns("4", "Sam at work", "sam@example.org"))
                // No address at all.
                addRow(columns("5", "Tom", null))
            }
        /**
         * The provider serves only queries: writes return null or 0 rows.
         */
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    @Test
    fun aProtectorPickedFromTheDeviceContactsIsInvited() {
        account("lea@example.org", "Lea")
        account("sam@example.org", "Sam")
        // Registered under ContactsContract.AUTHORITY, so the screen's contacts queries reach
        // DeviceContacts.
        Robolectric.setupContentProvider(DeviceContacts::class.java, ContactsContract.AUTHORITY)
        shadowOf(application).grantPermissions(Manifest.permission.READ_CONTACTS)

        open("lea@example.org")
        tap("Invite a protector")
        tap("Pick from my contacts")
        until { shows("sam@example.org") }
        // The user's own address, addresses that are not valid and repeated ones are left out.
        val names = listOf("Lea", "Nina", "Nora", "Sam", "Sam at work", "Tom")
        // Lea is left out as the user's own address, Nora as invalid, Sam at work as repeating
        // Sam's address, and Tom for having none, which leaves Nina and Sam.
        assertEquals(listOf("Nina", "Sam"), texts().filter { it in names })
        // The search keeps the contacts whose name or address holds the text, whatever its case.
        type("SAM")
        until { !shows("Nina") }
        // Nina matches neither by name nor by address, while SAM matches Sam whatever its case.
        assertEquals(listOf("Sam"), texts().filter { it in names })

        tap("sam@example.org")
        // Picking a contact fills the form with its address.
        until { shows("Enter your protector’s e-mail address") && shows("sam@example.org") }
        tap("Invite")
        until { shows("Pending") }
        // Sam is the angel and Lea the protected user, still pending.
        assertEquals(listOf("sam@example.org>lea@example.org ${AngelRelationshipStatus.PENDING}"), backendRelationships("lea@example.org"))

        // Sam accepts it on his contacts screen: he is Lea's protector
        open("sam@example.org", ContactsActivity.Launcher.ContactsType.ProtectedUsers)
        // Opening as Sam logs him in, so he accepts on his own screen.
        tap("Accept")
        tap("OK")
        until { shows("You now protect Lea. Invite them to protect you in return?") }
        assertEquals(listOf("sam@example.org>lea@example.org ${AngelRelationshipStatus.ACCEPTED}"), backendRelationships("lea@example.org"))
    }

    @Test
    fun theInvitationFormTakesNoInvalidAddressAndRefusesTheUsersOwn() {
        account("lea@example.org", "Lea")
        open("lea@example.org")
        tap("Invite a protector")
        // Invite counts as enabled when any node labelled Invite lacks the Disabled property.
        fun inviteEnabled() = clickables("Invite").any { it.config.getOrNull(SemanticsProperties.Disabled) == null }
        type("sam@example.org")
        until { inviteEnabled() }
        // sam@example disables Invite again, so the form does not take it.
        type("sam@example")
        until { !inviteEnabled() }

        type("lea@example.org")
        tap("Invite")
        // The user's own address leaves Invite enabled, but the invitation fails with the generic
        // error.
        until { shows("Something went wrong. Please try again.") }
        // No relationship is created for the refused invitation.
        assertEquals(emptyList<String>(), backendRelationships("lea@example.org"))
    }
}

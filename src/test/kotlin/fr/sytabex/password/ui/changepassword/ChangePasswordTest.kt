/*
 * Drives the change-password form inside the account page through the shared semantics helpers.
 * Each test saves a logged-in user in the app graph, opens AccountActivity through a Screens
 * instance and taps the "Change password" row to reach the form. The enabled helper decides from
 * the semantics tree whether a button takes a tap. The backend's store is then used to log in with
 * the new password, and its outbox is read for the forgotten-password mail.
 */
package fr.sytabex.password.ui.changepassword

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import app.testing.AppStartRunner
import app.testing.PASSWORD
import app.testing.Screens
import app.testing.appGraph
import app.testing.backend
import app.testing.loggedInUser
import app.testing.waitFor
import fr.sytabex.account.ui.AccountActivity
import fr.sytabex.app_elles.core.android.AppEllesApplication
import fr.sytabex.app_elles.ui.click
import fr.sytabex.app_elles.ui.clickTagged
import fr.sytabex.app_elles.ui.idle
import fr.sytabex.app_elles.ui.nodes
import fr.sytabex.app_elles.ui.shownTexts
import fr.sytabex.app_elles.ui.tags
import fr.sytabex.app_elles.ui.typeText
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** The change-password form as the account screen opens it, used as the user does. */
@RunWith(AppStartRunner::class)
@Config(application = AppEllesApplication::class, qualifiers = "h2000dp")
class ChangePasswordTest {
    /**
     * Holds every activity a test opens, so that tearDown can close them all.
     */
    private val screens = Screens()

    /**
     * Runs after each test, whether it passed or failed.
     */
    @After
    fun tearDown() = screens.close()

    /** Whether the button showing [text] (or tagged so) takes a tap. */
    private fun enabled(account: AccountActivity, text: String): Boolean {
        // Settles pending work first, so the tree it searches reflects the latest typing.
        idle()
        // first throws NoSuchElementException when no node has the tag or the text, which fails
        // the test rather than answering false.
        val button = nodes(account).first { node ->
            node.config.getOrNull(SemanticsProperties.TestTag) == text || node.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text }
        }
        // A button counts as off if it or any ancestor carries Disabled, because generateSequence
        // climbs parents until a null root. For example, a text node inside a disabled button
        // lacks Disabled itself, but its parent has it, so the result is false.
        return generateSequence(button) { it.parent }.none { it.config.contains(SemanticsProperties.Disabled) }
    }

    /**
     * Shared start of every test: a saved user, the account page showing that user's address, then
     * the form opened.
     */
    private fun openTheForm(): AccountActivity {
        // Must come before the page opens, because the next wait looks for this address on it.
        appGraph.loggedInUser("lea@example.org")
        val account = screens.open(AccountActivity::class.java)
        waitFor(::idle) { "lea@example.org" in shownTexts(account) }
        click(account, "Change password")
        waitFor(::idle) { "Current password" in shownTexts(account) }
        return account
    }

    @Test
    fun changeThePasswordFromTheAccount() {
        val account = openTheForm()
        // PASSWORD belongs to the testing package's logged-in user, so the check of the current
        // password can pass.
        typeText(account, "Current password", PASSWORD)
        typeText(account, "New password", "New-pass1")
        // A confirmation that differs keeps the button off.
        typeText(account, "Confirm the new password", "New-pass2")
        assertFalse(enabled(account, "Validate"))
        // A matching confirmation, with both other fields filled, turns Validate on.
        typeText(account, "Confirm the new password", "New-pass1")
        assertTrue(enabled(account, "Validate"))
        click(account, "Validate")

        waitFor(::idle) { ShadowToast.getTextOfLatestToast() == "Your password is changed." }
        // Back on the account, and the backend takes the new password.
        waitFor(::idle) { "Current password" !in shownTexts(account) }
        // Its result is not checked, so this line fails the test only if login throws.
        backend.store.login("lea@example.org", "New-pass1", null, null)
    }

    @Test
    fun tappingThePasswordMismatchTextDoesNotAskForAForgottenPassword() {
        val account = openTheForm()
        typeText(account, "New password", "New-pass1")
        typeText(account, "Confirm the new password", "New-pass2")
        // The message already shows while the current-password field is still empty.
        assertTrue("The passwords are not the same" in shownTexts(account))
        click(account, "The passwords are not the same")
        idle()
        // sendButton exists only in the forgotten-password dialog (see the next test), so its
        // absence shows the tap opened nothing.
        assertFalse("sendButton" in tags(account))
    }

    @Test
    fun aForgottenPasswordIsAskedForFromTheForm() {
        val account = openTheForm()
        click(account, "Forgotten password?")
        // The dialog starts with the account's address; its send button follows the typed address.
        waitFor(::idle) { "sendButton" in tags(account) }
        // The pre-filled address is enough for the button to be on before anything is typed.
        assertTrue(enabled(account, "sendButton"))
        // An address cut after the at sign is refused and turns the button off.
        typeText(account, "emailTextField", "lea@")
        assertFalse(enabled(account, "sendButton"))
        typeText(account, "emailTextField", "lea@example.org")
        assertTrue(enabled(account, "sendButton"))
        clickTagged(account, "sendButton")

        waitFor(::idle) { "A link to choose a new password was sent to lea@example.org" in shownTexts(account) }
        // Filtering on the kind "new-password" ignores any other mail, and exactly one such
        // message must go to the typed address.
        assertEquals(listOf("lea@example.org"), backend.store.outbox.filter { it.kind == "new-password" }.map { it.to })
    }
}

/*
 * Exercises the account screen under Robolectric as a user would. Each test logs a user in through
 * the app graph, opens AccountActivity with Screens and waits until the user's e-mail is shown. It
 * then types and clicks by label or tag. Results are checked in the screen's texts and in the user
 * as the user service returns it. The backend store is used to add a competing account or to
 * inspect stored media. The camera and gallery tests answer the activity's next started-for-result
 * intent themselves.
 */
package fr.sytabex.account.ui

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import app.testing.AppStartRunner
import app.testing.Screens
import app.testing.appGraph
import app.testing.backend
import app.testing.loggedInUser
import app.testing.nextStartedActivity
import app.testing.waitFor
import fr.sytabex.app_elles.core.android.AppEllesApplication
import fr.sytabex.app_elles.ui.click
import fr.sytabex.app_elles.ui.clickTagged
import fr.sytabex.app_elles.ui.idle
import fr.sytabex.app_elles.ui.shownTexts
import fr.sytabex.app_elles.ui.typeText
import fr.sytabex.onboarding.OnBoardingActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.ByteArrayOutputStream

/** The account screen as the app graph opens it, used as the user does. */
@RunWith(AppStartRunner::class)
@Config(application = AppEllesApplication::class, qualifiers = "h2000dp")
class AccountScreenTest {
    private val application = RuntimeEnvironment.getApplication()
    private val screens = Screens()

    /**
     * Closes the screens a test opened, so none outlive it.
     */
    @After
    fun tearDown() = screens.close()

    /**
     * The user's e-mail appearing means the account has loaded into the screen before any typing.
     */
    private fun openAccount(): AccountActivity =
        screens.open(AccountActivity::class.java).also { account -> waitFor(::idle) { "lea@example.org" in shownTexts(account) } }

    /**
     * runBlocking calls the suspending getUser and returns its Result; tests read it with
     * getOrThrow, getOrNull or isFailure.
     */
    private fun fetchUser(id: Int) = runBlocking { appGraph.userService.get().getUser(id) }

    @Test
    fun changeTheDisplayName() {
        val user = appGraph.loggedInUser("lea@example.org")
        val account = openAccount()
        typeText(account, "emailTextField", "Léa")
        // Saving takes two clicks, with idle() between them so the second button is shown before
        // it is clicked.
        clickTagged(account, "saveAccountButton")
        idle()
        clickTagged(account, "saveButton")
        waitFor(::idle) { "Your account is saved." in shownTexts(account) }
        // The change is checked on the user service, not only on the screen.
        assertEquals("Léa", fetchUser(user.id).getOrThrow().displayName)
    }

    @Test
    fun changeTheEmail() {
        val user = appGraph.loggedInUser("lea@example.org")
        // A second account already holds the address that the first attempt reuses.
        backend.store.createAccount("ana@example.org", "Secret-pass1", "en")
        val account = openAccount()
        fun saveEmail(email: String) {
            typeText(account, "E-mail", email)
            clickTagged(account, "saveAccountButton")
            idle()
            clickTagged(account, "saveButton")
        }
        // An address another account uses is refused.
        saveEmail("ana@example.org")
        waitFor(::idle) { "This e-mail address is already used by another account." in shownTexts(account) }
        // The error is dismissed before the second attempt.
        clickTagged(account, "okButton")

        saveEmail("lea.b@example.org")
        waitFor(::idle) { "Your account is saved. A confirmation link was sent to your new e-mail address." in shownTexts(account) }
        assertEquals("lea.b@example.org", fetchUser(user.id).getOrThrow().email)
    }

    /** The screen the app opens next: the login, with no saved user left. */
    private fun assertTheLoginOpens() {
        // Runs idle() until the app starts its next activity, then returns that intent.
        val next = nextStartedActivity(::idle)
        assertNull(appGraph.createRequestTimeService().getSavedUser())
        assertEquals(OnBoardingActivity::class.java.name, next.component?.className)
    }

    @Test
    fun deleteTheAccount() {
        val user = appGraph.loggedInUser("lea@example.org")
        val account = openAccount()
        click(account, "Delete account")
        idle()
        clickTagged(account, "deleteButton")
        assertTheLoginOpens()
        // Fetching the deleted user fails.
        assertTrue(fetchUser(user.id).isFailure)
    }

    @Test
    fun takeAPhoto() {
        val user = appGraph.loggedInUser("lea@example.org")
        // Camera permission is granted before the screen opens, so the click goes straight to the
        // camera intent.
        shadowOf(application).grantPermissions(Manifest.permission.CAMERA)
        val account = openAccount()
        click(account, "Take a photo")
        idle()

        // The camera app is handed a file of the app's own to write the photo to.
        val camera = shadowOf(account).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
        val output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT, android.net.Uri::class.java)!!
        assertEquals("content", output.scheme)
        // The app has made exactly one file in its pictures folder. The test writes a 64×64 JPEG
        // into it as the camera would.
        val photo = account.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!.listFiles()!!.single()
        photo.outputStream().use { Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // The result intent is empty: with EXTRA_OUTPUT set, the photo is in the file.
        shadowOf(account).receiveResult(camera.intent, Activity.RESULT_OK, Intent())

        waitFor(::idle) { fetchUser(user.id).getOrNull()?.photo != null }
        assertNotNull(fetchUser(user.id).getOrThrow().photo)
    }

    @Test
    fun pickAPhotoFromTheGallery() {
        val user = appGraph.loggedInUser("lea@example.org")
        val account = openAccount()
        click(account, "Choose from the gallery")
        idle()

        // The picker answers a content uri the content resolver serves a small JPEG from.
        val picker = shadowOf(account).nextStartedActivityForResult
        val picked = Uri.parse("content://media/picker/0/com.android.providers.media.photopicker/media/1")
        val jpeg = ByteArrayOutputStream().also { Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // The content resolver serves the JPEG bytes for the picked uri, so the app reads a real
        // image from it.
        shadowOf(account.contentResolver).registerInputStream(picked, jpeg.toByteArray().inputStream())
        shadowOf(account).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(picked))

        waitFor(::idle) { fetchUser(user.id).getOrNull()?.photo != null }
        // The stored media's type must match the JPEG the resolver served.
        assertEquals("image/jpeg", backend.store.media(fetchUser(user.id).getOrThrow().photo!!.id)!!.contentType)
    }
}

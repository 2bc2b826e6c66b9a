package app.links

import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import app.alert.dialog.AlertHelper
import fr.sytabex.app_elles.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Web links as the activity graph hands them to every screen (slot 7: LinkHandler(activity, AlertHelper)). */
@RunWith(RobolectricTestRunner::class)
class LinkHandlerTest {
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java)
        .also { it.get().setTheme(R.style.Theme_AppElles) }.setup().get()
    private val links = LinkHandler(activity, AlertHelper)

    private fun installBrowser() {
        val browser = ComponentName("browser", "browser.Browser")
        shadowOf(activity.packageManager).addActivityIfNotPresent(browser)
        shadowOf(activity.packageManager).addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addCategory(Intent.CATEGORY_BROWSABLE)
            addDataScheme("https")
        })
    }

    private fun shownMessage() = (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<TextView>(android.R.id.message)!!.text.toString()

    @Test
    fun withNoBrowserTheUserIsToldAndNothingOpens() {
        links.onText("https://trusted-one.example/help")
        assertEquals(activity.getString(R.string.no_browser_dialog_message), shownMessage())
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun aTrustedHostOpensAtOnceAnOtherHostOnlyOnceConfirmed() {
        installBrowser()
        links.onText("https://trusted-one.example/help")
        assertEquals(Uri.parse("https://trusted-one.example/help"), shadowOf(activity).nextStartedActivity.data)

        links.onText("https://elsewhere.example/page")
        assertEquals(activity.getString(R.string.untrusted_link_dialog_message), shownMessage())
        assertNull(shadowOf(activity).nextStartedActivity)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(Uri.parse("https://elsewhere.example/page"), shadowOf(activity).nextStartedActivity.data)
    }
}

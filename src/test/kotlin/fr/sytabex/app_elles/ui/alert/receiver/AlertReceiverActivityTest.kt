package fr.sytabex.app_elles.ui.alert.receiver

import android.content.DialogInterface
import android.content.Intent
import android.location.Location
import android.view.View
import android.os.Looper
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import app.alert3.AlertType
import app.testing.AppStartRunner
import app.testing.SdkSession
import app.testing.appGraph
import app.testing.connectAlertUser
import app.testing.loggedInUser
import app.testing.waitFor
import fr.sytabex.app_elles.R
import fr.sytabex.app_elles.core.android.AppEllesApplication
import com.veldalia.utils.VeldaLiaAppContext
import com.veldalia.warymexternlib.ISDKAlertListener
import com.veldalia.warymexternlib.SendAudioByEMailResult
import fr.sytabex.appelles.core.model.resources.Sector
import fr.sytabex.app_elles.ui.alert.transmitter.AlertTransmitterScreenTest.OnePlaceGeocoder
import gateway.GatewayStandIn
import java.util.concurrent.ConcurrentHashMap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * A protector opens the alert a protected user raised, as the notification route opens it (ActivityNavigator's
 * openAlertReceiver intent), on the program's start with its alert service connected to the gateway stand-in.
 */
@RunWith(AppStartRunner::class)
@Config(application = AppEllesApplication::class)
class AlertReceiverActivityTest {
    @get:Rule
    val sdk = SdkSession()
    private val gateway get() = sdk.gateway

    /** One connection per run: the SDK's singletons don't take a second protector's login after a received alert. */
    @Test
    @Config(shadows = [OnePlaceGeocoder::class])
    fun theProtectorOpensTheReceivedAlertSeesWhereItIsAndQualifiesIt() {
        appGraph.loggedInUser("protector@example.org")
        appGraph.connectAlertUser(GatewayStandIn.ANGEL_LOGIN)
        // opened from the alert's notification: the issuer's position has reached the protector's phone before
        val positionsReceived = ConcurrentHashMap.newKeySet<Long>()
        appGraph.alertService.get().sdkAlertListener.listeners.add(object : ISDKAlertListener {
            override fun alertTransmitterLocationChanged(alertId: Long, location: Location) { positionsReceived += alertId }
            override fun alertConnectionStateChanged(alertId: Long, connectionOn: Boolean) {}
            override fun sendAlertAudioByEMailResult(alertId: Long, result: SendAudioByEMailResult) {}
        })
        val alertId = gateway.raiseAlertOf(GatewayStandIn.DEFAULT_LOGIN, 48.85, 2.35)
        waitFor { alertId in positionsReceived }
        val intent = Intent(RuntimeEnvironment.getApplication(), AlertReceiverActivity::class.java)
            .putExtra("fr.sytabex.app_elles.ui.alert.monitor.EXTRA_ALERT_ID", alertId)
        val controller = Robolectric.buildActivity(AlertReceiverActivity::class.java, intent).setup()
        val activity = controller.get()
        waitFor { activity.viewModel.alertState.value != null }
        // the toolbar shows the app's name, the application's label
        assertEquals("App-Elles", activity.binding.toolbar.title)

        // where the alert is: the issuer's last position, which the gateway passed on, geocoded; the map button opens it
        waitFor { activity.binding.addressPanel.addressText.text.toString() == "1 Rue de Rivoli, Paris" }
        activity.binding.locationLayout.locationButton.performClick()
        assertEquals("geo:48.85,2.35?q=48.85,2.35", shadowOf(activity).nextStartedActivity.dataString)

        // the alert ongoing (its screen opened from a push: PushNotificationsTest): nothing to delete yet
        assertFalse(activity.currentMenu!!.findItem(R.id.action_delete).isVisible)

        // qualify it: the qualification reaches the alert at the gateway as the protector's
        activity.binding.addressPanel.fab.performClick()
        waitFor { activity.supportFragmentManager.findFragmentByTag("AlertQualificationDialogFragment") != null }
        val dialog = activity.supportFragmentManager.findFragmentByTag("AlertQualificationDialogFragment") as DialogFragment
        dialog.dialog!!.findViewById<LinearLayout>(R.id.list_item_prevention)!!.performClick()
        waitFor { gateway.receiverQualifications(alertId).isNotEmpty() }
        assertEquals(listOf(GatewayStandIn.ANGEL_LOGIN to AlertType.PREVENTION.code.toByte()), gateway.receiverQualifications(alertId))

        // an unconfirmed protector is offered no download; asked anyway, the request is refused and the screen says so
        assertFalse(activity.currentMenu!!.findItem(R.id.action_download).isVisible)
        activity.currentMenu!!.performIdentifierAction(R.id.action_download, 0)
        shadowOf(Looper.getMainLooper()).idle()
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message)?.text == activity.getString(R.string.downloading_alert_error) }
        controller.pause().stop().destroy()
    }
}

/** The receiver screen's emergency buttons, from the user's selected sector (SectorViewModel), and its map button. */
@RunWith(AppStartRunner::class)
@Config(application = AppEllesApplication::class)
class AlertReceiverEmergencyButtonsTest {
    private val application = RuntimeEnvironment.getApplication()
    private val service get() = appGraph.alertService.get()
    private lateinit var controller: ActivityController<AlertReceiverActivity>

    private fun openReceiver(deafNumber: String?): AlertReceiverActivity {
        // the SDK's context, as its activation sets it (the SDK's screen opens with the SDK not activated here)
        VeldaLiaAppContext.setContext(application)
        appGraph.session.get().setSelectedSector(Sector(helplines = emptyList(), emergencyNumber = "112", emergencyNumberDeaf = deafNumber))
        val intent = Intent(application, AlertReceiverActivity::class.java).putExtra("fr.sytabex.app_elles.ui.alert.monitor.EXTRA_ALERT_ID", 7L)
        controller = Robolectric.buildActivity(AlertReceiverActivity::class.java, intent).setup()
        return controller.get()
            .also { shadowOf(Looper.getMainLooper()).idle() }
    }

    @Test
    fun theCallButtonDialsTheSectorsNumberAndTheDeafAndMapButtonsTakeTheTransmittersPosition() {
        val activity = openReceiver("114")
        activity.binding.pttBar.ptt.performClick()
        assertEquals("tel:112", shadowOf(activity).nextStartedActivity.dataString)

        service.sdkAlertListener.alertTransmitterLocationChanged(7L, Location("gps").apply { latitude = 48.85; longitude = 2.35 })
        shadowOf(Looper.getMainLooper()).idle()
        activity.binding.pttBar.playback.performClick()
        val sms = shadowOf(activity).nextStartedActivity
        assertEquals("smsto:114", sms.dataString)
        assertTrue(sms.getStringExtra("sms_body")!!.contains("longitude 2.35, latitude 48.85"))

        activity.binding.locationLayout.locationButton.performClick()
        assertEquals("geo:48.85,2.35?q=48.85,2.35", shadowOf(activity).nextStartedActivity.dataString)
    }

    /**
     * The download's loading dialog, confirmed from the menu, after a rotation: the screen comes back without it (its
     * end is told to the screen that showed it), not a crash or a loading dialog nothing dismisses.
     */
    @Test
    fun aRotationDuringTheDownloadLeavesNoLoadingDialogUp() {
        val activity = openReceiver("114")
        activity.currentMenu!!.performIdentifierAction(R.id.action_download, 0)
        shadowOf(Looper.getMainLooper()).idle()
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        val rotated = controller.recreate().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(null, rotated.supportFragmentManager.findFragmentByTag("SynchronisationDialogFragment"))
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun aSectorWithoutDeafNumberHidesTheDeafButton() {
        assertEquals(View.GONE, openReceiver(null).binding.pttBar.playback.visibility)
    }
}

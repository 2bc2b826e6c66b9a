/*
 * Drives the transmitter screen of the user's own alert from start to end. Each test connects a
 * user and raises an alert through the starter the home screen uses. It then waits until the
 * gateway holds an open alert and the service's volume flow is true, and only then builds the
 * screen. The SdkSession rule supplies the gateway that every assertion reads: its alerts map of
 * ended flags, its qualifications, events and accounts. Tests that do not end the alert through
 * the screen stop it through the service and wait for every gateway alert to end, so no alert runs
 * on into the next test.
 */
package fr.sytabex.app_elles.ui.alert.transmitter

import alert.AlertStarter
import android.content.DialogInterface
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.alert2.AlertTransmitterFragment
import app.alert3.AlertTriggerMode
import app.alert3.AlertType
import app.alerts2.StartAlertUseCaseImpl
import app.model.AngelRelationshipStatus
import app.testing.AppStartRunner
import app.testing.SdkSession
import app.testing.appGraph
import app.testing.connectAlertUser
import app.testing.call
import app.testing.waitFor
import app.users.UserRole
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult
import fr.sytabex.appelles.core.model.resources.Sector
import fr.sytabex.appelles.core.model.users.Angel
import fr.sytabex.appelles.core.model.users.DaltaVo
import fr.sytabex.appelles.core.model.users.ProtectedUser
import fr.sytabex.appelles.core.model.users.User
import fr.sytabex.app_elles.R
import fr.sytabex.app_elles.core.android.AppEllesApplication
import com.veldalia.gtwinterface.MessageIds
import com.veldalia.localeventmgr.SendingStatus
import com.veldalia.localeventmgr.events.SDS
import com.veldalia.warymexternlib.AlertResponder
import com.veldalia.warymexternlib.ISDKAlertInTransmissionListener
import com.veldalia.warymexternlib.VeldaLiaMessage
import gateway.GatewayStandIn
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog

/**
 * The user's own alert, raised as the home screen raises it (AlertStarter over the app's alert service,
 * the SDK against the gateway stand-in), shown and ended on the transmitter screen, on the program's start.
 */
@RunWith(AppStartRunner::class)
@Config(application = AppEllesApplication::class)
class AlertTransmitterScreenTest {
    @get:Rule
    val sdk = SdkSession()
    /**
     * This is a getter, so the rule's gateway is fetched when a test uses it, not when the test
     * class is built.
     */
    private val gateway get() = sdk.gateway
    private val graph = appGraph
    /**
     * This is fetched from the graph's provider on each use.
     */
    private val service get() = graph.alertService.get()
    /**
     * It is set by raiseAlertAndOpenTheScreen; reading it earlier throws an uninitialized-property
     * error.
     */
    private lateinit var screen: ActivityController<AlertTransmitterActivity>

    /** Connects the user ([login]), raises the alert from the home screen's starter and opens the transmitter screen. */
    private fun raiseAlertAndOpenTheScreen(login: String = GatewayStandIn.DEFAULT_LOGIN) {
        graph.connectAlertUser(login)
        val starter: AlertStarter = StartAlertUseCaseImpl(service, graph.analyticsService.get())
        // The starter's result must be a success, with the home button as the trigger mode, before
        // the test waits on the gateway.
        assertTrue(call { starter(AlertStarter.StartAlertParams(AlertTriggerMode.HOME_BUTTON)) }.isSuccess)
        // Both conditions are needed: a false ended flag at the gateway and a true volume flow in
        // the service. The screen therefore opens only once the alert runs on both sides.
        waitFor { gateway.alerts().values.any { ended -> !ended } && service.getVolumeFlow().value }
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // fragment and views exist for the clicks.
        screen = Robolectric.buildActivity(AlertTransmitterActivity::class.java).setup()
    }

    /**
     * The !! makes a missing view id fail the test instead of silently clicking nothing.
     */
    private fun click(id: Int) = screen.get().findViewById<View>(id)!!.performClick()

    /** The end button, then the confirmation dialog's "End the alert". */
    private fun endTheAlert() {
        click(R.id.alert_end_button)
        // Idling lets the dialog shown by the end button appear before it is fetched as the latest
        // dialog.
        shadowOf(Looper.getMainLooper()).idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun anUnqualifiedAlertEndsAfterTheQualificationCountdownAndTheScreenCloses() {
        raiseAlertAndOpenTheScreen()

        endTheAlert()

        // The wait covers both the gateway's ended flags and the finishing screen, because the
        // alert ends only after the qualification countdown.
        waitFor { gateway.alerts().values.all { ended -> ended } && screen.get().isFinishing }
        // With no qualification chosen, the gateway records a single qualification byte of 0.
        assertEquals(listOf(0.toByte()), gateway.alertQualifications().values.toList())
    }

    @Test
    fun theRecreatedScreenShowsTheAlertOnce() {
        raiseAlertAndOpenTheScreen()

        // Recreation rebuilds the activity; the count below checks that the restored fragment is
        // not joined by a second copy added on create.
        screen.recreate()
        shadowOf(Looper.getMainLooper()).idle()

        // Only transmitter fragments are counted, so other fragments in the manager do not affect
        // the check.
        assertEquals(1, screen.get().supportFragmentManager.fragments.filterIsInstance<AlertTransmitterFragment>().size)
        service.stopAlert()
        waitFor { gateway.alerts().values.all { ended -> ended } }
    }

    @Test
    fun thePreventionButtonQualifiesTheAlertAtTheGatewayAndMarksOnlyThatType() {
        raiseAlertAndOpenTheScreen()

        // The test expects this button to qualify the alert as prevention.
        click(R.id.ptt_button)

        // single() also fails if more than one qualification reached the gateway.
        waitFor { gateway.alertQualifications().values.single() == AlertType.PREVENTION.code.toByte() }
        // Only the prevention label becomes visible. The urgency label is INVISIBLE, not GONE, so
        // it keeps its layout space.
        assertEquals(View.VISIBLE, screen.get().findViewById<View>(R.id.prevention_label)!!.visibility)
        assertEquals(View.INVISIBLE, screen.get().findViewById<View>(R.id.urgency_label)!!.visibility)
        service.stopAlert()
        waitFor { gateway.alerts().values.all { ended -> ended } }
    }

    /** The platform's geocoder, which knows one place. */
    @Implements(Geocoder::class)
    class OnePlaceGeocoder {
        /**
         * This replaces the listener form of getFromLocation. maxResults is ignored, and the
         * listener is called at once on the calling thread.
         */
        @Implementation
        fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int, listener: Geocoder.GeocodeListener) {
            // Only the exact point 48.85, 2.35 is known. It yields one French address; any other
            // point yields an empty list.
            val known = latitude == 48.85 && longitude == 2.35
            listener.onGeocode(if (known) mutableListOf(Address(Locale.FRANCE).apply { setAddressLine(0, "1 Rue de Rivoli, Paris") }) else mutableListOf())
        }
    }

    /**
     * The shadow applies only to this test, through its own Config.
     */
    @Test
    @Config(shadows = [OnePlaceGeocoder::class])
    fun eachLocationUpdateShowsItsGeocodedAddressOrThatItIsNotFound() {
        raiseAlertAndOpenTheScreen()
        // single() requires the screen to hold exactly this one fragment.
        val fragment = screen.get().supportFragmentManager.fragments.single() as AlertTransmitterFragment
        // the updates Play services' location client would deliver
        val updates = AlertTransmitterFragment::class.java.getDeclaredField("locationCallback").apply { isAccessible = true }.get(fragment) as LocationCallback
        val address = screen.get().findViewById<TextView>(R.id.address_text)!!

        // Results go straight into the fragment's private callback, read by reflection above. For
        // 48.85, 2.35 the geocoder finds the address, which is shown after the "Approximate
        // address:" prefix.
        updates.onLocationResult(LocationResult.create(listOf(Location("fused").apply { latitude = 48.85; longitude = 2.35 })))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, address.visibility)
        assertEquals("Approximate address: 1 Rue de Rivoli, Paris", address.text.toString())

        // The geocoder does not know 10.0, 10.0. Its empty list replaces the earlier address with
        // "Address not found".
        updates.onLocationResult(LocationResult.create(listOf(Location("fused").apply { latitude = 10.0; longitude = 10.0 })))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Address not found", address.text.toString())
        service.stopAlert()
        waitFor { gateway.alerts().values.all { ended -> ended } }
    }

    @Test
    fun theCallButtonDialsTheSectorsNumberAndTheDeafButtonTextsTheDeafNumberThatNoLocationIsKnown() {
        // The sector is set before the alert is raised, so the screen already has 112 and 114 when
        // it opens.
        graph.session.get().setSelectedSector(Sector(helplines = emptyList(), emergencyNumber = "112", emergencyNumberDeaf = "114"))
        raiseAlertAndOpenTheScreen()

        click(R.id.call_icon)
        // nextStartedActivity removes the intent it returns, so the next read gets the SMS intent
        // started by the deaf button.
        assertEquals("tel:112", shadowOf(screen.get()).nextStartedActivity.dataString)

        // without the location permission
        click(R.id.imageview_fragment_alert_call_icon_emergency_deaf)
        val sms = shadowOf(screen.get()).nextStartedActivity
        assertEquals("smsto:114", sms.dataString)
        // No location permission was granted, so the body ends with the no-location sentence.
        assertEquals("App-Elles: I am deaf or hard of hearing and need help. My location is not available.", sms.getStringExtra("sms_body"))
        service.stopAlert()
        waitFor { gateway.alerts().values.all { ended -> ended } }
    }

    @Test
    fun aProtectorWhoJoinsTheAlertIsMarkedOnTheirPhoto() {
        // the user's saved account: the stand-in's angel (its second account, 1002) protects them (its first, 1001)
        val user = ProtectedUser(displayName = "Chloé", id = 1, veldaliaId = 1001)
        // The ACCEPTED relationship below ties angel 1002 to user 1001.
        val angel = Angel(displayName = "Stand-in angel", id = 2, veldaliaId = 1002)
        // The user is saved locally before the alert, so the screen knows the angel when it opens.
        graph.createRequestTimeService().saveUserLocally(
            User(id = 1, displayName = "Chloé", role = UserRole.ROLE_USER, veldaliaId = 1001, angelRelationships = listOf(DaltaVo(angel, 1, user, AngelRelationshipStatus.ACCEPTED)))
        )
        raiseAlertAndOpenTheScreen()
        val joined = screen.get().findViewById<View>(R.id.view_connection_status_1)!!
        // Before anyone joins, the first status view is GONE.
        assertEquals(View.GONE, joined.visibility)

        // The angel joins the single alert the gateway holds. The visibility is then waited for,
        // not asserted at once, because the join reaches the screen later.
        gateway.joinAlertAs(GatewayStandIn.ANGEL_LOGIN, gateway.alerts().keys.single())
        waitFor { joined.visibility == View.VISIBLE }
        service.stopAlert()
        waitFor { gateway.alerts().values.all { ended -> ended } }
    }

    @Test
    fun aTextSentDuringTheAlertIsDeliveredAndReachesTheAngelsOnce() {
        // Léa raises alerts and also protects others: she is one of her own alert's angels
        gateway.addAccount("lea@example.org", GatewayStandIn.DEFAULT_PASSWORD, "Léa", alsoAngel = true)
        raiseAlertAndOpenTheScreen("lea@example.org")
        val alertId = gateway.alerts().keys.single()
        val statuses = mutableListOf<SendingStatus>()
        // This collects every sending-status change of alert messages; the other callbacks do
        // nothing.
        service.veldaLiaCore.registerAlertInTransmissionListener(object : ISDKAlertInTransmissionListener {
            override fun veldaLiaMessageReceived(message: VeldaLiaMessage) {}
            override fun onVeldaLiaMessageStatusChanged(message: VeldaLiaMessage) { statuses += message.sendingStatus }
            override fun alertQualificationChanged(qualification: Byte) {}
            override fun alertResponderListChanged(responderList: List<AlertResponder>) {}
        })

        service.veldaLiaCore.sendMessage("I am at the station")
        // The test waits for SUCCESS itself, not for any status change, before it reads the
        // angel's events.
        waitFor { SendingStatus.SUCCESS in statuses }
        // the angel's phone reads it as a text of the alert
        val angels = gateway.eventsOf(GatewayStandIn.ANGEL_LOGIN).filter { it.type() == MessageIds.EVENT_TYPE_SDS }.map { SDS(it) }
        // A single pair means the text reached the angel once, tied to this alert's id.
        assertEquals(listOf(alertId to "I am at the station"), angels.map { it.relativeEventId to it.message })
        service.stopAlert()
        waitFor { gateway.alerts().values.all { ended -> ended } }
        // After the alert ends, the alert's message list still holds the text exactly once.
        assertEquals(listOf("I am at the station"), service.veldaLiaCore.getVeldaLiaMessageList(alertId).map { it.text })
    }
}

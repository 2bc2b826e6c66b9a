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
import app.location.GuardedLocationSender
import app.location.LocationSmsSender
import app.model.AngelRelationshipStatus
import app.sms.SmsSender
import app.testing.ActivityGraphApplication
import app.testing.SdkSession
import app.testing.call
import app.testing.waitFor
import app.users.UserRole
import app.wrapper.AppWrapper
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult
import fr.sytabex.appelles.core.model.resources.Sector
import fr.sytabex.appelles.core.model.users.Angel
import fr.sytabex.appelles.core.model.users.DaltaVo
import fr.sytabex.appelles.core.model.users.ProtectedUser
import fr.sytabex.appelles.core.model.users.User
import com.veldalia.state.state.SystemState
import com.veldalia.state.statemgr.SystemStateHandler
import fr.sytabex.app_elles.R
import gateway.GatewayStandIn
import java.util.Locale
import location.UnimplementedLocationListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog

/**
 * The user's own alert, raised as the home screen raises it (AlertStarter over the app's alert service,
 * the SDK against the gateway stand-in), shown and ended on the transmitter screen.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = ActivityGraphApplication::class)
class AlertTransmitterScreenTest {
    @get:Rule
    val sdk = SdkSession()
    private val application = sdk.application as ActivityGraphApplication
    private val gateway get() = sdk.gateway
    private val graph get() = sdk.graph
    private val service get() = sdk.service
    private lateinit var screen: ActivityController<AlertTransmitterActivity>

    @Before
    fun setUp() {
        application.inject = { activity ->
            (activity as AlertTransmitterActivity).alertService = service
            activity.analyticsService = graph.analyticsService
        }
        application.injectFragment = { fragment ->
            val sectors = graph.createSectorsService()
            with(fragment as AlertTransmitterFragment) {
                analyticsService = graph.analyticsService
                emergencyDeafService = GuardedLocationSender(
                    LocationSmsSender(application.resources, SmsSender(requireActivity()), sectors), sectors, UnimplementedLocationListener(),
                )
                permissionsService = AppWrapper(application)
            }
        }
        application.viewModels = mapOf(
            AlertTransmitterViewModel::class.java to { _ ->
                AlertTransmitterViewModel(service, graph.createSectorsService(), graph.createRequestTimeService())
            },
        )
    }

    /** Connects the user, raises the alert from the home screen's starter and opens the transmitter screen. */
    private fun raiseAlertAndOpenTheScreen() {
        assertTrue(call { service.activate() }.isSuccess)
        assertTrue(call { service.connectUser(GatewayStandIn.DEFAULT_LOGIN, GatewayStandIn.DEFAULT_PASSWORD, null) }.isSuccess)
        waitFor { SystemStateHandler().getSystemState() == SystemState.Ready }
        val starter: AlertStarter = StartAlertUseCaseImpl(service, graph.analyticsService)
        assertTrue(call { starter(AlertStarter.StartAlertParams(AlertTriggerMode.HOME_BUTTON)) }.isSuccess)
        waitFor { gateway.alerts().values.any { ended -> !ended } && service.getVolumeFlow().value }
        screen = Robolectric.buildActivity(AlertTransmitterActivity::class.java).setup()
    }

    private fun click(id: Int) = screen.get().findViewById<View>(id)!!.performClick()

    /** The end button, then the confirmation dialog's "End the alert". */
    private fun endTheAlert() {
        click(R.id.alert_end_button)
        shadowOf(Looper.getMainLooper()).idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun anUnqualifiedAlertEndsAfterTheQualificationCountdownAndTheScreenCloses() {
        raiseAlertAndOpenTheScreen()

        endTheAlert()

        waitFor { gateway.alerts().values.all { ended -> ended } && screen.get().isFinishing }
        assertEquals(listOf(0.toByte()), gateway.alertQualifications().values.toList())
    }

    @Test
    fun thePreventionButtonQualifiesTheAlertAtTheGatewayAndMarksOnlyThatType() {
        raiseAlertAndOpenTheScreen()

        click(R.id.ptt_button)

        waitFor { gateway.alertQualifications().values.single() == AlertType.PREVENTION.code.toByte() }
        assertEquals(View.VISIBLE, screen.get().findViewById<View>(R.id.prevention_label)!!.visibility)
        assertEquals(View.INVISIBLE, screen.get().findViewById<View>(R.id.urgency_label)!!.visibility)
        service.stopAlert()
        waitFor { gateway.alerts().values.all { ended -> ended } }
    }

    /** The platform's geocoder, which knows one place. */
    @Implements(Geocoder::class)
    class OnePlaceGeocoder {
        @Implementation
        fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int, listener: Geocoder.GeocodeListener) {
            val known = latitude == 48.85 && longitude == 2.35
            listener.onGeocode(if (known) mutableListOf(Address(Locale.FRANCE).apply { setAddressLine(0, "1 Rue de Rivoli, Paris") }) else mutableListOf())
        }
    }

    @Test
    @Config(shadows = [OnePlaceGeocoder::class])
    fun eachLocationUpdateShowsItsGeocodedAddressOrThatItIsNotFound() {
        raiseAlertAndOpenTheScreen()
        val fragment = screen.get().supportFragmentManager.fragments.single() as AlertTransmitterFragment
        // the updates Play services' location client would deliver
        val updates = AlertTransmitterFragment::class.java.getDeclaredField("locationCallback").apply { isAccessible = true }.get(fragment) as LocationCallback
        val address = screen.get().findViewById<TextView>(R.id.address_text)!!

        updates.onLocationResult(LocationResult.create(listOf(Location("fused").apply { latitude = 48.85; longitude = 2.35 })))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, address.visibility)
        assertEquals("Approximate address: 1 Rue de Rivoli, Paris", address.text.toString())

        updates.onLocationResult(LocationResult.create(listOf(Location("fused").apply { latitude = 10.0; longitude = 10.0 })))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Address not found", address.text.toString())
        service.stopAlert()
        waitFor { gateway.alerts().values.all { ended -> ended } }
    }

    @Test
    fun theCallButtonDialsTheSectorsNumberAndTheDeafButtonTextsTheDeafNumberThatNoLocationIsKnown() {
        graph.session.setSelectedSector(Sector(helplines = emptyList(), emergencyNumber = "112", emergencyNumberDeaf = "114"))
        raiseAlertAndOpenTheScreen()

        click(R.id.call_icon)
        assertEquals("tel:112", shadowOf(screen.get()).nextStartedActivity.dataString)

        // without the location permission
        click(R.id.imageview_fragment_alert_call_icon_emergency_deaf)
        val sms = shadowOf(screen.get()).nextStartedActivity
        assertEquals("smsto:114", sms.dataString)
        assertEquals("App-Elles: I am deaf or hard of hearing and need help. My location is not available.", sms.getStringExtra("sms_body"))
        service.stopAlert()
        waitFor { gateway.alerts().values.all { ended -> ended } }
    }

    @Test
    fun aProtectorWhoJoinsTheAlertIsMarkedOnTheirPhoto() {
        // the user's saved account: the stand-in's angel (its second account, 1002) protects them (its first, 1001)
        val user = ProtectedUser(displayName = "Chloé", id = 1, veldaliaId = 1001)
        val angel = Angel(displayName = "Stand-in angel", id = 2, veldaliaId = 1002)
        graph.createRequestTimeService().saveUserLocally(
            User(id = 1, displayName = "Chloé", role = UserRole.ROLE_USER, veldaliaId = 1001, angelRelationships = listOf(DaltaVo(angel, 1, user, AngelRelationshipStatus.ACCEPTED)))
        )
        raiseAlertAndOpenTheScreen()
        val joined = screen.get().findViewById<View>(R.id.view_connection_status_1)!!
        assertEquals(View.GONE, joined.visibility)

        gateway.joinAlertAs(GatewayStandIn.ANGEL_LOGIN, gateway.alerts().keys.single())
        waitFor { joined.visibility == View.VISIBLE }
        service.stopAlert()
        waitFor { gateway.alerts().values.all { ended -> ended } }
    }
}

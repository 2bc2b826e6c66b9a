package fr.sytabex.app_elles.ui.alert.receiver

import alert.listeners.AlertReceivedAudioPlayer
import alert.listeners.VeldaLiaService
import android.content.DialogInterface
import android.content.Intent
import android.location.Location
import android.view.View
import android.os.Looper
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.DialogFragment
import app.alert.dialog.AlertHelper
import app.alert3.AlertType
import app.alerts.RequestAlertDataByEmailUseCase
import app.coroutines.CoroutinesDispatcherProvider
import app.location.GuardedLocationSender
import app.location.LocationSmsSender
import app.alertstate.AlertNotifier
import app.notify.NotificationServiceImpl
import app.sectors.SectorUpdateScheduler
import app.sms.SmsSender
import app.testing.ActivityGraphApplication
import app.testing.BackendGraph
import app.testing.SdkSession
import app.testing.alertService
import app.testing.call
import app.testing.waitFor
import com.veldalia.state.state.SystemState
import com.veldalia.state.statemgr.SystemStateHandler
import com.veldalia.utils.VeldaLiaAppContext
import fr.sytabex.app_elles.R
import fr.sytabex.appelles.core.model.resources.Sector
import fr.sytabex.sectors.ui.SectorViewModel
import gateway.GatewayStandIn
import kotlinx.coroutines.Dispatchers
import location.UnimplementedLocationListener
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** Fills AlertReceiverActivity's fields and builds its view models as the app graph does (ActivityComponentImpl, AppViewModelFactory). */
internal fun ActivityGraphApplication.injectReceiverScreen(graph: BackendGraph, service: VeldaLiaService, dispatchers: CoroutinesDispatcherProvider) {
    val application = this
    val workManager = graph.createPreferencesClient()
    val users = graph.createRequestTimeService()
    inject = { activity ->
        (activity as AlertReceiverActivity).apply {
            analyticsService = graph.analyticsService
            val sectors = graph.createSectorsService()
            settingsStore = GuardedLocationSender(LocationSmsSender(application.resources, SmsSender(this), sectors), sectors, UnimplementedLocationListener())
            locationTracker = AlertHelper
            notificationService = NotificationServiceImpl(
                AlertReceivedAudioPlayer(application), service, graph.analyticsService, application, dispatchers,
                AlertNotifier(service), NotificationManagerCompat.from(application), SectorUpdateScheduler(workManager), users,
            )
            coroutinesDispatcherProvider = dispatchers
            alertReceiverViewModelFactory = AlertReceiverViewModel.Factory { id ->
                AlertReceiverViewModel(service, id, RequestAlertDataByEmailUseCase(service, users), users)
            }
        }
    }
    viewModels = mapOf(SectorViewModel::class.java to { _ -> SectorViewModel(graph.createSectorsService()) })
}

/**
 * A protector opens the alert a protected user raised, as the notification route opens it (ActivityNavigator's
 * openAlertReceiver intent), with the activity's fields and view models as the app graph builds them, over the
 * app's alert service connected to the gateway stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = ActivityGraphApplication::class)
class AlertReceiverActivityTest {
    @get:Rule
    val sdk = SdkSession()
    private val gateway get() = sdk.gateway
    private val graph get() = sdk.graph
    private val service get() = sdk.service

    @Before
    fun setUp() {
        (sdk.application as ActivityGraphApplication).injectReceiverScreen(graph, service, sdk.dispatchers)
        assertTrue(call { service.activate() }.isSuccess)
        assertTrue(call { service.connectUser(GatewayStandIn.ANGEL_LOGIN, GatewayStandIn.DEFAULT_PASSWORD, null) }.isSuccess)
        waitFor { SystemStateHandler().getSystemState() == SystemState.Ready }
    }

    /** One connection per run: the SDK's singletons don't take a second protector's login after a received alert. */
    @Test
    fun theProtectorOpensTheReceivedAlertAndQualifiesIt() {
        call { graph.signUp("protector@example.org") }
        call { graph.logIn("protector@example.org") }
        val alertId = gateway.raiseAlertOf(GatewayStandIn.DEFAULT_LOGIN, 48.85, 2.35)
        val intent = Intent(RuntimeEnvironment.getApplication(), AlertReceiverActivity::class.java)
            .putExtra("fr.sytabex.app_elles.ui.alert.monitor.EXTRA_ALERT_ID", alertId)
        val controller = Robolectric.buildActivity(AlertReceiverActivity::class.java, intent).setup()
        val activity = controller.get()
        waitFor { activity.viewModel.alertState.value != null }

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
@RunWith(RobolectricTestRunner::class)
@Config(application = ActivityGraphApplication::class)
class AlertReceiverEmergencyButtonsTest {
    private val application = RuntimeEnvironment.getApplication() as ActivityGraphApplication
    private val graph = BackendGraph(application)
    private lateinit var service: VeldaLiaService

    @After
    fun tearDown() = graph.stop()

    private fun openReceiver(deafNumber: String?): AlertReceiverActivity {
        VeldaLiaAppContext.setContext(application)
        graph.session.setSelectedSector(Sector(helplines = emptyList(), emergencyNumber = "112", emergencyNumberDeaf = deafNumber))
        val dispatchers = CoroutinesDispatcherProvider(Dispatchers.Default, Dispatchers.Default, Dispatchers.IO, Dispatchers.Main)
        service = graph.alertService(dispatchers)
        application.injectReceiverScreen(graph, service, dispatchers)
        val intent = Intent(application, AlertReceiverActivity::class.java).putExtra("fr.sytabex.app_elles.ui.alert.monitor.EXTRA_ALERT_ID", 7L)
        return Robolectric.buildActivity(AlertReceiverActivity::class.java, intent).setup().get()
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

    @Test
    fun aSectorWithoutDeafNumberHidesTheDeafButton() {
        assertEquals(View.GONE, openReceiver(null).binding.pttBar.playback.visibility)
    }
}

/*
 * Runs the application's start-up initializers again and checks what they leave behind: the unique
 * WorkManager checks for trigger modes and paired accessories, the launch counter, the
 * notification of a protected user's alert, the watch listener's enabled flag, and the
 * crash-report collection switch. start() fetches the initializer set each time and executes each
 * one with null. The state saved before a call therefore decides what that call schedules or
 * cancels. Work is read back by unique name through checks(), and waitFor polls wherever the
 * effect arrives asynchronously.
 */
package app.init

import alert.listeners.AlertPreferencesManager
import analytics.DataCollectionToolType
import android.app.NotificationManager
import androidx.work.WorkInfo
import app.testing.AppStartRunner
import app.testing.SdkSession
import app.testing.appGraph
import app.testing.call
import app.testing.connectAlertUser
import app.testing.loggedInUser
import app.testing.waitFor
import com.google.firebase.crashlytics.FirebaseCrashlytics
import fr.sytabex.app_elles.core.android.AppEllesApplication
import fr.sytabex.appelles.core.model.DataCollectionSettings
import fr.sytabex.appelles.core.model.DataCollectionTool
import fr.sytabex.appelles.wristband.data.StoredWristband
import gateway.GatewayStandIn
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer

/**
 * The start-up initializers, the set AppComponent2 builds, run as the application runs them when its process starts
 * (each `execute(null)` in turn): the paired accessories' checks, the launch count, the alert monitors.
 */
@RunWith(AppStartRunner::class)
@Config(application = AppEllesApplication::class)
class StartInitializersTest {
    @get:Rule
    val sdk = SdkSession()
    /**
     * The application Robolectric created; its own start has already run the initializers once.
     */
    private val application = RuntimeEnvironment.getApplication() as AppEllesApplication
    private val workManager = appGraph.createPreferencesClient()

    /** The next start of the process: the application's initializers once more (the set it runs). */
    private fun start() = application.appInitializers.get().also { call { it.forEach { initializer -> initializer.execute(null) } } }

    /**
     * The unique work names of the three checks, in the order the assertions list their expected
     * states.
     */
    private val checkNames = listOf(
        "fr.sytabex.app_elles.domain.WORKER_NAME_ADDITIONAL_TRIGGERS_SERVICE_CHECKER",
        "fr.sytabex.app_elles.WORKER_NAME_BEACON_SERVICE_CHECKER", "fr.sytabex.app_elles.WORKER_NAME_BLE_WRISTBAND_SERVICE_CHECKER",
    )

    /**
     * The states of every work under that name; the tests look for ENQUEUED among them rather than
     * for an empty list.
     */
    private fun checks(name: String) = workManager.getWorkInfosForUniqueWork(name).get().map { it.state }

    @Test
    fun eachStartSchedulesTheChecksOfTheTriggerModesOnAndThePairedButtonAndWristbandCancelsThemOnceOffAndCountsTheLaunch() {
        // The application's own start runs its initializers: the first launch is counted.
        val launches = appGraph.appLaunchesCounter.get()
        // The application's own start has already counted one launch before the test does
        // anything.
        waitFor { launches.count() == 1 }

        appGraph.session.get().setTriggerOnOff(true)
        appGraph.beaconStore.get().setAddress("C4:00:00:00:00:01")
        appGraph.wristbandStore.get().saveWristband(StoredWristband("C4:00:00:00:00:02", "Band"))
        start()
        // Trigger mode on, a beacon address and a stored wristband each lead to one enqueued
        // check.
        assertEquals(listOf(true, true, true), checkNames.map { WorkInfo.State.ENQUEUED in checks(it) })

        appGraph.session.get().setTriggerOnOff(false)
        appGraph.beaconStore.get().setAddress(null)
        appGraph.wristbandStore.get().saveWristband(null)
        start()
        // Clearing all three leaves none of the checks enqueued.
        assertEquals(listOf(false, false, false), checkNames.map { WorkInfo.State.ENQUEUED in checks(it) })
        // Three launches: the application's own start plus the two calls to start().
        assertEquals(3, launches.count())
    }

    @Test
    fun theAlertsReceivedMonitorOfTheStartShowsTheAlertOfAProtectedUser() {
        // Every media source reports a 60 000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60_000, 0) }
        val notifications = shadowOf(application.getSystemService(NotificationManager::class.java)!!)
        // The alert service lists the alerts of the saved user's relations.
        appGraph.loggedInUser("protector@example.org")
        // Connects the alert service as the angel account, so the alerts of the users it protects
        // reach this device.
        appGraph.connectAlertUser(GatewayStandIn.ANGEL_LOGIN)

        val alertId = sdk.gateway.raiseAlertOf(GatewayStandIn.DEFAULT_LOGIN, 48.85, 2.35)
        // The expected notification id is 31 times the hash code of that tag plus the alert id as
        // an Int.
        val id = 31 * "veldaliaSosOngoing".hashCode() + alertId.toInt()
        waitFor { notifications.getNotification(id) != null }
        assertEquals("CHANNEL_VELDALIA_SDK_ALERTS", notifications.getNotification(id).channelId)
        // The notification's tap intent carries the alert id in the alertId extra.
        assertEquals(alertId, shadowOf(notifications.getNotification(id).contentIntent).savedIntent.getLongExtra("alertId", 0))
        sdk.gateway.closeAlert(alertId)
    }

    @Test
    fun theAlertServiceStarterHandsTheAlertServiceTheWatchsListenerWhichFollowsTheUsersConnection() {
        // start() returns the initializers it ran, so the single AlertServiceStarter among them is
        // the one that just executed.
        val starter = start().filterIsInstance<AlertServiceStarter>().single()
        // The listener's data items go to Play services' data layer, which is not here: its state tells what it published
        val watch = AlertServiceStarter::class.java.getDeclaredField("alertSettings").apply { isAccessible = true }.get(starter) as AlertPreferencesManager
        // Before any user connection the listener is off.
        assertEquals(false, watch.enabled)
        appGraph.connectAlertUser()
        // Connecting the alert user turns the listener on asynchronously.
        waitFor { watch.enabled == true }
    }

    @Test
    fun eachStartTurnsCrashReportsOnOrOffAsTheStoredConsentSays() {
        // Stores a consent list that holds only the crash-report tool, with the given choice.
        fun consent(crashReports: Boolean) = appGraph.createDataCollectionSettingsRepository()
            .updateSettings(DataCollectionSettings(listOf(DataCollectionTool(DataCollectionToolType.FIREBASE_CRASHLYTICS, crashReports))))
        consent(true)
        start()
        // Each start applies the stored consent to the collection switch of FirebaseCrashlytics.
        assertEquals(true, FirebaseCrashlytics.getInstance().isCrashlyticsCollectionEnabled)
        consent(false)
        start()
        assertEquals(false, FirebaseCrashlytics.getInstance().isCrashlyticsCollectionEnabled)
    }
}

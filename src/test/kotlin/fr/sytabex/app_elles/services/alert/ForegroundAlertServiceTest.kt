/*
 * Raises the user's own alert and follows what the app's start-up monitor does with it: it opens
 * the transmitter activity, vibrates, and asks Android to start ForegroundAlertService. The test
 * builds that service from the recorded intent, checks its foreground notification and that the
 * notification's channel exists, then ends the alert, waits for the service to stop itself, and
 * checks that the deletion-reminders unique work is queued again. A second test shows that the
 * service stops at creation when no permissions are granted.
 */
package fr.sytabex.app_elles.services.alert

import android.Manifest
import android.app.NotificationManager
import android.os.VibratorManager
import androidx.work.WorkInfo
import app.alert3.AlertTriggerMode
import app.testing.AppStartRunner
import app.testing.SdkSession
import app.testing.appGraph
import app.testing.call
import app.testing.connectAlertUser
import app.testing.nextStartedActivity
import app.testing.waitFor
import fr.sytabex.app_elles.core.android.AppEllesApplication
import fr.sytabex.app_elles.ui.alert.transmitter.AlertTransmitterActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The user's own alert, followed by the alert-sent monitor that the application's start runs: the
 * foreground alert service it starts, as Android starts it (injected by the app graph), keeps the app
 * alive until the alert ends.
 */
@RunWith(AppStartRunner::class)
@Config(application = AppEllesApplication::class)
class ForegroundAlertServiceTest {
    @get:Rule
    val sdk = SdkSession()
    private val application = RuntimeEnvironment.getApplication()

    @Test
    fun aSentAlertVibratesStartsTheForegroundServiceAndOpensTheAlertPageItsEndStopsTheServiceAndSchedulesTheReminders() {
        // Location and microphone are the permissions whose absence stops the service in the
        // second test; the foreground-service permissions let it go foreground.
        shadowOf(application).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.FOREGROUND_SERVICE, Manifest.permission.FOREGROUND_SERVICE_LOCATION,
        )
        val vibrator = application.getSystemService(VibratorManager::class.java)!!.defaultVibrator
        // The returned value is used here as the WorkManager for the reminders' unique work.
        val workManager = appGraph.createPreferencesClient()
        val alertService = appGraph.alertService.get()
        appGraph.connectAlertUser()

        assertTrue(call { alertService.startAlert(AlertTriggerMode.HOME_BUTTON) }.isSuccess)
        assertEquals(AlertTransmitterActivity::class.java.name, nextStartedActivity().component!!.className)
        assertTrue(shadowOf(vibrator).isVibrating)
        // Robolectric only records the start request, so the service is built from this intent
        // below, the way Android would start it.
        val intent = shadowOf(application).nextStartedService
        assertEquals(ForegroundAlertService::class.java.name, intent.component!!.className)

        // startCommand(0, 1) passes flags 0 and start id 1, the first start.
        val service = Robolectric.buildService(ForegroundAlertService::class.java, intent).create().startCommand(0, 1).get()
        val notification = shadowOf(service).lastForegroundNotification
        assertEquals(54321, shadowOf(service).lastForegroundNotificationId)
        assertEquals("App-Elles alert in progress", shadowOf(notification).contentTitle)
        assertNotNull(application.getSystemService(NotificationManager::class.java)!!.getNotificationChannel(notification.channelId))

        // Cancelling first clears any reminders work queued earlier, so an ENQUEUED entry
        // afterwards must come from the alert's end.
        workManager.cancelUniqueWork("ALERT_DELETION_REMINDERS_UPDATE").result.get()
        alertService.stopAlert()
        waitFor { shadowOf(service).isStoppedBySelf }
        val reminders = workManager.getWorkInfosForUniqueWork("ALERT_DELETION_REMINDERS_UPDATE").get()
        assertTrue(reminders.any { it.state == WorkInfo.State.ENQUEUED })
    }

    @Test
    fun withoutLocationOrMicrophonePermissionTheServiceStopsAtOnce() {
        // This test grants no permissions, so the service stops itself already during create.
        val service = Robolectric.buildService(ForegroundAlertService::class.java).create().get()
        assertTrue(shadowOf(service).isStoppedBySelf)
    }
}

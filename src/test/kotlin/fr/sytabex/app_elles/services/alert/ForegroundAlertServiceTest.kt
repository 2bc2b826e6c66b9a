package fr.sytabex.app_elles.services.alert

import alert.listeners.AlertSentMonitor
import android.Manifest
import android.app.NotificationManager
import android.os.VibratorManager
import androidx.work.WorkInfo
import app.alert3.AlertTriggerMode
import app.alerts2.AlertDeletionRemindersScheduler
import app.navigation.ScreensNavigator
import app.testing.AppGraph
import app.testing.InjectingApplication
import app.testing.recorder
import app.ui.ApplicationContextHolder
import java.util.Collections
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The user's own alert, followed by the alert-sent monitor (CoreInitializer starts it) built as
 * AppComponent2 builds it: the foreground alert service it starts, as Android starts it, keeps the
 * app alive until the alert ends.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = InjectingApplication::class)
class ForegroundAlertServiceTest {
    private val application = RuntimeEnvironment.getApplication()
    private val graph = AppGraph(application)
    private val calls: MutableList<String> = Collections.synchronizedList(mutableListOf())

    @After
    fun tearDown() = graph.stop()

    @Test
    fun aSentAlertVibratesStartsTheForegroundServiceAndOpensTheAlertPageItsEndStopsTheServiceAndSchedulesTheReminders() {
        shadowOf(application).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.FOREGROUND_SERVICE, Manifest.permission.FOREGROUND_SERVICE_LOCATION,
        )
        val vibrator = application.getSystemService(VibratorManager::class.java)!!.defaultVibrator
        val workManager = graph.backend.createPreferencesClient()
        AlertSentMonitor(
            graph.alertService, graph.coroutinesDispatcherProvider, recorder<ScreensNavigator>(calls),
            AlertDeletionRemindersScheduler(workManager), ApplicationContextHolder(application), vibrator,
        ).start()
        graph.connectAlertUser()

        assertTrue(graph.call { graph.alertService.startAlert(AlertTriggerMode.HOME_BUTTON) }.isSuccess)
        graph.idleUntil { "openAlertTransmitter()" in calls }
        assertTrue(shadowOf(vibrator).isVibrating)
        val intent = shadowOf(application).nextStartedService
        assertEquals(ForegroundAlertService::class.java.name, intent.component!!.className)

        val service = Robolectric.buildService(ForegroundAlertService::class.java, intent).create().startCommand(0, 1).get()
        val notification = shadowOf(service).lastForegroundNotification
        assertEquals(54321, shadowOf(service).lastForegroundNotificationId)
        assertEquals("App-Elles alert in progress", shadowOf(notification).contentTitle)
        assertNotNull(application.getSystemService(NotificationManager::class.java)!!.getNotificationChannel(notification.channelId))

        workManager.cancelUniqueWork("ALERT_DELETION_REMINDERS_UPDATE").result.get()
        graph.alertService.stopAlert()
        graph.idleUntil { shadowOf(service).isStoppedBySelf }
        val reminders = workManager.getWorkInfosForUniqueWork("ALERT_DELETION_REMINDERS_UPDATE").get()
        assertTrue(reminders.any { it.state == WorkInfo.State.ENQUEUED })
    }

    @Test
    fun withoutLocationOrMicrophonePermissionTheServiceStopsAtOnce() {
        val service = Robolectric.buildService(ForegroundAlertService::class.java).create().get()
        assertTrue(shadowOf(service).isStoppedBySelf)
    }
}

/*
 * Drives the watch's ongoing-alert service through its bind lifecycle as Robolectric builds it,
 * while alertDataClient, taken from the application's component, receives the phone's /alert data
 * item. The first test shows that unbinding during an alert puts the service in the foreground,
 * rebinding takes it out, and deleting the alert makes the service stop itself. The second test
 * shows that unbinding with no alert, or unbinding right after a configuration change, posts no
 * foreground notification.
 */
package fr.sytabex.app_elles.services

import android.content.Intent
import application.BaseApplication
import com.google.android.gms.wearable.DataEvent
import com.google.android.gms.wearable.DataMap
import fr.sytabex.app_elles.ui.PhoneDataItem
import fr.sytabex.app_elles.ui.WatchTestRunner
import fr.sytabex.app_elles.ui.idle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import fr.sytabex.app_elles.core.AppEllesWearApplication
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(WatchTestRunner::class)
@Config(application = AppEllesWearApplication::class)
class OnGoingAlertForegroundServiceTest {

    private val application = RuntimeEnvironment.getApplication()
    private val alertDataClient = (application as BaseApplication).component.alertDataClient
    /**
     * The same item is used for both the change and the delete events, so both events concern the
     * same /alert path.
     */
    private val alert = PhoneDataItem("/alert", DataMap())
    private val intent = Intent(application, OnGoingAlertForegroundService::class.java)

    @Test
    fun leavingTheAppDuringAnAlertShowsTheOngoingAlertUntilTheAlertEnds() {
        val service = Robolectric.buildService(OnGoingAlertForegroundService::class.java, intent).create().get()
        service.onBind(intent)
        alertDataClient.handleAlertEvent(DataEvent.TYPE_CHANGED, alert)
        // idle lets the client's event reach the service before the unbind is checked.
        idle()

        // Returning true means a later bind comes back through onRebind, which the next step uses.
        assertTrue(service.onUnbind(intent))
        val notification = shadowOf(service).lastForegroundNotification
        assertEquals(12345678, shadowOf(service).lastForegroundNotificationId)
        assertEquals("on_going_alert_channel", notification.channelId)
        assertEquals("Alert in progress", shadowOf(notification).contentText)

        service.onRebind(intent)
        assertTrue(shadowOf(service).isForegroundStopped)

        alertDataClient.handleAlertEvent(DataEvent.TYPE_DELETED, alert)
        idle()
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    @Test
    fun leavingTheAppWithoutAnAlertOrForAConfigurationChangeStaysInTheBackground() {
        val service = Robolectric.buildService(OnGoingAlertForegroundService::class.java, intent).create().get()
        service.onBind(intent)
        service.onUnbind(intent)
        assertNull(shadowOf(service).lastForegroundNotification)
        assertFalse(shadowOf(service).isStoppedBySelf)

        alertDataClient.handleAlertEvent(DataEvent.TYPE_CHANGED, alert)
        idle()
        service.onRebind(intent)
        // The configuration change just before unbinding marks the unbind as part of a recreation,
        // so the service stays in the background even though an alert is on.
        service.onConfigurationChanged(application.resources.configuration)
        service.onUnbind(intent)
        assertNull(shadowOf(service).lastForegroundNotification)
    }
}

/*
 * Decides how to keep the wristband service running. With a stored wristband and no foreground
 * notification, it starts the BLE service if the process is resumed, and otherwise calls the
 * listener's onHide. With no stored wristband, it tells the scheduler to disable the periodic
 * checker. When the notification is already present, nothing happens.
 */
package wristband.worker

import android.app.Application
import android.content.Context
import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import app.logging.Logging as Logger
import app.notification.MessageEventListener
import functions.unit.UnitToUnitHandler
import app.wristband2.WristbandStore
import fr.sytabex.appelles.wristband.services.BleWristbandService

class ForegroundServiceStarter(
    context: Application,
    notificationManager: NotificationManagerCompat,
    private val notificationService: MessageEventListener,
    wristbandToggle: WristbandCheckerScheduler,
    private val wristbandStore: WristbandStore
): UnitToUnitHandler {
    private val context: Context = context
    private val wristbandToggle: WristbandCheckerToggle = wristbandToggle

    // True when the wristband service's foreground notification (id 12345) is already shown
    private val foregroundActive = notificationManager.activeNotifications.any { it.id == 12345 }

    override fun execute(input: Unit?) {
        if (wristbandStore.getWristband() != null) {
            if (!foregroundActive) {
                val lifecycle = ProcessLifecycleOwner.get().lifecycle
                // The service is started only while the process lifecycle is at least RESUMED. In
                // any earlier state, the open-app notification path runs instead.
                if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                    Logger.log("App is resumed but no foreground service. Starting service")
                    BleWristbandService.Launcher.start(context)
                } else {
                    Logger.log("App is not resumed, show open app notification")
                    notificationService.onHide()
                }
            }
        } else {
            // Params(false) makes the scheduler cancel the checker work by its tag.
            wristbandToggle.execute(WristbandCheckerToggle.Params(false))
        }
    }
}

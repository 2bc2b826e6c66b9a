/*
 * Starts the trigger-modes foreground service when either of two settings flags is on and no
 * notification with id 22222 showed when this object was built. The service starts only if the
 * process is resumed and both permission checks pass. Missing permissions are logged, and a
 * non-resumed app only triggers notificationService.onHide.
 */
package app.scheduling

import android.app.Application
import android.content.Intent
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import app.notification.MessageEventListener
import app.permission.Permissions
import app.trigger.TriggerStateHolder
import fr.sytabex.app_elles.services.triggers.AdditionalTriggerModesService
import fr.sytabex.appelles.core.common.domain.errors.AppEllesDomainErrors
import functions.unit.UnitToUnitHandler
import timber.log.Timber

/**
 * hasForegroundService is computed once at construction, so later invoke calls do not see a
 * service started or stopped since then.
 */
class ForegroundServiceStarter(
    private val context: Application,
    notificationManager: NotificationManagerCompat,
    private val notificationService: MessageEventListener,
    private val settingsFlow: TriggerStateHolder,
) : UnitToUnitHandler {
    // The running service shows its notification with the id 22222.
    private val hasForegroundService = notificationManager.activeNotifications.any { notification ->
        notification.id == 22222
    }

    override fun invoke(data: Unit?) {
        // The flags are read fresh on each call, and either being true is enough to want the
        // service.
        val nightMode = settingsFlow.audioJackEnabled.value
        val proximity = settingsFlow.powerButtonEnabled.value
        if ((nightMode || proximity) && !hasForegroundService) {
            // Starting a foreground service while the app is in the background can be refused on
            // recent Android versions, so it is only tried when resumed.
            if (ProcessLifecycleOwner.get().lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                Timber.d("App is resumed but no foreground service. Starting service")
                // `and` on Booleans does not short-circuit, so both permission checks always run.
                if (Permissions.hasAlertPermissions(context) and Permissions.hasBackgroundPermissions(context)) {
                    try {
                        // A refused start throws, and the exception is only logged, so invoke
                        // still returns normally.
                        ContextCompat.startForegroundService(context.applicationContext, Intent(context.applicationContext, AdditionalTriggerModesService::class.java))
                    } catch (e: Exception) {
                        Timber.e(e, "Cannot start AdditionalTriggerModesService")
                    }
                } else {
                    Timber.e(AppEllesDomainErrors.AlertPermissionsNotGranted())
                    Timber.w("Alert permissions not granted. Cannot start AdditionalTriggerModesService.")
                }
            } else {
                Timber.d("App is not resumed, show open app notification")
                notificationService.onHide()
            }
        }
    }
}

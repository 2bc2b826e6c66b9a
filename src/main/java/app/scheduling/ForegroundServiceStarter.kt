package app.scheduling

import android.app.Application
import android.content.Intent
import androidx.lifecycle.J_2
import androidx.lifecycle.o_2
import app.notification.MessageEventListener
import app.permission.Permissions
import app.triggers.TriggerStateHolder
import fr.sytabex.app_elles.services.triggers.AdditionalTriggerModesService
import fr.sytabex.appelles.core.common.domain.errors.AppEllesDomainErrors
import functions.unit.UnitToUnitHandler
import o1.u_2

class ForegroundServiceStarter(
    private val context: Application,
    notificationManager: u_2,
    private val notificationService: MessageEventListener,
    private val settingsFlow: TriggerStateHolder,
) : UnitToUnitHandler {
    // The running service shows its notification with the id 22222.
    private val hasForegroundService = u_2.a_2.a(notificationManager.b_4).any { notification ->
        notification.id == 22222
    }

    /**
     * This acts only when night mode or proximity is on and no notification 22222 existed when
     * this object was built. That check is not redone on each call.
     */
    override fun invoke(data: Unit) {
        val nightMode = settingsFlow.nightModeEnabled.value
        val proximity = settingsFlow.proximityEnabled.value
        if ((nightMode || proximity) && !hasForegroundService) {
            // If this lifecycle check fails, the user gets a notification instead of a service
            // start.
            if (J_2.B.y.d.h(o_2.b_2.RESUMED)) {
                Ge.a_2.a.a("App is resumed but no foreground service. Starting service")
                // Using "and" rather than "&&" means both permission checks always run.
                if (Permissions.hasAlertPermissions(context) and Permissions.hasBackgroundPermissions(context)) {
                    try {
                        p1.a_2.c(context.applicationContext, Intent(context.applicationContext, AdditionalTriggerModesService::class.java))
                    } catch (e: Exception) {
                        Ge.a_2.a.c(e, "Cannot start AdditionalTriggerModesService")
                    }
                } else {
                    // Missing permissions are reported as a domain error, and the service is not
                    // started.
                    Ge.a_2.a.l(AppEllesDomainErrors.AlertPermissionsNotGranted())
                    Ge.a_2.a.m("Alert permissions not granted. Cannot start AdditionalTriggerModesService.")
                }
            } else {
                Ge.a_2.a.a("App is not resumed, show open app notification")
                notificationService.onHide()
            }
        }
    }
}

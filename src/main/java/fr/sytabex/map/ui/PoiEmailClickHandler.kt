/*
 * Sends mail to a POI's address through the activity's email service and tracks it only when
 * delivery succeeds.
 */
package fr.sytabex.map.ui

import androidx.compose.runtime.MutableState
import fr.sytabex.appelles.core.common.domain.errors.AppEllesDomainErrors
import fr.sytabex.appelles.core.model.resources.Poi

internal class PoiEmailClickHandler(
    private val activity: GallaVioActivity,
    private val emailError: MutableState<String?>,
) {
    operator fun invoke(poi: Poi) {
        val email = poi.email
        val result = if(!email.isNullOrEmpty()) {
            activity.emailService.deliver(email).also {
                if (it.isSuccess) {
                    activity.analyticsService.trackPoiMailSent(poi.id)
                }
            }
        } else {
            // A null or empty address counts as success, so nothing is sent, tracked or shown.
            Result.success(Unit)
        }
        // Without a mail app the address is handed to the UI instead.
        if (result.exceptionOrNull() is AppEllesDomainErrors.NoEmailClientApp) {
            // Any other failure type is ignored and leaves emailError unchanged.
            emailError.value = email
        }
    }
}

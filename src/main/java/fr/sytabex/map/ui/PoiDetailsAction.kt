/*
 * Emails a device report for the given POI and records a success in analytics.
 */
package fr.sytabex.map.ui

import androidx.compose.runtime.MutableState
import fr.sytabex.appelles.core.model.resources.Poi

class PoiDetailsAction(
    private val activity: GallaVioActivity,
    private val errorState: MutableState<Throwable?>
) : Function1<Poi, Unit> {
    override fun invoke(poi: Poi) {
        val result = activity.emailService.deliverDeviceReport(poi.id)
        if (result.isSuccess) activity.analyticsService.trackPoiErrorReportedByEmail(poi.id)
        // A failure is stored in errorState, and GallaVioContent shows EmailDialog only for
        // NoEmailClientApp.
        result.exceptionOrNull()?.let { throwable ->
            errorState.value = throwable
        }
    }
}

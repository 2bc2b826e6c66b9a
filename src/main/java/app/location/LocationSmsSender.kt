/*
 * Turns location events into SMS messages sent to the selected sector's deaf emergency number.
 * Both methods read that number at call time and return InvalidSmsNumber without sending when no
 * sector is selected or it has no such number.
 */
package app.location

import android.content.res.Resources
import android.location.Location
import app.sms.SmsService
import data.sectors.SectorsRepository
import fr.sytabex.appelles.core.common.domain.errors.AppEllesDomainErrors
import location.api.LocationSink

class LocationSmsSender(
    private val resources: Resources,
    private val smsSender: SmsService,
    private val sectorRepository: SectorsRepository,
) : LocationSink {
    override fun handleLocation(location: Location): Result<Unit> {
        val deafNumber = sectorRepository.session.selectedSectorFlow.value?.emergencyNumberDeaf
            ?: return Result.failure(AppEllesDomainErrors.InvalidSmsNumber())
        // The sector name put in the message comes from a string resource, not from the selected
        // sector.
        val name = resources.getString(R.string.default_sector_name)

        smsSender.send(
            deafNumber,
            resources.getString(
                R.string.sms_please_call_at_address,
                name,
                location.longitude.toString(),
                location.latitude.toString()
            )
        )
        return Result.success(Unit)
    }

    override fun handleLocationUpdate(location: Location?): Result<Unit> {
        val sendNumber = sectorRepository.session.selectedSectorFlow.value?.emergencyNumberDeaf
            ?: return Result.failure(AppEllesDomainErrors.InvalidSmsNumber())

        val name = resources.getString(R.string.default_sector_name)

        // A non-null location sends a last position with the stop-sharing wording; null sends only
        // the stop-sharing notice with the name.
        if (location != null) {
            smsSender.send(
                sendNumber,
                resources.getString(
                    R.string.sms_please_call_at_address_stop_sharing,
                    name,
                    location.longitude.toString(),
                    location.latitude.toString()
                )
            )
        } else {
            smsSender.send(
                sendNumber,
                resources.getString(R.string.sms_stop_location_sharing, name)
            )
        }
        return Result.success(Unit)
    }
}

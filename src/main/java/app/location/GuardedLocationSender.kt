/*
 * Wraps a LocationSmsSender and refuses both location calls unless the selected sector has a deaf
 * emergency number. The check reads the sector flow's current value at call time, so a sector
 * chosen later passes on the next call. Otherwise each call is forwarded, and anything the inner
 * sender throws or returns as a failure comes back as a failed Result instead of propagating.
 */
package app.location

import data.sectors.SectorsRepository
import fr.sytabex.appelles.core.common.domain.errors.AppEllesDomainErrors
import android.location.Location
import location.UnimplementedLocationListener
import location.api.LocationSink

class GuardedLocationSender(
    private val inner: LocationSmsSender,
    private val sectorRepository: SectorsRepository,
    unimplementedLocationListener: UnimplementedLocationListener,
) : LocationSink {
    override fun handleLocation(location: Location): Result<Unit> {

        val isValid = sectorRepository.session.selectedSectorFlow.value?.emergencyNumberDeaf != null

        if (!isValid) {
            return Result.failure(AppEllesDomainErrors.InvalidSmsNumber())
        }

        return try {
            Result.success(inner.handleLocation(location).getOrThrow())
        } catch (err: Throwable) {
            Result.failure(err)
        }
    }

    override fun handleLocationUpdate(location: Location?): Result<Unit> {
        val isValid = sectorRepository.session.selectedSectorFlow.value?.emergencyNumberDeaf != null

        if (!isValid) {
            return Result.failure(AppEllesDomainErrors.InvalidSmsNumber())
        }
        return try {
            Result.success(inner.handleLocationUpdate(location).getOrThrow())
        } catch (err: Throwable) {
            Result.failure(err)
        }
    }
}

/*
 * Implements LocationService by reading the fused location provider's last known location and
 * wrapping it in a Result. The permission check runs first. The provider callback is bridged into
 * the coroutine with suspendCancellableCoroutine and bounded by a 15-second timeout. Callers get a
 * failure Result for missing permission, no known location or timeout.
 */
package location2

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.location.Location
import com.google.android.gms.location.LocationServices
import fr.sytabex.appelles.core.common.domain.errors.AppEllesDomainErrors
import java.util.concurrent.TimeoutException
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import location.service.LocationService
import permissions.PermissionsService
import permissions.api.PermissionChecker

class AndroidLocationService(
    application: Application,
    permissionsService: PermissionsService
) : LocationService {

    val context: Context = application

    val permissionChecker: PermissionChecker = permissionsService

    /**
     * The MissingPermission lint is suppressed because hasLocationPermission is checked before the
     * provider is reached.
     */
    @SuppressLint("MissingPermission")
    override suspend fun getLastLocation(): Result<Location> {
        return if (!permissionChecker.hasLocationPermission()) {

            // Immediately return permission error when permission is missing.
            Result.failure(AppEllesDomainErrors.PermissionLocationNotGranted())
        } else {

            // Timeout location request after 15 seconds.
            withTimeoutOrNull(15000) {
                // A null location resolves to a LocationUnavailable failure. If nothing resumes
                // within 15000 ms, withTimeoutOrNull cancels this block and yields null, which the
                // elvis turns into a TimeoutException failure.
                suspendCancellableCoroutine<Result<Location>> { continuation ->

                    // Request the last known location of the fused location provider.
                    LocationServices.getFusedLocationProviderClient(context)
                        .lastLocation
                        .addOnSuccessListener { location ->
                            continuation.resume(location
                                ?.let { Result.success(it) }
                                ?: Result.failure(AppEllesDomainErrors.LocationUnavailable())
                            )
                        }
                }
            } ?: Result.failure(TimeoutException())
        }
    }
}

/*
 * Answers the permissions service against the application context: location through the shared
 * Permissions helper, the full check by testing each required permission.
 */
package app.wrapper

import android.app.Application
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import app.permission.Permissions
import permissions.PermissionsService

/** The application seen as the holder of the app's runtime permissions. */
class AppWrapper(private val application: Application) : PermissionsService {
    override fun hasLocationPermission(): Boolean = Permissions.hasLocationPermission(application)

    /**
     * all is true for an empty list and stops at the first denied permission.
     */
    override fun arePermissionsGranted(): Boolean = Permissions.requiredPermissions().all {
        ContextCompat.checkSelfPermission(application, it) == PackageManager.PERMISSION_GRANTED
    }
}

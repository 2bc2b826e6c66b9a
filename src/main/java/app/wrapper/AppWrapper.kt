package app.wrapper

import android.app.Application
import app.permission.Permissions
import permissions.PermissionsService

/** The application seen as the holder of the app's runtime permissions. */
class AppWrapper(private val application: Application) : PermissionsService {
    override fun hasLocationPermission(): Boolean = Permissions.hasLocationPermission(application)
}

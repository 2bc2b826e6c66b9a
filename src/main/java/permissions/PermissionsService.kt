package permissions

import permissions.api.PermissionChecker

/** The app's permission checks, bound to the application. */
interface PermissionsService : PermissionChecker {
    /** True when every permission the app asks for on this Android version is granted. */
    fun arePermissionsGranted(): Boolean
}

package permissions.api

/** Tells whether the app holds a runtime permission it needs. */
interface PermissionChecker {
    /** True when a foreground location permission (coarse or fine) is granted. */
    fun hasLocationPermission(): Boolean
}

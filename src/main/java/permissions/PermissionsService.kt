package permissions

import permissions.api.PermissionChecker

/** The app's permission checks, bound to the application. */
interface PermissionsService : PermissionChecker

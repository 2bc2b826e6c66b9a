/*
 * Creates the lifecycle observer for the permissions screen, which reacts only to ON_RESUME. On
 * each resume it checks the required permission group. Only when all of that group is granted and
 * no rationale is pending does it pass the shared state to requestPendingPermissions, which either
 * asks for background location or calls onNext. Every resume also sets the OK click counter back
 * to zero.
 */
package onboarding.permissions

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.MultiplePermissionsState
import com.google.accompanist.permissions.PermissionState

@OptIn(ExperimentalPermissionsApi::class)
fun PermissionsLifecycleObserver(
    btnClickedTime: MutableIntState,
    backgroundLocationPermissionsRequested: MutableState<Boolean>,
    requiredPermissionsRequested: MutableState<Boolean>,
    showBackgroundLocationRationale: MutableState<Boolean>,
    permissionStates: MultiplePermissionsState,
    fineLocationPermissionState: MultiplePermissionsState,
    locationPermissionState: PermissionState,
    onNext: () -> Unit,
    backgroundLocationPermissionState: PermissionState?
) = LifecycleEventObserver { _, event ->
    when (event) {
        Lifecycle.Event.ON_RESUME -> {
            // If any required permission is missing or needs a rationale, nothing is requested and
            // onNext is not called on this resume.
            if (permissionStates.allPermissionsGranted &&
                !permissionStates.shouldShowRationale
            ) {
                requestPendingPermissions(
                    backgroundLocationPermissionState,
                    backgroundLocationPermissionsRequested,
                    onNext,
                    requiredPermissionsRequested,
                    locationPermissionState,
                    fineLocationPermissionState,
                    showBackgroundLocationRationale
                )
            }
            // Reset the clicked counter
            btnClickedTime.intValue = 0
        }

        else -> {}
    }
}

package onboarding.permissions

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.MultiplePermissionsState
import com.google.accompanist.permissions.PermissionState

/**
 * The permissions screen's OK button: asks for the permissions still missing, and once they are
 * all granted goes on to the background location step (see [requestPendingPermissions]). Each
 * click is counted for the screen's too-many-clicks report.
 */
@OptIn(ExperimentalPermissionsApi::class)
internal class BeaconScreenContent(
    private val btnClickedTime: MutableIntState,
    private val requiredPermissionsRequested: MutableState<Boolean>,
    private val backgroundLocationPermissionsRequested: MutableState<Boolean>,
    private val showBackgroundLocationRationale: MutableState<Boolean>,
    private val permissionStates: MultiplePermissionsState,
    private val fineLocationPermissionState: MultiplePermissionsState,
    private val locationPermissionState: PermissionState,
    private val onNext: () -> Unit,
    private val backgroundLocationPermissionState: PermissionState?,
) : () -> Unit {
    override fun invoke() {
        btnClickedTime.intValue += 1
        requiredPermissionsRequested.value = true
        if (!permissionStates.allPermissionsGranted) {
            // The answer comes back through the screen's ON_RESUME observer.
            permissionStates.launchMultiplePermissionRequest()
        } else {
            requestPendingPermissions(
                backgroundLocationPermissionState,
                backgroundLocationPermissionsRequested,
                onNext,
                requiredPermissionsRequested,
                locationPermissionState,
                fineLocationPermissionState,
                showBackgroundLocationRationale,
            )
        }
    }
}

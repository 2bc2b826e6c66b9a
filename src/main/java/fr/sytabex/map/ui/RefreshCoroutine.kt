package fr.sytabex.map.ui

import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.MultiplePermissionsState

@OptIn(ExperimentalPermissionsApi::class)
suspend fun refreshCoroutine(
    controller: MultiplePermissionsState
) {
    // Asks for both location permissions; it is launched from a LaunchedEffect in GallaVioContent.
    controller.launchMultiplePermissionRequest()
}

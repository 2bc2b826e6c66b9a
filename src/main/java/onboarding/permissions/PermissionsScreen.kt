/*
 * Shows the onboarding permissions screen and runs its flow: the required permissions first, then
 * background location as its own step on Android 10 and later, then onNext. The permission states
 * and flags remembered in PermissionsScreen are shared by reference with the resume observer, the
 * OK button handler and the rationale dialog. Permission results are read on each resume, since
 * that is when the screen returns from a system dialog. At that point the observer calls
 * requestPendingPermissions to choose the next step.
 */
package onboarding.permissions

import androidx.annotation.StringRes
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.unit.dp
import android.os.Build
import app.permission.Permissions
import app.logging.Logging
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.MultiplePermissionsState
import com.google.accompanist.permissions.PermissionState
import com.google.accompanist.permissions.isGranted
import com.google.accompanist.permissions.rememberMultiplePermissionsState
import com.google.accompanist.permissions.rememberPermissionState
import com.google.accompanist.permissions.shouldShowRationale

/**
 * Draws one row: a primary-tinted icon beside a title and a description taken from string
 * resources. The icon has a null content description, so screen readers rely on the two texts.
 */
@Composable
fun PermissionItem(
    modifier: Modifier = Modifier,
    icon: ImageVector,
    @StringRes titleRes: Int,
    @StringRes descriptionRes: Int,
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Icon(
            imageVector = icon,
            contentDescription = null,
            tint = MaterialTheme.colorScheme.primary
        )
        Column {
            Text(
                text = stringResource(titleRes),
                color = MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.bodyMedium
            )
            Text(
                text = stringResource(descriptionRes),
                style = MaterialTheme.typography.bodyMedium
            )
        }
    }
}

/**
 * Holds the permission states and flow flags and wires them to a resume observer, the OK button
 * and the background rationale dialog; it also logs when OK is pressed more than five times
 * between resumes.
 */
@OptIn(ExperimentalPermissionsApi::class, ExperimentalComposeUiApi::class)
@Composable
internal fun PermissionsScreen(
    modifier: Modifier = Modifier,
    onNext: () -> Unit,
) {
    // Coarse location alone; requestPendingPermissions accepts this being granted, or the
    // coarse-and-fine group below being fully granted, before it moves on to background location.
    val locationPermissionState = rememberPermissionState(
        permission =
        "android.permission.ACCESS_COARSE_LOCATION",
    )
    val fineLocationPermissionState = rememberMultiplePermissionsState(
        listOf(
            "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.ACCESS_FINE_LOCATION",
        ),
    )

    val permissions = Permissions.requiredPermissions().toMutableList()
    // On Android 10 and later, background location is removed from the required group and gets its
    // own state below, so it is requested on its own after the others; removing an absent entry
    // does nothing.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        permissions.remove("android.permission.ACCESS_BACKGROUND_LOCATION")
    }
    val permissionStates = rememberMultiplePermissionsState(
        permissions.toList(),
    )
    // Null below Android 10, which sends requestPendingPermissions straight to onNext once the
    // required group is granted.
    val backgroundLocationPermissionState = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        rememberPermissionState("android.permission.ACCESS_BACKGROUND_LOCATION")
    } else {
        null
    }

    // These flags and the counter use remember, so they survive recomposition but start over if
    // this composable leaves the composition.
    val requiredPermissionsRequested =
        remember { mutableStateOf(false) }

    val backgroundLocationPermissionsRequested =
        remember { mutableStateOf(false) }

    val showBackgroundLocationRationale =
        remember { mutableStateOf(false) }

    // Counts OK button clicks until the next resume; too many in a row get reported once
    val btnClickedTime = remember { mutableIntStateOf(0) }
    // Set once the click warning has been logged and never cleared here, so later bursts of clicks
    // on this screen are not logged again.
    val permissionsGrantedButDeniedRationaleShown = remember { mutableStateOf(false) }

    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on the lifecycle owner: if the owner changes, the old observer is removed and a new
    // one, built from the same remembered state, is added.
    DisposableEffect(lifecycleOwner) {
        val observer = PermissionsLifecycleObserver(
            btnClickedTime,
            backgroundLocationPermissionsRequested,
            requiredPermissionsRequested,
            showBackgroundLocationRationale,
            permissionStates,
            fineLocationPermissionState,
            locationPermissionState,
            onNext,
            backgroundLocationPermissionState,
        )

        // Adding an observer while the owner is already resumed delivers ON_RESUME at once, so the
        // grant check also runs when the screen first appears.
        lifecycleOwner.lifecycle.addObserver(observer)

        // When the effect leaves the Composition, remove the observer
        LifecycleObserverDisposable(lifecycleOwner, observer)
    }

    // Restarts whenever the counter changes, including its reset to 0 on resume.
    LaunchedEffect(btnClickedTime.intValue) {
        // With a threshold of 5, clicks one to five log nothing, the sixth logs the count 6 and
        // sets the flag, and every later click is ignored.
        if (btnClickedTime.intValue > 5 && !permissionsGrantedButDeniedRationaleShown.value) {
            Logging.e(
                Throwable(
                    "User clicked too many times (${btnClickedTime.intValue}) in a row on OK btn on permissions screen"
                )
            )
            permissionsGrantedButDeniedRationaleShown.value = true
        }
    }

    Surface(
        modifier = modifier.fillMaxSize(),
        content = {
            Column(
                modifier = Modifier.fillMaxSize()
                    .padding(16.dp),
                verticalArrangement = Arrangement.SpaceBetween
            ) {
                LazyColumn(
                    modifier = Modifier
                        .fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(24.dp),
                    content = PermissionsListBuilder
                )
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.End
                ) {
                    // The click handler comes from BeaconScreenContent and receives the same state
                    // objects as the resume observer, so both work on one set of flags; the
                    // okButton tag is exposed as a resource id for UI tests.
                    Button(
                        onClick = BeaconScreenContent(
                            btnClickedTime = btnClickedTime,
                            requiredPermissionsRequested = requiredPermissionsRequested,
                            backgroundLocationPermissionsRequested = backgroundLocationPermissionsRequested,
                            showBackgroundLocationRationale = showBackgroundLocationRationale,
                            permissionStates = permissionStates,
                            fineLocationPermissionState = fineLocationPermissionState,
                            locationPermissionState = locationPermissionState,
                            onNext = onNext,
                            backgroundLocationPermissionState = backgroundLocationPermissionState
                        ),
                        modifier = Modifier
                            .semantics { testTagsAsResourceId = true }
                            .testTag("okButton"),
                        content = { EnableLocationFunction.okButtonContent() }
                    )
                }
            }
        }
    )

    // Confirm clears the flag and launches the background request, while dismiss only clears the
    // flag. In both cases backgroundLocationPermissionsRequested is already true, so the next call
    // to requestPendingPermissions goes to onNext.
    if (showBackgroundLocationRationale.value) {
        val dismissBackgroundLocationAlert: () -> Unit = {
            showBackgroundLocationRationale.value = false
            backgroundLocationPermissionState?.launchPermissionRequest()
        }
        val goBackToPermissionsList: () -> Unit = {
            showBackgroundLocationRationale.value = false
        }
        BackgroundLocationRationaleDialog(
            onConfirm = dismissBackgroundLocationAlert,
            onDismiss = goBackToPermissionsList
        )
    }
}

/**
 * Chooses the step after the required group: ask for background location once, or move on. Example
 * on Android 10 with background denied: with requiredPermissionsRequested true and coarse granted,
 * one call launches the request or the rationale and marks background as requested. The next call,
 * such as on resume after the system dialog, takes the else branch and calls onNext.
 */
@ExperimentalPermissionsApi
fun requestPendingPermissions(
    backgroundLocationPermissionState: PermissionState?,
    backgroundLocationPermissionsRequested: MutableState<Boolean>,
    onNext: () -> Unit,
    requiredPermissionsRequested: MutableState<Boolean>,
    locationPermissionState: PermissionState,
    fineLocationPermissionState: MultiplePermissionsState,
    showBackgroundLocationRationale: MutableState<Boolean>
) {
    // The else branch covers three cases: no background state below Android 10, background already
    // granted, or background already requested once.
    if (backgroundLocationPermissionState != null &&
        !backgroundLocationPermissionState.status.isGranted &&
        !backgroundLocationPermissionsRequested.value
    ) {
        // Without requiredPermissionsRequested and a granted location state, nothing happens and
        // onNext is not called.
        if (requiredPermissionsRequested.value &&
            (
                locationPermissionState.status.isGranted ||
                    fineLocationPermissionState.allPermissionsGranted
                )
        ) {
            // When a rationale is due, the dialog's confirm action launches the request instead of
            // this call.
            if (backgroundLocationPermissionState.status.shouldShowRationale) {
                showBackgroundLocationRationale.value = true
            } else {
                backgroundLocationPermissionState.launchPermissionRequest()
            }
            // Set on both paths, so this step runs at most once while the flag is remembered.
            backgroundLocationPermissionsRequested.value = true
        }
    } else {
        onNext()
    }
}

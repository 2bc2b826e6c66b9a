/*
 * Maps one requirement state to one screen body. That body is a spinner while loading, the beacon
 * list when all requirements hold, or a message with a button for the missing requirement. Each
 * button only calls the callback it was given. The caller updates permissionState, and
 * recomposition then shows the matching case. The objects at the end hold shared composable
 * lambdas for button and dialog contents.
 */
package app.location.ui

import androidx.annotation.StringRes
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import galvora.GalvoRaState

/**
 * The beacon pairing screen's body: the beacons found once every requirement holds, else the first
 * missing requirement with the button that mends it.
 */
@Composable
fun BeaconList(
  modifier: Modifier = Modifier,
  permissionState: State<GalvoRaState>,
  beacons: State<List<DetectedBeacon>>,
  enableBluetooth: () -> Unit,
  enableLocation: () -> Unit,
  grantBluetoothPermission: () -> Unit,
  openBluetoothSettings: () -> Unit,
  grantLocationPermission: () -> Unit,
  openLocationSettings: () -> Unit,
  onBeaconSelected: (DetectedBeacon) -> Unit,
) = Column(modifier = modifier.fillMaxWidth()) {
  // permissionState.value is read inside the Column, so a state change recomposes this body.
  when (permissionState.value) {
    GalvoRaState.LOADING -> CircularProgressIndicator(Modifier.padding(16.dp))
    // beacons.value is read only in this branch, so the beacon list matters only while every
    // requirement holds.
    GalvoRaState.ALL_REQUIREMENTS_GRANTED -> DetectedBeaconList(beacons.value, onBeaconSelected)
    // Location being off gets its own message and retry action instead of the shared Requirement
    // layout.
    GalvoRaState.LOCATION_DISABLED -> LocationOffMessage(onRetry = enableLocation)
    GalvoRaState.BLUETOOTH_DISABLED ->
      Requirement(R.string.beacon_bluetooth_disabled, R.string.beacon_enable_bluetooth, enableBluetooth)
    // A permission that can still be requested gets a grant button. The BUT_DENIED states send the
    // user to settings through openLocationSettings or openBluetoothSettings.
    GalvoRaState.LOCATION_PERMISSION_REQUIRED_CAN_REQUEST ->
      Requirement(R.string.beacon_location_permission, R.string.beacon_grant_permission, grantLocationPermission)
    GalvoRaState.LOCATION_PERMISSION_REQUIRED_BUT_DENIED ->
      Requirement(R.string.beacon_location_permission_denied, R.string.beacon_open_settings, openLocationSettings)
    GalvoRaState.BLUETOOTH_SCAN_PERMISSION_REQUIRED_CAN_REQUEST ->
      Requirement(R.string.beacon_bluetooth_permission, R.string.beacon_grant_permission, grantBluetoothPermission)
    GalvoRaState.BLUETOOTH_SCAN_PERMISSION_REQUIRED_BUT_DENIED ->
      Requirement(R.string.beacon_bluetooth_permission_denied, R.string.beacon_open_settings, openBluetoothSettings)
  }
}

/**
 * Shows one message above one button, 16 dp apart, and takes string resource ids so callers pass
 * no text.
 */
@Composable
private fun Requirement(@StringRes text: Int, @StringRes button: Int, onClick: () -> Unit) =
  Column(modifier = Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
    Text(text = stringResource(text), style = MaterialTheme.typography.bodyMedium)
    Button(onClick = onClick) { Text(text = stringResource(button)) }
  }

/** Button contents of the location-off message. */
object ViewComponentBuilder {
  /**
   * A val in an object is a single instance, so every call site reuses the same lambda.
   */
  val retryButtonContent: @Composable RowScope.() -> Unit = { Text(text = stringResource(R.string.retry)) }
}

/** Button contents of a detected beacon's row. */
object ScreenWrapperContent {
  val selectButtonContent: @Composable RowScope.() -> Unit = { Text(text = stringResource(R.string.beacon_select)) }
}

/** Texts of the dialog that forgets the paired beacon. */
object BeaconScreenContent {
  /**
   * The two button contents have RowScope receivers, matching a Material button's content slot.
   */
  val dialogTitle: @Composable () -> Unit = { Text(text = stringResource(R.string.beacon_forget_title)) }
  val dialogText: @Composable () -> Unit = { Text(text = stringResource(R.string.beacon_forget_text)) }
  val okButtonContent: @Composable RowScope.() -> Unit = { Text(text = stringResource(R.string.beacon_forget)) }
  val cancelButtonContent: @Composable RowScope.() -> Unit = { Text(text = stringResource(R.string.cancel)) }
}

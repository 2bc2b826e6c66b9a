/*
 * These are plain holders with public constructors, so whoever builds them passes every view.
 * ScannerBinding gathers the panel holders with the root, the icon and the list header, so one
 * object reaches every panel.
 */
package databinding

import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton

/*
 * The view bindings of layout fragment_wristband_scanner.xml and its panels, as the Android build's
 * view binding makes them; WristbandScannerFragment looks the views up and builds them.
 */

class ScannerBinding(
    val root: ConstraintLayout,
    val icon: ImageView,
    val devicesList: DevicesListBinding,
    val disabledPanel: DisabledPanelBinding,
    val bluetoothPermissionPanel: BluetoothPermissionBinding,
    val statusPanel: StatusPanelBinding,
    val locationPermissionPanel: LocationPermissionBinding,
    val listHeader: RelativeLayout,
)

/**
 * The devices list panel: its root, its title and its RecyclerView.
 */
class DevicesListBinding(val root: ConstraintLayout, val title: TextView, val recycler: RecyclerView)

class DisabledPanelBinding(val root: ConstraintLayout, val enableButton: MaterialButton)

class BluetoothPermissionBinding(val root: ConstraintLayout, val permissionButton: MaterialButton, val settingsButton: MaterialButton)

class StatusPanelBinding(val root: ConstraintLayout, val settingsButton: MaterialButton, val messageText: TextView)

/**
 * This panel's settings button is an AppCompatButton, while the Bluetooth panel's is a
 * MaterialButton, so the two settings buttons share no MaterialButton API.
 */
class LocationPermissionBinding(val root: ConstraintLayout, val permissionButton: MaterialButton, val settingsButton: AppCompatButton)

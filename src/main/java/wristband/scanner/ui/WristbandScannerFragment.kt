/*
 * Lets the user pick a Bluetooth wristband from a dialog: it builds the scanner view, shows one
 * panel for whatever blocks scanning, lists the devices found, and connects to the device the user
 * taps. In onCreateView, each panel's child views are looked up by hand and wrapped in binding
 * objects. Two view model streams drive the screen: scanState decides which panel is shown and
 * starts the scan, and scanFilter fills the list adapter. Tapping a device stops the scan, saves
 * the device, starts the BLE service and schedules the checker. A collector on the wristband
 * status shows the connection dialog and tells the host activity once the status reports
 * CONNECTED.
 */
package wristband.scanner.ui

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import databinding.DevicesListBinding
import com.google.android.material.button.MaterialButton
import fr.sytabex.appelles.wristband.DiscoveredBluetoothDevice
import fr.sytabex.appelles.wristband.R
import fr.sytabex.appelles.wristband.data.StoredWristband
import fr.sytabex.appelles.wristband.services.BleWristbandService
import fr.sytabex.appelles.wristband.ui.viewmodels.scanner.WristbandScannerViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import app.alert2.BluetoothPermissionClickListener
import app.alert2.LocationPermissionClickListener
import app.alert2.PermissionResetClickListener
import app.alert2.QualificationOptionClickListener
import app.listeners.SwitchingClickListener
import app.wristband.WristbandConnection
import callbacks.ValueCallback
import databinding.BluetoothPermissionBinding
import databinding.DisabledPanelBinding
import databinding.LocationPermissionBinding
import databinding.ScannerBinding
import databinding.StatusPanelBinding
import scanning.ScanState
import app.wristband.WristbandStatusReceiver
import app.wristband2.WristbandStore as AppDataStore
import utils.hasBluetoothConnectPermission
import utils.hasBluetoothScanPermission
import utils.isAndroidSOrLater
import utils.isBluetoothEnabled
import utils.isLocationPermissionGranted
import utils.isLocationServiceEnabled
import utils.shouldShowLocationPermissionRationale
import wristband.worker.WristbandCheckerToggle

class WristbandScannerFragment : AppBidiDialog() {
    /**
     * Set in onCreateView and cleared in onDestroyView; the binding getter throws a
     * NullPointerException if it is read outside that span, for example from an observer that
     * fires while no view exists.
     */
    private var _binding: ScannerBinding? = null
    private val binding get() = _binding!!
    /**
     * Assigned in onViewCreated when the recycler is set up. The scanFilter observer writes to it,
     * so that observer depends on onViewCreated having run first.
     */
    lateinit var devicesAdapter: DeviceAdapter

    /**
     * Scoped to this fragment, so the scan state and device list live as long as the fragment
     * does, even when its view is rebuilt.
     */
    val viewModel: WristbandScannerViewModel by viewModels()
            /**
             * Registered as a property initializer, which runs while the fragment is constructed;
             * registerForActivityResult must be called before the fragment is created. The single
             * granted-or-denied result goes to ScannerStateObserver.
             */
            val permissionLauncher =
                registerForActivityResult(ActivityResultContracts.RequestPermission(), ScannerStateObserver(this))
            /**
             * Filled by injection before use; reading it earlier throws
             * UninitializedPropertyAccessException.
             */
            @Inject lateinit var dataStore: AppDataStore

            /**
             * Launches a request for several permissions at once; the map from permission name to
             * grant result is passed to ScannerMapObserver.
             */
            val permissionsLauncher =
                registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions(), ScannerMapObserver(
                    this
                )
                )
            /**
             * Added as an observer of the fragment's lifecycle in onViewCreated; its
             * wristbandStatus flow is collected there.
             */
            @Inject lateinit var wristbandStatusBroadcastReceiver: WristbandStatusReceiver
            @Inject lateinit var externalContentService: ValueCallback

    /**
     * Opens the system's details screen for this app. Uri.fromParts builds a "package:" URI from
     * the activity's package name, and the new-task flag lets the settings screen open as a
     * separate task.
     */
    fun openAppSettings() {
        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
            Uri.fromParts("package", requireActivity().packageName, null)).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }.also(::startActivity)
    }

    var connectionDialog: ConnectionDialogFragment? = null
    /**
     * Requires the host activity to implement OnConnectionSuccessListener. A failed cast is
     * rethrown with a message naming the context, so a wrong host fails at attach time and not
     * later on connection.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            listener = activity as OnConnectionSuccessListener
        } catch (e: ClassCastException) {
            throw ClassCastException("$context must implement OnConnectionSuccessListener")
        }
    }

    /**
     * Handles only request code 1022. That branch posts the scan state again, so the scanState
     * observer runs once more and picks its panels using the new permission results.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            if (requestCode == REQUEST_ENABLE_BT_ACCESS_COARSE_LOCATION) {
                // Re-publish the current state so the panels are refreshed
                val scanState = viewModel.scanState
                scanState.postValue(scanState)
            }
        }
    /**
     * Inflates the layout and looks up each expected child view; a missing ID throws at once with
     * its resource name. Several lookups only check that a view exists and drop the result,
     * because the binding objects keep only the roots and buttons that other code uses. The casts
     * to ConstraintLayout throw ClassCastException if the layout uses another root type.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstance: Bundle?): View {
        super.onCreateView(inflater, container, savedInstance)
        val view = inflater.inflate(R.layout.fragment_wristband_scanner, container, false)
        // Every required child is looked up; a missing one fails with its resource name
        val icon = ViewBindings.findChildViewById<ImageView>(view, R.id.scanner_icon)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.scanner_icon))
        val devicesListView = ViewBindings.findChildViewById<View>(view, R.id.scanner_devices_list)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.scanner_devices_list))
        val devicesTitle = ViewBindings.findChildViewById<TextView>(devicesListView, R.id.scanner_devices_title)
            ?: throw NullPointerException("Missing required view with ID: " + devicesListView.resources.getResourceName(R.id.scanner_devices_title))
        val devicesRecycler = ViewBindings.findChildViewById<RecyclerView>(devicesListView, R.id.scanner_devices_recycler)
            ?: throw NullPointerException("Missing required view with ID: " + devicesListView.resources.getResourceName(R.id.scanner_devices_recycler))
        // Wraps the list container with its title and recycler; the recycler is set up later in
        // onViewCreated.
        val devicesList = DevicesListBinding(devicesListView as ConstraintLayout, devicesTitle, devicesRecycler)

        val disabledView = ViewBindings.findChildViewById<View>(view, R.id.scanner_disabled_panel)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.scanner_disabled_panel))
        // The result is discarded; the call only checks that the image is present in the disabled
        // panel.
        ViewBindings.findChildViewById<AppCompatImageView>(disabledView, R.id.scanner_disabled_image)
            ?: throw NullPointerException("Missing required view with ID: " + disabledView.resources.getResourceName(R.id.scanner_disabled_image))
        val enableButton = ViewBindings.findChildViewById<MaterialButton>(disabledView, R.id.scanner_enable_bluetooth_button)
            ?: throw NullPointerException("Missing required view with ID: " + disabledView.resources.getResourceName(R.id.scanner_enable_bluetooth_button))
        val disabledRoot = disabledView as ConstraintLayout
        ViewBindings.findChildViewById<TextView>(disabledView, R.id.scanner_disabled_title)
            ?: throw NullPointerException("Missing required view with ID: " + disabledView.resources.getResourceName(R.id.scanner_disabled_title))
        ViewBindings.findChildViewById<TextView>(disabledView, R.id.scanner_disabled_message)
            ?: throw NullPointerException("Missing required view with ID: " + disabledView.resources.getResourceName(R.id.scanner_disabled_message))
        // Keeps only the panel root and the enable button, which is all the observer and the click
        // wiring use.
        val disabledPanel = DisabledPanelBinding(disabledRoot, enableButton)

        val bluetoothPermissionView = ViewBindings.findChildViewById<View>(view, R.id.scanner_bluetooth_permission_panel)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.scanner_bluetooth_permission_panel))
        val bluetoothPermissionButton = ViewBindings.findChildViewById<MaterialButton>(bluetoothPermissionView, R.id.scanner_bluetooth_permission_button)
            ?: throw NullPointerException("Missing required view with ID: " + bluetoothPermissionView.resources.getResourceName(R.id.scanner_bluetooth_permission_button))
        val bluetoothSettingsButton = ViewBindings.findChildViewById<MaterialButton>(bluetoothPermissionView, R.id.scanner_bluetooth_settings_button)
            ?: throw NullPointerException("Missing required view with ID: " + bluetoothPermissionView.resources.getResourceName(R.id.scanner_bluetooth_settings_button))
        ViewBindings.findChildViewById<AppCompatImageView>(bluetoothPermissionView, R.id.scanner_bluetooth_permission_image)
            ?: throw NullPointerException("Missing required view with ID: " + bluetoothPermissionView.resources.getResourceName(R.id.scanner_bluetooth_permission_image))
        ViewBindings.findChildViewById<TextView>(bluetoothPermissionView, R.id.scanner_bluetooth_permission_title)
            ?: throw NullPointerException("Missing required view with ID: " + bluetoothPermissionView.resources.getResourceName(R.id.scanner_bluetooth_permission_title))
        ViewBindings.findChildViewById<TextView>(bluetoothPermissionView, R.id.scanner_bluetooth_permission_message)
            ?: throw NullPointerException("Missing required view with ID: " + bluetoothPermissionView.resources.getResourceName(R.id.scanner_bluetooth_permission_message))
        // Keeps the root and both buttons; the scanState observer shows exactly one of the two
        // buttons at a time.
        val bluetoothPermissionPanel = BluetoothPermissionBinding(bluetoothPermissionView as ConstraintLayout,
            bluetoothPermissionButton, bluetoothSettingsButton)

        val statusView = ViewBindings.findChildViewById<View>(view, R.id.scanner_status_panel)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.scanner_status_panel))
        ViewBindings.findChildViewById<AppCompatImageView>(statusView, R.id.scanner_status_image)
            ?: throw NullPointerException("Missing required view with ID: " + statusView.resources.getResourceName(R.id.scanner_status_image))
        val statusSettingsButton = ViewBindings.findChildViewById<MaterialButton>(statusView, R.id.scanner_status_settings_button)
            ?: throw NullPointerException("Missing required view with ID: " + statusView.resources.getResourceName(R.id.scanner_status_settings_button))
        ViewBindings.findChildViewById<TextView>(statusView, R.id.scanner_status_title)
            ?: throw NullPointerException("Missing required view with ID: " + statusView.resources.getResourceName(R.id.scanner_status_title))
        ViewBindings.findChildViewById<ProgressBar>(statusView, R.id.scanner_status_progress)
            ?: throw NullPointerException("Missing required view with ID: " + statusView.resources.getResourceName(R.id.scanner_status_progress))
        val statusRoot = statusView as ConstraintLayout
        ViewBindings.findChildViewById<TextView>(statusView, R.id.scanner_status_subtitle)
            ?: throw NullPointerException("Missing required view with ID: " + statusView.resources.getResourceName(R.id.scanner_status_subtitle))
        ViewBindings.findChildViewById<TextView>(statusView, R.id.scanner_status_detail)
            ?: throw NullPointerException("Missing required view with ID: " + statusView.resources.getResourceName(R.id.scanner_status_detail))
        val statusMessage = ViewBindings.findChildViewById<TextView>(statusView, R.id.scanner_status_message)
            ?: throw NullPointerException("Missing required view with ID: " + statusView.resources.getResourceName(R.id.scanner_status_message))
        // Keeps the root, the settings button and the message text, the only status views whose
        // visibility changes.
        val statusPanel = StatusPanelBinding(statusRoot, statusSettingsButton, statusMessage)

        val locationPermissionView = ViewBindings.findChildViewById<View>(view, R.id.scanner_location_permission_panel)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.scanner_location_permission_panel))
        val locationPermissionButton = ViewBindings.findChildViewById<MaterialButton>(locationPermissionView, R.id.scanner_location_permission_button)
            ?: throw NullPointerException("Missing required view with ID: " + locationPermissionView.resources.getResourceName(R.id.scanner_location_permission_button))
        val locationSettingsButton = ViewBindings.findChildViewById<AppCompatButton>(locationPermissionView, R.id.scanner_location_settings_button)
            ?: throw NullPointerException("Missing required view with ID: " + locationPermissionView.resources.getResourceName(R.id.scanner_location_settings_button))
        ViewBindings.findChildViewById<AppCompatImageView>(locationPermissionView, R.id.scanner_location_permission_image)
            ?: throw NullPointerException("Missing required view with ID: " + locationPermissionView.resources.getResourceName(R.id.scanner_location_permission_image))
        ViewBindings.findChildViewById<TextView>(locationPermissionView, R.id.scanner_location_permission_title)
            ?: throw NullPointerException("Missing required view with ID: " + locationPermissionView.resources.getResourceName(R.id.scanner_location_permission_title))
        ViewBindings.findChildViewById<TextView>(locationPermissionView, R.id.scanner_location_permission_message)
            ?: throw NullPointerException("Missing required view with ID: " + locationPermissionView.resources.getResourceName(R.id.scanner_location_permission_message))
        // Keeps the root and both buttons; the scanState observer shows one of the two, depending
        // on whether a rationale should be shown.
        val locationPermissionPanel = LocationPermissionBinding(locationPermissionView as ConstraintLayout,
            locationPermissionButton, locationSettingsButton)

        val listHeader = ViewBindings.findChildViewById<RelativeLayout>(view, R.id.scanner_list_header)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.scanner_list_header))
        ViewBindings.findChildViewById<TextView>(view, R.id.scanner_list_header_title)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.scanner_list_header_title))
        // The inflated root itself must be a ConstraintLayout; it becomes the binding root and the
        // view returned to the fragment.
        val root = view as ConstraintLayout
        _binding = ScannerBinding(root, icon, devicesList, disabledPanel, bluetoothPermissionPanel,
            statusPanel, locationPermissionPanel, listHeader)
        return root
    }

    /**
     * Drops the binding once the view is destroyed so the fragment holds no views; any binding
     * access after this throws.
     */
    override fun onDestroyView() { super.onDestroyView(); _binding = null }

    /**
     * Both observers use the fragment, not its view lifecycle owner, as owner. LiveData delivers
     * only while that owner is at least STARTED, which in a normal run comes after onViewCreated
     * has set the binding and the adapter.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Chooses panels in priority order: location permission first, then Bluetooth permissions,
        // then Bluetooth off, then location status. Example: on Android S with the scan permission
        // granted but not the connect permission, the Bluetooth permission panel is shown and the
        // other panels hidden. Its settings button is shown if Bluetooth is on, and its permission
        // button if Bluetooth is off.
        viewModel.scanState.observe(this) { state: ScanState ->
            val activity: FragmentActivity = activity ?: return@observe
            // Below Android S, scanning needs the fine location permission
            val shouldRequestCoarseLocationPermission = !isAndroidSOrLater()
                    && ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) !=
                    PERMISSION_GRANTED
            // Only the location permission panel is visible; the status, Bluetooth permission and
            // disabled panels are hidden.
            if (shouldRequestCoarseLocationPermission) {
                binding.locationPermissionPanel.root.visibility = VISIBLE
                binding.statusPanel.root.visibility = GONE
                binding.bluetoothPermissionPanel.root.visibility = GONE
                binding.disabledPanel.root.visibility = GONE
                // With no rationale to show, the user can still be asked, so the request button is
                // shown. Otherwise only the settings button is shown.
                if (!activity.shouldShowLocationPermissionRationale())
                {
                    binding.locationPermissionPanel.permissionButton.visibility = VISIBLE
                    binding.locationPermissionPanel.settingsButton.visibility = GONE
                }
                else{
                    binding.locationPermissionPanel.permissionButton.visibility = GONE
                    binding.locationPermissionPanel.settingsButton.setVisibility(VISIBLE)
                }
            } else {
                binding.locationPermissionPanel.root.visibility = GONE

                // From Android S on, both Bluetooth scan and connect permissions are needed
                if (isAndroidSOrLater()
                    && (!activity.hasBluetoothScanPermission()
                            || !activity.hasBluetoothConnectPermission())
                ) {
                    binding.locationPermissionPanel.root.visibility = GONE
                    binding.bluetoothPermissionPanel.root.visibility = VISIBLE
                    binding.statusPanel.root.visibility = GONE
                    binding.disabledPanel.root.visibility = GONE
                    // The chosen button depends on whether Bluetooth is on, not on the permission
                    // state; each branch leaves exactly one button visible.
                    if (activity.isBluetoothEnabled()) {
                        binding.bluetoothPermissionPanel.permissionButton.visibility = GONE
                        binding.bluetoothPermissionPanel.settingsButton.visibility = VISIBLE
                    } else {
                        binding.bluetoothPermissionPanel.permissionButton.visibility = VISIBLE
                        binding.bluetoothPermissionPanel.settingsButton.visibility = GONE
                    }
                } else {
                    binding.bluetoothPermissionPanel.root.visibility = GONE
                    // Reads Bluetooth on or off from the posted state, not from the adapter, so
                    // the panels follow what the view model last published.
                    if (state.bluetoothEnabled) {
                        binding.disabledPanel.root.visibility = GONE

                        // Runs on every state delivered while Bluetooth is on, including repeat
                        // posts of the same state, so startScan may be called many times in a row.
                        viewModel.startScan()

                        // The status panel appears when the state marks location as off. Its
                        // message and settings button show only when the location service is on
                        // but the permission is missing. Otherwise the button is INVISIBLE, so it
                        // keeps its layout space.
                        if (!state.isLocationEnabled) {
                            binding.statusPanel.root.visibility = VISIBLE
                            if (activity.isLocationServiceEnabled()
                                && !activity.isLocationPermissionGranted()
                            ) {
                                binding.statusPanel.messageText.visibility = VISIBLE
                                binding.statusPanel.settingsButton.visibility = VISIBLE
                            } else {
                                binding.statusPanel.messageText.visibility = GONE
                                binding.statusPanel.settingsButton.visibility = INVISIBLE
                            }
                        } else {
                            binding.statusPanel.root.visibility = GONE
                            // The device list and its header are made visible only here; no branch
                            // of this observer hides them again.
                            binding.devicesList.root.visibility = VISIBLE
                            binding.listHeader.setVisibility(VISIBLE)
                        }
                    } else {
                        // Bluetooth is off, so the disabled panel with its enable button replaces
                        // the status panel.
                        binding.disabledPanel.root.visibility = VISIBLE
                        binding.statusPanel.root.visibility = GONE
                        // Drop the found devices and publish the reset state once; publishing an
                        // unchanged state would run this observer again without end.
                        viewModel.scanFilter.clear()
                        val scanState = viewModel.scanState
                        // The state is posted only when the flag really changes, so the next
                        // delivery finds it false and stops here.
                        if (scanState.isLocationEnabled) {
                            scanState.isLocationEnabled = false
                            scanState.postValue(scanState)
                        }
                    }
                }
            }
        }
        // Null lists are ignored. Each non-null list replaces the adapter's devices as a whole,
        // and notifyDataSetChanged redraws every row.
        viewModel.scanFilter.observe(this) { btDevices ->
            if (btDevices != null) {
                devicesAdapter.devices = btDevices
                devicesAdapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Stops scanning whenever the fragment leaves the screen; scanning starts again only when the
     * scanState observer next sees Bluetooth on.
     */
    override fun onStop() {
        super.onStop()
        viewModel.stopScan()
    }

    /**
     * Wires the panel buttons, the device list and the status collector once the binding exists.
     * The numbers given to the listener constructors are passed through as they are.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The status panel's settings button is the one the scanState observer shows when location
        // is on but its permission is missing.
        binding.statusPanel.settingsButton.setOnClickListener(OpenLocationSettingsListener(this))
        binding.disabledPanel.enableButton.setOnClickListener(QualificationOptionClickListener(this, 1))

        binding.locationPermissionPanel.permissionButton.setOnClickListener(LocationPermissionClickListener(this, 1))

        binding.locationPermissionPanel.settingsButton.setOnClickListener(PermissionResetClickListener(this, 1))

        // The Bluetooth permission panel is only used from Android S on
        if (isAndroidSOrLater()) {
            // The request button is shown while Bluetooth is off and the settings button while it
            // is on; see the scanState observer.
            binding.bluetoothPermissionPanel.permissionButton.setOnClickListener(BluetoothPermissionClickListener(this, 2))
            binding.bluetoothPermissionPanel.settingsButton.setOnClickListener(ClearBluetoothPermissionListener(this))
        }

        // The header icon gets its own listener, built with this fragment and the value 3.
        binding.icon.setOnClickListener(SwitchingClickListener(
            3, this))

        // The adapter is created here and stored in devicesAdapter, so the scanFilter observer has
        // a target before LiveData starts delivering.
        binding.devicesList.recycler.apply {
            this.layoutManager = LinearLayoutManager(context).apply {
                orientation = RecyclerView.VERTICAL
            }
            // Passes onDeviceSelected as a reference, so a tapped row leads straight to connecting
            // that device.
            this.adapter = DeviceAdapter(
                this@WristbandScannerFragment::onDeviceSelected).also {
                devicesAdapter = it
            }
        }

        // Adds the receiver to the fragment lifecycle, not the view lifecycle, so it follows the
        // fragment's own start and stop events.
        lifecycle.addObserver(wristbandStatusBroadcastReceiver)
        // Runs in the fragment's lifecycleScope and is cancelled when the fragment is destroyed.
        // Collecting a StateFlow never completes, so this coroutine stays suspended in collect
        // until then.
        lifecycleScope.launch {
            val statusReceiver = wristbandStatusBroadcastReceiver
            // Asks for the current status before collecting, so an existing connection also
            // reaches the collector below.
            statusReceiver.broadcastStatus()
            statusReceiver.wristbandStatus.asStateFlow().apply {
                collect {
                    // A StateFlow skips values equal to the last one, so the dialog and the
                    // callback fire once each time the status changes to CONNECTED, not on repeats
                    // of it.
                    if (it?.connection == WristbandConnection.CONNECTED) {
                        // Waits until the fragment is at least STARTED before the connection
                        // dialog coroutine runs, so the dialog is not shown while the fragment is
                        // stopped.
                        lifecycleScope.launchWhenStarted {
                            ConnectionDialogCoroutine(this@WristbandScannerFragment, false)() }

                        // Tells the host activity checked in onAttach; nothing happens if the
                        // listener is null.
                        listener?.onConnectionSuccess()
                    }
                }
            }
        }
    }

    companion object {
        private const val NO_FLAGS = 0
        /**
         * The only request code onRequestPermissionsResult reacts to.
         */
        private const val REQUEST_ENABLE_BT_ACCESS_COARSE_LOCATION = 1022
    }
    /**
     * Shows the connection dialog once the fragment is started, then stops scanning so the list no
     * longer changes. It saves the tapped device's address and name before it starts the BLE
     * service and schedules the checker toggle with true.
     */
    private fun onDeviceSelected(device: DiscoveredBluetoothDevice) {
        lifecycleScope.launchWhenStarted { ConnectionDialogCoroutine(this@WristbandScannerFragment, true)() }
        with(viewModel) {
            // Stop the scanning if we choose a Wristband
            stopScan()

            wristbandStore.saveWristband(
                StoredWristband(device.device.address, device.name)
            )
            // Started with the application context, so the service does not depend on this
            // fragment.
            BleWristbandService.Launcher.start(requireApplication())
            scheduler.execute(
                WristbandCheckerToggle.Params(true))
        }
    }

    /**
     * The host activity must implement this; onAttach enforces it and the status collector calls
     * it on CONNECTED.
     */
    interface OnConnectionSuccessListener {fun onConnectionSuccess()}
    /**
     * Set in onAttach to the host activity; stays null until then, and the collector's safe call
     * skips it while null.
     */
    private var listener: OnConnectionSuccessListener? = null
}

/*
 * Contract for ranging that exposes detected beacons as a mutable state flow, with start and stop.
 */
package app.beacon

import android.app.Notification
import app.elles.beacon.AppEllesBeacon
import kotlinx.coroutines.flow.MutableStateFlow

interface BeaconStateMonitor {

    fun observeBeaconState(): MutableStateFlow<List<AppEllesBeacon>>
    fun startForeground(notification: Notification)
    fun stopMonitoring()
}

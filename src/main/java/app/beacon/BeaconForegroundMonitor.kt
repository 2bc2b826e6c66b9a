/*
 * Contract for foreground beacon ranging: start with a notification, stop, and observe emitted
 * beacon batches.
 */
package app.beacon

import android.app.Notification
import app.elles.beacon.AppEllesBeacon
import kotlinx.coroutines.flow.SharedFlow

interface BeaconForegroundMonitor {

    fun observeBeacons(): SharedFlow<List<AppEllesBeacon>>

    fun startForeground(notification: Notification)
    fun stopMonitoring()
}

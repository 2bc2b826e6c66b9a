/*
 * Calls the current sector's emergency number and records the call for analytics; nothing happens
 * when no sector is loaded.
 */
package app.alert2

import android.view.View
import app.navigation.EmergencyCaller
import app.navigation2.Destination

class SectorShareClickListener(private val fragment: AlertTransmitterFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        val sector = fragment.viewModel.sectors.value

        if (sector != null) {
            // Without an attached activity the call is skipped, but the analytics event is still
            // tracked.
            val activity = fragment.activity
            if (activity != null) {
                EmergencyCaller.call(activity, sector.emergencyNumber)
            }

            val analyticsService = fragment.analyticsService
            analyticsService.trackEmergencyNumberCalled(Destination.ALERT_TRANSMITTER)
        }
    }
}

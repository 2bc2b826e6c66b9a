package app.alert2

import android.view.View
import analytics.AnalyticsEvent
import dialer.EmergencyCaller

class SectorShareClickListener(private val fragment: AlertTransmitterFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        // Nothing happens without a known sector. The call is tracked even when no activity is
        // there to place it.
        val sector = fragment.viewModel.sector.value

        if (sector != null) {
            val activity = fragment.activity
            if (activity != null) {
                EmergencyCaller.call(activity, sector.emergencyNumber)
            }

            val analyticsService = fragment.analyticsService
            analyticsService.trackEmergencyNumberCalled(
                AnalyticsEvent.EmergencyNumberSource.ALERT_TRANSMITTER
            )
        }
    }
}

package com.veldalia.sdkgui.alertreceiver.ptt

import android.view.View
import app.alert2.AlertTransmitterFragment
import app.alert3.AlertType
import app.navigation.EmergencyCaller
import app.navigation2.Destination
import fr.sytabex.app_elles.ui.alert.receiver.AlertReceiverActivity

/**
 * Click listener of the alert screens' buttons, keyed by [tag]: 1 is the alert receiver's call
 * button, which dials the emergency number of the user's sector once it is known; 2 is the alert
 * transmitter's prevention button, which qualifies the user's alert as prevention.
 */
class TaggedClickListener(
    private val tag: Int,
    private val parent: Any?,
) : View.OnClickListener {

    override fun onClick(view: View?) {
        when (tag) {
            1 -> with(parent as AlertReceiverActivity) {
                pendingText?.let { number ->
                    EmergencyCaller.call(this, number)
                    analyticsService.trackEmergencyNumberCalled(Destination.ALERT_RECEIVER)
                }
            }
            2 -> (parent as AlertTransmitterFragment).updateAlertType(AlertType.PREVENTION)
        }
    }
}

/*
 * Mirrors playback callbacks to the data layer as two pairs: alert active plus alert type through
 * updateAlertStatus, and enabled plus protection through updateUserStatus. Each callback compares
 * against its cached field and publishes only on change. Values are copied into locals before
 * launching on the communicator's scope, so each coroutine sends the state as it was at call time.
 */
package alert.listeners

import app.alert.PlaybackListener
import app.alert3.AlertType
import app.datalayer.DataLayerCommunicator
import app.datalayer.updateAlertStatus
import app.datalayer.updateUserStatus
import kotlinx.coroutines.launch

/**
 * Forwards alert and protection status changes to the data layer
 */
class AlertPreferencesManager(
    val dataLayerCommunicator: DataLayerCommunicator
) : PlaybackListener {

    /**
     * All four start as null, so the first report of any value publishes, even when it is false.
     */
    var enabled: Boolean? = null
    var protectionEnabled: Boolean? = null
    var alertActive: Boolean? = null
    var alertAlerted: AlertType? = null

    override fun onPlayingChanged(isAlerting: Boolean) {
        if (alertActive != isAlerting) {
            alertActive = isAlerting
            // Stopping an alert clears its type, so the inactive status is sent with a null alert.
            if (!isAlerting) {
                alertAlerted = null
            }
            val isAlertActive = alertActive == true
            val alert = alertAlerted
            dataLayerCommunicator.scope.launch {
                dataLayerCommunicator.updateAlertStatus(isAlertActive, alert)
            }
        }
    }

    override fun onBufferingChanged(isEnabled: Boolean) {
        if (enabled != isEnabled) {
            enabled = isEnabled
            publishState()
        }
    }

    private fun publishState() {
        // A null field is published as false.
        val running = enabled == true
        val protectionState = protectionEnabled == true
        dataLayerCommunicator.scope.launch {
            dataLayerCommunicator.updateUserStatus(running, protectionState)
        }
    }

    override fun onProtectionStatusChanged(isProtectionEnabled: Boolean) {
        if (protectionEnabled != isProtectionEnabled) {
            protectionEnabled = isProtectionEnabled
            publishState()
        }
    }

    override fun onErrorOccurred(error: AlertType) {
        // Compared by reference, so only a different AlertType instance triggers another publish.
        if (error !== alertAlerted) {
            alertAlerted = error
            val isAlertActive = alertActive == true
            val alert = alertAlerted
            dataLayerCommunicator.scope.launch {
                dataLayerCommunicator.updateAlertStatus(isAlertActive, alert)
            }
        }
    }
}

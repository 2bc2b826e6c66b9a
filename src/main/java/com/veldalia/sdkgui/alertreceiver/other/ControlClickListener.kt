package com.veldalia.sdkgui.alertreceiver.other

import android.view.View
import app.alert2.AlertTransmitterFragment
import app.alert2.FunctionSuccessCallback
import app.alert2.LocationUpdateLambda
import app.navigation2.Destination
import com.google.android.gms.location.LocationServices

/**
 * Click listener of the alert screens' controls, keyed by [tag]: 2 is the transmitter's
 * deaf-emergency button, which texts the sector's deaf number with the last known location (none
 * without the location permission).
 */
class ControlClickListener(
    private val tag: Int,
    private val parent: Any?,
) : View.OnClickListener {

    override fun onClick(view: View?) {
        when (tag) {
            2 -> with(parent as AlertTransmitterFragment) {
                if (permissionsService.hasLocationPermission()) {
                    LocationServices.getFusedLocationProviderClient(requireActivity()).lastLocation
                        .addOnSuccessListener(FunctionSuccessCallback(LocationUpdateLambda(this)))
                } else {
                    emergencyDeafService.handleLocationUpdate(null)
                }
                analyticsService.trackEmergencyDeafServicesSmsSent(Destination.ALERT_TRANSMITTER)
            }
        }
    }
}

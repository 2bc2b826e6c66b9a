package com.veldalia.warymexternlib

import android.location.Location

/**
 * Every callback carries the alertId of its transmission, so one listener can tell alerts apart.
 * connectionOn false means the link is down, not that the alert ended.
 */
interface ISDKAlertListener {

    /** This method will be called whenever location is updated
     * @param alertId: The id of the current alert transmission
     * @param location: The last location
     */
    fun alertTransmitterLocationChanged(alertId : Long, location : Location)

    /** This method will be called whenever a connection state has changed in transmission
     * @param alertId: The id of the current alert transmission
     * @param connectionOn: states if the connexion is up or down
     */
    fun alertConnectionStateChanged(alertId : Long, connectionOn: Boolean)

    /** This method can be called by the server to confirm the audio attachment
     * @param alertId: The id of the current alert transmission
     * @param result: The sent audio by e mail result
    */
    fun sendAlertAudioByEMailResult(alertId : Long, result : SendAudioByEMailResult)

}

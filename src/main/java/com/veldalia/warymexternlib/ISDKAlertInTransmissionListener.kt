package com.veldalia.warymexternlib

/**
 * New messages and status updates arrive through separate callbacks, both carrying a
 * VeldaLiaMessage. The qualification arrives as a bare Byte id, the same type as
 * AlertQualification.id.
 */
interface ISDKAlertInTransmissionListener {

    /** This method will be called when there is a new incoming message
     * @param message: The received message
     */
    fun veldaLiaMessageReceived(message:VeldaLiaMessage)

    /** This method will be called whenever a message is delivered or read
     * @param message: The received message with new status
     */
    fun onVeldaLiaMessageStatusChanged(message: VeldaLiaMessage)

    /** This method can be called whenever a qualification is proposed for the alert
    * @param qualification: The proposed alert qualification Id
    */
    fun alertQualificationChanged(qualification : Byte)

    /** This method gets the new Responder List
     * @param responderList: The new proposed alert responder List
     */
    fun alertResponderListChanged(responderList : List<AlertResponder>)

}

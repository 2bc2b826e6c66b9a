/*
 * Lets subclasses handle only the start and stop of an alert. onSOSEvt is final and ignores every
 * SosEvent ordinal except RECEIVED_START and RECEIVED_STOP.
 */
package com.veldalia.sosmgr

abstract class OngoingTerminatedSosListener: ISOSListener {


    final override fun onSOSEvt(sosEvt: Int){
        when {
            sosEvt == SOSHandler.SosEvent.RECEIVED_START.ordinal -> onAlertOngoing()
            sosEvt == SOSHandler.SosEvent.RECEIVED_STOP.ordinal -> onAlertTerminated()
        }
    }
    abstract fun onAlertOngoing()
    abstract fun onAlertTerminated()

}

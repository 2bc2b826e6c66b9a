/*
 * Alert callbacks that SOSHandler.handleMessage calls. Each has an empty default body, so an
 * implementer overrides only the ones it needs.
 */
package com.veldalia.sosmgr

import com.veldalia.localeventmgr.events.Event
import com.veldalia.localeventmgr.events.SDS

interface ISOSListener {
    fun onAlertEvent(sosCtxId: Long, event: Event?) {}

    fun onAlertCtxStatusChangedEvent(sosCtxId: Long, status: AlertStatus) {}

    /**
     * sosEvt carries a SosEvent ordinal taken from the message's arg1, not an alert context id.
     */
    fun onSOSEvt(sosEvt: Int){}

    fun onAlertCtxProgressEvent(sosCtxId: Long, status: AlertStatus){}

    fun onSOSSDSReceived(sds: SDS){}

    fun onAlertActionEvent(sosCtxId: Long, event: Event){}

    fun onConnectionStateChanged(sosCtxId: Long){}

    fun onBinFileStartReading(alertId: Long) {}

    fun onBinFileStopReading(alertId: Long) {}

    fun onVoiceMemoDownloaded(alertId: Long) {}

    fun onAlertListUpdated() {}

}

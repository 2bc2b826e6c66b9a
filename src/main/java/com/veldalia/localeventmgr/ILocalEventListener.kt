/*
 * Callbacks for local event and SDS notifications; every method has an empty default body, so
 * implementers override only what they need.
 */
package com.veldalia.localeventmgr

import com.veldalia.gtwinterface.messages.event.MsgSDSResp
import com.veldalia.localeventmgr.events.Event
import com.veldalia.localeventmgr.events.SDS

interface ILocalEventListener {
    fun onEventNotification(event: Event) {};

    fun onEventFollowup(eventFollowup: Event) {};

    fun onEventListDeleted() {};

    fun onMsgSDSResp(resp: MsgSDSResp) {};

    fun onSDSNotification(sds: SDS) {};

    fun onSDSStatusChanged(sds: SDS) {}

    fun onNewSurveyAnswersReceived(surveyEventId: Long) {};

    /**
     * Receives the deleted event ids, whereas the no-argument overload is called for CLEARED.
     */
    fun onEventListDeleted(deletedEventList: List<Long>) {}
}

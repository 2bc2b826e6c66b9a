/*
 * Mutable message view built from an SDS event, keeping its ids, status, time, text, possible
 * answers and reply target.
 */
package com.veldalia.warymexternlib

import com.veldalia.localeventmgr.SendingStatus
import com.veldalia.localeventmgr.events.SDS
import com.veldalia.securityrulemgr.Answer
import com.veldalia.securityrulemgr.SDSReplyTo

data class VeldaLiaMessage(
    var id: Long,
    var localId: Int,
    var alertId: Long,
    var senderId: Int,
    var sendingStatus: SendingStatus,
    var dateTime: Long,
    var text: String,
    var answers: List<Answer>,
    var replyTo: SDSReplyTo
) {
    /**
     * Maps fields by position: eventId becomes id, relativeEventId becomes alertId and
     * originatorId becomes senderId.
     */
    constructor(sds: SDS) : this(
        sds.eventId,
        sds.eventLocalId,
        sds.relativeEventId,
        sds.originatorId,
        sds.status,
        sds.eventDateTime,
        sds.message,
        sds.answerList,
        sds.sdsReplyTo
    )
}

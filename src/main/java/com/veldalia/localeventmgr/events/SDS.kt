/*
 * Holds one SDS message event with its ids, timestamps, text, area, nature, answers, reply-to and
 * media. The secondary constructor fills it from an AttrEventV2: header fields are copied
 * directly, and the rest is decoded from the event's JSON parameter string and its media list. If
 * parsing throws, the error is logged and the object is kept, partly filled.
 * isNotificationPeriodTime compares eventDateTime with the current clock.
 */
package com.veldalia.localeventmgr.events

import com.veldalia.gtwinterface.attrs.AttrEventV2
import com.veldalia.localeventmgr.SdsNature
import com.veldalia.localeventmgr.SendingStatus
import com.veldalia.localeventmgr.events.Event.RelativeEventType
import com.veldalia.mediamgr.MediaFileUploadInfo
import com.veldalia.mediamgr.media.EventMedia
import com.veldalia.securityrulemgr.Answer
import com.veldalia.securityrulemgr.SDSReplyTo
import com.veldalia.utils.VeldaLiaLog
import org.json.JSONObject

open class SDS() {
    companion object {
        @JvmStatic
        val NUMBER_UNDEFINED: Int = -1
    }

    var destUserNb: Int = 0
    var destinatorChangeInc: Int = 0
    var mediaFileUploadInfo: MediaFileUploadInfo? = null
    var readUserNb: Int = 0
    var receiveUserNb: Int = 0
    var sdsContentType: Int = 0
    /**
     * 48 hours in milliseconds: 48 * 3600 * 1000 = 172,800,000, which fits in an Int.
     */
    private val MAX_EVENT_AGE_FOR_NOTIFICATION = 48 * 3600 * 1000

    var message: String = ""
    var areaList: String = ""
    var relativeEventType: RelativeEventType = RelativeEventType.NO_RELATIVE_EVENT
    var nature : SdsNature = SdsNature.UNKNOWN
    var status: SendingStatus = SendingStatus.NONE
    var answerList: MutableList<Answer> = mutableListOf()
    var sdsReplyTo: SDSReplyTo = SDSReplyTo()
    var mediaList: MutableList<EventMedia> = mutableListOf()

    var eventId: Long = 0
    var originatorId: Int = 0
    var originatorChangeInc: Int = 0

    var eventDateTime: Long = 0
    var validityDateTime: Long = 0
    var receiveDateTime: Long = 0
    var readDateTime: Long = 0
    var unconcernedDateTime: Long = 0

    var relativeEventId: Long = 0
    var eventLocalId : Int = 0
    var sdsType :Int = 0
    var areaSelector :Int = 0

    var destinatorId : Int = 0

    /**
     * The header fields are copied before the try, so they survive a parse failure. Inside the
     * try, the first exception stops parsing, and every later field keeps its default.
     */
    constructor(attrEvent: AttrEventV2) : this() {
        eventId = attrEvent.eventId()
        originatorId = attrEvent.userId().objectDbId()
        originatorChangeInc = attrEvent.userId().objectChangeInc()
        eventDateTime = attrEvent.eventDateTime()
        validityDateTime = attrEvent.validityDateTime()
        receiveDateTime = attrEvent.receiveDateTime()
        readDateTime = attrEvent.readDateTime()
        unconcernedDateTime = attrEvent.unconcernedDateTime()

        try {
            val params: JSONObject =
                if (attrEvent.parameters().string().length > 0) JSONObject(
                    attrEvent.parameters().string()
                )
                else JSONObject()

            // The first non-zero context id decides which event this SDS relates to
            val sosCtxId: Long = params.optLong("sosCtxId")
            val crisisCtxId: Long = params.optLong("crisisCtxId")
            val chanRuleId: Int = params.optInt("channelRuleId")
            // Only one relation is recorded. For example, sosCtxId 0 and crisisCtxId 12 give
            // CRISIS_RELATIVE_EVENT with id 12. If all three are zero or absent, the type stays
            // NO_RELATIVE_EVENT and relativeEventId stays 0.
            if (sosCtxId != 0L) {
                relativeEventType = RelativeEventType.ALERT_RELATIVE_EVENT
                relativeEventId = sosCtxId
            } else if (crisisCtxId != 0L) {
                relativeEventType = RelativeEventType.CRISIS_RELATIVE_EVENT
                relativeEventId = crisisCtxId
            } else if (chanRuleId != 0) {
                relativeEventType = RelativeEventType.CHANNEL_RULE_RELATIVE_EVENT
                relativeEventId = chanRuleId.toLong()
            }

            eventLocalId = params.optInt("sdsLocalId")
            sdsType = params.optInt("sdsType")
            message = params.optString("sdsContent")
            areaSelector = params.optInt("sdsAreaSelector")
            areaList = params.optString("sdsAreaList")

            // A missing "nature" reads as 0. toByte keeps only the low 8 bits, so 300 becomes 44.
            nature = SdsNature.fromValue(params.optInt("nature").toByte())
            destinatorId = params.optInt("destinator")

            val answers = params.optJSONArray("answers")
            if (answers != null) {
                for (idx in 0..<answers.length()) {
                    val answerJson = answers.getJSONObject(idx)
                    // getInt and getString throw on a missing key, unlike the opt calls above.
                    // Answers added before a failure stay in answerList.
                    val answer = Answer(answerJson.getInt("id").toShort(), answerJson.getString("label"), answerJson.getString("color"))
                    answerList.add(answer)
                }
            }

            val replyToJson = params.optJSONObject("replyTo")
            if (replyToJson != null) {
                // The default SDSReplyTo is replaced only when "replyTo" is present. A missing id
                // reads as 0, and missing content reads as an empty string.
                sdsReplyTo = SDSReplyTo(replyToJson.optLong("id"), replyToJson.optString("content"))
            }

            // Media come from the event itself, not from the JSON parameters. Any earlier
            // exception skips them.
            val medias = attrEvent.medias()
            for (media in medias) {
                val eventMedia = EventMedia(media)
                mediaList.add(eventMedia)
            }

        } catch (e: Exception) {
            VeldaLiaLog.e(e.message, e)
        }
    }

    /**
     * The result is true when the event is at most 48 hours old. A future eventDateTime gives a
     * negative difference and so also returns true.
     */
    fun isNotificationPeriodTime(): Boolean {
        val now: Long = System.currentTimeMillis()
        return  now - eventDateTime <= MAX_EVENT_AGE_FOR_NOTIFICATION
    }
}

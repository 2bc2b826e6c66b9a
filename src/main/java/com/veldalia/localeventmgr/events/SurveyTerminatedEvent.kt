/*
 * Represents a finished survey, parsed like the ongoing one with an added survey event id. It also
 * finds the survey binary file among the base event's media attachments.
 */
package com.veldalia.localeventmgr.events

import com.veldalia.gtwinterface.attrs.AttrEventV2
import com.veldalia.localeventmgr.EventInstanceCreator
import com.veldalia.localeventmgr.EventMediaAttachment
import com.google.gson.GsonBuilder
import com.google.gson.annotations.SerializedName

class SurveyTerminatedEvent(event: AttrEventV2) : AttrEventV2(event), ICrisisEvent, ISosEvent {
    @SerializedName("surveyDefinition")
    var surveyDefinition: SurveyDefinition? = null

    /**
     * This stays -1 when the key is absent.
     */
    @SerializedName("surveyEventId")
    var surveyEventId: Long = -1

    @SerializedName("crisisCtxId")
    override var crisisId: Long = -1

    @SerializedName("sosCtxId")
    override var sosId: Long = -1

    @SerializedName("actionId")
    var actionId: Int = -1

    init {
        GsonBuilder().registerTypeAdapter(SurveyTerminatedEvent::class.java, EventInstanceCreator(this)).create().fromJson(parameters().string(), SurveyTerminatedEvent::class.java)
    }

    /**
     * Returns the id of the first SURVEY_BIN_FILE attachment, or 0 when there is none, so 0 means
     * no file. For example, attachments [VOICE_MEMO_BIN_FILE id 5, SURVEY_BIN_FILE id 9,
     * SURVEY_BIN_FILE id 12] give 9.
     */
    fun getSurveyBinFileMediaAttachmentId(): Long {
        val mediaList = super.getMediaAttachmentList()
        val candidate = mediaList.firstOrNull{ it.typeEnum == EventMediaAttachment.EventAttachmentType.SURVEY_BIN_FILE }
        return candidate?.mediaAttachmentId ?: 0L
    }
}

package com.veldalia.localeventmgr.events

import com.veldalia.gtwinterface.attrs.AttrEventV2
import com.veldalia.localeventmgr.EventInstanceCreator
import com.veldalia.localeventmgr.EventMediaAttachment
import m8.e_2
import n8.c_2

class SurveyTerminatedEvent(event: AttrEventV2) : AttrEventV2(event), ICrisisEvent, ISosEvent {
    @c_2("surveyDefinition")
    var surveyDefinition: SurveyDefinition? = null

    @c_2("surveyEventId")
    var surveyEventId: Long = -1

    @c_2("crisisCtxId")
    override var crisisId: Long = -1

    @c_2("sosCtxId")
    override var sosId: Long = -1

    @c_2("actionId")
    var actionId: Int = -1

    /**
     * Must stay below the properties so that their initializers run first.
     */
    init {
        e_2().c(SurveyTerminatedEvent::class.java, EventInstanceCreator(this)).b().i(parameters().string(), SurveyTerminatedEvent::class.java)
    }

    /**
     * Returns 0 when no attachment has type SURVEY_BIN_FILE; if several do, the first in list
     * order wins.
     */
    fun getSurveyBinFileMediaAttachmentId(): Long {
        val mediaList = super.getMediaAttachmentList()
        val candidate = mediaList.firstOrNull{ it.typeEnum == EventMediaAttachment.EventAttachmentType.SURVEY_BIN_FILE }
        return candidate?.mediaAttachmentId ?: 0L
    }
}

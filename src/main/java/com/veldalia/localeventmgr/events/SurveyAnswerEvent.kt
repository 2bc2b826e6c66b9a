package com.veldalia.localeventmgr.events

import com.veldalia.gtwinterface.attrs.AttrEventV2
import com.veldalia.localeventmgr.EventInstanceCreator
import m8.e_2
import n8.c_2

class SurveyAnswerEvent(event: AttrEventV2) : AttrEventV2(event), ICrisisEvent, ISosEvent {
    @c_2("surveyEventId")
    var surveyEventId: Long = -1

    @c_2("crisisCtxId")
    override var crisisId: Long = -1

    @c_2("sosCtxId")
    override var sosId: Long = -1

    @c_2("surveyAnsweredItem")
    var answerItem: Int = -1

    /**
     * Must stay below the properties so that their initializers run first and cannot overwrite
     * what this call sets.
     */
    init {
        e_2().c(SurveyAnswerEvent::class.java, EventInstanceCreator(this)).b().i(parameters().string(), SurveyAnswerEvent::class.java)
    }
}

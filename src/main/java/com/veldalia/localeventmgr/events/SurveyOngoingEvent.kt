package com.veldalia.localeventmgr.events

import com.veldalia.gtwinterface.attrs.AttrEventV2
import com.veldalia.localeventmgr.EventInstanceCreator
import m8.e_2
import n8.c_2

class SurveyOngoingEvent(event: AttrEventV2) : AttrEventV2(event), ICrisisEvent, ISosEvent {
    /**
     * Stays null unless assigned, so readers must handle a missing definition.
     */
    @c_2("surveyDefinition")
    var surveyDefinition: SurveyDefinition? = null

    @c_2("crisisCtxId")
    override var crisisId: Long = -1

    @c_2("sosCtxId")
    override var sosId: Long = -1

    @c_2("actionId")
    var actionId: Int = -1

    /**
     * Must stay below the properties so that their initializers run first and cannot overwrite
     * what this call sets.
     */
    init {
        e_2().c(SurveyOngoingEvent::class.java, EventInstanceCreator(this)).b().i(parameters().string(), SurveyOngoingEvent::class.java)
    }
}

/*
 * Represents a survey in progress. The parameters() JSON is parsed into the nested
 * SurveyDefinition and the crisis, SOS and action ids.
 */
package com.veldalia.localeventmgr.events

import com.veldalia.gtwinterface.attrs.AttrEventV2
import com.veldalia.localeventmgr.EventInstanceCreator
import com.google.gson.GsonBuilder
import com.google.gson.annotations.SerializedName

class SurveyOngoingEvent(event: AttrEventV2) : AttrEventV2(event), ICrisisEvent, ISosEvent {
    /**
     * This stays null when the JSON holds no surveyDefinition object.
     */
    @SerializedName("surveyDefinition")
    var surveyDefinition: SurveyDefinition? = null

    @SerializedName("crisisCtxId")
    override var crisisId: Long = -1

    @SerializedName("sosCtxId")
    override var sosId: Long = -1

    @SerializedName("actionId")
    var actionId: Int = -1

    /**
     * This fills the fields after their initializers have run, and the value returned by fromJson
     * is not used.
     */
    init {
        GsonBuilder().registerTypeAdapter(SurveyOngoingEvent::class.java, EventInstanceCreator(this)).create().fromJson(parameters().string(), SurveyOngoingEvent::class.java)
    }
}

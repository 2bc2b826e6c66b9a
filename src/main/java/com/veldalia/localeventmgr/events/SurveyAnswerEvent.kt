/*
 * Represents an answer to a survey. It is parsed from parameters() into the survey, crisis and SOS
 * ids plus the chosen item.
 */
package com.veldalia.localeventmgr.events

import com.veldalia.gtwinterface.attrs.AttrEventV2
import com.veldalia.localeventmgr.EventInstanceCreator
import com.google.gson.GsonBuilder
import com.google.gson.annotations.SerializedName

class SurveyAnswerEvent(event: AttrEventV2) : AttrEventV2(event), ICrisisEvent, ISosEvent {
    @SerializedName("surveyEventId")
    var surveyEventId: Long = -1

    @SerializedName("crisisCtxId")
    override var crisisId: Long = -1

    @SerializedName("sosCtxId")
    override var sosId: Long = -1

    /**
     * This stays -1 when the JSON gives no answered item, as the ids above do.
     */
    @SerializedName("surveyAnsweredItem")
    var answerItem: Int = -1

    /**
     * This parses the same way as the other events: defaults come first, then keys present in
     * parameters() overwrite them through the adapter around this.
     */
    init {
        GsonBuilder().registerTypeAdapter(SurveyAnswerEvent::class.java, EventInstanceCreator(this)).create().fromJson(parameters().string(), SurveyAnswerEvent::class.java)
    }
}

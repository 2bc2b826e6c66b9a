/*
 * Represents a crisis still in progress, with its type, rule, start time and originator read from
 * the event's parameters JSON at construction.
 */
package com.veldalia.localeventmgr.events

import com.google.gson.GsonBuilder
import com.google.gson.annotations.SerializedName
import com.veldalia.gtwinterface.attrs.AttrEventV2
import com.veldalia.localeventmgr.EventInstanceCreator

class CrisisOngoingV2Event(event: AttrEventV2) : AttrEventV2(event), ICrisisEvent {

    @SerializedName("crisisType")
    var crisisType: Byte = -1

    @SerializedName("crisisRule")
    var crisisRule: CrisisRule? = null


    @SerializedName ("startDateTime")
    var startDateTime: Long = 0

    @SerializedName ("originator")
    var originator: Entity? = null

    @SerializedName("crisisCtxId")
    override var crisisId: Long = -1L



    /**
     * The value returned by fromJson is dropped, so the fields get set only through the instance
     * handed to EventInstanceCreator.
     */
    init {
        //Fill this instance's fields from the parameters JSON
        GsonBuilder().registerTypeAdapter(CrisisOngoingV2Event::class.java, EventInstanceCreator(this)).create().fromJson(parameters().string(), CrisisOngoingV2Event::class.java)
    }


}

/*
 * Carries delivery statistics for another event, identified by its id and type, with counts of
 * recipients who received it, read it or marked it unconcerned, out of a total; all values come
 * from the parameters JSON at construction.
 */
package com.veldalia.localeventmgr.events

import com.google.gson.GsonBuilder
import com.google.gson.annotations.SerializedName
import com.veldalia.gtwinterface.attrs.AttrEventV2
import com.veldalia.localeventmgr.EventInstanceCreator

class EventFollowupEvent(event: AttrEventV2): AttrEventV2(event) {

    /**
     * Stays -1 when the JSON has no eventId.
     */
    @SerializedName("eventId")
    var relativeEventId: Long = -1L

    @SerializedName ("eventType")
    var relativeEventType: Int = -1

    @SerializedName ("received")
    var received : Int = 0

    @SerializedName ("read")
    var read: Int = 0

    @SerializedName ("unconcerned")
    var unconcerned: Int = 0

    @SerializedName ("total")
    var total: Int = 0

    init {
        //Fill this instance's fields from the parameters JSON
        GsonBuilder().registerTypeAdapter(EventFollowupEvent::class.java, EventInstanceCreator(this)).create().fromJson(parameters().string(), EventFollowupEvent::class.java)
    }
}

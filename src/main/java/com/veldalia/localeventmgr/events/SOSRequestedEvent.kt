/*
 * Wraps an SOS request event, reading only the trigger mode from its JSON parameters during
 * construction.
 */
package com.veldalia.localeventmgr.events

import com.veldalia.gtwinterface.attrs.AttrEventV2
import com.veldalia.localeventmgr.EventInstanceCreator
import com.google.gson.GsonBuilder
import com.google.gson.annotations.SerializedName

class SOSRequestedEvent(event: AttrEventV2) : AttrEventV2(event) {

    /**
     * Stays 0 when the "triggerMode" key is absent.
     */
    @SerializedName("triggerMode")
    var triggerMode: Byte = 0

    init {
        // Fill this instance's fields from the event's JSON parameters
        GsonBuilder()
            .registerTypeAdapter(SOSRequestedEvent::class.java, EventInstanceCreator(this))
            .create()
            .fromJson(parameters().string(), SOSRequestedEvent::class.java)
    }

}

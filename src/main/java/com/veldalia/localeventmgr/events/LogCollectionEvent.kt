/*
 * Wraps a log-collection event, reading the requesting user and the destination email from its
 * JSON parameters in the init block.
 */
package com.veldalia.localeventmgr.events

import com.veldalia.gtwinterface.attrs.AttrEventV2
import com.veldalia.localeventmgr.EventInstanceCreator
import com.google.gson.GsonBuilder
import com.google.gson.annotations.SerializedName

class LogCollectionEvent(
    event: AttrEventV2
): AttrEventV2(event) {

    /**
     * Stays -1 when the key is absent, and destinationEmail likewise stays empty.
     */
    @SerializedName("requestingUserId")
    var requestingUserId: Long = -1

    @SerializedName("destinationEmail")
    var destinationEmail: String = ""


    init {
        // Fill this instance's fields from the event's JSON parameters
        GsonBuilder()
            .registerTypeAdapter(LogCollectionEvent::class.java,EventInstanceCreator(this))
            .create()
            .fromJson(
                this.parameters().string(),
                LogCollectionEvent::class.java
            )
    }

}

/*
 * Wraps an SOS invitation, reading the SOS context id, invite text, role and interaction mode from
 * the event's JSON parameters during construction.
 */
package com.veldalia.localeventmgr.events

import com.veldalia.gtwinterface.attrs.AttrEventV2
import com.veldalia.localeventmgr.EventInstanceCreator
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

class SosInviteEvent(
    event: AttrEventV2
): AttrEventV2(event), ISosEvent {


    /**
     * These keys are capitalized, unlike interactionMode. A key with other casing is not matched,
     * so the default stays.
     */
    @SerializedName("SOSctxId")
    override var sosId: Long = -1

    @SerializedName("InviteMessage")
    var inviteMessage = ""

    @SerializedName("InviteRole")
    var inviteRole = -1

    @SerializedName("interactionMode")
    var interactionMode: Byte? = null

    /**
     * Set only by Gson from the nested "parameters" key and kept as raw JSON.
     */
    @SerializedName("parameters")
    var parameters: JsonElement? = null
        private set

    init {
        // Fill this instance's fields from the event's JSON parameters
        GsonBuilder()
            .registerTypeAdapter(SosInviteEvent::class.java,EventInstanceCreator(this))
            .create()
            .fromJson(
                this.parameters().string(),
                SosInviteEvent::class.java
            )
    }
}

/*
 * Wraps an incident-creation event and reads its JSON parameters twice: eagerly in the init block
 * into the annotated fields, and lazily into an IncidentForm on first access. Fields are declared
 * above the init block, so their defaults are set before parsing replaces them.
 */
package com.veldalia.localeventmgr.events

import com.veldalia.gtwinterface.attrs.AttrEventV2
import com.veldalia.incidentmgr.IncidentForm
import com.veldalia.localeventmgr.EventInstanceCreator
import com.veldalia.localeventmgr.SdsNature
import com.google.gson.GsonBuilder
import com.google.gson.annotations.SerializedName

class IncidentCreatedEvent(
    event: AttrEventV2
): AttrEventV2(event) {

    /**
     * Parsed only when first read, not during construction.
     */
    val incidentForm: IncidentForm by lazy {
        IncidentForm.fromJson(event.parameters().string())
    }

    var incidentId = event.eventId()

    @SerializedName("channelMessageNature")
    var channelMessageNature = 0.toByte()

    @SerializedName("channelRuleId")
    var channelRuleId: Int? = null

    @SerializedName("parameters")
    var parameters: Parameters? = null


    init {
        // Fill this instance's fields from the event's JSON parameters
        GsonBuilder()
            .registerTypeAdapter(IncidentCreatedEvent::class.java,EventInstanceCreator(this))
            .create()
            .fromJson(
                parameters().string(),
                IncidentCreatedEvent::class.java
            )
    }

    /**
     * Falls back to true when the nested "parameters" object is missing. An empty object also
     * gives true through the Parameters default, while {"geolocated":false} gives false.
     */
    val geolocated: Boolean
        get() = parameters?.geolocated ?: true

    fun channelMessageNature(): SdsNature {
        return SdsNature.fromValue(channelMessageNature)
    }

    class Parameters(
        @SerializedName("geolocated")
        val geolocated: Boolean = true
    )

}

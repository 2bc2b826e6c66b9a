/*
 * Wraps the start of a plan. The init block reads the crisis or SOS context, the actions and the
 * follow-up fields from the JSON parameters, then prepares each action. Construction throws when
 * the event is tied to neither context.
 */
package com.veldalia.localeventmgr.events

import com.veldalia.gtwinterface.attrs.AttrEventV2
import com.veldalia.localeventmgr.EventInstanceCreator
import com.veldalia.security_plan.Action
import com.veldalia.security_plan.FollowUpField
import com.google.gson.GsonBuilder
import com.google.gson.annotations.SerializedName

class PlanBeginEvent(
    event: AttrEventV2
): AttrEventV2(event), ICrisisEvent, ISosEvent {

    @SerializedName("crisisCtxId")
    override var crisisId: Long = -1

    @SerializedName("sosCtxId")
    override var sosId: Long = -1

    @SerializedName("actions")
    var actions: List<Action> = listOf()

    @SerializedName("followUp")
    var followUp: List<FollowUpField> = listOf()

    init {
        // Fill this instance's fields from the event's JSON parameters
        GsonBuilder()
            .registerTypeAdapter(PlanBeginEvent::class.java,EventInstanceCreator(this))
            .create()
            .fromJson(
                this.parameters().string(),
                PlanBeginEvent::class.java
            )
        // Gson can store null here when the key holds null despite the non-null type, so this
        // check keeps the loop from failing.
        if(!actions.isNullOrEmpty()) {
            actions.forEach {
                it.processParameters()
            }
        }
        // Example: crisisCtxId 0 with no sosCtxId leaves both flags false, so this throws.
        if(listOf(hasCrisisId, hasSosId).none { it }) {
            throw Exception("PlanBeginEvent must contain one of: crisisCtxId, sosCtxId")
        }
    }

    /**
     * These are getters without backing fields, so they read the parsed ids even though they are
     * declared below the init block. Both 0 and -1 count as absent.
     */
    val hasCrisisId: Boolean
        get() = crisisId != 0L  && crisisId != -1L
    val hasSosId: Boolean
        get() = sosId != 0L  && sosId != -1L

}

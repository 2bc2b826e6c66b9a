package com.veldalia.localeventmgr.events

import com.veldalia.gtwinterface.attrs.AttrEventV2
import com.veldalia.localeventmgr.EventInstanceCreator
import com.veldalia.security_plan.Action
import com.veldalia.security_plan.FollowUpField
import m8.e_2
import n8.c_2

class PlanBeginEvent(
    event: AttrEventV2
): AttrEventV2(event), ICrisisEvent, ISosEvent {

    @c_2("crisisCtxId")
    override var crisisId: Long = -1

    @c_2("sosCtxId")
    override var sosId: Long = -1

    @c_2("actions")
    var actions: List<Action> = listOf()

    @c_2("followUp")
    var followUp: List<FollowUpField> = listOf()

    init {
        // Fill this instance's fields from the event's JSON parameters
        e_2()
            .c(PlanBeginEvent::class.java,EventInstanceCreator(this))
            .b()
            .i(
                this.parameters().string(),
                PlanBeginEvent::class.java
            )
        // Each parsed action has processParameters called on it before the event is returned; an
        // empty list skips this.
        if(!actions.isNullOrEmpty()) {
            actions.forEach {
                it.processParameters()
            }
        }
        // At least one usable id is required, otherwise construction fails.
        if(listOf(hasCrisisId, hasSosId).none { it }) {
            throw Exception("PlanBeginEvent must contain one of: crisisCtxId, sosCtxId")
        }
    }

    /**
     * Both 0 and -1 count as an absent id.
     */
    val hasCrisisId: Boolean
        get() = crisisId != 0L  && crisisId != -1L
    val hasSosId: Boolean
        get() = sosId != 0L  && sosId != -1L

}

package com.veldalia.localeventmgr.events

import com.veldalia.gtwinterface.attrs.AttrEventV2
import com.veldalia.localeventmgr.EventInstanceCreator
import m8.e_2
import m8.j_2
import n8.c_2

class SosInviteEvent(
    event: AttrEventV2
): AttrEventV2(event), ISosEvent {


    /**
     * The key is spelled "SOSctxId" here, unlike "sosCtxId" in PlanBeginEvent; each event keeps
     * its own spelling.
     */
    @c_2("SOSctxId")
    override var sosId: Long = -1

    @c_2("InviteMessage")
    var inviteMessage = ""

    @c_2("InviteRole")
    var inviteRole = -1

    @c_2("interactionMode")
    var interactionMode: Byte? = null

    @c_2("parameters")
    var parameters: j_2? = null
        /**
         * Only this class can assign it, in practice through the parse in init.
         */
        private set

    init {
        // Fill this instance's fields from the event's JSON parameters
        e_2()
            .c(SosInviteEvent::class.java,EventInstanceCreator(this))
            .b()
            .i(
                this.parameters().string(),
                SosInviteEvent::class.java
            )
    }
}

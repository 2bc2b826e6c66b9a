/*
 * Turns a generic AttrEventV2 into an invitation to a crisis, filled from the event's parameters
 * JSON when it is constructed. The invite role decides whether the receiver joins as destination
 * or as manager, and callers test it through invitedAsManager.
 */
package com.veldalia.localeventmgr.events

import com.google.gson.GsonBuilder
import com.google.gson.annotations.SerializedName
import com.veldalia.gtwinterface.attrs.AttrEventV2
import com.veldalia.localeventmgr.EventInstanceCreator

class CrisisInviteV2Event(event: AttrEventV2) : AttrEventV2(event), ICrisisEvent {

    companion object {
        const val INVITE_ROLE_DESTINATION = 0
        const val INVITE_ROLE_MANAGER = 1
    }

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

    @SerializedName("inviteMessage")
    var inviteMessage : String = ""

    @SerializedName("inviteRole")
    var inviteRole : Int = 0



    /**
     * Properties declared above are initialised before this block runs, so parsed values overwrite
     * their defaults; a property declared below it would reset its value afterwards.
     */
    init {
        //Fill this instance's fields from the parameters JSON
        GsonBuilder().registerTypeAdapter(CrisisInviteV2Event::class.java, EventInstanceCreator(this)).create().fromJson(parameters().string(), CrisisInviteV2Event::class.java)
    }


    /**
     * True only for role 1; a missing inviteRole keeps 0 and counts as destination.
     */
    fun invitedAsManager() : Boolean {

        return (inviteRole == INVITE_ROLE_MANAGER)
    }

}

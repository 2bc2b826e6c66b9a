/*
 * Records guests invited into a crisis or SOS context, each one a user or a group, together with
 * the role and message given. Fields are filled from the parameters JSON at construction.
 */
package com.veldalia.localeventmgr.events

import com.google.gson.GsonBuilder
import com.google.gson.annotations.SerializedName
import com.veldalia.gtwinterface.attrs.AttrEventV2
import com.veldalia.localeventmgr.EventInstanceCreator

class GuestsInvitedEvent(event: AttrEventV2): AttrEventV2(event), ICrisisEvent, ISosEvent {

    /**
     * Stays empty if the JSON has no guests key.
     */
    @SerializedName("guests")
    var guests: List<Guest> = emptyList()
    @SerializedName("role")
    var role: Int = -1
    @SerializedName("message")
    var message: String = ""
    @SerializedName ("crisisCtxId")
    override var crisisId: Long = -1L
    @SerializedName ("sosCtxId")
    override var sosId: Long = -1L

    init {
        //Fill this instance's fields from the parameters JSON
        GsonBuilder().registerTypeAdapter(GuestsInvitedEvent::class.java, EventInstanceCreator(this)).create().fromJson(parameters().string(), GuestsInvitedEvent::class.java)
    }

    class Guest(
        @SerializedName("id")
        val id: Int,
        @SerializedName("changeInc")
        val changeInc: Int,
        @SerializedName("label")
        val label: String?,
        @SerializedName("type")
        val type: String
    ) {
        /**
         * The type match is exact and case-sensitive, so any other value is neither a group nor a
         * user.
         */
        fun isGroup() = (type == "group")
        fun isUser() = (type == "user")
        /**
         * False for a null, empty or whitespace-only label.
         */
        val hasLabel: Boolean
            get() = !label.isNullOrBlank()
    }
}

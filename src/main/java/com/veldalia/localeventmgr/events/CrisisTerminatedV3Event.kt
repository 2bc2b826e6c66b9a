/*
 * Represents an ended crisis, read from the event's parameters JSON at construction, with its
 * start and end times, who began and ended it, and its rule. A lookup over the event's media
 * attachments finds the crisis binary file linked to it.
 */
package com.veldalia.localeventmgr.events

import com.google.gson.GsonBuilder
import com.google.gson.annotations.SerializedName
import com.veldalia.gtwinterface.attrs.AttrEventV2
import com.veldalia.localeventmgr.EventInstanceCreator
import com.veldalia.localeventmgr.EventMediaAttachment

class CrisisTerminatedV3Event(event: AttrEventV2) : AttrEventV2(event), ICrisisEvent {

    @SerializedName("crisisType")
    var crisisType: Byte = -1

    @SerializedName("crisisRule")
    var crisisRule: CrisisRule? = null


    @SerializedName ("startDateTime")
    var startDateTime: Long = 0

    @SerializedName ("endDateTime")
    var endDateTime: Long = 0

    @SerializedName ("originator")
    var originator: Entity? = null

    @SerializedName ("terminator")
    var terminator: Entity? = null

    /**
     * Gson also accepts the key CrisisEventId for this value.
     */
    @SerializedName(value = "crisisCtxId",alternate = ["CrisisEventId"])
    override var crisisId: Long = -1L

    init {
        //Fill this instance's fields from the parameters JSON
        GsonBuilder().registerTypeAdapter(CrisisTerminatedV3Event::class.java, EventInstanceCreator(this)).create().fromJson(parameters().string(), CrisisTerminatedV3Event::class.java)
    }

    /**
     * Returns the id of the first CRISIS_BIN_FILE_2 attachment, or 0 when there is none, so a
     * result of 0 means no file.
     */
    fun getCrisisBinFileMediaAttachmentId() : Long{

        val attachment = super.getMediaAttachmentList()
            .firstOrNull { it.typeEnum == EventMediaAttachment.EventAttachmentType.CRISIS_BIN_FILE_2 }

        return attachment?.mediaAttachmentId ?: 0L
    }

}

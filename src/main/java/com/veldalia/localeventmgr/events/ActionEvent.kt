/*
 * Wraps a generic AttrEventV2 as an action on an item that is tied to a crisis context, an SOS
 * context or both. The superclass copy runs first, then the field defaults, then the init block
 * reads the parameters JSON into this object and rejects an event that carries neither context id.
 */
package com.veldalia.localeventmgr.events

import com.google.gson.GsonBuilder
import com.google.gson.annotations.SerializedName
import com.veldalia.gtwinterface.attrs.AttrEventV2
import com.veldalia.localeventmgr.EventInstanceCreator

class ActionEvent(event: AttrEventV2): AttrEventV2(event), ICrisisEvent, ISosEvent {

    @SerializedName("itemId")
    var itemID: Int = 0

    @SerializedName("itemState")
    var itemState: Byte = 0

    @SerializedName ("crisisCtxId")
    override var crisisId: Long = -1L

    @SerializedName ("sosCtxId")
    override var sosId: Long = -1L

    @SerializedName("itemOwner")
    var itemOwner: Int = -1

    @SerializedName("comment")
    var comment: String = ""

    init {

        //Fill this instance's fields from the parameters JSON
        GsonBuilder().registerTypeAdapter(ActionEvent::class.java, EventInstanceCreator(this)).create().fromJson(parameters().string(), ActionEvent::class.java)

        // Both ids still at -1 means neither key was in the JSON, so parameters such as
        // {"itemId":3} alone throw here.
        if (this.crisisId == -1L && this.sosId == -1L) {
            throw Exception("Action event must contain one of: crisisCtxId, sosCtxId")
        }
    }

    fun getDateTime():Long{
        return super.eventDateTime()
    }




}

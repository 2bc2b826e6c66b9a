/*
 * Identifies an object by id and changeInc plus a raw type byte and a label, each with a default
 * for when its JSON key is absent.
 */
package com.veldalia.localeventmgr.events

import com.google.gson.annotations.SerializedName
import com.veldalia.gtwinterface.attrs.AttrObjectId
import com.veldalia.gtwinterface.enums.EntityType

class Entity(
    @SerializedName("id")
    val id: Int = 0,
    @SerializedName("changeInc")
    val changeInc: Int = 0,
    @SerializedName("type")
    val type: Byte = 0,
    @SerializedName("label")
    val label: String = "") {

    val attrObjectId: AttrObjectId
        get() = AttrObjectId(id, changeInc)

    /**
     * Maps the stored byte anew on each call.
     */
    fun typeEnum(): EntityType {
        return EntityType.fromValue(type)
    }
}

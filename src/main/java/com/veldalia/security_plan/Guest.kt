/*
 * Holds one guest entry, either a user or a group, and converts it into a gateway AttrGuest.
 */
package com.veldalia.security_plan

import com.veldalia.gtwinterface.attrs.AttrGuest
import com.veldalia.gtwinterface.attrs.AttrWString

class Guest(
    val id: Int = 0,
    val changeInc: Int = 0,
    val label: String? = null,
    val type: String = "",
    val index: Int = 0
) {
    companion object {
        const val TYPE_GROUP = "group"
        const val TYPE_USER = "user"
    }

    val hasLabel: Boolean
        get() = !label.isNullOrBlank()

    fun isGroup(): Boolean = type == TYPE_GROUP

    fun isUser(): Boolean = type == TYPE_USER

    fun toAttrGuest(): AttrGuest {
        val guest = AttrGuest()
        guest.id(id)
        // Users map to type 2 and groups to 1; any other type string leaves the type unset.
        if (isUser()) guest.type(2)
        else if (isGroup()) guest.type(1)
        // Blank labels are not sent.
        if (hasLabel) guest.label(AttrWString(label))
        return guest
    }
}

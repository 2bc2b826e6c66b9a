/*
 * Pairs a role id with its groups, as read from JSON.
 */
package com.veldalia.localeventmgr.events

import com.google.gson.annotations.SerializedName

class RoleGroupsEntity(
    @SerializedName("roleId")
    val roleId: Byte,

    @SerializedName("groups")
    val groups: List<Entity>
)

package com.veldalia.localeventmgr.events

import n8.c_2

/**
 * roleId is a Byte, so a role id must fit in -128..127.
 */
class RoleGroupsEntity(
    @c_2("roleId")
    val roleId: Byte,

    @c_2("groups")
    val groups: List<Entity>
)

/*
 * Holds one channel rule built from an attribute record: text settings, a geographic area as an id
 * plus change counter, a raw mode byte, a retention period and a flat list of role-to-group links.
 * Only the second constructor reads a record, and only when it is an AttrDBChannelRule.
 */
package com.veldalia.localdbmgr.dbObjects

import com.veldalia.gtwinterface.attrs.AttrDB
import com.veldalia.gtwinterface.attrs.AttrDBChannelRule
import com.veldalia.gtwinterface.attrs.AttrObjectId
import com.veldalia.gtwinterface.enums.ChannelMode

class ChannelRule : SecurityRule {
    var category = ""
    var surveys = ""
    var forms = ""
    var parameters = ""
    var groupsByRoleList = arrayListOf<RoleInGroup>()

    var openPredefinedMessageSection = arrayListOf<Int>()

    var geographicAreaId = 0
    var geographicAreaChangeInc = 0

    var modeByte = 0x00.toByte()

    /**
     * Recomputed from modeByte on every read, so changing modeByte is the only way to change the
     * mode.
     */
    val mode
        get() = ChannelMode.fromValue(modeByte.toInt())

    var retentionPeriod = 0

    constructor() : super()

    /**
     * The parent constructor always receives attrObjectId; if attrDB is not an AttrDBChannelRule,
     * every field of this class keeps its default.
     */
    constructor(attrObjectId: AttrObjectId, attrDB: AttrDB) : super(attrObjectId) {
        val attrDBChannelRule = attrDB as? AttrDBChannelRule
        attrDBChannelRule?.let {
            this.communityId = it.communityId.objectDbId()
            this.communityChangeInc = it.communityId.objectChangeInc()
            this.category = it.category.string()
            this.displayName = it.displayName.string()
            this.description = it.description.string()
            this.geographicAreaId = it.geographicAreaId.objectDbId()
            this.geographicAreaChangeInc = it.geographicAreaId.objectChangeInc()
            this.modeByte = it.mode
            this.retentionPeriod = it.retentionPeriod
            this.surveys = it.surveys.string()
            this.forms = it.forms.string()
            this.messages = it.getMessages().string()
            this.parameters = it.parameters.string()

            // Each role entry adds one RoleInGroup per group in it. An entry with role 2 and three
            // groups adds three items with role 2, each keeping its own group's id and change
            // counter, appended without removing duplicates.
            it.groupsRoles.forEach {
                groupsByRoleList.addAll(
                    it.groupIds.map { group ->
                        RoleInGroup(
                            it.role.toByte(),
                            group.objectDbId(),
                            group.objectChangeInc()
                        )
                    })
            }
        }
    }
}

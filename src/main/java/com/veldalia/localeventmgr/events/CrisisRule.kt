/*
 * Describes a crisis rule as parsed from JSON, with helpers that pick its destination groups and
 * build its object id.
 */
package com.veldalia.localeventmgr.events

import com.google.gson.annotations.SerializedName
import com.veldalia.gtwinterface.attrs.AttrObjectId
import com.veldalia.gtwinterface.enums.CrisisGroupRole

class CrisisRule(
    @SerializedName("id")
    val id: Int,
    @SerializedName("changeInc")
    val changeInc: Int,
    @SerializedName("displayName")
    val displayName: String,
    @SerializedName("destGeographicArea")
    val destGeographicArea: Entity,
    @SerializedName("groupsByRole")
    val groupsByRole: List<RoleGroupsEntity>,

    @SerializedName("soundConfiguration")
    var soundConfig : SoundConfig? = null,

    @SerializedName("parameters")
    var parameters : CrisisParameters? = null
    ) {

    val destGroups: RoleGroupsEntity?
        get() {
            // Scans in list order and returns the first group whose role maps to DESTINATION; an
            // empty list or no match gives null.
            for (roleGroup in groupsByRole) {
                if (CrisisGroupRole.fromValue(roleGroup.roleId) == CrisisGroupRole.DESTINATION) {
                    return roleGroup
                }
            }
            return null
        }

    /**
     * Builds a new AttrObjectId from id and changeInc on every read.
     */
    val objectId: AttrObjectId
        get() = AttrObjectId(id, changeInc)
}

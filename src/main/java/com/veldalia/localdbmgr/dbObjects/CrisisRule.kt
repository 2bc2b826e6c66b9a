/*
 * Holds one crisis rule read from an AttrDBCrisisRuleV4 record and turns its JSON text fields into
 * usable values when asked. The second constructor copies plain fields, flattens role-to-group
 * links into groupsByRoleList and reads color and channelMode from the parameters JSON. The three
 * group getters filter that list by a CrisisGroupRole value and rebuild AttrObjectId pairs.
 * getSoundConfig and getIncidentForms parse their stored strings on each call and fall back to
 * null or an empty list.
 */
package com.veldalia.localdbmgr.dbObjects

import alerts.AlertNotifier
import com.veldalia.gtwinterface.attrs.AttrDB
import com.veldalia.gtwinterface.attrs.AttrDBCrisisRuleV4
import com.veldalia.gtwinterface.attrs.AttrObjectId
import com.veldalia.gtwinterface.enums.CrisisGroupRole
import com.veldalia.incidentmgr.IncidentForm
import com.veldalia.utils.DeviceUtils
import com.veldalia.utils.VeldaLiaJson
import com.veldalia.utils.VeldaLiaLog
import org.json.JSONObject

class CrisisRule : SecurityRule {
    var sourceGroupGeographicAreaChangeInc = 0
    var sourceGroupGeographicAreaId = 0
    var name = ""
    var groupsByRoleList = arrayListOf<RoleInGroup>()

    var category = ""
    var actionPlan = ""
    var summary = ""
    var soundConfigurationString = ""
    var color = ""

    var forms = ""

    var destGeographicAreaId = 0
    var destGeographicAreaChangeInc = 0
    var priority = 0x00
    var channelMode = 0x00.toByte()

    constructor() : super() {
        this.name = ""
        this.groupsByRoleList = arrayListOf()
        this.category = ""
        this.actionPlan = ""
        this.summary = ""
        this.soundConfigurationString = ""
        this.color = ""
        this.forms = ""
    }

    /**
     * If attrDB is not an AttrDBCrisisRuleV4, only the parent constructor's work with attrObjectId
     * applies and every field here keeps its default.
     */
    constructor(attrObjectId: AttrObjectId, attrDB: AttrDB) : super(attrObjectId) {
        val attrDBCrisisRule = attrDB as? AttrDBCrisisRuleV4
        attrDBCrisisRule?.let {

            this.name = it.name
            this.communityId = it.community.objectDbId()
            this.communityChangeInc = it.community.objectChangeInc()
            this.displayName = it.displayName
            this.description = it.description
            this.destGeographicAreaId = it.destinationGeographicArea.objectDbId()
            this.destGeographicAreaChangeInc = it.destinationGeographicArea.objectChangeInc()
            this.priority = it.priority
            this.category = it.category
            this.actionPlan = it.actionPlan
            this.summary = it.summary
            this.messages = it.messages
            this.soundConfigurationString = it.soundConfiguration
            this.forms = it.forms

            // Each role entry adds one RoleInGroup per group, in order, so a group listed under
            // two roles appears twice with different roles.
            it.groupsByRole.forEach {
                groupsByRoleList.addAll(it.groups.map { group ->
                    RoleInGroup(it.role, group.id(), group.changeInc())
                })
            }
            // parse parameters
            try {
                // Any parse failure, such as empty or non-object text, is logged, and color and
                // channelMode keep their defaults.
                val json = JSONObject(it.parameters)
                this.color = if (json.has("color")) {
                    json.optString("color")
                } else {
                    ""
                }
                // toByte keeps only the low 8 bits of the Int, so 300 becomes 44; a missing key
                // gives 0.
                this.channelMode = if (json.has("channelMode")) {
                    json.optInt("channelMode")
                        .toByte()
                } else {
                    0
                }
            } catch (e: Exception) {
                VeldaLiaLog.e("Can't parse attrDBCrisisRule.parameters as JSONObject: " + it.parameters, e)
            }
        }
    }

    /**
     * Get all objectId (groupId, groupChangeInc) of DESTINATION group roles from this crisis rule
     */
    fun getDestinationGroupObjectIdList(): List<AttrObjectId> {
        // Keeps entries whose role equals DESTINATION's value; a rule with no such entries yields
        // an empty list.
        val destinationGroups = groupsByRoleList.filter { it.role == CrisisGroupRole.DESTINATION.value }
        val destinationGroupIds = destinationGroups.map { groupsRole ->
            AttrObjectId(
                groupsRole.groupId,
                groupsRole.groupChangeInc
            )
        }
        return destinationGroupIds
    }

    /*
     *  Extract issuer group ids from groupsByRoleList
     *  @return a list of AttrObjectId representing issuerGroupIds
     */
    fun getIssuerGroupObjectIdList(): List<AttrObjectId> {
        // Same filter-and-map as for destination groups, with the ISSUER role; order follows
        // groupsByRoleList.
        val issuerGroups = groupsByRoleList.filter { it.role == CrisisGroupRole.ISSUER.value }
        val issuerGroupIds = issuerGroups.map { groupsRole -> AttrObjectId(groupsRole.groupId, groupsRole.groupChangeInc) }
        return issuerGroupIds
    }

    /**
     * Get all objectId (groupId, groupChangeInc) of MANAGER group roles from this crisis rule
     */
    fun getManagerGroupObjectIdList(): List<AttrObjectId> {
        val managerGroups = groupsByRoleList.filter { it.role == CrisisGroupRole.MANAGER.value }
        val managerGroupIds = managerGroups.map { groupsRole ->
            AttrObjectId(
                groupsRole.groupId,
                groupsRole.groupChangeInc
            )
        }
        return managerGroupIds
    }

    /**
     * Get the parsed object for SoundConfig.
     * This function returns a SoundConfig object if the parsing succeeds, otherwise it returns null.
     */
    fun getSoundConfig(): SoundConfig? {
        // An empty string skips parsing and returns null; unparsable text is logged and also ends
        // in null.
        val jsonString = this.soundConfigurationString
        if (jsonString.isNotEmpty()) {
            val json = try {
                JSONObject(this.soundConfigurationString)
            } catch (e: Exception) {
                VeldaLiaLog.e("Can't parse soundConfigurationString as JSONObject: " + this.soundConfigurationString, e)
                null
            }
            // read json
            if (json != null) {
                // Each missing key takes its own default (sound 1, volume 100, vibration
                // VIBRATION_DURATION, frequency 10, event sound 1, event volume 100, event
                // vibration 500), so {"vol":50} gives (1, 50, VIBRATION_DURATION, 10, 1, 100,
                // 500).
                val rSnd = if (json.has("snd")) json.optInt("snd") else 1
                val rVol = if (json.has("vol")) json.optInt("vol") else 100
                val rVib = if (json.has("vib")) {
                    json.optInt("vib")
                } else {
                    DeviceUtils.VIBRATION_DURATION
                }
                val rFreq = if (json.has("freq")) json.optInt("freq") else 10
                val rEvtSnd = if (json.has("evtSnd")) json.optInt("evtSnd") else 1
                val rEvtVol = if (json.has("evtVol")) json.optInt("evtVol") else 100
                val rEvtVib = if (json.has("evtVib")) json.optInt("evtVib") else 500
                return SoundConfig(rSnd, rVol, rVib, rFreq, rEvtSnd, rEvtVol, rEvtVib)
            }
        }
        return null
    }

    /**
     * Shape Moshi expects for the forms text: an object whose forms key holds an array of
     * IncidentForm.
     */
    data class CrisisRuleForms(
        val forms: List<IncidentForm>? = null
    )

    /**
     * Parse forms field in a list of [IncidentForm]
     * @return List<IncidentForm>
     */
    fun getIncidentForms(): List<IncidentForm> {
        val jsonString = this.forms
        /**
         * Logs the raw text on every call, before the empty check.
         */
        AlertNotifier.log("Trying to parse json as an object : ", jsonString)
        var crisisRuleForms: CrisisRuleForms? = null
        if (jsonString.isNotEmpty()) {
            try {
                // Failures are logged and reported through sendJsonParsingError, then fall through
                // to the empty list; a missing forms key also gives an empty list.
                crisisRuleForms = VeldaLiaJson.moshi.adapter(CrisisRuleForms::class.java).fromJson(jsonString)
            } catch (e: Exception) {
                VeldaLiaLog.e("Can't convert json to object", e)
                VeldaLiaJson.sendJsonParsingError(e, jsonString)
            }
        }
        return crisisRuleForms?.forms ?: listOf()
    }
}

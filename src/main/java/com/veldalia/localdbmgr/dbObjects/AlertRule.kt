/*
 * Builds an alert rule from an `AttrDBAlertRuleV4` record and derives most of its runtime settings
 * from JSON text kept in its string fields and metadata. The constructor copies plain values and
 * flattens role-tagged groups and qualification ids into lists. Getters such as `interactionMode`,
 * `shortcut` and `autoModeSlotList` parse `parameter1` again on every access, and the beacon
 * getters do the same with the indoor-location metadata. Bad or missing JSON never throws from
 * these getters; each falls back to a default, null or an empty list and logs the parse error.
 */
package com.veldalia.localdbmgr.dbObjects

import alerts.AlertNotifier

import com.squareup.moshi.Types
import com.veldalia.beacon.Beacon
import com.veldalia.beacon.EddystoneBeacon
import com.veldalia.beacon.IBeacon
import com.veldalia.gtwinterface.BeaconProtocol
import com.veldalia.gtwinterface.attrs.AttrDB
import com.veldalia.gtwinterface.attrs.AttrDBAlertRuleV4
import com.veldalia.gtwinterface.attrs.AttrObjectId
import com.veldalia.gtwinterface.enums.AlertGroupRole
import com.veldalia.incidentmgr.IncidentForm
import com.veldalia.localdbmgr.LocalDBHandler
import com.veldalia.securityrulemgr.TriggerModeRule
import com.veldalia.settings.AutoModeSlot
import com.veldalia.settings.VeldaLiaSettingsProxy
import com.veldalia.utils.optStringNullSafe
import com.veldalia.utils.VeldaLiaJson
import com.veldalia.utils.VeldaLiaLog

import org.json.JSONObject

class AlertRule : SecurityRule {

    var name = ""

    var language = ""
    var priority = 0
    var category = ""

    var triggerModes = ""

    var actionPlan = ""
    var summary = ""

    var forms = ""

    var parameter1 = ""
    var parameter2 = ""

    var groupsByRoleList = ArrayList<RoleInGroup>()

    var qualificationObjectIds = ArrayList<AttrObjectId>()


    var geographicAreaId = 0
    var geographicAreaChangeInc = 0

    var destL1GeographicAreaId = 0
    var destL1GeographicAreaChangeInc = 0

    var destL2GeographicAreaId = 0
    var destL2GeographicAreaChangeInc = 0

    var destL3GeographicAreaId = 0
    var destL3GeographicAreaChangeInc = 0

    var calendarId = 0
    var calendarChangeInc = 0



    constructor() {}



    /**
     * Only an `AttrDBAlertRuleV4` record fills the fields; any other `AttrDB` type leaves every
     * field here at its default value, and only the id is passed to the superclass.
     */
    constructor(attrObjectId: AttrObjectId, attrDB: AttrDB) : super(attrObjectId) {
        (attrDB as? AttrDBAlertRuleV4)?.let { alertRuleAttrObject ->
            name = alertRuleAttrObject.name.string()
            communityId = alertRuleAttrObject.community.id()
            communityChangeInc = alertRuleAttrObject.community.changeInc()
            displayName = alertRuleAttrObject.displayName.string()
            description = alertRuleAttrObject.description.string()
            geographicAreaId = alertRuleAttrObject.geographicArea.id()
            geographicAreaChangeInc = alertRuleAttrObject.geographicArea.changeInc()

            destL1GeographicAreaId = alertRuleAttrObject.destL1GeographicArea.id()
            destL1GeographicAreaChangeInc = alertRuleAttrObject.destL1GeographicArea.changeInc()

            destL2GeographicAreaId = alertRuleAttrObject.destL2GeographicArea.id()
            destL2GeographicAreaChangeInc = alertRuleAttrObject.destL2GeographicArea.changeInc()

            destL3GeographicAreaId = alertRuleAttrObject.destL3GeographicArea.id()
            destL3GeographicAreaChangeInc = alertRuleAttrObject.destL3GeographicArea.changeInc()

            calendarId = alertRuleAttrObject.calendarId.objectDbId()
            calendarChangeInc = alertRuleAttrObject.calendarId.objectChangeInc()

            language = alertRuleAttrObject.lang.string()
            priority = alertRuleAttrObject.priority
            category = alertRuleAttrObject.category.string()

            triggerModes = alertRuleAttrObject.triggerModes.string()

            actionPlan = alertRuleAttrObject.actionPlan.string()
            summary = alertRuleAttrObject.summary.string()

            messages = alertRuleAttrObject.messages()

            forms = alertRuleAttrObject.forms.string()

            parameter1 = alertRuleAttrObject.parameter1.string()
            parameter2 = alertRuleAttrObject.parameter2.string()

            // parse&map groups
            alertRuleAttrObject.groupsByRole().forEach { roleGroup ->
                val role = roleGroup.role
                groupsByRoleList.addAll(
                    roleGroup.groups
                        .map {
                            RoleInGroup(
                                role = role,
                                id = it.id(),
                                changeInc = it.changeInc()
                            )
                        }
                )
            }

            // qualification ids
            qualificationObjectIds.addAll(alertRuleAttrObject.qualifications.get().map {
                // Only the id and change counter pair is kept, and `qualificationList` resolves it
                // against the local database later.
                AttrObjectId(it.id(), it.changeInc())
            })

        }
    }

    private fun setIncidentForms(incidentForms: List<IncidentForm>) {
    }

    /**
     * Matches a JSON object with an optional `forms` array; when the key is absent, `forms` stays
     * null and `getIncidentForms` turns that into an empty list.
     */
    data class AlertRuleForms(val forms: List<IncidentForm>? = null)

    /**
     * Parses the `forms` JSON each time it is called. An empty string, a parse failure or a
     * missing `forms` key all give an empty list, so callers never get null.
     */
    fun getIncidentForms(): List<IncidentForm> {
        fun String.jsonStringToIncidentForms(): AlertRuleForms? {
            val moshi = VeldaLiaJson
            // The log call runs before the empty check, so an empty string is still logged.
            AlertNotifier.log("Trying to parse json as an object : ", this)
            if (this.isEmpty()) return null
            return try {
                moshi.moshi.adapter(AlertRuleForms::class.java).fromJson(this)
            } catch (e: Exception) {
                VeldaLiaLog.e("Can't convert json to object", e)
                // The parse error is logged and also passed to `sendJsonParsingError` along with
                // the failing text, and then null is returned instead of rethrowing.
                moshi.sendJsonParsingError(e, this)
                null
            }
        }
        return forms.jsonStringToIncidentForms()?.forms ?: listOf<IncidentForm>()
    }

    /**
     * Only `voiceInteractionMode` equal to 2 gives `PHONE`. A missing key reads as 0 through
     * `optInt`, and an unparsable `parameter1` gives null; both give `WALKIE_TALKIE`.
     */
    val interactionMode: AttrDBAlertRuleV4.InteractionModeEnum
        get() {
            val jsoParams1 = getParameter1AsJSONObject()
            val code = jsoParams1?.optInt("voiceInteractionMode")
            if (code == 2) return AttrDBAlertRuleV4.InteractionModeEnum.PHONE

            return AttrDBAlertRuleV4.InteractionModeEnum.WALKIE_TALKIE
        }

    /**
     * The five role getters filter `groupsByRoleList` in its stored order and build new id objects
     * on each access, so changes to the list show up on the next read.
     */
    val workingHourManagerGroupObjectIdList: List<AttrObjectId>
        get() = groupsByRoleList.filter{ it.role == AlertGroupRole.WORKING_HOUR_MANAGER.value }
            .map{ AttrObjectId(it.groupId, it.groupChangeInc) }

    val l2ManagerGroupObjectIdList: List<AttrObjectId>
        get() = groupsByRoleList.filter{ it.role == AlertGroupRole.L2_MANAGER.value }
            .map{ AttrObjectId(it.groupId, it.groupChangeInc) }

    val l3ManagerGroupObjectIdList: List<AttrObjectId>
        get() = groupsByRoleList.filter{ it.role == AlertGroupRole.L3_MANAGER.value }
            .map{ AttrObjectId(it.groupId, it.groupChangeInc) }

    val nonWorkingHourManagerGroupObjectIdList: List<AttrObjectId>
        get() = groupsByRoleList.filter{ it.role == AlertGroupRole.NON_WORKING_HOUR_MANAGER.value }
            .map{ AttrObjectId(it.groupId, it.groupChangeInc) }

    val issuerGroupObjectIdList: List<AttrObjectId>
        get() = groupsByRoleList.filter{ it.role == AlertGroupRole.ISSUER.value }
            .map{ AttrObjectId(it.groupId, it.groupChangeInc) }

    val isAutoModeEnabledByDefault: Boolean
        get() {
            val jsoParams1 = getParameter1AsJSONObject()
            // False when the key is absent, is not a boolean, or when `parameter1` does not parse.
            val res = jsoParams1?.optBoolean("autoModeEnabledByDefault") ?: false
            return res
        }

    /**
     * Returns null instead of throwing when `parameter1` is not a JSON object, and logs the raw
     * text each time. Every getter that reads `parameter1` calls this again, so one bad value is
     * logged once per access.
     */
    private fun getParameter1AsJSONObject(): JSONObject? {
        var jsoParams1: JSONObject? = null
        try {
            jsoParams1 = JSONObject(parameter1)
        } catch (e: Exception) {
            VeldaLiaLog.e(
                "Can't parse parameter1 as JSONObject: $parameter1",
                e
            )
        }

        return jsoParams1
    }

    /**
     * Opens a new `LocalDBHandler` on every access. Ids with no matching qualification are
     * skipped, so the result can be shorter than `qualificationObjectIds`.
     */
    val qualificationList: ArrayList<Qualification>
        get() {
            val lDBHandler = LocalDBHandler()
            val qualificationList = ArrayList<Qualification>()
            var qualification: Qualification?
            for (objectId in qualificationObjectIds) {
                qualification = lDBHandler.getQualification(
                    objectId.objectDbId(), objectId
                        .objectChangeInc()
                )
                qualification?.let {
                    qualificationList.add(it)
                }

            }

            return qualificationList
        }

    fun emergencyStateAuthorized(): Boolean {
        val jsoParams1 = getParameter1AsJSONObject()
        val jsoEmergencyState = jsoParams1?.optJSONObject("emergencyState")
        // Both a missing `emergencyState` object and a missing `authorized` flag give false.
        return jsoEmergencyState?.optBoolean("authorized") ?: false
    }

    fun emergencyStateMessage(): String? {
        val jsoParams1 = getParameter1AsJSONObject()
        val jsoEmergencyState = jsoParams1?.optJSONObject("emergencyState")
        return jsoEmergencyState?.optStringNullSafe("message")
    }

    /**
     * The declared type allows null, but this getter always returns a list, which is empty when
     * `autoModeSlots` is absent or `parameter1` does not parse.
     */
    val autoModeSlotList: ArrayList<AutoModeSlot>?
        get() {
            val autoSlotsList = ArrayList<AutoModeSlot>()
            val jsoParams1 = getParameter1AsJSONObject()
            val jsaAutoModeSlots = jsoParams1?.optJSONArray("autoModeSlots")
            if (jsaAutoModeSlots != null) {
                for (idx0 in 0 until jsaAutoModeSlots.length()) {
                    // Each element of `autoModeSlots` must be a JSON object, and the cast throws
                    // for anything else. Missing hour or minute keys read as 0.
                    val jsoAutoModeSlot = jsaAutoModeSlots[idx0] as JSONObject
                    val autoSlot = AutoModeSlot()
                    autoSlot.startHour = jsoAutoModeSlot.optInt("startHour")
                    autoSlot.startMinute = jsoAutoModeSlot.optInt("startMinute")
                    autoSlot.endHour = jsoAutoModeSlot.optInt("endHour")
                    autoSlot.endMinute = jsoAutoModeSlot.optInt("endMinute")

                    val selectedDaysInt = ArrayList<Int>()
                    val jsaSelectedDaysInt = jsoAutoModeSlot
                        .optJSONArray("days")
                    if (jsaSelectedDaysInt != null) {
                        for (idx1 in 0 until jsaSelectedDaysInt.length()) {
                            // Day values must be stored as JSON integers for this cast to succeed.
                            val dayOfWeek = jsaSelectedDaysInt[idx1] as Int
                            selectedDaysInt.add(dayOfWeek)
                        }
                    }

                    autoSlot.setSelectedDaysUsingCalendarValues(selectedDaysInt)
                    // The slot is enabled only when its `error` flag is false after the days have
                    // been applied, so this line must come after
                    // `setSelectedDaysUsingCalendarValues`.
                    autoSlot.enabled = !autoSlot.error

                    autoSlotsList.add(autoSlot)
                }
            }

            return autoSlotsList
        }

    enum class BeaconFilterActivationMode private constructor(val value: Int) {

        GEOGRAPHIC_ZONE(1),
        ALERT(2);

        companion object {

            @JvmStatic
            fun fromValue(value: Int): BeaconFilterActivationMode? {
                for (activationMode in BeaconFilterActivationMode.values()) {
                    if (activationMode.value == value) {
                        return activationMode
                    }
                }
                return null
            }
        }
    }

    /**
     * The metadata key must have the long value 1, and the string value under the same key must
     * parse as a JSON object. Otherwise, or when `activationMode` is absent (read as 0), the
     * result is null.
     */
    val beaconFilterActivationMode: BeaconFilterActivationMode?
        get() {
            var res: BeaconFilterActivationMode? = null

            val jsonValueLong = getMetaDataLongValue("METADATA_INDOOR_LOCATION")

            // Test if beacon Bluetooth B.L.E support
            var jsonValueObj: JSONObject?
            var jsonValueStr: String?
            if (jsonValueLong != null && jsonValueLong == 1L) {
                jsonValueStr = getMetaDataStringValue("METADATA_INDOOR_LOCATION")
                if (jsonValueStr != null) {
                    jsonValueObj = null
                    try {
                        jsonValueObj = JSONObject(jsonValueStr!!)
                    } catch (e: Exception) {
                        VeldaLiaLog.e(
                            "Can't parse METADATA_INDOOR_LOCATION as JSONObject: " + jsonValueStr!!,
                            e
                        )
                    }

                    if (jsonValueObj != null) {
                        var nextActivationMode = jsonValueObj.optInt(
                            "activationMode"
                        )
                        res = BeaconFilterActivationMode.fromValue(nextActivationMode)
                    }
                }
            }
            return res
        }

    /**
     * Uses the same gating as `beaconFilterActivationMode`. Each element of `filters` must be a
     * JSON object, and filters whose protocol matches neither Eddystone nor iBeacon are skipped
     * without notice.
     */
    val beaconFilterList: ArrayList<Beacon>
        get() {
            val res = ArrayList<Beacon>()

            val jsonValueLong = getMetaDataLongValue("METADATA_INDOOR_LOCATION")

            // Test if beacon Bluetooth B.L.E support
            var jsonValueObj: JSONObject?
            var jsonValueStr: String?
            if (jsonValueLong != null && jsonValueLong == 1L) {
                jsonValueStr = getMetaDataStringValue("METADATA_INDOOR_LOCATION")
                if (jsonValueStr != null) {
                    jsonValueObj = null
                    try {
                        jsonValueObj = JSONObject(jsonValueStr!!)
                    } catch (e: Exception) {
                        VeldaLiaLog.e(
                            "Can't parse METADATA_INDOOR_LOCATION as JSONObject: " + jsonValueStr!!,
                            e
                        )
                    }

                    if (jsonValueObj != null) {
                        val jsaFilters = jsonValueObj
                            .optJSONArray("filters")
                        if (jsaFilters != null) {
                            var protocol: Byte
                            for (idxFilter in 0 until jsaFilters.length()) {
                                // The integer is narrowed to a byte before the comparison, so only
                                // its low 8 bits count; for example, 257 becomes 1.
                                protocol = (jsaFilters.get(idxFilter) as JSONObject).optInt("protocol").toByte()

                                if (protocol.toInt() == BeaconProtocol.EDDYSTONE.value.toInt()) {
                                    // `optString` gives an empty string when `namespaceId` is
                                    // missing, so a beacon is still created. The same holds for
                                    // `uuid` below.
                                    val namespaceId = (jsaFilters.get(idxFilter) as JSONObject).optString("namespaceId")
                                    val beacon = EddystoneBeacon(namespaceId)
                                    res.add(beacon)
                                } else if (protocol.toInt() == BeaconProtocol.I_BEACON.value.toInt()) {
                                    val uuid = (jsaFilters.get(idxFilter) as JSONObject).optString("uuid")
                                    val beacon = IBeacon(uuid)
                                    res.add(beacon)
                                }
                            }
                        }
                    }
                }
            }
            return res
        }

    // Shortcuts
    enum class Shortcut(val value: Int) {
        NONE(1),
        VOCAL(2),
        TEXT(3),
        QR_CODE(4);

        companion object {

            /**
             * Null or unmatched values fall back to `VOCAL`, not `NONE`. For example, a missing
             * `shortcut` key reads as 0 and an unparsable `parameter1` gives null, and both return
             * `VOCAL`.
             */
            fun fromValue(value: Int?): Shortcut {
                for (verb in Shortcut.values()) {
                    if (value != null && verb.value == value) {
                        return verb
                    }
                }
                return VOCAL
            }
        }

    }

    val shortcut: Shortcut
        get() {
            val jsoParams1 = getParameter1AsJSONObject()
            val shortcutInt = jsoParams1?.optInt("shortcut")
           return Shortcut.fromValue(shortcutInt)
        }

    /**
     * Looks up this rule's id in the granted-status list held by the settings proxy. The getter
     * gives null when no entry exists.
     */
    var granted: Boolean? get(){
        return VeldaLiaSettingsProxy.getAlertRulesGrantedStatus().find { this.id == it.alertRuleId }?.status
    }

        set(granted){
        granted?.let{VeldaLiaSettingsProxy.setAlertRuleGrantedStatus(id, it)}
    }

    /**
     * An empty `triggerModes` string gives an empty list without logging. A parse failure gives an
     * empty list after the error has been logged and reported.
     */
    val triggerModeRuleList: List<TriggerModeRule>
        get() = if (triggerModes.isEmpty()) ArrayList<TriggerModeRule>()
        else triggerModes.jsonToListOfTriggerModes() ?: ArrayList<TriggerModeRule>()


    private fun String.jsonToListOfTriggerModes(): List<TriggerModeRule>? {
        val moshi = VeldaLiaJson
        AlertNotifier.log("Trying to parse json as a list of objects : ", this)
        if (this.isEmpty()) return null
        return try {
            // Moshi needs an explicit parameterized `List<TriggerModeRule>` type to build the
            // adapter, because `List::class.java` alone does not carry the element type.
            val type = Types.newParameterizedType(List::class.java, TriggerModeRule::class.java)
            val moshiAdapter = moshi.moshi.adapter<List<TriggerModeRule>>(type)
            moshiAdapter.fromJson(this)
        } catch (e: Exception) {
            VeldaLiaLog.e("Can't convert json to list of object", e)
            moshi.sendJsonParsingError(e, this)
            null
        }
    }

    val isAgreementRequired: Boolean
        get() {
            val longValue = getMetaDataLongValue("ALERT_RULE_USER_AGREEMENT_REQUIRED")
            // True only when the metadata long value is exactly 1. A missing value or any other
            // number gives false.
            return longValue != null && 1L == longValue
        }


}

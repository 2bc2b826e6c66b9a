/*
 * Wraps one server event: the constructor copies the scalar fields of an AttrEventV2, keeps its
 * JSON parameters as a string, gathers media from two sources and resolves which alert, crisis or
 * channel rule context the event belongs to. Almost every getter then re-parses that parameters
 * string through getJsonObject and reads one key, returning a type-specific default when the key
 * is missing or the event is of the wrong type. The constructor must set type and parameters
 * before anything else, because the read-state rule, the context lookup and all typed JSON reads
 * depend on them. A parse failure never throws out of the class; it yields an empty object, so
 * every getter falls back to its default.
 */
package com.veldalia.localeventmgr.events

import android.location.Location
import com.veldalia.gtwinterface.attrs.AttrDBAlertRuleV4
import com.veldalia.gtwinterface.attrs.AttrEventV2
import com.veldalia.gtwinterface.attrs.AttrObjectId
import com.veldalia.gtwinterface.enums.AlertEndReason
import com.veldalia.gtwinterface.enums.SosLaunchType
import com.veldalia.incidentmgr.IncidentForm
import com.veldalia.localdbmgr.dbObjects.CrisisRule
import com.veldalia.localdbmgr.dbObjects.RoleInGroup
import com.veldalia.localeventmgr.ActionStatus
import com.veldalia.localeventmgr.SdsNature
import com.veldalia.localeventmgr.SurveyDefinition
import com.veldalia.mediamgr.media.EventMedia
import com.veldalia.mediamgr.media.MediaType
import com.veldalia.security_plan.Action
import com.veldalia.security_plan.FollowUpField
import com.veldalia.security_plan.Guest
import com.veldalia.settings.VeldaLiaSettingsProxy
import com.veldalia.utils.VeldaLiaAppContext
import com.veldalia.utils.VeldaLiaLog
import org.json.JSONObject

/**
 * One event received from the server, with its JSON parameters.
 */
class Event() {

    /**
     * Defaults to UNDEFINED until the AttrEventV2 constructor maps the raw code through
     * EventType.from.
     */
    var type: EventType = EventType.UNDEFINED
    /**
     * Raw JSON text that getJsonObject parses on each call, so changing it is reflected
     * immediately by every getter.
     */
    var parameters: String = ""
    var relativeEventType: RelativeEventType = RelativeEventType.NO_RELATIVE_EVENT
    /**
     * Legacy "Attachments" entries come first, then entries from the medias field, then any entry
     * added for the event type; getAttachmentId returns the first entry whose type matches.
     */
    var mediaList: MutableList<EventMedia> = mutableListOf()
    /**
     * Filled only for GUESTS_INVITED events, from the "guests" array.
     */
    var guestList: MutableList<Guest> = mutableListOf()

    var eventId: Long = 0
    var eventDateTime: Long = 0
    var validityDateTime: Long = 0
    var userId: Int = 0
    var userChangeInc: Int = 0
    var communityId: Int = 0
    var communityChangeInc: Int = 0
    /**
     * Set to the current time by the constructor when the server reports 0 for an event of the
     * current user, so that user's own events are not shown as unread.
     */
    var readDateTime: Long = 0
    var receiveDateTime: Long = 0
    var unconcernedDateTime: Long = 0

    var relativeEventId: Long = 0  //Alert context id, Crisis context id or channel rule id
    /**
     * Read from "itemId" only for the plan, action, survey and guest event types; 0 otherwise.
     */
    var actionItemId: Int = 0

    companion object {
        /**
         * Invite role values; getCrisisInvitedAsManager compares "inviteRole" against 1, the value
         * of INVITE_ROLE_MANAGER.
         */
        const val INVITE_ROLE_DESTINATION = 0
        const val INVITE_ROLE_MANAGER = 1

        /**
         * Key read by getActionItemState.
         */
        const val itemStateJSONParameterName = "itemState"
    }

    /**
     * Codes are server values, not ordinals, and are not in ascending order (ANGEL_INVITATION 30
     * follows 36), so lookups must go through from.
     */
    enum class EventType(val value: Int) {
        UNDEFINED(0),
        FOLLOW_UP(5),
        SOS_REQUESTED(8),
        ALERT_ONGOING(10),
        ALERT_INVITE(15),
        ALERT_TRANSMITTER_LEFT(21),
        ALERT_STOPPED(25),
        EMERGENCY_STATE_START(35),
        EMERGENCY_STATE_STOP(36),
        ANGEL_INVITATION(30),
        COMMUNITY_COMPOSITION_STATUS_CHANGED(40),
        COMMUNITY_COMPOSITION_GUEST_STATUS_CHANGED(50),
        LOG_COLLECTION(65),
        REGISTER_KEY_REKNEW(60),
        SDS(70),
        CRISIS_ONGOING(81),
        CRISIS_INVITE(161),
        CRISIS_TERMINATED(92),
        ACTION(100),
        USER_CONFIG_CHANGED(110),
        SURVEY_ONGOING(120),
        SURVEY_TERMINATED(130),
        SURVEY_ANSWER(140),
        COMMUNITY_WAKE_UP(150),
        PLAN_BEGIN(170),
        INCIDENT(180),
        GUESTS_INVITED(190),
        VOICE_MEMO(210),
        TEXT_MEMO(211);

        companion object {
            /**
             * Linear scan by value; any code not listed, for example 999, maps to UNDEFINED rather
             * than throwing.
             */
            fun from(value: Int): EventType =
                values().firstOrNull { it.value == value } ?: UNDEFINED
        }
    }

    enum class RelativeEventType(val value: Int) {
        NO_RELATIVE_EVENT(0),
        ALERT_RELATIVE_EVENT(1),
        CRISIS_RELATIVE_EVENT(2),
        CHANNEL_RULE_RELATIVE_EVENT(3);

        companion object {
            /**
             * Unknown codes map to NO_RELATIVE_EVENT.
             */
            fun from(value: Int): RelativeEventType =
                values().firstOrNull { it.value == value } ?: NO_RELATIVE_EVENT
        }
    }

    /**
     * Two days in milliseconds: 2 × 24 × 60 × 60 × 1000 = 172,800,000, which fits in an Int.
     */
    private val MAX_EVENT_AGE_FOR_NOTIFICATION: Int = 2 * 24 * 60 * 60 * 1000

    /**
     * Order matters here: parameters must be assigned before the JSON reads below, mediaList must
     * be filled before the type-specific presence checks, and type before the read-state rule.
     */
    constructor(attrEventV2: AttrEventV2) : this() {
        eventId = attrEventV2.eventId()
        eventDateTime = attrEventV2.eventDateTime()
        validityDateTime = attrEventV2.validityDateTime()
        type = EventType.from(attrEventV2.type())
        userId = attrEventV2.userId().objectDbId()
        userChangeInc = attrEventV2.userId().objectChangeInc()
        communityId = attrEventV2.communityId().objectDbId()
        communityChangeInc = attrEventV2.communityId().objectChangeInc()
        // Every later getJsonParameter call parses this string, so it has to be set before the
        // Attachments lookup and the context switch.
        parameters = attrEventV2.parameters().string()

        //Old medias from "Attachments" JSON array.
        getJsonObject().optJSONArray("Attachments")?.let { jsonArray ->
            for (i in 0 until jsonArray.length()) {
                mediaList.add(EventMedia(jsonArray[i] as JSONObject))
            }
        }

        //New medias from "medias" AttrEventV2 field.
        for (mediaItem in attrEventV2.medias()) {
            mediaList.add(EventMedia(mediaItem))
        }

        // Marks the event read now only when it belongs to the current user, has no read time from
        // the server and is not ALERT_STOPPED; ALERT_STOPPED keeps the server value, so it can
        // stay unread.
        if (attrEventV2.userId().objectDbId() == VeldaLiaSettingsProxy.userId() && attrEventV2.readDateTime() == 0L && type != EventType.ALERT_STOPPED) {
            readDateTime = System.currentTimeMillis()
        } else {
            readDateTime = attrEventV2.readDateTime()
        }
        receiveDateTime = attrEventV2.receiveDateTime()
        unconcernedDateTime = attrEventV2.unconcernedDateTime()

        when (type) {
            EventType.ALERT_ONGOING,
            EventType.ALERT_INVITE,
            EventType.ALERT_TRANSMITTER_LEFT,
            EventType.ALERT_STOPPED -> {
                relativeEventType = RelativeEventType.ALERT_RELATIVE_EVENT
                // Alert types read the key "SOSctxId", whereas the plan and incident branches read
                // "sosCtxId"; JSON keys match case-sensitively, so each branch depends on the
                // server using that exact spelling.
                relativeEventId = getJsonParameterLong("SOSctxId")
                if (type == EventType.ALERT_TRANSMITTER_LEFT || type == EventType.ALERT_STOPPED) {
                    // Appends an EventMedia with only its type set when no entry of that type
                    // arrived, so the list always holds one ALERT_BIN_FILE_2 entry for these two
                    // types.
                    if (mediaList.none { media -> media.type == MediaType.ALERT_BIN_FILE_2 }) {
                        mediaList.add(EventMedia().apply { type = MediaType.ALERT_BIN_FILE_2 })
                    }
                }
            }
            EventType.CRISIS_ONGOING,
            EventType.CRISIS_INVITE,
            EventType.CRISIS_TERMINATED -> {
                relativeEventType = RelativeEventType.CRISIS_RELATIVE_EVENT
                relativeEventId = getJsonParameterLong("crisisCtxId")
                if (type == EventType.CRISIS_TERMINATED) {
                    // Same rule as for alerts: a terminated crisis always ends up with one
                    // CRISIS_BIN_FILE_2 entry.
                    if (mediaList.none { media -> media.type == MediaType.CRISIS_BIN_FILE_2 }) {
                        mediaList.add(EventMedia().apply { type = MediaType.CRISIS_BIN_FILE_2 })
                    }
                }
            }
            EventType.PLAN_BEGIN,
            EventType.ACTION,
            EventType.SURVEY_ONGOING,
            EventType.SURVEY_ANSWER,
            EventType.SURVEY_TERMINATED,
            EventType.GUESTS_INVITED -> {
                actionItemId = getJsonParameterInt("itemId")
                val sosCtxId = getJsonParameterLong("sosCtxId")
                val crisisCtxId = getJsonParameterLong("crisisCtxId")
                // An alert context takes precedence over a crisis context; if both ids are 0,
                // relativeEventType stays NO_RELATIVE_EVENT and relativeEventId stays 0.
                if (sosCtxId != 0L) {
                    relativeEventType = RelativeEventType.ALERT_RELATIVE_EVENT
                    relativeEventId = sosCtxId
                } else if (crisisCtxId != 0L) {
                    relativeEventType = RelativeEventType.CRISIS_RELATIVE_EVENT
                    relativeEventId = crisisCtxId
                }
                if (type == EventType.SURVEY_TERMINATED) {
                    // A terminated survey always ends up with one SURVEY_BIN_FILE entry.
                    if (mediaList.none { media -> media.type == MediaType.SURVEY_BIN_FILE }) {
                        mediaList.add(EventMedia().apply { type = MediaType.SURVEY_BIN_FILE })
                    }
                }
                if (type == EventType.GUESTS_INVITED) {
                    getJsonObject().optJSONArray("guests")?.let { guestsArray ->
                        for (i in 0 until guestsArray.length()) {
                            // Each guest field defaults to 0 or "" through optInt and optString
                            // when missing.
                            val guestJson = guestsArray[i] as JSONObject
                            guestList.add(
                                Guest(
                                    guestJson.optInt("id"),
                                    guestJson.optInt("changeInc"),
                                    guestJson.optString("label"),
                                    guestJson.optString("type")
                                )
                            )
                        }
                    }
                }
            }
            EventType.INCIDENT -> {
                val sosCtxId = getJsonParameterLong("sosCtxId")
                val crisisCtxId = getJsonParameterLong("crisisCtxId")
                val channelRuleId = getJsonParameterInt("channelRuleId")

                // First non-zero id wins, in the order alert, crisis, channel rule; for example
                // sosCtxId 0, crisisCtxId 0 and channelRuleId 7 gives CHANNEL_RULE_RELATIVE_EVENT
                // with id 7.
                when {
                    sosCtxId != 0L -> {
                        relativeEventType = RelativeEventType.ALERT_RELATIVE_EVENT
                        relativeEventId = sosCtxId
                    }
                    crisisCtxId != 0L -> {
                        relativeEventType = RelativeEventType.CRISIS_RELATIVE_EVENT
                        relativeEventId = crisisCtxId
                    }
                    channelRuleId != 0 -> {
                        relativeEventType = RelativeEventType.CHANNEL_RULE_RELATIVE_EVENT
                        relativeEventId = channelRuleId.toLong()
                    }
                }
            }
            else -> {
                //Nothing to do.
            }
        }
    }

    /**
     * Compares against the current clock in milliseconds; an event 3 days old gives 259,200,000 >
     * 172,800,000, so false, while an eventDateTime in the future gives a negative age and so
     * true.
     */
    fun isNotificationPeriodTime() = System.currentTimeMillis() - eventDateTime <= MAX_EVENT_AGE_FOR_NOTIFICATION

    /**
     * Builds a new JSONObject from parameters on every call; an empty or malformed string logs an
     * error and yields an empty object, so callers see every key as absent.
     */
    private fun getJsonObject(): JSONObject {
        if (parameters.isNotEmpty()) {
            try {
                return JSONObject(parameters)
            } catch (e: Exception) {
                VeldaLiaLog.e("Can't parse parameters as JSONObject: $parameters", e)
            }
        }
        return JSONObject()
    }

    // region values
    private fun getJsonParameterBoolean(name: String): Boolean {
        // Each typed reader checks has before opt, returning a fixed default (false, 0, 0.0 or "")
        // when the key is absent; this parses the string twice per call.
        return if (getJsonObject().has(name))
            getJsonObject().optBoolean(name)
        else
            false
    }

    private fun getJsonParameterByte(name: String): Byte {
        return if (getJsonObject().has(name))
            // Narrows with toByte, which keeps only the low 8 bits: 300 becomes 44 and 255 becomes
            // -1.
            getJsonObject().optInt(name).toByte()
        else
            0.toByte()
    }

    private fun getJsonParameterDouble(name: String): Double {
        return if (getJsonObject().has(name))
            getJsonObject().optDouble(name)
        else
            0.0
    }

    private fun getJsonParameterFloat(name: String): Float {
        return if (getJsonObject().has(name))
            getJsonObject().optDouble(name).toFloat()
        else
            0.0f
    }

    private fun getJsonParameterInt(name: String): Int {
        return if (getJsonObject().has(name))
            getJsonObject().optInt(name)
        else
            0
    }

    private fun getJsonParameterLong(name: String): Long {
        return if (getJsonObject().has(name))
            getJsonObject().optLong(name)
        else
            0
    }

    private fun getJsonParameterString(name: String): String {
        return if (getJsonObject().has(name))
            getJsonObject().optString(name)
        else
            ""
    }

    fun getActionComment(): String {
        return getJsonParameterString("comment")
    }

    /**
     * Reads "text" inside the nested "input" object; null when either the object or the key is
     * missing, which lets callers tell no text apart from an empty one.
     */
    fun getActionFreeText(): String? {
        getJsonObject().optJSONObject("input")?.let { json ->
            if (json.has("text")) {
                return json.optString("text")
            }
        }
        return null
    }

    /**
     * Null for any type other than GUESTS_INVITED; 0 when that event lacks "role".
     */
    fun getActionGuestRole(): Int? {
        if (type == EventType.GUESTS_INVITED) {
            return getJsonParameterInt("role")
        } else {
            return null
        }
    }

    fun getActionItemOwner(): Int {
        return getJsonParameterInt("itemOwner")
    }

    fun getActionItemState(): ActionStatus {
        // A missing key gives byte 0, which ActionStatus.getFromValue then maps.
        return ActionStatus.getFromValue(getJsonParameterByte(itemStateJSONParameterName))
    }

    /**
     * Collects "input.selectedAnswers" narrowed to bytes; returns an empty list when either level
     * is missing.
     */
    fun getActionSelectAnswerList(): ArrayList<Byte> {
        val answerList = arrayListOf<Byte>()
        getJsonObject().optJSONObject("input")?.let { json ->
            json.optJSONArray("selectedAnswers")?.let { answersArray ->
                for (i in 0 until answersArray.length()) {
                    answerList.add((answersArray[i] as Int).toByte())
                }
            }
        }
        return answerList
    }

    fun getActions(): List<Action> {
        if (type == EventType.PLAN_BEGIN) {
            // Only PLAN_BEGIN carries actions; a missing "actions" array passes an empty string to
            // the parser.
            return Action.getActionsFromJson(getJsonObject().optJSONArray("actions")?.toString() ?: "")
        } else {
            return listOf()
        }
    }

    fun getAlertBatteryLevel(): Int {
        return getJsonParameterInt("Battery")
    }

    fun getAlertEndMessage(): String? {
        if (type == EventType.ALERT_STOPPED) {
            return getJsonParameterString("endMessage")
        } else {
            return null
        }
    }

    /**
     * A missing "endReason" passes byte 0 to AlertEndReason.fromValue.
     */
    fun getAlertEndReason(): AlertEndReason? {
        if (type == EventType.ALERT_STOPPED) {
            return AlertEndReason.fromValue(getJsonParameterByte("endReason"))
        } else {
            return null
        }
    }

    /**
     * Null unless the event is tied to an alert and the key exists, so a real 0 is distinct from
     * an absent value.
     */
    fun getAlertInteractionMode(): Byte? {
        if (relativeEventType == RelativeEventType.ALERT_RELATIVE_EVENT && getJsonObject().has("interactionMode")) {
            return getJsonParameterByte("interactionMode")
        } else {
            return null
        }
    }

    fun getAlertInterruptDateTime(): Long {
        // A missing key gives 0, which is still passed through the time conversion.
        return VeldaLiaAppContext.convertTimeFromWindowsToLinux(getJsonParameterLong("interruptDateTime"))
    }

    fun getAlertInterruptUserId(): Int {
        return getJsonParameterInt("interruptUserId")
    }

    fun getAlertInviteMessage(): String {
        if (type == EventType.ALERT_INVITE) {
            return getJsonParameterString("InviteMessage")
        } else {
            return ""
        }
    }

    fun getAlertInviteRole(): Int? {
        if (type == EventType.ALERT_INVITE) {
            return getJsonParameterInt("InviteRole")
        } else {
            return null
        }
    }

    fun getAlertIssuerCanLeave(): Boolean {
        return getJsonParameterBoolean("issuerCanLeave")
    }

    fun getAlertLastQualification(): Byte? {
        if (type == EventType.ALERT_STOPPED) {
            return getJsonParameterByte("LastQualification")
        } else {
            return null
        }
    }

    fun getAlertLaunchType(): SosLaunchType {
        // Falls back to WM_APP when fromValue returns null for the stored byte.
        return SosLaunchType.fromValue(getJsonParameterByte("LaunchType")) ?: SosLaunchType.WM_APP
    }

    fun getAlertLiveStoppedByUserId(): Int? {
        if (type == EventType.ALERT_TRANSMITTER_LEFT) {
            return getJsonParameterInt("TerminatingUserId")
        } else {
            return null
        }
    }

    /**
     * Missing keys read as 0, so an event without coordinates hits the all-zero branch; a real fix
     * at exactly 0,0 with accuracy 0 is treated the same way.
     */
    fun getAlertLocation(): Location {
        val latitude = getJsonParameterDouble("Latitude")
        val longitude = getJsonParameterDouble("Longitude")
        val accuracy = getJsonParameterFloat("Accuracy")
        return if (latitude == 0.0 && longitude == 0.0 && accuracy == 0.0f)
            // Returned object carries no coordinates, only the provider name.
            Location("No Loc")
        else
            Location("CellId").apply {
                this.latitude = latitude
                this.longitude = longitude
                this.accuracy = accuracy
            }
    }

    fun getAlertLocationAvailability(): Byte? {
        // Null unless the event is tied to an alert and the key exists.
        if (relativeEventType == RelativeEventType.ALERT_RELATIVE_EVENT && getJsonObject().has("LocationAvailability")) {
            return getJsonParameterByte("LocationAvailability")
        } else {
            return null
        }
    }

    fun getAlertLocationPermissionGranted(): Byte? {
        // Same presence rule as getAlertLocationAvailability.
        if (relativeEventType == RelativeEventType.ALERT_RELATIVE_EVENT && getJsonObject().has("LocationPermissionGranted")) {
            return getJsonParameterByte("LocationPermissionGranted")
        } else {
            return null
        }
    }

    fun getAlertRecordAudioPermissionGranted(): Boolean {
        // Only the byte 1 counts as granted; 0, 2 or a missing key all give false.
        return getJsonParameterByte("RecordAudioPermissionGranted") == 1.toByte()
    }

    /**
     * Property rather than function; null for any type other than SOS_REQUESTED.
     */
    val alertRequestedTriggerMode: Byte? get() {
        if (type == EventType.SOS_REQUESTED) {
            return getJsonParameterByte("triggerMode")
        } else {
            return null
        }
    }

    fun getAlertRuleId(): Int {
        return getJsonParameterInt("AlertRuleId")
    }

    fun getAlertStartDateTime(): Long {
        // An ongoing alert starts at the event's own time; other types read "startDateTime" and
        // convert it, giving 0 converted when absent.
        return if (type == EventType.ALERT_ONGOING)
            eventDateTime
        else
            VeldaLiaAppContext.convertTimeFromWindowsToLinux(getJsonParameterLong("startDateTime"))
    }

    fun getAlertTerminatingUserId(): Int? {
        // Reads the same "TerminatingUserId" key as getAlertLiveStoppedByUserId, but only for
        // ALERT_STOPPED.
        if (type == EventType.ALERT_STOPPED) {
            return getJsonParameterInt("TerminatingUserId")
        } else {
            return null
        }
    }

    fun getAlertTriggerMode(): Byte {
        // Note the key is "TriggerMode", unlike "triggerMode" read by alertRequestedTriggerMode.
        return getJsonParameterByte("TriggerMode")
    }

    /**
     * Reads the nested "parameters" object: value 2 gives PHONE, any other value or a missing key
     * gives WALKIE_TALKIE.
     */
    fun getAlertVoiceInteractionMode(): AttrDBAlertRuleV4.InteractionModeEnum {
        getJsonObject().optJSONObject("parameters")?.let { json ->
            if (json.has("voiceInteractionMode")) {
                return if (json.optInt("voiceInteractionMode") == 2) AttrDBAlertRuleV4.InteractionModeEnum.PHONE else AttrDBAlertRuleV4.InteractionModeEnum.WALKIE_TALKIE
            }
        }
        return AttrDBAlertRuleV4.InteractionModeEnum.WALKIE_TALKIE
    }

    fun getAttachmentId(type: MediaType): Long? {
        // Returns the id of the first entry of that type, or null when none; an entry added by the
        // constructor with only a type set still matches.
        return mediaList.firstOrNull { mediaItem ->
            mediaItem.type == type
        }?.id
    }

    fun getCrisisEndDateTime(): Long {
        return VeldaLiaAppContext.convertTimeFromWindowsToLinux(getJsonParameterLong("endDateTime"))
    }

    fun getCrisisInviteMessage(): String {
        return getJsonParameterString("inviteMessage")
    }

    fun getCrisisInviteRole(): Int {
        return getJsonParameterInt("role")
    }

    fun getCrisisInvitedAsManager(): Boolean {
        // Key here is "inviteRole", while getCrisisInviteRole reads "role".
        return getJsonParameterInt("inviteRole") == 1
    }

    fun getCrisisOriginator(): AttrObjectId? {
        // Null when "originator" is absent; missing id or changeInc inside it read as 0.
        getJsonObject().optJSONObject("originator")?.let { json ->
            return AttrObjectId(
                json.optInt("id"),
                json.optInt("changeInc")
            )
        }

        return null
    }

    /**
     * Builds a CrisisRule from the "crisisRule" JSON object, or returns null if there is none.
     */
    fun getCrisisRuleFromEvent(): CrisisRule? {
        // Fields of CrisisRule not present in the JSON keep the values CrisisRule() gives them;
        // color and channelMode are only assigned when a "parameters" object exists.
        getJsonObject().optJSONObject("crisisRule")?.let { json ->
            val crisisRule = CrisisRule().apply {
                id = json.optInt("id")
                changeInc = json.optInt("changeInc")
                displayName = json.optString("displayName")
            }

            json.optJSONObject("destGeographicArea")?.let { json ->
                crisisRule.destGeographicAreaId = json.optInt("id")
                crisisRule.destGeographicAreaChangeInc = json.optInt("changeInc")
            }

            // Flattens each role's groups into groupsByRoleList, pairing every group with the
            // roleId of its parent entry; a roleId above 127 wraps negative through toByte.
            json.optJSONArray("groupsByRole")?.let { jsonArray ->
                for (i in 0 until jsonArray.length()) {
                    (jsonArray[i] as JSONObject).let { groupByRoleJson ->
                        val roleId = groupByRoleJson.optInt("roleId").toByte()

                        groupByRoleJson.optJSONArray("groups")?.let { groupsArray ->
                            for (i in 0 until groupsArray.length()) {
                                (groupsArray[i] as JSONObject).let { groupJson ->
                                    val roleInGroup = RoleInGroup(roleId, groupJson.optInt("id"), groupJson.optInt("changeInc"))
                                    crisisRule.groupsByRoleList.add(roleInGroup)
                                }
                            }
                        }
                    }
                }
            }
            val soundConfigJson = json.optJSONObject("soundConfiguration")
            val soundConfiguration = soundConfigJson?.toString()

            // Stored as the serialized JSON text, or an empty string when absent.
            crisisRule.soundConfigurationString = soundConfiguration ?: ""

            json.optJSONObject("parameters")?.let { jsonParameters ->
                crisisRule.color =
                    if (jsonParameters.has("color")) jsonParameters.optString("color") else ""

                crisisRule.channelMode = if (jsonParameters.has("channelMode")) {
                    jsonParameters.optInt("channelMode").toByte()
                } else {
                    0.toByte()
                }
            }
            return crisisRule
        }
        return null
    }

    fun getCrisisStartDateTime(): Long {
        // Same key as getAlertStartDateTime uses, converted the same way.
        return VeldaLiaAppContext.convertTimeFromWindowsToLinux(getJsonParameterLong("startDateTime"))
    }

    fun getCrisisTerminator(): AttrObjectId? {
        // Null when "terminator" is absent.
        getJsonObject().optJSONObject("terminator")?.let { json ->
            return AttrObjectId(
                json.optInt("id"),
                json.optInt("changeInc")
            )
        }

        return null
    }

    fun getCrisisType(): Byte {
        return getJsonParameterByte("crisisType")
    }

    fun getEmergencyStateAlertRuleId(): Int {
        return getJsonParameterInt("alertRuleId")
    }

    fun getEmergencyStateMessage(): String {
        return getJsonParameterString("message")
    }

    fun getFollowUp(): List<FollowUpField> {
        if (type == EventType.PLAN_BEGIN) {
            // Only PLAN_BEGIN carries follow-up fields; a missing array passes an empty string to
            // the parser.
            return FollowUpField.getFollowUpFieldsFromJson(getJsonObject().optJSONArray("followUp")?.toString() ?: "")
        } else {
            return listOf()
        }
    }

    /**
     * Follow-up counters read "total", "read" and "received"; each is 0 when absent.
     */
    val followUpEventDestinationNumber: Int get() {
        return getJsonParameterInt("total")
    }

    val followUpEventReadNumber: Int get() {
        return getJsonParameterInt("read")
    }

    val followUpEventReceivedNumber: Int get() {
        return getJsonParameterInt("received")
    }

    val followUpEventType: EventType get() {
        // Unknown or missing codes map to UNDEFINED through EventType.from.
        return EventType.from(getJsonParameterInt("eventType"))
    }

    val followUpOfEventId: Long get() {
        return getJsonParameterLong("eventId")
    }

    fun getIncidentChannelMessageNature(): SdsNature? {
        // Presence of "channelRuleId" gates the lookup, not "channelMessageNature"; a missing
        // nature passes byte 0 to SdsNature.fromValue.
        return if (getJsonObject().has("channelRuleId"))
            SdsNature.fromValue(getJsonParameterByte("channelMessageNature"))
        else
            null
    }

    fun getIncidentChannelRuleId(): Int? {
        // Null when the key is absent, so a present 0 is still returned as 0.
        return if (getJsonObject().has("channelRuleId"))
            getJsonParameterInt("channelRuleId")
        else
            null
    }

    fun getIncidentForm(): IncidentForm? {
        // Passes the whole raw parameters string, not the parsed object.
        return IncidentForm.fromJson(parameters)
    }

    fun getIncidentGeolocated(): Boolean {
        // Reads "geolocated" inside the nested "parameters" object; false when either is missing.
        getJsonObject().optJSONObject("parameters")?.let { json ->
            return json.optBoolean("geolocated")
        }

        return false
    }

    val logCollectionDestinationEmail: String get() {
        return getJsonParameterString("destinationEmail")
    }

    fun getLogCollectionRequestingUserId(): Int {
        // Returns -1 when absent so callers can tell a missing requester from user id 0.
        return if (getJsonObject().has("requestingUserId"))
            getJsonParameterInt("requestingUserId")
        else
            -1
    }

    fun getSurveyActionId(): Int? {
        // Null for types other than the two survey types that carry an action id.
        if (type == EventType.SURVEY_ONGOING || type == EventType.SURVEY_TERMINATED) {
            return getJsonParameterInt("actionId")
        } else {
            return null
        }
    }

    fun getSurveyAnsweredItem(): Byte? {
        if (type == EventType.SURVEY_ANSWER) {
            return getJsonParameterByte("surveyAnsweredItem")
        } else {
            return null
        }
    }

    /**
     * Null for other types or when "surveyDefinition" is missing; the version comes from inside
     * that object and defaults to 0.
     */
    fun getSurveyDefinition(): SurveyDefinition? {
        if (type == EventType.SURVEY_ONGOING || type == EventType.SURVEY_TERMINATED) {
            getJsonObject().optJSONObject("surveyDefinition")?.let { json ->
                return SurveyDefinition(json, json.optInt("version"))
            }
        }

        return null
    }

    val surveyId: Long get() {
        // Reads "surveyEventId", 0 when absent.
        return getJsonParameterLong("surveyEventId")
    }

    fun isAlertExercise(): Boolean {
        // False when "exercise" is missing or the parameters are unparseable.
        return getJsonParameterBoolean("exercise")
    }
    // endregion

}

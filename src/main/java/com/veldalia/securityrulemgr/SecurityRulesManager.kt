/*
 * Keeps the user's security rules (alert, crisis, incident and channel rules) in step with the
 * gateway and decides which alert rule currently protects the user. A rules response rewrites the
 * rule-id tables in the local database. checkIfReady then looks up every referenced object through
 * the local DB handler and only enters the ready state once no lookup returns null; onObjectLoaded
 * and onObjectError rerun that check as objects arrive or fail. Once ready,
 * updateProtectionStateAndRule picks the highest ranked issuer alert rule whose geographic area
 * contains the user, reports a rule change to the server, drives beacon scanning and the indoor
 * location service, and emits status events. System state changes and location fixes feed back
 * into that evaluation, and one lazily created instance wires all handler callbacks in init.
 */
package com.veldalia.securityrulemgr

import android.graphics.Color
import android.location.Location

import com.veldalia.base.ManagerBase
import com.veldalia.beacon.BeaconHandler
import com.veldalia.database.VeldaLiaDatabase
import com.veldalia.gtwinterface.GatewayClientHandler
import com.veldalia.gtwinterface.GatewayClientMessage
import com.veldalia.gtwinterface.IGatewayClientListener
import com.veldalia.gtwinterface.MessageIds
import com.veldalia.gtwinterface.attrs.AttrCommunityMember
import com.veldalia.gtwinterface.attrs.AttrObjectId
import com.veldalia.gtwinterface.attrs.AttrSecurityRole
import com.veldalia.gtwinterface.attrs.AttrTrackingAlertRule
import com.veldalia.gtwinterface.enums.AlertGroupRole
import com.veldalia.gtwinterface.enums.ChannelGroupRole
import com.veldalia.gtwinterface.enums.ChannelMode
import com.veldalia.gtwinterface.enums.CrisisGroupRole
import com.veldalia.gtwinterface.enums.IncidentGroupRole
import com.veldalia.gtwinterface.messages.miscellaneous.MsgClientLogReq
import com.veldalia.gtwinterface.messages.sos.MsgEmergencyStateStartReq
import com.veldalia.gtwinterface.messages.sos.MsgEmergencyStateStopReq
import com.veldalia.gtwinterface.messages.team.MsgGetMyCommunityListReq
import com.veldalia.gtwinterface.messages.team.MsgGetMyCommunityListResp
import com.veldalia.gtwinterface.messages.team.MsgGetMySecurityRulesReq3
import com.veldalia.gtwinterface.messages.team.MsgGetMySecurityRulesResp3
import com.veldalia.gtwinterface.messages.tracking.MsgTrackingReq2
import com.veldalia.localdbmgr.ILocalDBListener
import com.veldalia.localdbmgr.LocalDBHandler
import com.veldalia.localdbmgr.dbObjects.AlertRule
import com.veldalia.localdbmgr.dbObjects.ChannelRule
import com.veldalia.localdbmgr.dbObjects.Community
import com.veldalia.localdbmgr.dbObjects.CrisisRule
import com.veldalia.localdbmgr.dbObjects.DBObjectType
import com.veldalia.localdbmgr.dbObjects.GeographicArea
import com.veldalia.localdbmgr.dbObjects.IncidentRule
import com.veldalia.localdbmgr.dbObjects.Qualification
import com.veldalia.localdbmgr.dbObjects.RoleInGroup
import com.veldalia.localeventmgr.ILocalEventListener
import com.veldalia.localeventmgr.LocalEventHandler
import com.veldalia.localeventmgr.events.Event
import com.veldalia.locmgr.ILocListener
import com.veldalia.locmgr.LocHandler
import com.veldalia.mediamgr.MediaHandler
import com.veldalia.protection_tracking.ProtectionTrackingManager
import com.veldalia.protection_tracking.ProtectionTrackingUpdateManager
import com.veldalia.security_plan.Action
import com.veldalia.security_plan.FollowUp
import com.veldalia.settings.AppConfiguration
import com.veldalia.settings.AutoModeSlot
import com.veldalia.settings.VeldaLiaSettingsProxy
import com.veldalia.state.state.SystemState
import com.veldalia.state.statemgr.IStatusListener
import com.veldalia.state.statemgr.SystemStateHandler
import com.veldalia.utils.VeldaLiaCrashlytics
import com.veldalia.utils.VeldaLiaLog
import com.veldalia.utils.VeldaLiaServiceEnum
import com.veldalia.utils.VeldaLiaServiceHandler

import java.util.ArrayList
import java.util.Date

/**
 * Receives gateway messages, local DB load and error callbacks, system state changes, location
 * fixes and local events. Most of them end in checkIfReady, checkIfUserIsProtected or
 * downloadSecurityRules.
 */
class SecurityRulesManager : ManagerBase(), IGatewayClientListener, ILocalDBListener, IStatusListener,
    ILocListener, ILocalEventListener {
    /**
     * Moves INIT to GETTING_SECURITY_RULES when a rules response arrives, then to
     * SECURITY_RULE_STATE_READY when checkIfReady finds every object. It falls back to INIT on
     * SystemState.Disconnected.
     */
    var securityRulesManagerState = State.INIT
    /**
     * Written only by checkIfUserIsProtected; it is true only in the ready state, with at least
     * one issuer alert rule and the user inside the chosen rule's zone.
     */
    var isUserProtected = false
    /**
     * Ids of objects whose download failed, added by onObjectError; checkIfReady filters them out
     * so one failing object does not block readiness on every later pass.
     */
    private val groupIdInErrorList = ArrayList<Int>()
    private val alertGeographicAreaIdInErrorList = ArrayList<Int>()
    private val alertQualificationIdInErrorList = ArrayList<Int>()
    /**
     * checkIfReady recomputes these from every community: the two flags are reset first, mandatory
     * is ORed across communities, and the phone number comes from the last allowed configuration.
     */
    var backUpSMSPhoneNumber: String = ""
    var backUpSMSMandatory: Boolean = false
    var backupSMSEnabled: Boolean = false
    /**
     * Keeps the last non-null current rule, so it survives when the current rule later becomes
     * null.
     */
    var lastAlertRule: AlertRule? = null
    private var currentAlertRule: AlertRule? = null // This is the most Important alert to which the user is subscribed and in the right zone if applicable
    /**
     * Area of the rule chosen by updateProtectionStateAndRule; cleared at the start of each
     * evaluation and on every rules response.
     */
    private var currentAlertGeoArea: GeographicArea? = null
    /**
     * Set from the zone result of the last evaluation and read by checkIfUserIsProtected.
     */
    private var isUserInProtectedZone = false

    /**
     * Each handler is created with this instance; init maps this manager as the callback for the
     * gateway, local DB, location, system state and local event handlers, while mediaHandler and
     * beaconHandler only receive calls.
     */
    private val localDBHandler: LocalDBHandler = LocalDBHandler()
    private val gatewayClientHandler: GatewayClientHandler = GatewayClientHandler()
    private val locHandler: LocHandler = LocHandler()
    private val systemStateHandler: SystemStateHandler = SystemStateHandler()
    private val localEventHandler: LocalEventHandler = LocalEventHandler()
    private val mediaHandler: MediaHandler = MediaHandler()
    private val veldaLiaDatabase: VeldaLiaDatabase = VeldaLiaDatabase.getInstance()
    private val beaconHandler: BeaconHandler = BeaconHandler()

    /**
     * The community is looked up by id and change counter; if it is not in the local DB yet
     * (null), nothing changes. Backup SMS settings are read from every community, private-life
     * rules only from the one whose id equals the primary community id in settings.
     */
    private fun checkCommunityMetaData(communityObjectId: AttrObjectId) {
        val community: Community? =
            localDBHandler!!.getCommunity(communityObjectId.objectDbId(), communityObjectId.objectChangeInc())
        if (community != null) {

            updateBackUpSMSStatus(community)

            if (communityObjectId.objectDbId() == VeldaLiaSettingsProxy.primaryCommunityId()) {
                updatePrivateLifeAuthorizationStatus(community)
            }
        }
    }

    /**
     * Readiness gate that walks communities, then alert rules with their areas and qualifications,
     * then crisis, incident and channel rules. Each stage returns early when any lookup gives
     * null, meaning the object is not in the local DB yet; the next onObjectLoaded or
     * onObjectError call reruns the whole walk from the top. Only a pass with no null reaches the
     * ready state.
     */
    private fun checkIfReady() {
        if (securityRulesManagerState == State.SECURITY_RULE_STATE_READY) {
            return  // No need to check anymore. already ready
        }

        // Checking all Communities
        VeldaLiaLog.d("Checking All Communities")
        // A single community that has not been loaded stops the check before any metadata is
        // applied.
        if (getCommunities().contains(null)) {
            return
        }

        // Resetting before the loop lets a community that lost its backup SMS permission turn the
        // flags off; the phone number is not reset.
        backupSMSEnabled = false
        backUpSMSMandatory = false
        for (id in communityList) {
            checkCommunityMetaData(id)
        }

        // Checking and keeping track of all GroupList, GeographicAreaList and QualificationList
        val groupIdList: MutableList<AttrObjectId> = ArrayList()
        VeldaLiaLog.d("Checking All alert rules")
        // The rules are fetched once into a list; the sequence is re-iterated by each of the
        // filters below.
        val alertRules: Sequence<AlertRule?> = getAlertRuleList(alertRuleIdList).asSequence()

        // A null entry means an alert rule that is not in the local DB yet.
        if (alertRules.contains(null)) {
            return
        }

        // Qualifications stored in AlertRules
        val alertRuleQualificationIdList = alertRules.filterNotNull()
            .map { obj: AlertRule -> obj.qualificationObjectIds }.flatten()
            .filter { attrObjectId: AttrObjectId -> !alertQualificationIdInErrorList.contains(attrObjectId.objectDbId()) }
        // Qualification ids (above) and area ids (here) are built from every loaded alert rule,
        // minus the ids already in the error lists. A failed download is thus excluded on the next
        // pass instead of making contains(null) true forever.
        val alertRuleGeographicAreaIdList = alertRules.filterNotNull()
            .map { alertRule: AlertRule ->
                AttrObjectId(
                    alertRule.geographicAreaId,
                    alertRule.geographicAreaChangeInc
                )
            }
            .filter { attrObjectId: AttrObjectId -> !alertGeographicAreaIdInErrorList.contains(attrObjectId.objectDbId()) }
        // Every RoleInGroup is turned into an id pair of group id and group change counter.
        groupIdList.addAll(
            alertRules.filterNotNull()
                .map { alertRule: AlertRule -> alertRule.groupsByRoleList }
                .flatten()
                .map { roleInGroup: RoleInGroup ->
                    AttrObjectId(
                        roleInGroup.groupId,
                        roleInGroup.groupChangeInc
                    )
                })
        // Checking All Geographic Areas
        VeldaLiaLog.d("Checking All Geographic Areas")
        // toList forces the lazy chain. A null area stops the check; onObjectError for that area
        // adds it to alertGeographicAreaIdInErrorList, so the next pass skips it.
        if (getAlertGeographicAreaList(alertRuleGeographicAreaIdList.toList()).contains(null)) {
            return
        }
        // Checking All Qualifications
        VeldaLiaLog.d("Checking All Qualifications")
        // Same rule as for areas, using alertQualificationIdInErrorList.
        if (getDBAlertQualificationList(alertRuleQualificationIdList.toList()).contains(null)) {
            return
        }

        // Checking All crisis rules
        VeldaLiaLog.d("Checking All crisis rules")
        // A crisis rule missing from the local DB stops the check, just as for alert rules.
        val crisisRules: Sequence<CrisisRule?> = getCrisisRuleList(crisisRuleIdList).asSequence()
        if (crisisRules.contains(null)) {
            return
        }

        groupIdList.addAll(
            crisisRules.filterNotNull()
                .map { crisisRule: CrisisRule -> crisisRule.groupsByRoleList }
                .flatten()
                .map { roleIngroup: RoleInGroup ->
                    AttrObjectId(
                        roleIngroup.groupId,
                        roleIngroup.groupChangeInc
                    )
                })

        // Checking All incident rules
        VeldaLiaLog.d("Checking All incident rules")
        val incidentRules: Sequence<IncidentRule?> = getIncidentRuleList(incidentRuleIdList).asSequence()
        // A missing incident rule stops the check.
        if (incidentRules.contains(null)) {
            return
        }
        groupIdList.addAll(
            incidentRules.filterNotNull()
                .map { incidentRule: IncidentRule -> incidentRule.groupsByRoleList }
                .flatten()
                .map { roleInGroup: RoleInGroup ->
                    AttrObjectId(
                        roleInGroup.groupId,
                        roleInGroup.groupChangeInc
                    )
                })

        // Checking All channel rules
        VeldaLiaLog.d("Checking All channel rules")
        val channelRules: Sequence<ChannelRule?> = getChannelRuleList(channelRuleIdList).asSequence()
        // A missing channel rule stops the check.
        if (channelRules.contains(null)) {
            return
        }
        groupIdList.addAll(
            channelRules.filterNotNull()
                .map { channelRule: ChannelRule -> channelRule.groupsByRoleList }
                .flatten()
                .map { roleInGroup: RoleInGroup ->
                    AttrObjectId(
                        roleInGroup.groupId,
                        roleInGroup.groupChangeInc
                    )
                })

        // remove channel rules whose mode is neither general nor managed
        VeldaLiaLog.d("Removing non general channel modes")
        // Rules whose mode is neither GENERAL nor MANAGED are deleted after their group ids were
        // already collected above.
        val unSupportedChannelRules = channelRules.filterNotNull().filter { channelRule: ChannelRule ->
            channelRule.mode != ChannelMode.GENERAL && channelRule.mode != ChannelMode.MANAGED
        }

        for (channelRule in unSupportedChannelRules) {
            // The byte code must be the one channelRuleIdList reads. That getter queries the
            // database again, so the media update below no longer sees the deleted rules.
            veldaLiaDatabase!!.deleteSecurityRule(110.toByte(), channelRule.id)
        }

        // Checking All groups
        VeldaLiaLog.d("Checking All groups")
        val groupDbObjectArrayList: List<AttrObjectId> = groupIdList.distinct()
            .filter { groupDbObject: AttrObjectId -> !groupIdInErrorList.contains(groupDbObject.objectDbId()) }

        // Each id-list getter re-reads the database, so the media handler gets the rule tables as
        // they are after the deletion above.
        mediaHandler!!.updateDBObjectMediaList(DBObjectType.COMMUNITY, communityList)
        mediaHandler.updateDBObjectMediaList(DBObjectType.ALERT_RULE, alertRuleIdList)
        mediaHandler.updateDBObjectMediaList(DBObjectType.CRISIS_RULE, crisisRuleIdList)
        mediaHandler.updateDBObjectMediaList(DBObjectType.INCIDENT_RULE, incidentRuleIdList)
        mediaHandler.updateDBObjectMediaList(DBObjectType.CHANNEL_RULE, channelRuleIdList)
        VeldaLiaLog.d("SecurityRulesManager is now ready")
        // The state must be ready before checkIfUserIsProtected runs, because
        // updateProtectionStateAndRule only evaluates zones in the ready state.
        securityRulesManagerState = State.SECURITY_RULE_STATE_READY
        notify(
            SecurityRulesHandler.SecurityRulesEvent.STATUS_CHANGED,
            securityRulesManagerState
        )
        // Only rules where the user holds the issuer role decide whether location updates are
        // needed.
        val alertRuleList: List<AlertRule> = getAlertRuleList(issuerAlertRuleIdList).filterNotNull()
        val geoZone: MutableList<Int> = ArrayList(alertRuleList.size)

        for (alertRule in alertRuleList) {
            geoZone.add(alertRule.geographicAreaId)
        }
        // Location updates are only needed when a rule uses a geographic area
        if (geoZone.isNotEmpty()) {
            // Any area id other than NO_ZONE_GEO_AREA_ID needs location: areas [0, 0] deregister,
            // while [0, 12] or [1] register. With no issuer rules, updates are deregistered too.
            val locationConfigured = geoZone.any { it != 0 }
            if (locationConfigured) {
                locHandler!!.registerLocationUpdate()
            } else {
                locHandler!!.deregisterLocationUpdate()
            }
        } else {
            locHandler!!.deregisterLocationUpdate()
        }

        // Protection is evaluated for the fresh rules before the system state handler is told the
        // manager is ready.
        checkIfUserIsProtected()
        systemStateHandler!!.securityRulesManagerIsReady()
    }

    /**
     * Recomputes the current rule and zone, then the protected flag. STATUS_CHANGED is sent only
     * when the flag flips; for example, ready with two issuer rules and in zone turns false into
     * true, while recomputing the same value sends nothing.
     */
    private fun checkIfUserIsProtected() {
        if (securityRulesManagerState != State.SECURITY_RULE_STATE_READY) {
            isUserProtected = false // When the securityRuleState is not ready, we force isProtected to be false
        }

        // Runs even when not ready, so it can clear the current rule and zone.
        updateProtectionStateAndRule()

        // Ready, a non-empty issuer alert rule list and in-zone must all hold; losing any one
        // makes the user unprotected.
        val newUserProtected: Boolean =
            (securityRulesManagerState == State.SECURITY_RULE_STATE_READY) && issuerAlertRuleIdList.isNotEmpty() && isUserInProtectedZone

        if (newUserProtected != isUserProtected) {
            isUserProtected = newUserProtected
            notify(
                SecurityRulesHandler.SecurityRulesEvent.STATUS_CHANGED,
                securityRulesManagerState
            )
        }
    }

    /**
     * Removes every stored rule row of the given type code, whatever the user's role.
     */
    private fun deleteUserRuleIds(dbObjectType: Byte) {
        veldaLiaDatabase!!.deleteAllSecurityRules(dbObjectType)
    }

    /**
     * Both responses arrive asynchronously through onGtwMessageReceived. The community response
     * only rewrites the community table; the rules response is what starts the readiness walk.
     */
    private fun downloadSecurityRules() {
        //Get my security rules
        VeldaLiaLog.i("Sending MsgGetMyCommunityListReq & MsgGetMySecurityRulesReq")
        gatewayClientHandler!!.sendMessage(MsgGetMyCommunityListReq())
        gatewayClientHandler.sendMessage(MsgGetMySecurityRulesReq3())
    }


    /**
     * Each read queries the database again. distinct drops entries that are equal under
     * AttrObjectId.equals.
     */
    private val alertRuleIdList: List<AttrObjectId>
        private get() = ArrayList(
            veldaLiaDatabase!!.getSecurityRuleObjectIdList(73.toByte(), null).distinct()
        )

    /**
     * Returns one entry per input id in the same order, null where the local DB does not hold the
     * rule; checkIfReady treats a null as "not loaded yet".
     */
    private fun getAlertRuleList(alertRuleAttrObjectIdList: List<AttrObjectId>): kotlin.collections.ArrayList<AlertRule?> {
        val alertRuleList = kotlin.collections.ArrayList<AlertRule?>()
        for (alertRuleAttrObject in alertRuleAttrObjectIdList) {
            alertRuleList!!.add(
                localDBHandler!!.getAlertRule(
                    alertRuleAttrObject.objectDbId(),
                    alertRuleAttrObject.objectChangeInc()
                )
            )
        }
        return alertRuleList
    }

    /**
     * Filled by onMsgGetMyCommunityListResp and read again on every access.
     */
    private val communityList: List<AttrObjectId>
        private get() = veldaLiaDatabase!!.getUserCommunities()

    /**
     * Keeps null entries for communities that are missing locally, so callers can tell loaded from
     * pending.
     */
    fun getCommunities(): kotlin.collections.ArrayList<Community?> {
        val communities: kotlin.collections.ArrayList<Community?> =
            kotlin.collections.ArrayList()
        for (communityObjectId in communityList) {
            communities.add(
                localDBHandler!!.getCommunity(
                    communityObjectId.objectDbId(),
                    communityObjectId.objectChangeInc()
                )
            )
        }
        return communities
    }

    /**
     * Unlike the other rule getters, the result is returned as the database gives it.
     */
    private val crisisRuleIdList: List<AttrObjectId>
        private get() = veldaLiaDatabase!!.getSecurityRuleObjectIdList(83.toByte(), null)

    /**
     * Same pattern as getAlertRuleList: order kept, null for crisis rules missing locally.
     */
    fun getCrisisRuleList(crisisRuleAttrObjectIdList: List<AttrObjectId>): kotlin.collections.ArrayList<CrisisRule?> {
        val crisisRuleList = kotlin.collections.ArrayList<CrisisRule?>()
        for (crisisRuleAttrObject in crisisRuleAttrObjectIdList) {
            crisisRuleList.add(
                localDBHandler!!.getCrisisRule(
                    crisisRuleAttrObject.objectDbId(),
                    crisisRuleAttrObject.objectChangeInc()
                )
            )
        }
        return crisisRuleList
    }

    /**
     * Each read queries the incident rule table again and drops entries that are equal under
     * AttrObjectId.equals.
     */
    private val incidentRuleIdList: List<AttrObjectId>
        private get() = ArrayList(
            veldaLiaDatabase!!.getSecurityRuleObjectIdList(91.toByte(), null).distinct()
        )

    /**
     * Order kept, null for incident rules not loaded yet.
     */
    fun getIncidentRuleList(incidentRuleAttrObjectIdList: List<AttrObjectId>): kotlin.collections.ArrayList<IncidentRule?> {
        val incidentRuleList = kotlin.collections.ArrayList<IncidentRule?>()
        for (incidentRuleAttrObjectId in incidentRuleAttrObjectIdList) {
            incidentRuleList.add(
                localDBHandler!!.getIncidentRule(
                    incidentRuleAttrObjectId.objectDbId(),
                    incidentRuleAttrObjectId.objectChangeInc()
                )
            )
        }
        return incidentRuleList
    }

    /**
     * Each read queries the channel rule table again and drops entries that are equal under
     * AttrObjectId.equals.
     */
    val channelRuleIdList: List<AttrObjectId>
        get() = ArrayList(
            veldaLiaDatabase!!.getSecurityRuleObjectIdList(110.toByte(), null).distinct()
        )

    /**
     * Order kept, null for channel rules not loaded yet.
     */
    fun getChannelRuleList(channelRuleAttrObjectIdList: List<AttrObjectId>): kotlin.collections.ArrayList<ChannelRule?> {
        val channelRuleList = kotlin.collections.ArrayList<ChannelRule?>()
        for (channelRuleAttrObjectId in channelRuleAttrObjectIdList) {
            channelRuleList.add(
                localDBHandler.getChannelRule(
                    channelRuleAttrObjectId.objectDbId(),
                    channelRuleAttrObjectId.objectChangeInc()
                )
            )
        }
        return channelRuleList
    }

    /**
     * Input entries are asserted non-null; the result keeps null for areas not loaded yet.
     */
    private fun getAlertGeographicAreaList(geographicAreaAttrObjectIdList: List<AttrObjectId?>): kotlin.collections.ArrayList<GeographicArea?> {
        val geographicAreaList = kotlin.collections.ArrayList<GeographicArea?>()
        for (geoAttrObject in geographicAreaAttrObjectIdList) {
            geographicAreaList.add(
                localDBHandler.getGeographicArea(
                    geoAttrObject!!.objectDbId(),
                    geoAttrObject.objectChangeInc()
                )
            )
        }
        return geographicAreaList
    }

    /**
     * Order kept, null for qualifications not loaded yet; input entries are asserted non-null.
     */
    private fun getDBAlertQualificationList(qualificationAttrObjectIdListForLocalRules: List<AttrObjectId?>): kotlin.collections.ArrayList<Qualification?> {
        val localRulesQualificationSet = kotlin.collections.ArrayList<Qualification?>()
        for (qualificationId in qualificationAttrObjectIdListForLocalRules) {
            localRulesQualificationSet.add(
                localDBHandler.getQualification(
                    qualificationId!!.objectDbId(),
                    qualificationId.objectChangeInc()
                )
            )
        }
        return localRulesQualificationSet
    }

    /**
     * Called once by instantiate. Callbacks are wired first, then checkIfReady runs so that rules
     * already stored in the database can make the manager ready without waiting for a new
     * download.
     */
    @Synchronized
    private fun init() {
        gatewayClientHandler.mapCallbackInterface(this)
        // Only team management service messages are routed to this listener.
        gatewayClientHandler.registerMsgService(MessageIds.Service.SVC_TEAM_MNGT)
        gatewayClientHandler.registerHandler()
        localDBHandler.mapCallbackInterface(this)
        locHandler!!.registerHandler()
        locHandler.mapCallbackInterface(this)
        systemStateHandler!!.registerHandler()
        systemStateHandler.mapCallbackInterface(this)
        localEventHandler!!.registerHandler()
        localEventHandler.mapCallbackInterface(this)
        checkIfReady()
        // The active alert rule is reported to the server where the device model allows it
        if (AppConfiguration.canEnableProtectionTracking()) ProtectionTrackingUpdateManager.enableTracking()
    }

    /**
     * Replaces the whole user community table with the response, asserting each member non-null.
     * Readiness is not rechecked here; that happens on the rules response or on object callbacks.
     */
    private fun onMsgGetMyCommunityListResp(msgGetMyCommunityListResp: MsgGetMyCommunityListResp) {
        VeldaLiaLog.i("Receiving MsgGetMyCommunityListResp")
        veldaLiaDatabase!!.deleteAllUserCommunities()
        val userCommunityList: List<AttrCommunityMember?> =
            msgGetMyCommunityListResp!!.communityList()
        for (userCommunity in userCommunityList) {
            val communityObjectId = userCommunity!!.communityId()
            veldaLiaDatabase.insertUserCommunity(
                communityObjectId.objectDbId(),
                communityObjectId.objectChangeInc()
            )
        }
    }

    /**
     * Clears all four rule tables, announces GETTING_SECURITY_RULES, stores the new rule ids, then
     * runs the readiness walk on them.
     */
    private fun onMsgGetMySecurityRulesResp(msgGetMySecurityRulesResp: MsgGetMySecurityRulesResp3?) {
        VeldaLiaLog.i("Receiving MsgGetMySecurityRulesResp")
        currentAlertGeoArea = null
        deleteUserRuleIds(73.toByte())
        deleteUserRuleIds(83.toByte())
        deleteUserRuleIds(91.toByte())
        deleteUserRuleIds(110.toByte())
        // Leaving the ready state is required, because checkIfReady returns at once when already
        // ready and would otherwise never check the new rules.
        securityRulesManagerState = State.GETTING_SECURITY_RULES
        notify(
            SecurityRulesHandler.SecurityRulesEvent.STATUS_CHANGED,
            securityRulesManagerState
        )
        val alertRuleList = msgGetMySecurityRulesResp!!.alertRulesList()
        // Each type code here must match the code read by the matching id-list getter and cleared
        // above.
        saveUserRuleIds(73.toByte(), alertRuleList)
        val crisisRuleList = msgGetMySecurityRulesResp.crisisRulesList()
        saveUserRuleIds(83.toByte(), crisisRuleList)
        val incidentRuleList = msgGetMySecurityRulesResp.incidentRulesList()
        saveUserRuleIds(91.toByte(), incidentRuleList)
        val channelRuleList = msgGetMySecurityRulesResp.channelRulesList()
        saveUserRuleIds(110.toByte(), channelRuleList)
        checkIfReady()
    }

    /**
     * Only rules where the user is active are stored. The user role is stored with each rule so
     * the issuer- and manager-filtered getters can query by role.
     */
    private fun saveUserRuleIds(dbObjectType: Byte, ruleList: List<AttrSecurityRole>) {
        val userActiveRuleList = ruleList.filter { it.isUserActive }

        for (securityRule in userActiveRuleList) {
            veldaLiaDatabase!!.insertSecurityRule(
                dbObjectType, securityRule.ruleObjectId.objectDbId(),
                securityRule.ruleObjectId.objectChangeInc(), securityRule.userRole
            )
        }
    }

    /**
     * A failed download is reported twice: as a non-fatal exception to crash reporting and as a
     * client log message to the gateway.
     */
    private fun sendFailedToDownloadSecurityRuleLogToServer(objectTypeAsByte: Byte, objectId: Int) {
        val errorMessage: String = "SecurityRulesManager - Could not download DB Object, type : $objectTypeAsByte, id : $objectId"

        VeldaLiaCrashlytics.logException(IllegalStateException(errorMessage))

        val msgClientLogReq = MsgClientLogReq()
        msgClientLogReq.tag1("SecurityRulesManager")
        msgClientLogReq.tag2("Failed to apply all security rules")
        msgClientLogReq.tag3("Could not download DB Object")
        msgClientLogReq.log("DB Object type : $objectTypeAsByte, id : $objectId")
        gatewayClientHandler.sendMessage(msgClientLogReq)
    }

    /**
     * Lifecycle states of the manager.
     */
    enum class State {
        INIT,
        GETTING_SECURITY_RULES,
        SECURITY_RULE_STATE_READY
    }

    /**
     * Alert rules where the stored role equals AlertGroupRole.ISSUER; a non-empty list is one of
     * the conditions for the user to be protected.
     */
    val issuerAlertRuleIdList: List<AttrObjectId>
        get() = ArrayList(
            veldaLiaDatabase!!.getSecurityRuleObjectIdList(
                73.toByte(),
                listOf(AlertGroupRole.ISSUER.value)
            ).distinct()
        )



    /**
     * Rules missing from the local DB are skipped, so the result may be shorter than
     * issuerAlertRuleIdList.
     */
    fun getIssuerAlertRuleList(): List<AlertRule> {
        val issuerAlertRuleIdList = issuerAlertRuleIdList
        val alertRuleList: MutableList<AlertRule> = ArrayList()
        for (alertRuleId in issuerAlertRuleIdList) {
            val alertRule = localDBHandler!!.getAlertRule(
                alertRuleId.objectDbId(), alertRuleId
                    .objectChangeInc()
            )
            if (alertRule != null) {
                alertRuleList.add(alertRule)
            }
        }
        return alertRuleList.toList()
    }


    /**
     * Crisis rules where the stored role equals CrisisGroupRole.ISSUER.
     */
    val issuerCrisisRuleIdList: List<AttrObjectId>
        get() = ArrayList(
            veldaLiaDatabase!!.getSecurityRuleObjectIdList(
                83.toByte(),
                listOf(CrisisGroupRole.ISSUER.value)
            ).distinct()
        )

    /**
     * Incident rules where the stored role equals IncidentGroupRole.ISSUER.
     */
    val issuerIncidentRuleIdList: List<AttrObjectId>
        get() = ArrayList(
            veldaLiaDatabase!!.getSecurityRuleObjectIdList(
                91.toByte(),
                listOf(IncidentGroupRole.ISSUER.value)
            ).distinct()
        )

    /**
     * Crisis rules where the stored role equals CrisisGroupRole.MANAGER.
     */
    val managerCrisisRuleIdList: List<AttrObjectId>
        get() = ArrayList(
            veldaLiaDatabase!!.getSecurityRuleObjectIdList(
                83.toByte(),
                listOf(CrisisGroupRole.MANAGER.value)
            ).distinct()
        )

    /**
     * Channel rules where the stored role equals ChannelGroupRole.MANAGER.
     */
    val managerChannelRuleIdList: List<AttrObjectId>
        get() = ArrayList(
            veldaLiaDatabase!!.getSecurityRuleObjectIdList(
                110.toByte(),
                listOf(ChannelGroupRole.MANAGER.value)
            ).distinct()
        )

    /**
     * Needs only a stored id with the issuer role, not the loaded rule object.
     */
    val canStartCrisis: Boolean
        get() = issuerCrisisRuleIdList.isNotEmpty()

    /**
     * Needs only a stored incident rule id with the issuer role.
     */
    val canStartIncident: Boolean
        get() = issuerIncidentRuleIdList.isNotEmpty()

    /**
     * Builds a new id pair on every read, so comparisons of it depend on AttrObjectId.equals.
     */
    val currentAlertRuleId: AttrObjectId?
        get() = if (currentAlertRule != null) AttrObjectId(currentAlertRule!!.id, currentAlertRule!!.changeInc) else null

    fun getCurrentAlertRule(): AlertRule? {
        return currentAlertRule
    }

    /**
     * Returns -1 when no rule is current or its area was not found.
     */
    fun getCurrentAlertGeoAreaId(): Int {
        return currentAlertGeoArea?.id ?: -1
    }

    /**
     * Looks up the primary community with change counter 0; only a metadata value of exactly 1
     * enables the feature, while a missing community or any other value gives false.
     */
    fun isTempOnActivationEnabled(): Boolean {
        val community: Community? =
            localDBHandler.getCommunity(VeldaLiaSettingsProxy.primaryCommunityId(), 0)
        if (community != null) {
            val tempOnActivation: Long? =
                community.getMetaDataLongValue("COMMUNITY_TEMP_ON_ACTIVATION")
            return (tempOnActivation == 1L)
        }
        return false
    }

    /**
     * Manager alert rules whose emergencyStateAuthorized() is true; rules not loaded are skipped.
     */
    val alertRuleWithEmergencyStateList: ArrayList<AlertRule>
        get() {
            val alertRule = ArrayList<AlertRule>()
            for (attrObjectId in managerAlertRuleIdList) {
                val alertRuleObject: AlertRule? =
                    localDBHandler.getAlertRule(
                        attrObjectId.objectDbId(),
                        attrObjectId.objectChangeInc()
                    )
                if ((alertRuleObject != null) && alertRuleObject.emergencyStateAuthorized()) {
                    alertRule.add(alertRuleObject)
                }
            }
            return alertRule
        }

    /**
     * Uses the first EMERGENCY_STATE_START event; an empty string means no event or no message.
     */
    fun getEmergencyStateMessage(): String {
        val emergencyStartEvent = localEventHandler.getEvents(
            Event.EventType.EMERGENCY_STATE_START
        ).firstOrNull()
        if (emergencyStartEvent != null) {
            val message = emergencyStartEvent.getEmergencyStateMessage()
            return message ?: ""
        }

        return ""
    }

    /**
     * Returns the first non-empty message among manager alert rules in stored order, or an empty
     * string.
     */
    fun getAlertRuleEmergencyStateMessage(): String {
        for (attrObjectId in managerAlertRuleIdList) {
            val alertRuleObject: AlertRule? =
                localDBHandler.getAlertRule(
                    attrObjectId.objectDbId(),
                    attrObjectId.objectChangeInc()
                )
            if (alertRuleObject != null) {
                val message = alertRuleObject.emergencyStateMessage()
                if (message != null && message.isNotEmpty()) {
                    return message
                }
            }
        }
        return ""
    }

    /**
     * One entry per start event, in event order; entries can be null.
     */
    val alertRuleInEmergencyStateIdList: kotlin.collections.ArrayList<Int?>
        get() {
            val emergencyStartEventList = localEventHandler.getEvents(
                Event.EventType.EMERGENCY_STATE_START
            )
            val alertRuleIdInEmergencyStateList: kotlin.collections.ArrayList<Int?> =
                kotlin.collections.ArrayList(emergencyStartEventList.size)
            for (emergencyStartEvent in emergencyStartEventList) {
                alertRuleIdInEmergencyStateList.add(emergencyStartEvent.getEmergencyStateAlertRuleId())
            }
            return alertRuleIdInEmergencyStateList
        }

    /**
     * True while at least one EMERGENCY_STATE_START event exists.
     */
    val isInEmergencyState: Boolean
        get() = localEventHandler.getEvents(Event.EventType.EMERGENCY_STATE_START).isNotEmpty()

    /**
     * Same test as alertRuleWithEmergencyStateList, but it stops at the first match.
     */
    fun hasEmergencyStateAlertRule(): Boolean {
        for (attrObjectId in managerAlertRuleIdList) {
            val alertRuleObject: AlertRule? =
                localDBHandler.getAlertRule(
                    attrObjectId.objectDbId(),
                    attrObjectId.objectChangeInc()
                )
            if ((alertRuleObject != null) && alertRuleObject.emergencyStateAuthorized()) {
                return true
            }
        }
        return false
    }

    /**
     * Only sends the request; no local state is changed here.
     */
    fun startEmergencyState(alertRuleIdList: kotlin.collections.ArrayList<Int>, message: String) {
        val msgEmergencyStartReq = MsgEmergencyStateStartReq()
        msgEmergencyStartReq.alertRuleIdList = alertRuleIdList
        msgEmergencyStartReq.message = message
        gatewayClientHandler.sendMessage(msgEmergencyStartReq)
    }

    /**
     * Only sends the stop request for the given rule ids; no local state is changed here.
     */
    fun stopEmergencyState(alertRuleIdList: kotlin.collections.ArrayList<Int>) {
        val msgEmergencyStateStopReq = MsgEmergencyStateStopReq()
        msgEmergencyStateStopReq.alertRuleIdList = alertRuleIdList
        gatewayClientHandler.sendMessage(msgEmergencyStateStopReq)
    }

    /**
     * Alert rules where the user holds any of the four manager roles.
     */
    private val managerAlertRuleIdList: List<AttrObjectId>
        get() = ArrayList(
            veldaLiaDatabase!!.getSecurityRuleObjectIdList(
                73.toByte(),
                listOf(
                    AlertGroupRole.WORKING_HOUR_MANAGER.value,
                    AlertGroupRole.NON_WORKING_HOUR_MANAGER.value,
                    AlertGroupRole.L2_MANAGER.value,
                    AlertGroupRole.L3_MANAGER.value
                )
            ).distinct()
        )

    /**
     * Alert and crisis counts cover issuer rules only, while incident and channel counts cover
     * every stored rule of the user.
     */
    fun sendClientLogState(tag1: String?, tag2: String?, tag3: String?) {
        val sb: StringBuilder = StringBuilder()
        val alertRuleCount: Int = issuerAlertRuleIdList.size
        val crisisRuleCount: Int = issuerCrisisRuleIdList.size
        val incidentRuleCount: Int = incidentRuleIdList.size
        val channelRuleCount: Int = channelRuleIdList.size
        val securityRuleState: State = this.securityRulesManagerState
        val systemState: SystemState? = systemStateHandler!!.getSystemState()
        sb.append(
            """
                 AlertRules : $alertRuleCount
                 CrisisRules : $crisisRuleCount
                 IncidentRules : $incidentRuleCount
                 ChannelRules : $channelRuleCount
                 SECURITY_RULE_STATE = $securityRuleState
                 SystemStatus = $systemState
                 """.trimIndent()
        )
        val msgClientLogReq = MsgClientLogReq()
        msgClientLogReq.tag1(tag1)
        msgClientLogReq.tag2(tag2)
        msgClientLogReq.tag3(tag3)
        msgClientLogReq.log(sb.toString())
        gatewayClientHandler.sendMessage(msgClientLogReq)
    }

    fun getAlertGeographicArea(geographicAreaId: Int, geographicAreaChangeInc: Int): GeographicArea? {
        return localDBHandler.getGeographicArea(geographicAreaId, geographicAreaChangeInc)
    }

    /**
     * Areas of the issuer alert rules; rules and areas that are not loaded are dropped, and rules
     * sharing an area add it once per rule.
     */
    val alertGeographicAreaList: ArrayList<GeographicArea>
        get() {
            val alertRuleList = getAlertRuleList(this.issuerAlertRuleIdList)
            val geoAreaList: ArrayList<AlertRule> = java.util.ArrayList<AlertRule>()

            for (alertRule in alertRuleList) {
                if (alertRule != null) {
                    geoAreaList.add(alertRule)
                }
            }
            val outSetGeographicArea: MutableList<AttrObjectId> = ArrayList(geoAreaList.size)

            for (alertRule in geoAreaList) {
                outSetGeographicArea.add(
                    AttrObjectId(
                        alertRule.geographicAreaId,
                        alertRule.geographicAreaChangeInc
                    )
                )
            }
            val geoList = getAlertGeographicAreaList(outSetGeographicArea).filterNotNull()
            val expGeoArrayList: ArrayList<GeographicArea> = java.util.ArrayList(geoList)
            return expGeoArrayList
        }

    /**
     * The color is parsed only when non-empty; Color.parseColor throws IllegalArgumentException
     * for a string it cannot parse.
     */
    fun getScenarioFromCrisisRuleId(crisisRuleIdAttrObjectId: AttrObjectId): Scenario? {
        val crisisRule: CrisisRule? = localDBHandler!!.getCrisisRule(
            crisisRuleIdAttrObjectId.objectDbId(), crisisRuleIdAttrObjectId
                .objectChangeInc()
        )
        if (crisisRule != null) {
            val scenario = Scenario()
            scenario.id(crisisRuleIdAttrObjectId)
            scenario.description(crisisRule.description)
            scenario.label(crisisRule.displayName)
            if (crisisRule.color.isNotEmpty()) {
                scenario.color(Color.parseColor(crisisRule.color))
            }
            return scenario
        }

        return null
    }

    /**
     * Looks the rule up with change counter 0 and returns null when it is not found.
     */
    fun getActionsFromCrisisRuleId(crisisRuleId: kotlin.Int): MutableList<Action>? {
        val crisisRule: CrisisRule? = localDBHandler.getCrisisRule(
            crisisRuleId, 0
        )
        if (crisisRule != null) {
            return Action.getActionsFromJson(crisisRule.actionPlan).toMutableList()
        }
        return null
    }

    /**
     * Looks the rule up with change counter 0; null when the rule is missing.
     */
    fun getFollowUpFromCrisisRuleId(crisisRuleId: kotlin.Int): FollowUp? {
        val crisisRule: CrisisRule? = localDBHandler.getCrisisRule(
            crisisRuleId, 0
        )
        if (crisisRule != null) {
            return FollowUp.fromJson(crisisRule.summary)
        }
        return null
    }

    /**
     * Returns an empty list when the rule is not in the local DB.
     */
    fun getTriggerModesFromAlertRuleObjectId(alertRuleAttrObjectId: AttrObjectId): List<TriggerModeRule> {
        val alertRule: AlertRule? = localDBHandler!!.getAlertRule(
            alertRuleAttrObjectId.objectDbId(), alertRuleAttrObjectId
                .objectChangeInc()
        )
        if (alertRule != null) {
            return alertRule.triggerModeRuleList
        }
        return ArrayList<TriggerModeRule>()
    }

    /**
     * Sets granted on the rule object returned by the local DB handler, then re-evaluates
     * protection. An unknown id changes nothing but still re-evaluates. STATUS_CHANGED is sent
     * here even when checkIfUserIsProtected already sent it.
     */
    fun grantAlertRule(alertRuleId: Int, granted: Boolean) {
        val alertRule: AlertRule? = getIssuerAlertRuleList().firstOrNull { it.id == alertRuleId }
        alertRule?.granted = granted
        checkIfUserIsProtected()
        notify(
            SecurityRulesHandler.SecurityRulesEvent.STATUS_CHANGED,
            securityRulesManagerState
        )
    }

    /**
     * Each response is first applied locally and then passed on to the protection tracking
     * managers.
     */
    override fun onGtwMessageReceived(model: GatewayClientMessage) {
        if (model is MsgGetMySecurityRulesResp3) {
            onMsgGetMySecurityRulesResp((model as MsgGetMySecurityRulesResp3?)!!)
            ProtectionTrackingManager.onNewMySecurityRulesResp3((model as MsgGetMySecurityRulesResp3?)!!)
        } else if (model is MsgGetMyCommunityListResp) {
            onMsgGetMyCommunityListResp((model as MsgGetMyCommunityListResp?)!!)
            ProtectionTrackingUpdateManager.onNewMyCommunityResp((model as MsgGetMyCommunityListResp?)!!)
        }
    }

    /**
     * Rule and community failures delete the stored row, using DBObjectType.value as the type
     * code. Area, qualification and group failures go to the error lists that checkIfReady filters
     * on. Every case is reported and the readiness walk runs again.
     */
    override fun onObjectError(objectType: DBObjectType, objectId: Int) {
        when (objectType) {
            DBObjectType.COMMUNITY, DBObjectType.ALERT_RULE, DBObjectType.CRISIS_RULE, DBObjectType.INCIDENT_RULE, DBObjectType.CHANNEL_RULE -> veldaLiaDatabase!!.deleteSecurityRule(
                objectType.value,
                objectId
            )

            DBObjectType.GEOGRAPHIC_AREA -> alertGeographicAreaIdInErrorList.add(objectId)
            DBObjectType.QUALIFICATION -> alertQualificationIdInErrorList.add(objectId)
            DBObjectType.GROUP -> groupIdInErrorList.add(objectId)
            else -> VeldaLiaLog.e("onObjectError objectType: $objectType, objectId: $objectId")
        }
        sendFailedToDownloadSecurityRuleLogToServer(objectType.value, objectId)
        checkIfReady()
    }

    /**
     * Every loaded object reruns the walk; once ready, checkIfReady returns at once.
     */
    override fun onObjectLoaded(objectType: DBObjectType, objectId: Int) {
        checkIfReady()
    }

    /**
     * Each location fix re-evaluates the zone and the current rule.
     */
    override fun onLocationChanged(location: Location) {
        VeldaLiaLog.i("onLocationChanged latitude: " + location.latitude + ", longitude: " + location.longitude)
        checkIfUserIsProtected()
    }

    /**
     * Disconnected stops the indoor location service and drops to INIT, so the following check
     * clears the current rule and the protected flag. DownloadingSecurityRules reports the current
     * rule before requesting new rules.
     */
    override fun onSystemStatusChanged(status: SystemState) {
        VeldaLiaLog.i("onSystemStatusChanged $status")
        when (status) {
            SystemState.Disconnected -> {
                VeldaLiaServiceHandler.stopService(VeldaLiaServiceEnum.INDOOR_LOCATION)
                securityRulesManagerState = State.INIT
                checkIfUserIsProtected()
            }
            SystemState.NoInternet, SystemState.Ready -> checkIfUserIsProtected()
            SystemState.DownloadingSecurityRules -> {
                sendNewAlertRuleToServer()
                downloadSecurityRules()
            }
            else -> {}
        }
    }

    /**
     * Chooses the current alert rule and zone state. Rules that need agreement but were not
     * granted are dropped. The rest are sorted ascending by (granted-agreement flag, priority) and
     * then reversed. Example: A (priority 5, no agreement), B (priority 2, granted), C (priority
     * 9, not granted); C is dropped, ascending is A then B, and reversed B is tried first. The
     * first rule whose zone test passes becomes current.
     */
    private fun updateProtectionStateAndRule() {
        VeldaLiaLog.i("updateProtectionStateAndRule")

        val oldAlertRuleId: AttrObjectId? = currentAlertRuleId

        currentAlertGeoArea = null

        var isInZone: Boolean = false

        // Outside the ready state the rule is cleared and isInZone stays false.
        if (securityRulesManagerState == State.SECURITY_RULE_STATE_READY) {
            val indoorLocation = locHandler.location

            val alertRuleList = getAlertRuleList(issuerAlertRuleIdList).filterNotNull()

            // Sorted by ascending importance, then viewed from the end
            val sortedAlertRuleList = alertRuleList
                .filter { alertRule -> !alertRule.isAgreementRequired || (alertRule.isAgreementRequired && alertRule.granted == true) }
                .sortedWith(
                    compareBy<AlertRule>({ alertRule -> alertRule.isAgreementRequired && alertRule.granted == true }, { alertRule -> alertRule.priority })
                )
                .asReversed()

            val iterator: Iterator<AlertRule> =
                sortedAlertRuleList.iterator()

            var newAlertRuleFound: AlertRule? = null

            while (iterator.hasNext()) {
                val alertRule: AlertRule = iterator.next()

                val geographicAreaObjectId =
                    AttrObjectId(alertRule.geographicAreaId, alertRule.geographicAreaChangeInc)
                // We start at the end of list so this first one is for sure to the right zone
                when (geographicAreaObjectId.objectDbId()) {
                    // A rule with no zone always matches.
                    NO_ZONE_GEO_AREA_ID -> isInZone = true

                    // With a network or GPS provider enabled, this case matches only when the
                    // location is exactly latitude 0.0 and longitude 0.0; with neither provider it
                    // always matches.
                    NO_LOC_GEO_AREA_ID -> if (locHandler.isNetworkEnabled || locHandler.isGpsEnabled) {
                        if ((indoorLocation!!.latitude == 0.0) && (indoorLocation.longitude == 0.0)) {
                            isInZone = true
                        } else {
                            isInZone = false
                        }
                    } else { // When no location provider is enabled
                        isInZone = true
                    }

                    else -> {
                        // A missing area or location list is passed to isInZone as an empty list,
                        // and locHandler decides the result.
                        val geographicArea: GeographicArea? =
                            localDBHandler!!.getGeographicArea(
                                geographicAreaObjectId.objectDbId(),
                                geographicAreaObjectId.objectChangeInc()
                            )
                        var geoLocations: kotlin.collections.ArrayList<Location>? = null
                        if (geographicArea != null && ((geographicArea.getGeographicLocationList().also {
                                geoLocations = it
                            }) != null)
                        ) {
                            isInZone = locHandler.isInZone(indoorLocation, geoLocations!!)
                        } else {
                            isInZone = locHandler.isInZone(
                                indoorLocation,
                                kotlin.collections.ArrayList()
                            )
                        }
                    }
                }

                // The first match wins: its area is stored and the search stops, so lower ranked
                // rules are never tested.
                if (isInZone) {
                    newAlertRuleFound = alertRule
                    currentAlertGeoArea = localDBHandler.getGeographicArea(
                        newAlertRuleFound.geographicAreaId,
                        newAlertRuleFound.geographicAreaChangeInc
                    )
                    break
                }
            }

            // null when nothing matched; setCurrentAlertRule only notifies on a real change.
            setCurrentAlertRule(newAlertRuleFound)

            // Any kept issuer rule with GEOGRAPHIC_ZONE beacon mode starts the indoor location
            // service, even if it is not the rule chosen above.
            var beaconFilterAvailable = false

            if (!sortedAlertRuleList.isEmpty()) {
                val descIterator = sortedAlertRuleList.iterator()
                while (descIterator.hasNext()) {
                    val candidateAlertRule: AlertRule = descIterator.next()
                    if (candidateAlertRule.beaconFilterActivationMode ==
                        AlertRule.BeaconFilterActivationMode.GEOGRAPHIC_ZONE) {
                        beaconFilterAvailable = true
                        break
                    }
                }
            }

            if (beaconFilterAvailable) {
                VeldaLiaServiceHandler.startService(VeldaLiaServiceEnum.INDOOR_LOCATION)
            } else {
                VeldaLiaServiceHandler.stopService(VeldaLiaServiceEnum.INDOOR_LOCATION)
            }
        } else {
            setCurrentAlertRule(null)
            currentAlertGeoArea = null
        }

        // Holds the result of the last rule tested: true when a rule matched, false when none
        // matched or the list was empty.
        isUserInProtectedZone = isInZone

        val newAlertRuleId: AttrObjectId? = currentAlertRuleId

        // A change in the rule's id or change counter reports the rule to the server and refreshes
        // beacon scanning and auto-mode slots.
        if (oldAlertRuleId != newAlertRuleId) {
            sendNewAlertRuleToServer()
            updateCurrentAlertRule()
        }
    }

    /**
     * Skipped while disconnected; alertRuleId 0 tells the server no rule is current.
     */
    private fun sendNewAlertRuleToServer() {
        if (systemStateHandler!!.getSystemState() != SystemState.Disconnected) {
            val msg = MsgTrackingReq2()
            msg.alertRuleId = if (currentAlertRuleId != null) currentAlertRuleId!!.objectDbId() else 0
            msg.dateTime = Date().time
            msg.trackingData = AttrTrackingAlertRule()
            gatewayClientHandler!!.sendMessage(msg)
        }
    }

    /**
     * Scanning is always stopped first, so a rule change never leaves the previous rule's beacon
     * filter running. It restarts only for a rule with filters and GEOGRAPHIC_ZONE mode.
     */
    private fun updateCurrentAlertRule( ) {
        beaconHandler!!.stopScanning()

        if (currentAlertRuleId != null) {
            val protectionRulesGroupId: Int = currentAlertRuleId!!.objectDbId()
            notify(
                SecurityRulesHandler.SecurityRulesEvent.CURRENT_ALERT_RULE_CHANGED,
                protectionRulesGroupId
            )
        }

        if (currentAlertRule != null) {
            // Only a non-null rule replaces lastAlertRule.
            lastAlertRule = currentAlertRule
            if (!currentAlertRule!!.beaconFilterList.isEmpty()
                && (currentAlertRule!!.beaconFilterActivationMode
                        == AlertRule.BeaconFilterActivationMode.GEOGRAPHIC_ZONE)
            ) {
                beaconHandler.startScanning(currentAlertRule!!.beaconFilterList)
            }

            // Activation of auto mode slots
            if (!currentAlertRule!!.autoModeSlotList.isNullOrEmpty()
                && !VeldaLiaSettingsProxy.userDidGoONOrOFF()
                && !VeldaLiaSettingsProxy.userDidEditAutoModeSlots()
            ) {
                AutoModeSlot.saveSlots(currentAlertRule!!.autoModeSlotList!!.toTypedArray())
                // Enabled by default clears a forced online mode and resets the offline timers.
                if (currentAlertRule!!.isAutoModeEnabledByDefault) {
                    if (VeldaLiaSettingsProxy.forceOnlineMode()) {
                        VeldaLiaSettingsProxy.forceOnlineMode(false)
                    }
                    systemStateHandler!!.resetOfflineTimers()
                }
            }
        }
    }

    /**
     * A metadata value of exactly 1 forbids private life. It turns private life off, forces online
     * mode, marks the user as having switched and stops private life. Any other value only records
     * that private life is authorized.
     */
    private fun updatePrivateLifeAuthorizationStatus(primaryCommunity: Community) {
        val unauthorizePrivateLife: Long? =
            primaryCommunity.getMetaDataLongValue("COMMUNITY_UNAUTHORIZED_PRIVATE_LIFE")
        val notAuthorizedPrivateLife =
            unauthorizePrivateLife != null && unauthorizePrivateLife == 1L

        VeldaLiaSettingsProxy.privateLifeAuthorized(!notAuthorizedPrivateLife)

        if (notAuthorizedPrivateLife) {
            VeldaLiaLog.i("Private Life Not Authorized")
            VeldaLiaSettingsProxy.privateLifeOn(false)
            VeldaLiaSettingsProxy.forceOnlineMode(true)
            VeldaLiaSettingsProxy.userDidGoONOrOFF(true)
            systemStateHandler!!.stopPrivateLife()
        }
    }

    /**
     * The JSON is used only when present and the app configuration allows backup SMS. A config
     * that is not allowed or fails to parse leaves the fields untouched.
     */
    private fun updateBackUpSMSStatus(primaryCommunity: Community) {
        val jsonStr: String? = primaryCommunity.getMetaDataStringValue("SOS_BACKUP_SMS")
        if ((jsonStr != null) && AppConfiguration.canUseBackUpSMS()) {
            val config: SosBackupSMSConfig? = SosBackupSMSConfig.fromJson(jsonStr)
            if ((config != null) && config.isAllowed()) {
                backupSMSEnabled = true
                backUpSMSMandatory = backUpSMSMandatory || config.isMandatory()
                backUpSMSPhoneNumber = config.phoneNumber
            }
        }
    }

    /**
     * Compares both id and change counter, so a new revision of the same rule also counts as a
     * change. The event carries whether any rule is now current.
     */
    private fun setCurrentAlertRule(newAlertRule: AlertRule?) {
        if ((this.currentAlertRule?.id != newAlertRule?.id)
            || (this.currentAlertRule?.changeInc != newAlertRule?.changeInc)
        ) {
            this.currentAlertRule = newAlertRule
            notify(
                SecurityRulesHandler.SecurityRulesEvent.PROTECTION_STATUS_CHANGED,
                newAlertRule != null
            )
        }
    }

    /**
     * Only USER_CONFIG_CHANGED triggers a new download of communities and rules.
     */
    override fun onEventNotification(event: Event) {
        if (event.type == Event.EventType.USER_CONFIG_CHANGED) {
            downloadSecurityRules()
        }
    }

    companion object {
        /**
         * Area ids with special meaning in updateProtectionStateAndRule: 0 always matches, 1
         * depends on the location providers.
         */
        const val NO_ZONE_GEO_AREA_ID: Int = 0
        const val NO_LOC_GEO_AREA_ID: Int = 1

        private var instance: SecurityRulesManager? = null

        @JvmStatic
        fun isInstantiated(): Boolean {
            return instance != null
        }

        /**
         * Creates and initializes the instance on first use.
         */
        @JvmStatic
        public fun get(): SecurityRulesManager {
            if (instance == null) {
                instantiate()
            }
            return instance!!
        }

        /**
         * Creates the instance and runs init only when none exists yet.
         */
        @JvmStatic
        private fun instantiate() {
            if (instance == null) {
                VeldaLiaLog.w("Instantiate PanicButtonManager")
                instance = SecurityRulesManager()
                instance?.init()
            } else {
                VeldaLiaLog.e("PanicButtonManager.instantiate : instance already existing")
            }
        }
    }
}

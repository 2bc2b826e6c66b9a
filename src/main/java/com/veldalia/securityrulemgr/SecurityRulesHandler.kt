/*
 * Gives callers access to security rules and forwards rule events to one listener. Most queries
 * delegate straight to the SecurityRulesManager singleton, some tidying the result by dropping
 * nulls or turning null into an empty list. registerHandler attaches this handler to the manager.
 * fireEvent queues an Android Message per event, and handleMessage dispatches it by ordinal to the
 * ISecurityRulesListener set with mapCallbackInterface. deregisterHandler clears the listener and
 * detaches from the manager.
 */
package com.veldalia.securityrulemgr


import android.os.Message

import com.veldalia.base.HandlerBase
import com.veldalia.gtwinterface.attrs.AttrObjectId
import com.veldalia.localdbmgr.dbObjects.AlertRule
import com.veldalia.localdbmgr.dbObjects.ChannelRule
import com.veldalia.localdbmgr.dbObjects.Community
import com.veldalia.localdbmgr.dbObjects.CrisisRule
import com.veldalia.localdbmgr.dbObjects.GeographicArea
import com.veldalia.localdbmgr.dbObjects.IncidentRule
import com.veldalia.security_plan.Action
import com.veldalia.security_plan.FollowUp

import java.util.ArrayList

/**
 * Handler of the security rules events
 */
class SecurityRulesHandler : HandlerBase() {

    /**
     * The single listener that receives events; while null, fired events are not queued and queued
     * ones are not delivered.
     */
    private var mCbkInterface: ISecurityRulesListener? = null

    /**
     * Resolves the issuer crisis rule ids through the manager and drops any null entries, so
     * callers get only resolved rules; the channel and incident getters below follow the same
     * pattern.
     */
    fun getUserCrisisRules(): List<CrisisRule> =
            SecurityRulesManager.get().getCrisisRuleList(SecurityRulesManager.get().issuerCrisisRuleIdList).filterNotNull()

    fun getUserChannelRuleList(): List<ChannelRule> =
            SecurityRulesManager.get().getChannelRuleList(SecurityRulesManager.get().channelRuleIdList).filterNotNull()

    fun getUserIncidentRuleList(): List<IncidentRule> =
            SecurityRulesManager.get().getIncidentRuleList(SecurityRulesManager.get().issuerIncidentRuleIdList).filterNotNull()

    fun getScenarioFromCrisisRuleId(id: AttrObjectId): Scenario? =
            SecurityRulesManager.get().getScenarioFromCrisisRuleId(id)

    /**
     * A null result from the manager becomes an empty list, so callers need no null check.
     */
    fun getActionsFromCrisisRuleId(crisisRuleId: Int): List<Action> =
            SecurityRulesManager.get().getActionsFromCrisisRuleId(crisisRuleId) ?: listOf()

    fun getFollowUpFromCrisisRuleId(crisisRuleId: Int): FollowUp? =
            SecurityRulesManager.get().getFollowUpFromCrisisRuleId(crisisRuleId)

    // TO DO !!!!! IS IT ONLY CRISIS RULES ?
    fun getCommunities(): ArrayList<Community?> = SecurityRulesManager.get().getCommunities()

    /**
     * True when the manager's issuer alert rule id list is non-empty; the rules themselves are not
     * loaded.
     */
    fun hasAlertRules() = SecurityRulesManager.get().issuerAlertRuleIdList.isNotEmpty()

    fun getIssuerAlertRuleList() = SecurityRulesManager.get().getIssuerAlertRuleList()

    /**
     * Based only on whether the manager holds a current alert rule id, not on whether that rule
     * can be loaded.
     */
    fun hasCurrentAlertRule() = SecurityRulesManager.get().currentAlertRuleId != null

    fun getCurrentAlertRule(): AlertRule? = SecurityRulesManager.get().getCurrentAlertRule()
    fun getLastAlertRule(): AlertRule? = SecurityRulesManager.get().lastAlertRule

    fun getAlertGeographicAreaList(): List<GeographicArea> = SecurityRulesManager.get().alertGeographicAreaList

    fun getAlertGeographicArea(areaId: Int, areaInc: Int): GeographicArea? = SecurityRulesManager.get().getAlertGeographicArea(areaId, areaInc)

    fun getIncidentRuleIdList(): List<AttrObjectId> = SecurityRulesManager.get().issuerIncidentRuleIdList

    /**
     * Constants travel as their ordinal in Message.what (STATUS_CHANGED 0,
     * CURRENT_ALERT_RULE_CHANGED 1, PROTECTION_STATUS_CHANGED 2), so reordering them changes the
     * codes that senders and handleMessage must agree on.
     */
    enum class SecurityRulesEvent {
        STATUS_CHANGED,
        CURRENT_ALERT_RULE_CHANGED,
        PROTECTION_STATUS_CHANGED
    }

    /**
     * Granting of an alert event
     * @param alertRuleId
     * @param granting
     */
    fun grantAlertRule(alertRuleId: Int, granting: Boolean) {
        return SecurityRulesManager.get().grantAlertRule(alertRuleId, granting)
    }

    fun getTriggerModesFromAlertRuleObjectId(alertRuleObjectId: AttrObjectId) =
        SecurityRulesManager.get().getTriggerModesFromAlertRuleObjectId(alertRuleObjectId)

    /**
     * Registration with the manager is separate from setting the listener, which happens through
     * mapCallbackInterface.
     */
    override fun registerHandler() {
        SecurityRulesManager.get().registerHandler(this)
    }

    override fun deregisterHandler() {
        // Clearing the listener first means messages still queued are ignored by handleMessage
        // after deregistration.
        mCbkInterface = null
        SecurityRulesManager.get().unregisterHandler(this)
    }

    /**
     * Replaces any previous listener; passing null stops delivery.
     */
    fun mapCallbackInterface(cbkInt: ISecurityRulesListener?) {
        mCbkInterface = cbkInt
    }

    override fun handleMessage(msg: Message) {
        super.handleMessage(msg)
        // The listener is read again at delivery time, so a listener removed after the message was
        // queued is not called.
        mCbkInterface?.run {
            when (msg.what) {
                // Each branch casts msg.obj to the type its callback expects, State, Int or
                // Boolean in turn; any other payload type throws ClassCastException.
                SecurityRulesEvent.STATUS_CHANGED.ordinal ->
                    onSecurityStatusChanged(msg.obj as SecurityRulesManager.State)
                SecurityRulesEvent.CURRENT_ALERT_RULE_CHANGED.ordinal ->
                    onCurrentAlertRuleChanged(msg.obj as Int)
                SecurityRulesEvent.PROTECTION_STATUS_CHANGED.ordinal ->
                    onProtectionStatusChanged(msg.obj as Boolean)
                // Unknown event: the description is built but not reported anywhere
                else -> "handleMessage - The event type is unknown (value : " + msg.what + ")"
            }
        }
    }

    override fun fireEvent(eventEnum: Int, obj: Any?, arg1: Int, arg2: Int) {
        // Nothing is queued when no listener is mapped, so events fired before
        // mapCallbackInterface are dropped rather than buffered.
        mCbkInterface?.also {
            // The callback runs later, when handleMessage processes this message, not inside
            // fireEvent; arg1 and arg2 are carried but handleMessage never reads them.
            with( obtainMessage() ) {
                what = eventEnum
                this.obj = obj
                this.arg1 = arg1
                this.arg2 = arg2
                sendMessage( this )
            }
        }
    }

    fun getState() : SecurityRulesManager.State {
        return SecurityRulesManager.get().securityRulesManagerState
    }

    fun getCurrentAlertGeographicAreaId(): Int = SecurityRulesManager.get().getCurrentAlertGeoAreaId()

    fun hasEmergencyStateAlertRule() = SecurityRulesManager.get().hasEmergencyStateAlertRule()

    fun getAlertRuleIdList(): List<AttrObjectId> = SecurityRulesManager.get().issuerAlertRuleIdList

    fun getAlertRuleWithEmergencyStateList() = SecurityRulesManager.get().alertRuleWithEmergencyStateList

    fun getAlertRuleInEmergencyStateIdList() = SecurityRulesManager.get().alertRuleInEmergencyStateIdList

    fun sendClientLogState(tag1: String, tag2: String, tag3: String) {
        SecurityRulesManager.get().sendClientLogState(tag1, tag2, tag3)
    }

    fun getEmergencyStateMessage() : String {
        return SecurityRulesManager.get().getEmergencyStateMessage()
    }

    fun isInEmergencyState() : Boolean {
        return SecurityRulesManager.get().isInEmergencyState
    }

    fun stopEmergencyState(alertRuleIdList: ArrayList<Int>) {
        SecurityRulesManager.get().stopEmergencyState(alertRuleIdList)
    }

    fun startEmergencyState(alertRuleIdList: ArrayList<Int>, message: String) {
        SecurityRulesManager.get().startEmergencyState(alertRuleIdList, message)
    }

    fun getAlertRuleEmergencyStateMessage() : String {
        return SecurityRulesManager.get().getAlertRuleEmergencyStateMessage()
    }

    fun isTempOnActivationEnabled(): Boolean {
        return SecurityRulesManager.get().isTempOnActivationEnabled()
    }

    fun getUserChannelManagerRuleIdList(): List<AttrObjectId> = SecurityRulesManager.get().managerChannelRuleIdList

    fun getCrisisManagerRuleIdList(): List<AttrObjectId> = SecurityRulesManager.get().managerCrisisRuleIdList

    fun getUserChannelRuleIdList(): List<AttrObjectId> = SecurityRulesManager.get().channelRuleIdList

    fun getCurrentAlertRuleId(): AttrObjectId? = SecurityRulesManager.get().currentAlertRuleId

    fun getTriggerModeRuleListFromCurrentAlertRule() : List<TriggerModeRule> {
        // With no current alert rule id, an empty list is returned instead of null.
        SecurityRulesManager.get().currentAlertRuleId?.let {
            return SecurityRulesManager.get().getTriggerModesFromAlertRuleObjectId(it)
        }
        return ArrayList()
    }

    fun userCanStartCrisis(): Boolean {
        return SecurityRulesManager.get().canStartCrisis
    }

    fun userCanStartIncident(): Boolean {
        return SecurityRulesManager.get().canStartIncident
    }

    fun backUpSMSMandatory(): Boolean {
        return SecurityRulesManager.get().backUpSMSMandatory
    }

    fun backupSMSEnabled(): Boolean {
        return SecurityRulesManager.get().backupSMSEnabled
    }

    fun backUpSMSPhoneNumber(): String {
        return SecurityRulesManager.get().backUpSMSPhoneNumber
    }
}

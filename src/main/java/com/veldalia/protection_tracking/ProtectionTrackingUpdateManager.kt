/*
 * Decides whether the server should be told about the user's currently active alert rule, and
 * sends that update through RxGateway. Tracking must first be switched on by enableTracking and
 * allowed by community metadata taken from the latest community list. Rule changes, local DB loads
 * and alarm firings all lead to one build-compare-send path. A successful response records the
 * request as confirmed and schedules an hourly refresh alarm. A rejection or error schedules a
 * retry, and needToSendUpdate drops requests that repeat the confirmed one too soon.
 */
package com.veldalia.protection_tracking

import io.reactivex.disposables.CompositeDisposable

import com.veldalia.gtwinterface.RxGateway
import com.veldalia.gtwinterface.attrs.AttrObjectId
import com.veldalia.gtwinterface.messages.team.MsgGetMyCommunityListResp
import com.veldalia.gtwinterface.messages.team.MsgUpdateActiveAlertRuleReq
import com.veldalia.gtwinterface.messages.team.MsgUpdateActiveAlertRuleResp
import com.veldalia.localdbmgr.ILocalDBListener
import com.veldalia.localdbmgr.LocalDBHandler
import com.veldalia.localdbmgr.dbObjects.AlertRule
import com.veldalia.localdbmgr.dbObjects.DBObjectType
import com.veldalia.securityrulemgr.ISecurityRulesListener
import com.veldalia.securityrulemgr.SecurityRulesHandler
import com.veldalia.settings.VeldaLiaSettingsProxy
import com.veldalia.utils.SimpleSingleObserver
import com.veldalia.utils.VeldaLiaLog

import java.util.concurrent.TimeUnit

object ProtectionTrackingUpdateManager : ISecurityRulesListener, ILocalDBListener {

    /**
     * Delays in milliseconds: 3,600,000 after a confirmed update, 300,000 after a failed or
     * rejected one, and 600,000 as the age a confirmed identical request must pass before it is
     * sent again.
     */
    private const val UPDATE_ACTIVE_ALERT_RULE_REFRESH_DELAY = 1000L * 60 * 60 // 1 hour
    private const val UPDATE_ACTIVE_ALERT_RULE_RETRY_DELAY = 1000L * 60 * 5 // 5 minutes
    private const val UPDATE_ACTIVE_ALERT_RULE_MIN_DELAY = 1000L * 60 * 10 // 10 minutes

    /**
     * Holds in-flight requests so clear() can dispose them.
     */
    private val compositeDisposable: CompositeDisposable = CompositeDisposable()

    /**
     * Set only by enableTracking; every send path checks it first.
     */
    private var trackingEnabled: Boolean = false
    /**
     * True when at least one community in the last community list response has tracking metadata
     * equal to 1.
     */
    private var communityTrackingEnabled: Boolean = false

    private val securityRulesHandler = SecurityRulesHandler()
    private val localDBHandler : LocalDBHandler = LocalDBHandler()

    /**
     * Cached so the community check can run again once local DB objects finish loading.
     */
    private var lastMsgGetMyCommunityListResp : MsgGetMyCommunityListResp? = null
    /**
     * Updated only on a successful response; needToSendUpdate compares each new request against
     * this pair.
     */
    internal var lastConfirmedUpdateActiveAlertRuleReq : MsgUpdateActiveAlertRuleReq? = null
    internal var lastConfirmedUpdateActiveAlertRuleRespDate : Long? = null

    init {
        // Mapped at creation so onObjectLoaded events arrive even before enableTracking runs.
        localDBHandler.mapCallbackInterface(this)
    }

    @JvmStatic
    fun clear() {
        // Pending requests are disposed before the confirmed state is dropped, so a late response
        // cannot record itself afterwards; the next check then always sends. Both tracking flags
        // keep their values.
        compositeDisposable.clear()
        lastConfirmedUpdateActiveAlertRuleReq = null
        lastConfirmedUpdateActiveAlertRuleRespDate = null
        ProtectionTrackingUpdateAlarmReceiver.cancelUpdateAlarm()
    }

    override fun onCurrentAlertRuleChanged(currentAlertRuleId: Int) {
        // A user id of 0 skips the check.
        if (trackingEnabled && VeldaLiaSettingsProxy.userId() != 0) {
            VeldaLiaLog.d("onCurrentAlertRuleChanged()")
            launchUpdateActiveAlertRuleRequestIfNeeded()
        }
    }

    override fun onObjectLoaded(objectType: DBObjectType, objectId: Int) {
        // Any loaded object re-runs the community check with the cached response, because
        // communities not yet in the local DB were skipped the first time.
        lastMsgGetMyCommunityListResp?.let {
            onNewMyCommunityResp(it)
        }
    }

    override fun onObjectError(objectType: DBObjectType, objectId: Int) {
    }

    private fun alertRuleTrackingEnabled(alertRule: AlertRule) : Boolean {
        // Looks up the rule's community at the rule's change increment; a community absent from
        // the local DB counts as not tracked.
        localDBHandler.getCommunity(alertRule.communityId, alertRule.communityChangeInc)?.let {
            val communityAlertRuleTracking : Long? = it.getMetaDataLongValue("COMMUNITY_ALERTRULE_TRACKING")
            return communityAlertRuleTracking != null && communityAlertRuleTracking == 1L
        }
        return false
    }

    private fun launchUpdateActiveAlertRuleRequestIfNeeded() {

        if (!trackingEnabled) {
            VeldaLiaLog.d("Tracking has not been enabled")
            return
        }

        if (!communityTrackingEnabled) {
            VeldaLiaLog.d("Tracking has not been enabled for user communities")
            return
        }

        // hasActiveAlertRule is false when there is no current rule or its community is not
        // tracked; only a tracked rule carries its id (-1 when the id is null) and its geographic
        // area.
        val newUpdateActiveAlertRuleReq = MsgUpdateActiveAlertRuleReq()

        if (securityRulesHandler.getCurrentAlertRule() == null) {
            newUpdateActiveAlertRuleReq.hasActiveAlertRule(false)
        } else {
            if (alertRuleTrackingEnabled(securityRulesHandler.getCurrentAlertRule()!!)) {
                newUpdateActiveAlertRuleReq.hasActiveAlertRule(true)

                val alertRuleId : AttrObjectId? = securityRulesHandler.getCurrentAlertRuleId()
                newUpdateActiveAlertRuleReq.alertRuleId(alertRuleId?.objectDbId() ?: -1)
                newUpdateActiveAlertRuleReq.geographicAreaId(securityRulesHandler.getCurrentAlertGeographicAreaId())

                VeldaLiaLog.d("current alert rule covered by tracking")
            } else {
                newUpdateActiveAlertRuleReq.hasActiveAlertRule(false)

                VeldaLiaLog.d("current alert rule not covered by tracking")
            }
        }


        // When this returns false nothing is sent, so no new alarm is scheduled either.
        if (needToSendUpdate(newUpdateActiveAlertRuleReq)) {
            sendUpdateActiveAlertRuleReq(newUpdateActiveAlertRuleReq)
        }

    }

    /**
     * Returns true when nothing has been confirmed yet. If the confirmed and new requests both
     * report no active rule, it returns false whatever the time. If all three fields match, it
     * resends only after the minimum delay: confirmed at 0 and checked 9 minutes later gives
     * 540000 > 600000, false, while 11 minutes gives 660000 > 600000, true. Any difference returns
     * true.
     */
    private fun needToSendUpdate(newUpdateActiveAlertRuleReq: MsgUpdateActiveAlertRuleReq) : Boolean {
        lastConfirmedUpdateActiveAlertRuleReq?.let {
            lastConfirmedUpdateActiveAlertRuleRespDate?.let {

                val isAlertRuleWasEnabled = lastConfirmedUpdateActiveAlertRuleReq != null &&
                        !lastConfirmedUpdateActiveAlertRuleReq!!.hasActiveAlertRule()
                if (!newUpdateActiveAlertRuleReq.hasActiveAlertRule() && isAlertRuleWasEnabled) {
                    return false // Just do nothing
                }

                if (lastConfirmedUpdateActiveAlertRuleReq?.hasActiveAlertRule() == newUpdateActiveAlertRuleReq.hasActiveAlertRule()) {
                    if (lastConfirmedUpdateActiveAlertRuleReq?.alertRuleId() == newUpdateActiveAlertRuleReq.alertRuleId()) {
                        if (lastConfirmedUpdateActiveAlertRuleReq?.geographicAreaId() == newUpdateActiveAlertRuleReq.geographicAreaId()) {
                            // Same request already confirmed: resend only once the minimum delay has passed
                            val now = System.currentTimeMillis()
                            return now - (lastConfirmedUpdateActiveAlertRuleRespDate ?: 0L) > UPDATE_ACTIVE_ALERT_RULE_MIN_DELAY
                        }
                    }
                }
            }
        }
        return true
    }

    @JvmStatic
    fun onNewMyCommunityResp(msgGetMyCommunityListResp: MsgGetMyCommunityListResp) {
        lastMsgGetMyCommunityListResp = msgGetMyCommunityListResp

        for (sCommunityMember in msgGetMyCommunityListResp.communityList()) {
            localDBHandler.getCommunity(sCommunityMember.communityId().objectDbId(), sCommunityMember.communityId().objectChangeInc())?.let {
                val communityAlertRuleTracking : Long? = it.getMetaDataLongValue("COMMUNITY_ALERTRULE_TRACKING")
                if (communityAlertRuleTracking != null && communityAlertRuleTracking == 1L) {
                    communityTrackingEnabled = true
                    return
                }
            }
        }

        communityTrackingEnabled = false
    }

    /**
     * Called by the alarm receiver; the usual gates and the repeat check still apply.
     */
    fun onUpdateAlarmReached() {
        launchUpdateActiveAlertRuleRequestIfNeeded()
    }

    private fun scheduleNextUpdateActiveAlertRule(delay: Long) {
        VeldaLiaLog.d("scheduleNextUpdateActiveAlertRule in $delay ms")
        ProtectionTrackingUpdateAlarmReceiver.scheduleUpdateAlarm(delay)
    }

    private fun sendUpdateActiveAlertRuleReq(updateActiveAlertRuleReq: MsgUpdateActiveAlertRuleReq) {
        // The 5 second timeout turns a silent gateway into an error, which takes the retry path.
        val request =
                RxGateway.sendRequest(updateActiveAlertRuleReq, MsgUpdateActiveAlertRuleResp::class.java)
                    .timeout(5, TimeUnit.SECONDS)
                .doOnSuccess { msgUpdateActiveAlertRuleResp: MsgUpdateActiveAlertRuleResp ->
                    when (msgUpdateActiveAlertRuleResp.result()) {
                        MsgUpdateActiveAlertRuleResp.UpdateActiveAlertRuleResult.UPDATE_ACTIVE_ALERT_RULE_RESULT_SUCCESS
                        -> {
                            VeldaLiaLog.d("sendUpdateActiveAlertRuleReq success, schedule refresh")
                            scheduleNextUpdateActiveAlertRule(UPDATE_ACTIVE_ALERT_RULE_REFRESH_DELAY)
                            // Confirmed state is recorded only here, so rejected results and
                            // errors leave the previous confirmation in place.
                            lastConfirmedUpdateActiveAlertRuleReq = updateActiveAlertRuleReq
                            lastConfirmedUpdateActiveAlertRuleRespDate = System.currentTimeMillis()
                        }
                        else -> {
                            VeldaLiaLog.d("sendUpdateActiveAlertRuleReq bad result : ${msgUpdateActiveAlertRuleResp.result()}, schedule retry")
                            scheduleNextUpdateActiveAlertRule(UPDATE_ACTIVE_ALERT_RULE_RETRY_DELAY)
                        }
                    }
                }
            .doOnError { exception: Throwable ->
                VeldaLiaLog.e("sendUpdateActiveAlertRuleReq failed, schedule retry", exception)
                scheduleNextUpdateActiveAlertRule(UPDATE_ACTIVE_ALERT_RULE_RETRY_DELAY)
            }
        // Subscribing starts the request, and adding the observer lets clear() dispose it.
        val observer = SimpleSingleObserver<MsgUpdateActiveAlertRuleResp>()
        request.subscribe(observer)
        compositeDisposable.add(observer)
    }

    /**
     * Must be called before any update can be sent; registering with the security rules handler is
     * what delivers onCurrentAlertRuleChanged.
     */
    fun enableTracking(){
        VeldaLiaLog.d("enableTracking()")
        trackingEnabled = true
        securityRulesHandler.mapCallbackInterface(this)
        securityRulesHandler.registerHandler()
        localDBHandler.mapCallbackInterface(this)
    }


}

/*
 * Works out whether the user, as a destination of some alert rule, can receive tracking from that
 * rule's community, and publishes that flag and an ordered list of responder statuses as Rx
 * streams. The last security-rules message is kept, and every object load reported by the local
 * database re-runs the check on it, so rules or communities that arrive later are taken into
 * account. Responder statuses are fetched from the gateway on demand and again after all group
 * membership changes succeed. Each request's observer is held in a shared CompositeDisposable and
 * removed when that request ends.
 */
package com.veldalia.protection_tracking

import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.processors.BehaviorProcessor
import com.veldalia.gtwinterface.RxGateway
import com.veldalia.gtwinterface.attrs.AttrAlertRuleResponderStatusV2
import com.veldalia.gtwinterface.attrs.AttrObjectId
import com.veldalia.gtwinterface.attrs.AttrSecurityRole
import com.veldalia.gtwinterface.enums.AlertGroupRole
import com.veldalia.gtwinterface.messages.team.MsgGetMyAlertRulesResponderStatusReq2
import com.veldalia.gtwinterface.messages.team.MsgGetMyAlertRulesResponderStatusResp2
import com.veldalia.gtwinterface.messages.team.MsgGetMySecurityRulesResp3
import com.veldalia.gtwinterface.messages.team.MsgSetGroupMembershipReq
import com.veldalia.gtwinterface.messages.team.MsgSetGroupMembershipResp
import com.veldalia.localdbmgr.ILocalDBListener
import com.veldalia.localdbmgr.LocalDBHandler
import com.veldalia.localdbmgr.dbObjects.AlertRule
import com.veldalia.localdbmgr.dbObjects.DBObject
import com.veldalia.localdbmgr.dbObjects.DBObjectType
import com.veldalia.settings.VeldaLiaSettingsProxy
import com.veldalia.utils.SimpleSingleObserver
import com.veldalia.utils.VeldaLiaLog
import java.util.ArrayList
import java.util.concurrent.TimeUnit

/**
 * Singleton that registers itself as the local database listener when first initialised.
 */
object ProtectionTrackingManager :ILocalDBListener
{
    // Null until the first message arrives; while null, object loads trigger nothing.
    private var lastMsgGetMySecurityRulesResp3 : MsgGetMySecurityRulesResp3? = null

    internal val localDBHandler = LocalDBHandler()
    private val compositeDisposable = CompositeDisposable()

    // Replays the latest value to new subscribers and holds none before the first evaluation. One
    // evaluation can emit several values, for example false for one rule and then true for a later
    // one, so subscribers should treat the last one as current.
    private val protectionTrackingAvailableAsResponderSubject = BehaviorProcessor.create<Boolean>()
    val protectionTrackingAvailableAsResponderFlowable = protectionTrackingAvailableAsResponderSubject.hide()

    // Each value pairs the receive time in epoch milliseconds with the ordered status list.
    internal val alertRulesResponderStatusSubject = BehaviorProcessor.create<Pair<Long, List<AttrAlertRuleResponderStatusV2>>>()
    // stream of responder statuses, paired with the time they were received
    val alertRulesResponderStatusFlowable: Flowable<Pair<Long, List<AttrAlertRuleResponderStatusV2>>> =
        alertRulesResponderStatusSubject.hide()

    init{
        // Without this registration onObjectLoaded is never called and the flag is never
        // re-evaluated.
        localDBHandler.mapCallbackInterface(this)
    }

    @JvmStatic
    fun onNewMySecurityRulesResp3(msg: MsgGetMySecurityRulesResp3)
    {
        // Stored before evaluating so a later object load can repeat the same check.
        lastMsgGetMySecurityRulesResp3 = msg
        // this function checks if at least one community has settings to be able to receive tracking events from its associated alert rule
        // Looking for each alert rule where the user belongs to any destination group first
        val userDestinationAlertRuleList: List<AlertRule> = msg.alertRulesList()
                                        .asSequence()
                                        .filter { securityRole: AttrSecurityRole -> securityRole.isUserActive()}
                                        .filter { securityRole: AttrSecurityRole -> AlertGroupRole.fromValue(securityRole.getUserRole())?.isDestination ?: false}
                                        .map{ securityRole: AttrSecurityRole -> securityRole.getRuleObjectId()}
                                        .distinct()
                                        .map { objectId: AttrObjectId-> localDBHandler.getAlertRule(objectId.objectDbId(), objectId.objectChangeInc())}
                                        .filterNotNull()
                                        .toList()

        // Also empty when the user has destination roles but none of those rules is loaded yet.
        if (userDestinationAlertRuleList.isEmpty()) // user is not an alert responder
        {
            VeldaLiaLog.d("onNewMySecurityRulesResp3 - user is not an alert responder")
            VeldaLiaLog.d("protectionTrackingAvailableAsResponder = false")
            protectionTrackingAvailableAsResponderSubject.onNext(false)
        }
        else
        {
            for (alertRule: AlertRule in userDestinationAlertRuleList)
            {
                val community: DBObject? = localDBHandler.getCommunity(alertRule.communityId, alertRule.communityChangeInc)
                // True only when the value is exactly 1; a missing community or metadata value
                // gives false.
                val geographicAreaGroupIdAndAlertRuleTrackingOn: Boolean = community?.getMetaDataLongValue("COMMUNITY_ALERTRULE_TRACKING") == 1L

                if (geographicAreaGroupIdAndAlertRuleTrackingOn)
                {
                    protectionTrackingAvailableAsResponderSubject.onNext(true)
                    // Returning at the first qualifying rule keeps true as the last value emitted
                    // for this evaluation.
                    return
                }
                else
                {
                    val community: DBObject? = localDBHandler.getCommunity(alertRule.communityId, alertRule.communityChangeInc)
                    if (community == null) // community not loaded yet
                    {
                        // False is emitted but the loop goes on, so a later rule can still emit
                        // true.
                        protectionTrackingAvailableAsResponderSubject.onNext(false)
                    }
                    else
                    {
                        val isCommunityAlertRuleReceiversUpdateStatusOn: Long? = community.getMetaDataLongValue("COMMUNITY_ALERTRULE_RECEIVERS_UPDATE_STATUS")
                        // Either setting is enough: tracking 0 with receivers-update-status 1
                        // still gives true.
                        if (isCommunityAlertRuleReceiversUpdateStatusOn==1L)
                        {
                            protectionTrackingAvailableAsResponderSubject.onNext(true)
                            return
                        }
                        else
                        {
                            protectionTrackingAvailableAsResponderSubject.onNext(false)
                        }
                    }
                }
            }
        }
    }

    override fun onObjectError(objectType: DBObjectType, objectId: Int) {}
    // Every loaded object, of any type, re-runs the whole check on the stored message; errors are
    // ignored.
    override fun onObjectLoaded(objectType: DBObjectType, objectId: Int) {
        lastMsgGetMySecurityRulesResp3?.let{ lastMsgGetMySecurityRulesResp3 ->
            onNewMySecurityRulesResp3(lastMsgGetMySecurityRulesResp3)
        }
    }
    fun refreshMyAlertRulesResponderStatus(){
        VeldaLiaLog.d("refreshMyAlertRulesResponderStatus()")
        val iReq = MsgGetMyAlertRulesResponderStatusReq2()
        // The request fails after 5 seconds without a response, and that error goes to the
        // observer.
        val single = RxGateway.sendRequest(iReq, MsgGetMyAlertRulesResponderStatusResp2::class.java).timeout(5, TimeUnit.SECONDS)
            .doOnSuccess { iResp: MsgGetMyAlertRulesResponderStatusResp2 ->
                VeldaLiaLog.d("refreshMyAlertRulesResponderStatus : update received")
                // Primary-community statuses come first, sorted by rule label; the others follow,
                // sorted by community label, then rule label. With primary id 7, rules "B" and "A"
                // of community 7 come first as A, B; then community "North" rule "Z" comes before
                // "South" rule "A".
                val orderedList = ArrayList<AttrAlertRuleResponderStatusV2>()
                orderedList.addAll(iResp.responderStatusList()
                    .filter{responderStatus -> responderStatus.community().id()==VeldaLiaSettingsProxy.primaryCommunityId()}
                    .sortedWith(compareBy { responderStatus -> responderStatus.securityAlertRule().label().string() }))
                orderedList.addAll(iResp.responderStatusList()
                    .filter{responderStatus -> responderStatus.community().id()!=VeldaLiaSettingsProxy.primaryCommunityId()}
                    .sortedWith(compareBy<AttrAlertRuleResponderStatusV2>({ responderStatus -> responderStatus.community().label().string()},
                        { responderStatus -> responderStatus.securityAlertRule().label().string()})))
                // The timestamp lets subscribers tell a new list from the replayed one.
                alertRulesResponderStatusSubject.onNext(Pair<Long, List<AttrAlertRuleResponderStatusV2>>(System.currentTimeMillis(),orderedList))
            }
        val observer = SimpleSingleObserver<MsgGetMyAlertRulesResponderStatusResp2>()
        compositeDisposable.add(observer)
        // doFinally removes the observer on success, error or disposal, so the composite does not
        // keep finished requests.
        single.doFinally { compositeDisposable.delete(observer) }.subscribe(observer)
    }

    fun sendSetGroupMembershipRequests(groupIds: List<Int>, requestActive: Boolean)
    {
        VeldaLiaLog.d("sendSetGroupMembershipRequests()")

        // One request per group id, each with its own 5-second timeout; the requests are combined
        // by the zip below.
        val requests = groupIds.map { groupId: Int ->
            val iReq = MsgSetGroupMembershipReq()
            iReq.groupId(groupId)
            iReq.userStatus(if (requestActive) 3 else 4)
            iReq.userId(VeldaLiaSettingsProxy.userId())
            RxGateway.sendRequest(iReq, MsgSetGroupMembershipResp::class.java).timeout(5, TimeUnit.SECONDS)
        }
        // combines all responses once every request has succeeded
        val zipped = Single.zip(requests) { responses: Array<Any> ->
            responses.map { response -> response as MsgSetGroupMembershipResp }
        }
        // The zip succeeds only when every request succeeds; the first failure fails it and skips
        // the refresh.
        val single = zipped.doOnSuccess { _: List<MsgSetGroupMembershipResp> ->
            VeldaLiaLog.d("sendSetGroupMembershipRequests succeeded")
            // Statuses are fetched again so subscribers see the changed memberships.
            refreshMyAlertRulesResponderStatus()
        }
        val observer = SimpleSingleObserver<List<MsgSetGroupMembershipResp>>()
        compositeDisposable.add(observer)
        single.doFinally { compositeDisposable.delete(observer) }.subscribe(observer)
    }
}

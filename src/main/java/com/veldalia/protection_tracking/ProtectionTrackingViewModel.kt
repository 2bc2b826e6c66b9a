/*
 * Exposes ProtectionTrackingManager's responder-status streams to the UI as LiveData, each created
 * on first access, and passes refresh requests to the same manager.
 */
package com.veldalia.protection_tracking

import androidx.lifecycle.LiveData
import androidx.lifecycle.LiveDataReactiveStreams
import androidx.lifecycle.ViewModel

import com.veldalia.gtwinterface.attrs.AttrAlertRuleResponderStatusV2

class ProtectionTrackingViewModel : ViewModel() {

    /**
     * fromPublisher subscribes to the flowable only while the LiveData has active observers.
     */
    val protectionTrackingAvailableAsResponder : LiveData<Boolean> by lazy {
        LiveDataReactiveStreams.fromPublisher(ProtectionTrackingManager.getProtectionTrackingAvailableAsResponderFlowable())
    }

    val alertRulesResponderStatus : LiveData<Pair<Long, List<AttrAlertRuleResponderStatusV2>>> by lazy {
        LiveDataReactiveStreams.fromPublisher(ProtectionTrackingManager.getAlertRulesResponderStatusFlowable())
    }

    fun requestUpdate() {
        ProtectionTrackingManager.refreshMyAlertRulesResponderStatus()
    }

}

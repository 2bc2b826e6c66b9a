/*
 * Runs the checkpoint exchange with the gateway. A code stored by setCheckpointCode is sent as
 * MsgCheckpointReq once the system is Ready and a current alert rule exists. The reply updates SOS
 * trigger modes and reaches handlers as a CheckpointResult. Requests are retried when the system
 * becomes Ready or the current alert rule changes. Without an alert rule, checkpointTimer clears
 * the code after CHECKPOINT_TIMER_DELAY, and any response also clears it, so a code stays pending
 * until it is answered or expires.
 */
package com.veldalia.checkpointmgr

import alerts.AlertNotifier
import com.veldalia.base.ManagerBase
import com.veldalia.gtwinterface.GatewayClientHandler
import com.veldalia.gtwinterface.GatewayClientMessage
import com.veldalia.gtwinterface.IGatewayClientListener
import com.veldalia.gtwinterface.MessageIds
import com.veldalia.gtwinterface.messages.tracking.MsgCheckpointReq
import com.veldalia.gtwinterface.messages.tracking.MsgCheckpointResp
import com.veldalia.securityrulemgr.ISecurityRulesListener
import com.veldalia.securityrulemgr.SecurityRulesHandler
import com.veldalia.sostriggermgr.SOSTriggerHandler
import com.veldalia.sostriggermgr.TriggerMode
import com.veldalia.state.state.SystemState
import com.veldalia.state.statemgr.IStatusListener
import com.veldalia.state.statemgr.SystemStateHandler
import com.veldalia.utils.LightweightTimer
import com.veldalia.utils.VeldaLiaLog
import java.util.Date

class CheckpointManager : ManagerBase(), IGatewayClientListener, ISecurityRulesListener, IStatusListener {

    /**
     * This is the pending code, and a null or empty value means no request can be sent.
     */
    private var checkpointCode: String? = null

    private val gatewayClientHandler = GatewayClientHandler()
    private val securityRulesHandler = SecurityRulesHandler()
    private val sosTriggerHandler = SOSTriggerHandler()
    private val systemStateHandler = SystemStateHandler()

    // On expiry the pending checkpoint code is discarded
    private val checkpointTimer: LightweightTimer =
        LightweightTimer(CHECKPOINT_TIMER_DELAY) { stopCheckpointTimer() }

    companion object {
        @Volatile
        private var instance: CheckpointManager? = null
        /**
         * 5 × 60 × 1000 = 300000 ms, which is five minutes.
         */
        private const val CHECKPOINT_TIMER_DELAY = 5 * 60 * 1000

        fun isInstantiated(): Boolean {
            return instance != null
        }

        private fun instantiate() {
            if (null == instance) {
                VeldaLiaLog.w("Instantiate CheckpointManager")
                instance = CheckpointManager()
                instance?.init()
            } else {
                VeldaLiaLog.e("instantiate : instance already existing")
            }
        }

        /**
         * Creates the singleton on first use, and that also runs init to register with the
         * gateway, security rules and system state handlers.
         */
        fun get(): CheckpointManager {
            if (null == instance) {
                instantiate()
            }
            return instance!!
        }
    }

    /**
     * For example, code "A1" with state Ready gives true, while an empty code or any other state
     * gives false.
     */
    private val canSendCheckpointRequest: Boolean
        get() = (!checkpointCode.isNullOrEmpty() && systemStateHandler.getSystemState() == SystemState.Ready)

    private fun init() {
        gatewayClientHandler.apply {
            registerHandler()
            mapCallbackInterface(this@CheckpointManager)
            registerMsgService(MessageIds.Service.SVC_TRACKING)
        }
        securityRulesHandler.apply {
            registerHandler()
            mapCallbackInterface(this@CheckpointManager)
        }
        systemStateHandler.apply {
            registerHandler()
            mapCallbackInterface(this@CheckpointManager)
        }
    }

    private fun isInCommunity(communityId: Int): Boolean {
        // Null entries count as no match, and an empty community list gives false.
        return securityRulesHandler.getCommunities().any { it?.let { community ->
            communityId == community.id
        } ?: false }
    }

    private fun onCheckpointResponse(msgCheckpointResp: MsgCheckpointResp) {
        VeldaLiaLog.d("onCheckpointResponse : $msgCheckpointResp")

        // The code is cleared before the result is handled, so later state or rule changes don't
        // resend a checkpoint that has already been answered.
        stopCheckpointTimer()
        if (msgCheckpointResp.result != MsgCheckpointResp.Result.SUCCESS) {
            notify(
                CheckpointHandler.CheckpointEvent.CHECKPOINT_RESPONSE,
                CheckpointResult.Failure(msgCheckpointResp.result.value)
            )
        } else {
            // A successful reply for a community the user isn't in is reported as a BAD_REQUEST
            // failure, and its trigger configuration is not applied.
            if (!isInCommunity(msgCheckpointResp.communityId)) {
                VeldaLiaLog.e("User is not in checkpoint's community")
                notify(
                    CheckpointHandler.CheckpointEvent.CHECKPOINT_RESPONSE,
                    CheckpointResult.Failure(MsgCheckpointResp.Result.BAD_REQUEST.value)
                )
                return
            }
            msgCheckpointResp.configuration?.let { checkpointConfiguration ->
                for (triggerMode in checkpointConfiguration.triggerModes) {
                    // Keys with no matching TriggerMode map to null and are skipped. SCHEDULED is
                    // skipped too, so only the other modes get their alwaysOn and enabled flags.
                    TriggerMode.triggerModeStringToTriggerMode(triggerMode.key)?.let {
                        if (TriggerMode.SCHEDULED != it) {
                            sosTriggerHandler.setAlwaysOn(it, triggerMode.alwaysOn )
                            sosTriggerHandler.enableMode(it, triggerMode.enabled)
                        }
                    }
                }
            }
            // Success is reported even when the response carries no configuration.
            notify(
                CheckpointHandler.CheckpointEvent.CHECKPOINT_RESPONSE,
                CheckpointResult.Success(msgCheckpointResp.title, msgCheckpointResp.description)
            )
        }
    }

    private fun stopCheckpointTimer() {
        VeldaLiaLog.d("stopCheckpointTimer")
        checkpointCode = null
        checkpointTimer.stop()
    }

    override fun onCurrentAlertRuleChanged(currentAlertRuleId: Int) {
        // An id of 0 triggers no request.
        if(currentAlertRuleId != 0)
            requestCheckpointData()
    }

    override fun onGtwMessageReceived(msg: GatewayClientMessage) {
        when (msg) {
            is MsgCheckpointResp -> {
                VeldaLiaLog.d("onGtwMessageReceived : MsgCheckpointResp : $msg")
                // Only responses with the checkpoint message id are handled, and every other
                // gateway message is ignored.
                if (msg.messageId == MessageIds.Message.MSG_CHECKPOINT_RESP) {
                    onCheckpointResponse(msg)
                }
            }
        }
    }

    override fun onSystemStatusChanged(systemState: SystemState) {
        if (systemState == SystemState.Ready)
            requestCheckpointData()
    }

    fun requestCheckpointData() {
        AlertNotifier.log("requestCheckpointData : ", checkpointCode)
        if (canSendCheckpointRequest) {
            if (securityRulesHandler.hasCurrentAlertRule()) {
                val req = MsgCheckpointReq().apply {
                    // Falls back to 0 when the current rule yields no id.
                    alertRuleId = securityRulesHandler.getCurrentAlertRuleId()?.objectDbId() ?: 0
                    dateTime = Date().time
                    code = checkpointCode ?: ""
                }
                gatewayClientHandler.sendMessage(req)
                notify(CheckpointHandler.CheckpointEvent.CHECKPOINT_REQUEST)
            } else {
                VeldaLiaLog.w("User is not currently protected by an alertRule, set an expiration time of $CHECKPOINT_TIMER_DELAY ms on checkpointCode")
                // Nothing is sent here, and the timer limits how long the code waits for an alert
                // rule change to retry the request.
                checkpointTimer.start()
            }
        }
    }

    fun setCheckpointCode(code: String?) {
        AlertNotifier.log("setCheckpointCode ", code)
        // Storing a code doesn't send it. Sending waits for a later requestCheckpointData call, a
        // change to Ready or a nonzero alert rule change.
        checkpointCode = code
    }
}

/*
 * Relays health status and issue events from the HealthManager singleton to one IHealthListener,
 * and forwards queries and issue raise or clear calls to that manager. After registerHandler and
 * mapCallbackInterface, fireEvent packs an event into a Message and sends it. handleMessage then
 * unpacks it by its what value and calls the listener. Events fired with no listener mapped are
 * dropped, and deregisterHandler clears the listener first so that messages still queued are
 * ignored.
 */
package com.veldalia.health

import android.os.Message
import com.veldalia.base.HandlerBase
import com.veldalia.utils.VeldaLiaLog

class HealthHandler : HandlerBase() {

    private var mCbkInterface: IHealthListener? = null

    /**
     * Event ids are these ordinals (STATUS_CHANGED 0, ISSUE_CHANGED 1), so reordering the
     * constants changes which branch of handleMessage a sent number reaches.
     */
    enum class HealthEvent {
        STATUS_CHANGED, ISSUE_CHANGED
    }

    class Issue(val issueId: HealthIssueKey, val severity: Severity) {
        enum class Severity {
            SEVERITY_NORMAL,
            SEVERITY_NORMAL_OUTSIDE_PROTECTION,
            SEVERITY_MINOR,
            SEVERITY_CRITICAL,
            SIMPLE_WARNING,
            CRITICAL_WARNING
        }
    }

    override fun deregisterHandler() {
        mCbkInterface = null
        HealthManager.get().unregisterHandler(this)
    }

    override fun registerHandler() {
        HealthManager.get().registerHandler(this)
    }

    override fun fireEvent(eventEnum: Int, param1: Any?, param2: Int, param3: Int) {
        if (mCbkInterface != null) {
            // The param1 object becomes obj, param2 becomes arg1 and param3 becomes arg2;
            // handleMessage reads the status from arg1 and the issue key from obj.
            val msg = obtainMessage(eventEnum, param2, param3, param1)
            sendMessage(msg)
        }
    }

    override fun handleMessage(message: Message) {
        super.handleMessage(message)
        val mcbkinter = mCbkInterface
        if (mcbkinter != null) {
            if (message.what == HealthEvent.STATUS_CHANGED.ordinal) {
                val healthStatus = message.arg1
                VeldaLiaLog.v("Status changed to " + HealthStatus.getHealthStatusLabel(healthStatus) + " [" + healthStatus + "]")
                mcbkinter.onHealthStatusChanged(healthStatus)
            } else if (message.what == HealthEvent.ISSUE_CHANGED.ordinal) {
                val issueKey = message.obj as HealthIssueKey
                VeldaLiaLog.v("Status issue changed: $issueKey")
                mcbkinter.onHealthIssueChanged(issueKey)
            } else {
                // Unknown event type: the text is built but not reported
                "handleMessage - The event type is unknown (value : ${message.what} )"
            }
        }
    }

    fun mapCallbackInterface(listener: IHealthListener) {
        mCbkInterface = listener
    }

    fun getHealthStatus(): Int {
        return HealthManager.get().getHealthStatus()
    }

    fun getHealthIssues(): List<Issue> {
        return HealthManager.get().getHealthIssues()
    }

    fun isTriggerModeServiceRestricted(): Boolean {
        return HealthManager.get().isTriggerModeServiceRestricted()
    }

    fun clearIssue(issueKey: HealthIssueKey) {
        HealthManager.get().clearIssue(issueKey)
    }

    fun raiseIssue(issueKey: HealthIssueKey) {
        HealthManager.get().raiseIssue(issueKey)
    }

    fun checkPermissions() {
        HealthManager.get().checkPermissions()
    }
}

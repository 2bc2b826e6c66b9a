package com.veldalia.crisismgr

import com.veldalia.gtwinterface.messages.ActionResult
import com.veldalia.localeventmgr.events.Event

/**
 * Interface definition for callbacks to be invoked by the CrisisMgr.
 */
interface ICrisisListener {
    /**
     * Called when crisis list is changed
     */
    fun onCrisisListChanged() {}
    /**
     * Called when crisis status is changed
     */
    fun onCrisisStatusChanged(status: Byte, crisisCtx: Long) {}
    /**
     * Called when a new action event arrived on a crisis
     */
    fun onCrisisActionEvent(crisisCtx: Long, actionEvent: Event) {}
    /**
     * Called when the media download progress is changed
     */
    fun onCrisisDownloading(crisisId: Long, progress: Int) {}
    /**
     * Called when the SDS request changes
     */
    fun onCrisisSdsChanged(crisisCtx: Long) {}
    /**
     * Called when the response message to a crisis action is received
     */
    fun onCrisisActionResp(crisisCtx: Long, itemId: Int, localId: Int, result: ActionResult) {}
    /**
     * Called when the response message to an invite to a group is received
     */
    fun onInviteGroupResult(crisisCtx: Long, itemId: Int, localId: Int, result: ActionResult) {}
    /**
     * Called when the response message to an action is received
     */
    fun onHttpCallResult(crisisCtx: Long, itemId: Int, localId: Int, result: ActionResult) {}
    /**
     * Called when a new version of the FollowUp report is ready
     */
    fun onCrisisNewFollowUpReportVersion(crisisCtx: Long) {}
}

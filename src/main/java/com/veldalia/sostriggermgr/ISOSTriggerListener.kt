package com.veldalia.sostriggermgr

/**
 * Interface definition for callbacks to be invoked by the SOSTriggerManager.
 */

interface ISOSTriggerListener {

    /**
     * Invokes whenever an history entry of an event is added or updated by the manager
     *  @param log - the event log content
     */

    fun onEventLog(log: SOSTriggerEventLog) {}

    /**
     * Invokes whenever a trigger mode is activated or deactivated by the manager.
     */

    fun onTriggerModeEnabledOrDisabled(mode: TriggerMode) {}

    /**
     * Invokes whenever a trigger mode is modified by the manager.
     */
    fun onTriggerModesUpdate() {}
}

package com.veldalia.state.state

import stringdump.StringDumper

import com.veldalia.gtwinterface.GatewayClientHandler
import com.veldalia.state.statemgr.SystemStateManager

/**
 * Every exit from this state resets the retry counter to 0, so the next download starts a fresh
 * count.
 */
class SystemDownloadingEventsState : SystemBaseState() {
    override val LOGTAG: String = "SystemDownloadingEventsState"
    override val state: SystemState
        get() = SystemState.DownloadingEvents
    /**
     * Idle timeout in ms; each event list response restarts it, so it limits silence, not the
     * whole download.
     */
    private val TIME_OUT_DELAY: Long = 5000
    /** init state  */
    init {
        StringDumper.dump("SystemStateManager state : ", statusLabel)
    }

    override fun initState() {
        // initialize a timeout timer
        SystemStateManager.get().startTimer(TIME_OUT_DELAY)
    }

    override fun leavingState() {
        // stop the timer
        SystemStateManager.get().stopTimer()
    }

    /** Other Events  */
    override fun onMsgEventListRespReceived() {
        // a new download has received we have to extend the timer
        SystemStateManager.get().startTimer(TIME_OUT_DELAY)
    }

    override fun onLogout() {
        SystemStateManager.get().setDownloadingEventRetryNumber(0)
        SystemStateManager.get().goToState(SystemState.Disconnecting)
    }

    override fun onEventsFullyDownloaded() {
        SystemStateManager.get().setDownloadingEventRetryNumber(0)
        SystemStateManager.get().goToState(SystemState.Ready)
    }

    override fun onGatewayConnectionError() {
        SystemStateManager.get().setDownloadingEventRetryNumber(0)
        SystemStateManager.get().goToState(SystemState.ConnectionLost)
    }

    override fun onTimerFired() {
        // timeout expired, check download retry
        if (SystemStateManager.get().getDownloadingEventRetryNumber() < 2) {
            SystemStateManager.get().setDownloadingEventRetryNumber(
                SystemStateManager.get().getDownloadingEventRetryNumber() + 1
            )
            // go to state downloading events again
            SystemStateManager.get().goToState(SystemState.DownloadingEvents)
        } else {
            // 2 retries are already proceeded
            // try to reconnect to the gateway
            GatewayClientHandler().disconnect()
            SystemStateManager.get().setDownloadingEventRetryNumber(0)
            SystemStateManager.get().goToState(SystemState.ConnectionLost)
        }
    }
}

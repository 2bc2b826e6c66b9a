/*
 * Handles the connection attempt to one device. Entering the state asks PanicButtonManager to
 * connect and starts a 5000 ms timer. Success moves to Connected, a timeout moves to
 * Disconnecting, and trigger mode 0 moves to Disconnected. A closed connection retries until three
 * attempts have been made, then moves to ConnectionFailed.
 */
package com.veldalia.panicbutton.panicbuttonstate

import com.veldalia.panicbutton.pbmanager.PanicButtonManager
import com.veldalia.utils.VeldaLiaLog

class PBConnectingState : PBBaseState() {
    override val LOGTAG: String = "PBConnectingState"
    /**
     * Number of the current attempt, starting at 1; it belongs to this instance and is only ever
     * incremented.
     */
    private var tryNumber = 1
    init {
        VeldaLiaLog.i("PanicButtonManager state : ${statusLabel}")
    }

    override val state: PBState
        get() = PBState.Connecting

    override fun initState() {
        sendLogToServer(METHOD_TYPE_OUTPUT, "Connect", "try number : $tryNumber")
        PanicButtonManager.get().connect(deviceAddress)

        sendLogToServer(METHOD_TYPE_OUTPUT, "startTimer", "")
        PanicButtonManager.get().startTimer(deviceAddress, 5000)
    }

    override fun leavingState() {
        sendLogToServer(METHOD_TYPE_OUTPUT, "stopTimer", "")
        PanicButtonManager.get().stopTimer(deviceAddress)
    }

    override fun onDeviceConnectionClosed() {
        VeldaLiaLog.i("State Machine - PanicButtonManager Status - " +
                statusLabel + " [onDeviceConnectionClosed]")
        sendLogToServer(METHOD_TYPE_INPUT, "onDeviceConnectionClosed", "")
        // Retry the connection up to three attempts
        VeldaLiaLog.d("onDeviceConnectionClosed attempt: " + (++tryNumber) + " ")

        // The counter is incremented inside the log call above, so removing that log would stop
        // the count. Trace: the first two closes raise it 1→2 and 2→3, each retrying; the third
        // close makes it 4 and the connection fails.
        if (tryNumber <= 3)
            // Retrying calls initState again without leavingState, so it connects again and starts
            // a new 5000 ms timer.
            initState()
        else
            PanicButtonManager.get().goToState(deviceAddress, PBState.ConnectionFailed)
    }

    override fun onDeviceConnectionSuccess() {
        VeldaLiaLog.i("State Machine - PanicButtonManager Status - " +
                statusLabel + " [onDeviceConnectionSuccess]")
        sendLogToServer(METHOD_TYPE_INPUT, "onDeviceConnectionSuccess", "")
        PanicButtonManager.get().goToState(deviceAddress, PBState.Connected)
    }

    override fun onPBTriggerModeChanged(param: Byte) {
        if (param == 0.toByte()) {
            VeldaLiaLog.i("State Machine - PanicButtonManager Status - " +
                    statusLabel + " [onPBTriggerModeChanged]")
            sendLogToServer(METHOD_TYPE_INPUT, "onPBTriggerModeChanged", "param = $param")
            PanicButtonManager.get().goToState(deviceAddress, PBState.Disconnected)
        }
    }

    /**
     * A connect that neither succeeds nor closes within 5000 ms ends in Disconnecting, with no
     * retry.
     */
    override fun onTimerFired() {
        sendLogToServer(METHOD_TYPE_INPUT, "onTimerFired", "")
        PanicButtonManager.get().goToState(deviceAddress, PBState.Disconnecting)
    }
}

/*
 * Sets the default behaviour of every panic-button connection state. Each input handler logs an
 * "undefined transition" error locally and reports it to the server. A subclass overrides only the
 * events it accepts and moves on through PanicButtonManager.goToState. initState and leavingState
 * are empty hooks for entering and leaving a state. sendLogToServer numbers each report with a
 * per-device counter kept in the manager's logSequenceMap, then sends it as a MsgClientLogReq
 * through the manager's gateway client handler.
 */
package com.veldalia.panicbutton.panicbuttonstate

import android.bluetooth.BluetoothGattDescriptor
import com.veldalia.gtwinterface.messages.miscellaneous.MsgClientLogReq
import com.veldalia.panicbutton.pbmanager.PanicButtonManager
import com.veldalia.utils.VeldaLiaLog

open class PBBaseState{
    /**
     * Each subclass overrides this to give the PBState it implements; the base gives BaseState.
     */
    open val state: PBState
        get() = PBState.BaseState

    /**
     * Categories sent as the fourth field of each server log line.
     */
    val METHOD_TYPE_INPUT = "Input"
    val METHOD_TYPE_OUTPUT = "Output"
    val METHOD_TYPE_CHANGING_STATE = "GoToState"
    val METHOD_TYPE_ERROR = "Error"

    /**
     * Defaults to LOGTAG, so overriding LOGTAG changes both the local log text and tag2 of server
     * reports.
     */
    open val statusLabel: String
        get() = LOGTAG

    open fun initState() {

    }

    open fun leavingState() {
    }

    open fun onDeviceFound(deviceAddress: String) {
        VeldaLiaLog.e("State Machine - PanicButtonManager Status - " +
                statusLabel + " [onDeviceFound] - error : undefined transition")
        sendLogToServer(METHOD_TYPE_INPUT, "onDeviceFound", "error : undefined transition")
    }

    open fun onDeviceNotFound() {
        VeldaLiaLog.e("State Machine - PanicButtonManager Status - " +
                statusLabel + " [onDeviceNotFound] - error : undefined transition")
        sendLogToServer(METHOD_TYPE_INPUT, "onDeviceNotFound", "error : undefined transition")
    }

    open fun onNewDeviceAcceptedbyUser() {
        VeldaLiaLog.e("State Machine - PanicButtonManager Status - " +
                statusLabel + " [onNewDeviceAcceptedbyUser] - error : undefined transition")
        sendLogToServer(METHOD_TYPE_INPUT, "onNewDeviceAcceptedbyUser", "error : undefined transition")
    }

    open fun onDeviceConnectionSuccess() {
        VeldaLiaLog.e("State Machine - PanicButtonManager Status - " +
                statusLabel + " [onDeviceConnectionSuccess] - error : undefined transition")
        sendLogToServer(METHOD_TYPE_INPUT, "onDeviceConnectionSuccess", "error : undefined transition")
    }

    open fun onDeviceConnectionClosed() {
        VeldaLiaLog.e("State Machine - PanicButtonManager Status - " +
                statusLabel + " [onDeviceConnectionClosed] - error : undefined transition")
        sendLogToServer(METHOD_TYPE_INPUT, "onDeviceConnectionClosed", "error : undefined transition")
    }

    /**
     * An unexpected timer tick is reported as "Timer fired" rather than as an undefined
     * transition.
     */
    open fun onTimerFired() {
        VeldaLiaLog.e("Timer fired while in state " + statusLabel)
        sendLogToServer(METHOD_TYPE_INPUT, "onTimerFired", "error : Timer fired")
    }

    open fun onServicesDiscovered() {
        VeldaLiaLog.e("State Machine - PanicButtonManager Status - " +
                statusLabel + " [onServicesDiscovered] - error : undefined transition")
        sendLogToServer(METHOD_TYPE_INPUT, "onServicesDiscovered", "error : undefined transition")
    }


    open fun onDescriptorWrite(descriptor: BluetoothGattDescriptor,
                                       status: Int) {
        VeldaLiaLog.e("State Machine - PanicButtonManager Status - " +
                statusLabel + " [onDescriptorWrite] - error : undefined transition")
        sendLogToServer(METHOD_TYPE_INPUT, "onDescriptorWrite", "error : undefined transition")
    }


    open fun onPBTriggerModeChanged(param: Byte) {
        VeldaLiaLog.e("State Machine - PanicButtonManager Status - " +
                statusLabel + " [onPBTriggerModeChanged] - error : undefined transition")
        sendLogToServer(METHOD_TYPE_INPUT, "onPBTriggerModeChanged", "error : undefined transition")
    }


    /**
     * Battery readings are accepted in any state, so the default only reports them, with no error.
     */
    open fun onBatteryLevelAcquired() {
        sendLogToServer(METHOD_TYPE_INPUT, "onBatteryLevelAcquired", "")
    }

    /**
     * A state that doesn't override this moves to BluetoothDisabled when Bluetooth turns off;
     * Bluetooth turning on is an error unless the state expects it.
     */
    open fun onBluetoothStatus(bluetoothEnabled: Boolean) {
        if(bluetoothEnabled) {
            VeldaLiaLog.e("State Machine - PanicButtonManager Status - " +
                    statusLabel + " [onBluetoothStatus - Bluetooth Enabled] - error : undefined transition")
            sendLogToServer(METHOD_TYPE_INPUT, "onBluetoothStatus", "Bluetooth Enabled - error : undefined transition")
        } else {
            VeldaLiaLog.i("State Machine - PanicButtonManager Status - " +
                    statusLabel + " [onBluetoothStatus - Bluetooth Disabled]")
            sendLogToServer(METHOD_TYPE_INPUT, "onBluetoothStatus", "Bluetooth Disabled")
            PanicButtonManager.get().goToState(deviceAddress, PBState.BluetoothDisabled)
        }
    }

    open val LOGTAG: String = "PBBaseState"

    /**
     * Until an address is assigned, reports are counted under the empty key of logSequenceMap.
     */
    var deviceAddress: String = ""

    fun sendLogToServer(methodLogType: String, methodName: String, log: String)
    {
        VeldaLiaLog.d("sendLogToServer deviceAddress: " + deviceAddress + ", methodLogType: " + methodLogType + ", methodName: " + methodName + ", log: " + log)

        val deviceAddressLength = deviceAddress.length

        // Entries logged before the address was known move to the device address
        if (deviceAddressLength > 0) {
            // Example: two reports sent before the address is known leave the empty key at 2. On
            // the first report for address A, that 2 replaces any count A had, the empty key is
            // removed, and the increment below makes this report number 3.
            if (PanicButtonManager.get().logSequenceMap[""] != null) {
                PanicButtonManager.get().logSequenceMap[deviceAddress] = PanicButtonManager.get().logSequenceMap[""] ?: 0
                PanicButtonManager.get().logSequenceMap.remove("")
            }
        }

        // A missing entry counts as 0, so each address's first report is numbered 1.
        PanicButtonManager.get().logSequenceMap[deviceAddress] = (PanicButtonManager.get().logSequenceMap[deviceAddress] ?: 0) + 1
        val sequenceNumber = PanicButtonManager.get().logSequenceMap[deviceAddress] ?: 0
        val deviceBattery = PanicButtonManager.get().getBattery(deviceAddress)
        // Each field is followed by ';', giving sequence;address;battery;type;method;log; so an
        // empty log text still ends with ";;".
        var logToSend = "${sequenceNumber};${deviceAddress};${deviceBattery};${methodLogType};${methodName};${log};"
        val msgClientLogReq = MsgClientLogReq()
        msgClientLogReq.tag1("PanicButton2")
        msgClientLogReq.tag2(statusLabel)
        msgClientLogReq.tag3(logToSend)
        // The sequence number doubles as the message's localId.
        msgClientLogReq.localId(sequenceNumber)
        // !! throws if the manager's gatewayClientHandler is still null.
        PanicButtonManager.get().gatewayClientHandler!!.sendMessage(msgClientLogReq)
    }
}

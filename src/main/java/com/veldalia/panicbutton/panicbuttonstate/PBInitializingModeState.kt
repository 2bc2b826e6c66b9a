/*
 * Runs the panic button's setup step after service discovery. On entry it starts a 15000 ms timer
 * for the device and walks the discovered GATT services, asking the manager to turn on button and
 * three-axis notifications and to write a connection-control characteristic. Each descriptor-write
 * callback then sets one of four flags, and the state moves to Ready only once all four are set. A
 * failed write returns the device to DiscoveringServices, a trigger-mode change or a timer expiry
 * sends it to Disconnecting, and a closed connection sends it to DeviceLost.
 */
package com.veldalia.panicbutton.panicbuttonstate

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService

import com.veldalia.panicbutton.pbmanager.PBConstants
import com.veldalia.panicbutton.pbmanager.PanicButtonManager
import com.veldalia.utils.VeldaLiaLog

class PBInitializingModeState : PBBaseState() {
    override val LOGTAG: String = PBInitializingModeState::class.java.simpleName

    /**
     * Each of these four flags becomes true only after a GATT_SUCCESS descriptor write for its own
     * characteristic, and together they gate the move to Ready.
     */
    private var mAxisXDescriptorWrite = false
    private var mAxisYDescriptorWrite = false
    private var mAxisZDescriptorWrite = false
    private var mButtonDescriptorWrite = false

    init {
        VeldaLiaLog.v("PanicButtonManager state :" + statusLabel + " ")
    }

    override val state: PBState
        get() = PBState.InitializingMode

    /**
     * The timer starts before any notification request, so a device that never confirms all four
     * descriptor writes within 15000 ms ends up in onTimerFired.
     */
    override fun initState() {
        sendLogToServer(METHOD_TYPE_OUTPUT, "startTimer", "")
        PanicButtonManager.get().startTimer(deviceAddress, 15000)
        setAllCharacteristicNotifications()
    }

    /**
     * Stops the timer started in initState whichever state comes next, so the timer is not left
     * running after setup ends.
     */
    override fun leavingState() {
        sendLogToServer(METHOD_TYPE_OUTPUT, "stopTimer", "")
        PanicButtonManager.get().stopTimer(deviceAddress)
    }

    private fun setAllCharacteristicNotifications() {
        // Flags are cleared first so that writes confirmed in an earlier pass do not count toward
        // this one.
        resetCharacteristicWriteBooleans()
        var gattServices: List<BluetoothGattService> = ArrayList()
        val mGattServer =
            PanicButtonManager.get().getGatt(deviceAddress)
        // With no GATT or a null service list, the loop runs zero times and no request is sent, so
        // the state waits for the timer.
        if (mGattServer != null) gattServices = mGattServer.services ?: ArrayList()
        for (gattService in gattServices) {
            // Services whose UUID matches none of the three branches are skipped.
            if (gattService.uuid == PBConstants.SERVICE_VSN_SIMPLE_SERVICE) {
                VeldaLiaLog.d("PanicButtonManager onServicesDiscovered - VSN Simple Service Discovered")
                sendLogToServer(METHOD_TYPE_OUTPUT, "enableForDetect", "")
                // CHAR_DETECTION_CONFIG is not one of the four UUIDs checked in onDescriptorWrite,
                // so a callback on it never sets a flag.
                PanicButtonManager.get().enableForDetect(
                    PanicButtonManager.get()
                        .getGatt(deviceAddress), gattService.getCharacteristic(
                        PBConstants.CHAR_DETECTION_CONFIG
                    )
                )
                sendLogToServer(METHOD_TYPE_OUTPUT, "setCharacteristic", "Button Press/Release")
                val mGatt =
                    PanicButtonManager.get().getGatt(deviceAddress)
                // The request is skipped when the GATT is null. A skipped request leaves its flag
                // false, so Ready is not reached and the timer decides the outcome.
                if (mGatt != null) PanicButtonManager.get().setCharacteristicNotification(
                    mGatt,
                    gattService.getCharacteristic(PBConstants.CHAR_DETECTION_NOTIFY),
                    true
                )
            } else if (gattService.uuid == PBConstants.SERVICE_VSN_ACCELEROMETER_SERVICE) {
                VeldaLiaLog.d("PanicButtonManager onServicesDiscovered - VSN accelerometer Service Discovered")
                sendLogToServer(METHOD_TYPE_OUTPUT, "setCharacteristic", "Axis X Detection")
                var mGatt =
                    PanicButtonManager.get().getGatt(deviceAddress)
                // The X, Y and Z notification requests are sent one after another, and the GATT is
                // fetched again before each one; each axis maps to its own flag in
                // onDescriptorWrite.
                if (mGatt != null) PanicButtonManager.get().setCharacteristicNotification(
                    mGatt,
                    gattService.getCharacteristic(PBConstants.AXIS_X_DETECTION_NOTIFY),
                    true
                )
                sendLogToServer(METHOD_TYPE_OUTPUT, "setCharacteristic", "Axis Y Detection")
                mGatt =
                    PanicButtonManager.get().getGatt(deviceAddress)
                if (mGatt != null) PanicButtonManager.get().setCharacteristicNotification(
                    mGatt,
                    gattService.getCharacteristic(PBConstants.AXIS_Y_DETECTION_NOTIFY),
                    true
                )
                sendLogToServer(METHOD_TYPE_OUTPUT, "setCharacteristic", "Axis Z Detection")
                mGatt =
                    PanicButtonManager.get().getGatt(deviceAddress)
                if (mGatt != null) PanicButtonManager.get().setCharacteristicNotification(
                    mGatt,
                    gattService.getCharacteristic(PBConstants.AXIS_Z_DETECTION_NOTIFY),
                    true
                )
            } else if (gattService.uuid == PBConstants.CONNECTION_CONTROL_SERVICE) {
                VeldaLiaLog.d("PanicButtonManager onServicesDiscovered - VSN connection controle Service Discovered")
                sendLogToServer(METHOD_TYPE_OUTPUT, "setCharacteristic", "Panic Button Delays")
                // A fixed 8-byte value is written here. This characteristic has no flag, so the
                // result of this write does not affect the move to Ready.
                PanicButtonManager.get().writeCharacteristic(
                    PanicButtonManager.get()
                        .getGatt(deviceAddress), gattService.getCharacteristic(
                        PBConstants.CONNECTION_INTERVAL_LATENCY_CHARACTERISTIC
                    ), byteArrayOf(0x40.toByte(), 0x00.toByte(), 0x50.toByte(), 0x00.toByte(), 0x00.toByte(), 0x00.toByte(), 0x85.toByte(), 0x02.toByte())
                )
            }
        }
    }

    private fun resetCharacteristicWriteBooleans() {
        mAxisXDescriptorWrite = false
        mAxisYDescriptorWrite = false
        mAxisZDescriptorWrite = false
        mButtonDescriptorWrite = false
    }

    /**
     * Matches the descriptor by its characteristic's UUID. On success it sets that
     * characteristic's flag, and on any other status it sends the device to DiscoveringServices.
     * Descriptors of other characteristics are only logged before the final check.
     */
    override fun onDescriptorWrite(descriptor: BluetoothGattDescriptor, status: Int) {
        VeldaLiaLog.i("State Machine - PanicButtonManager Status - " + statusLabel + " [onSetCharacteristic]")
        if (descriptor.characteristic.uuid == PBConstants.AXIS_X_DETECTION_NOTIFY) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                VeldaLiaLog.v("onDescriptorWrite, Axis X Detection, GATT_SUCCESS")
                sendLogToServer(METHOD_TYPE_INPUT, "onSetCharacteristic", "onSetCharacteristic, Axis X Detection, GATT_SUCCESS")
                mAxisXDescriptorWrite = true
            } else {
                VeldaLiaLog.e("onDescriptorWrite, Axis X Detection, status : $status")
                sendLogToServer(METHOD_TYPE_INPUT, "onSetCharacteristic", "onSetCharacteristic, Axis X Detection, status : $status")
                PanicButtonManager.get().goToState(deviceAddress, PBState.DiscoveringServices)
            }
        } else if (descriptor.characteristic.uuid == PBConstants.AXIS_Y_DETECTION_NOTIFY) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                VeldaLiaLog.v("onDescriptorWrite, Axis Y Detection, GATT_SUCCESS")
                sendLogToServer(METHOD_TYPE_INPUT, "onSetCharacteristic", "onSetCharacteristic, Axis Y Detection, GATT_SUCCESS")
                mAxisYDescriptorWrite = true
            } else {
                VeldaLiaLog.e("onDescriptorWrite, Axis Y Detection, status : $status")
                sendLogToServer(METHOD_TYPE_INPUT, "onSetCharacteristic", "onSetCharacteristic, Axis Y Detection, status : $status")
                PanicButtonManager.get().goToState(deviceAddress, PBState.DiscoveringServices)
            }
        } else if (descriptor.characteristic.uuid == PBConstants.AXIS_Z_DETECTION_NOTIFY) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                VeldaLiaLog.v("onDescriptorWrite, Axis Z Detection, GATT_SUCCESS")
                sendLogToServer(METHOD_TYPE_INPUT, "onSetCharacteristic", "onSetCharacteristic, Axis Z Detection, GATT_SUCCESS")
                mAxisZDescriptorWrite = true
            } else {
                VeldaLiaLog.e("onDescriptorWrite, Axis Z Detection, status : $status")
                sendLogToServer(METHOD_TYPE_INPUT, "onSetCharacteristic", "onSetCharacteristic, Axis Z Detection, status : $status")
                PanicButtonManager.get().goToState(deviceAddress, PBState.DiscoveringServices)
            }
        } else if (descriptor.characteristic.uuid == PBConstants.CHAR_DETECTION_NOTIFY) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                VeldaLiaLog.v("onDescriptorWrite, Button Press/Relase, GATT_SUCCESS")
                sendLogToServer(METHOD_TYPE_INPUT, "onSetCharacteristic", "onSetCharacteristic, Button Press/Release, GATT_SUCCESS")
                mButtonDescriptorWrite = true
            } else {
                VeldaLiaLog.e("onDescriptorWrite, Button Press/Relase, status : $status")
                sendLogToServer(METHOD_TYPE_INPUT, "onSetCharacteristic", "onSetCharacteristic, Button Press/Release, status : $status")
                PanicButtonManager.get().goToState(deviceAddress, PBState.DiscoveringServices)
            }
        }
        // This check runs after every callback, so the last of the four successes, in any order,
        // triggers Ready. For example, the order X, button, Z, Y moves on at Y. A failed callback
        // leaves its flag false, so it never passes this check.
        if (mAxisXDescriptorWrite && mAxisYDescriptorWrite && mAxisZDescriptorWrite && mButtonDescriptorWrite) {
            // The device's entry in numberOfInitMap is reset to 0 just before the move to Ready.
            PanicButtonManager.get().numberOfInitMap[deviceAddress] = 0
            PanicButtonManager.get().goToState(deviceAddress, PBState.Ready)
        }
    }

    /**
     * During setup, any trigger-mode change, whatever its param, ends setup by going to
     * Disconnecting.
     */
    override fun onPBTriggerModeChanged(param: Byte) {
        VeldaLiaLog.i("State Machine - PanicButtonManager Status - " + statusLabel + " [onPBTriggerModeChanged]")
        sendLogToServer(METHOD_TYPE_INPUT, "onPBTriggerModeChanged", "param = $param")
        PanicButtonManager.get().goToState(deviceAddress, PBState.Disconnecting)
    }

    override fun onDeviceConnectionClosed() {
        VeldaLiaLog.i("State Machine - PanicButtonManager Status - " + statusLabel + " [onDeviceConnectionClosed]")
        sendLogToServer(METHOD_TYPE_INPUT, "onDeviceConnectionClosed", "")
        PanicButtonManager.get().goToState(deviceAddress, PBState.DeviceLost)
    }

    /**
     * Reached when the 15000 ms timer from initState expires before all four flags are set.
     */
    override fun onTimerFired() {
        // Time out
        sendLogToServer(METHOD_TYPE_INPUT, "onTimerFired", "")
        PanicButtonManager.get().goToState(deviceAddress, PBState.Disconnecting)
    }

}

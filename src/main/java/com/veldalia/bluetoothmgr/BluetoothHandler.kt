/*
 * Relays BluetoothManager events to a single IBluetoothListener. The manager calls fireEvent,
 * which posts a Message to this handler, and handleMessage then dispatches it to the listener by
 * the event's ordinal. deregisterHandler clears the listener before unregistering, so messages
 * still queued are dropped. The remaining methods forward to the BluetoothManager singleton.
 */
package com.veldalia.bluetoothmgr

import android.bluetooth.le.ScanResult
import android.os.Looper
import android.os.Message
import com.veldalia.base.HandlerBase
import A.AppLogger

class BluetoothHandler : HandlerBase {

    constructor() : super()
    constructor(looper: Looper) : super(looper)

    // static
    enum class BluetoothEvent {
        STATUS_CHANGED,
        DEVICE_STATUS_CHANGED,
        SCAN_RESULT
    }

    // private
    private var callbackInterface: IBluetoothListener? = null

    // public
    override fun registerHandler() {
        BluetoothManager.get().registerHandler(this);
    }

    override fun deregisterHandler() {
        callbackInterface = null
        BluetoothManager.get().unregisterHandler(this);
    }

    fun mapCallbackInterface(theCallbackInterface: IBluetoothListener?) {
        callbackInterface = theCallbackInterface
    }

    /**
     * Posting instead of calling the listener directly means callbacks run on this handler's
     * looper thread, whatever thread fires the event. Events fired before mapCallbackInterface are
     * lost, not queued.
     */
    override fun fireEvent(eventEnum: Int, obj: Any?, param1: Int, param2: Int) {
        if (callbackInterface != null) {
            val msg = this.obtainMessage()
            msg.what = eventEnum
            msg.obj = obj
            msg.arg1 = param1
            msg.arg2 = param2
            this.sendMessage(msg)
        }
    }

    override fun handleMessage(msg: Message) {
        // Checked again because the listener can be cleared between posting and delivery. Each
        // msg.obj cast relies on the sender supplying the matching type; any other type throws
        // ClassCastException.
        if (callbackInterface != null) {
            when (msg.what) {
                BluetoothEvent.STATUS_CHANGED.ordinal -> {
                    callbackInterface!!.onBluetoothStatusChanged()
                }

                BluetoothEvent.DEVICE_STATUS_CHANGED.ordinal -> {
                    callbackInterface!!.onBluetoothDeviceEvent(msg.obj as BluetoothDeviceEvent)
                }

                BluetoothEvent.SCAN_RESULT.ordinal -> {
                    callbackInterface!!.onBLEScanResult(msg.obj as ScanResult)
                }

                else -> {
                    AppLogger.e("handleMessage - The event type is unknown (value : ", msg.what, ")")
                }
            }
        }
    }

    // Methods
    fun isBluetoothOn(): Boolean {
        return BluetoothManager.get().isBluetoothOn
    }

    fun isBluetoothHeadsetConnected(): Boolean {
        return BluetoothManager.get().isBluetoothHeadsetConnected
    }

    fun setSCOOn() {
        // Returns silently when the manager does not exist yet, whereas the other forwarding
        // methods call get() unconditionally.
        if (!BluetoothManager.isInstantiated()) return
        BluetoothManager.get().setSCOOn()
    }

    fun setSCOOff() {
        if (!BluetoothManager.isInstantiated()) return
        BluetoothManager.get().setSCOOff()
    }

    fun bluetoothPermissionEnabled() {
        BluetoothManager.get().bluetoothPermissionEnabled()
    }

    fun startBLEScan() {
        BluetoothManager.get().startBLEScan(this)
    }

    fun stopBLEScan() {
        BluetoothManager.get().stopBLEScan(this)
    }

    fun screenIsOff() {
        BluetoothManager.get().screenIsOff()
    }
}

/*
 * Builds the team-management request that carries a device id, a battery voltage and a timestamp,
 * and writes them into a ByteBuffer. length() must count exactly the bytes that writeBuffer()
 * emits: the device id attribute, a 4-byte int and an 8-byte long.
 */
package com.veldalia.gtwinterface.messages.team

import alerts.AlertNotifier
import com.veldalia.gtwinterface.MessageIds
import com.veldalia.gtwinterface.attrs.AttrString
import com.veldalia.gtwinterface.messages.AbsMsgReq
import com.veldalia.utils.VeldaLiaAppContext
import com.veldalia.utils.VeldaLiaLog
import java.nio.ByteBuffer

class MsgUpdateBeaconReq : AbsMsgReq() {
    private val _deviceId: AttrString
    /**
     * Stays at -1 unless a caller sets it, and is written unchanged as a 4-byte int.
     */
    var batteryVoltage: Int = BATTERY_VOLTAGE_UNDEFINED
    var dateTime: Long = 0
    var deviceId: String
        get() = _deviceId.string()
        set(value) {
            _deviceId.string(value)
        }

    init {
        serviceId = MessageIds.Service.SVC_TEAM_MNGT
        messageId = MessageIds.Message.MSG_UPDATE_BEACON_REQ
        _deviceId = AttrString()
    }

    override fun dump() {
        VeldaLiaLog.d("MsgUpdateBeaconReq")
        AlertNotifier.notify("deviceId: ", deviceId)
        VeldaLiaLog.d("- battery voltage: " + batteryVoltage + "mv")
        VeldaLiaLog.d("- date time: " + dateTime)
    }

    override fun length(): Int {
        /**
         * 1. deviceId att
         * 2. battery voltage : 4 //  actual voltage in mv *
         * 3. dateTime : 8
         */
        return (_deviceId.length()
            + 8
            + 4)
    }

    /**
     * The fields go out as device id, then voltage, then converted timestamp. This order is the
     * wire layout, and length() adds the same 4 + 8 bytes after the attribute.
     */
    override fun writeBuffer(bufferToWrite: ByteBuffer) {
        bufferToWrite.let {
            _deviceId.writeBuffer(it)
            it.putInt(batteryVoltage)
            it.putLong(VeldaLiaAppContext.convertTimeFromLinuxToWindows(dateTime))
        }
    }

    companion object {
        const val BATTERY_VOLTAGE_UNDEFINED = -1
    }
}

package com.veldalia.gtwinterface.messages.crisis

import longdump.LongDumper
import stringdump.StringDumper
import com.veldalia.gtwinterface.MessageIds
import com.veldalia.gtwinterface.attrs.AttrString
import com.veldalia.gtwinterface.attrs.AttrWString
import com.veldalia.gtwinterface.messages.AbsMsgReq
import com.veldalia.utils.VeldaLiaAppContext
import com.veldalia.utils.VeldaLiaLog
import java.nio.ByteBuffer

/**
 * Defines the Crisis Management Call Contact Request Message sent Client to Gateway.
 */
class MsgCrisisCallContactReq : AbsMsgReq
{
    // The name is held as a wide string attribute and the phone number as a plain string
    // attribute. The properties below read and write these attributes, so length() and
    // writeBuffer() always use the current encoded values.
    private val _name: AttrWString = AttrWString()
    private val _phoneNumber: AttrString = AttrString()

    /**
     * The time/date of the request.
     */
    var dateTime: Long = 0

    /**
     * The ID of the crisis alert.
     */
    var alertId: Long = 0

    /**
     * ID of the item that sent the message.
     */
    var itemId: Int = 0

    /**
     * The contact name to call.
     */
    var name: String
        get() { return _name.string() }
        set(value) { _name.string(value) }

    /**
     * The contact phone # to call.
     */
    var phoneNumber: String
        get() { return _phoneNumber.string() }
        set(value) { _phoneNumber.string(value) }

    /**
     * Constructor for a crisis call contact request.
     */
    constructor()
    {
        // The service and message ids together identify this message type to the gateway.
        serviceId = MessageIds.Service.SVC_CRISIS_MNGT
        messageId = MessageIds.Message.MSG_CRISIS_CALL_CONTACT_REQ
    }

    override fun length(): Int
    {
        // 8 (dateTime) + 8 (alertId) + 4 (itemId) + both encoded string lengths. For example,
        // strings encoding to 10 and 6 bytes give 36. This must equal what writeBuffer() puts.
        return 8 + 8 + 4 + _name.length() + _phoneNumber.length()
    }

    // The field order here is the wire layout: time, alert id, item id, name, phone number.
    override fun writeBuffer(bufferToWrite: ByteBuffer)
    {
        // Write the time after converting it to Windows time.
        bufferToWrite.putLong(VeldaLiaAppContext.convertTimeFromLinuxToWindows(dateTime))

        // Write the crisis alert id.
        bufferToWrite.putLong(alertId)

        // Write the item id of the control.
        bufferToWrite.putInt(itemId)

        // Write the name to call.
        _name.writeBuffer(bufferToWrite)

        // Write the phone # to call.
        _phoneNumber.writeBuffer(bufferToWrite)
    }

    /**
     * Debug display of this class.
     */
    override fun dump()
    {
        VeldaLiaLog.v("MsgCrisisCallContactReq:")

        // The time of this request.
        LongDumper.dump("- dateTime: ", dateTime)

        LongDumper.dump("- alertId: ", alertId)

        // Dump the item id of the control.
        VeldaLiaLog.v("- itemId: $itemId")

        // Dump the name of the contact.
        VeldaLiaLog.v("- name: $name")

        // Dump the phone # to call.
        StringDumper.dump("- phoneNumber: ", phoneNumber)
    }
}

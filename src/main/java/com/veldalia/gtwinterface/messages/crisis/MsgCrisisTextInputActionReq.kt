package com.veldalia.gtwinterface.messages.crisis

import longdump.LongDumper
import stringdump.StringDumper
import com.veldalia.gtwinterface.MessageIds
import com.veldalia.gtwinterface.attrs.AttrWString
import com.veldalia.gtwinterface.messages.AbsMsgReq
import com.veldalia.utils.VeldaLiaAppContext
import com.veldalia.utils.VeldaLiaLog
import java.nio.ByteBuffer

/**
 * Defines the Crisis Management Text Input Action Request Message sent by the Client to
 * Gateway.
 */
class MsgCrisisTextInputActionReq : AbsMsgReq
{
    /**
     * The time/date of the request.
     */
    var dateTime: Long = 0

    /**
     * The ID of the crisis alert.
     */
    var alertId: Long = 0

    /**
     * The ID of the crisis.
     */
    var crisisId: Long = 0

    /**
     * Control item ID of the control that sent the message.
     */
    var itemId: Int = 0

    /**
     * The text input action.
     */
    private var valueAttrWString: AttrWString

    // The getter and setter work on valueAttrWString, so length() and writeBuffer() see the latest
    // text.
    var value: String
        get() = this.valueAttrWString.string()
        set(newValue)
        {
            // The setter replaces the attribute with a new AttrWString built from the text rather
            // than updating the existing one.
            this.valueAttrWString = AttrWString(newValue)
        }

    /**
     * Crisis Management Text Input Action Request Message
     */
    constructor()
    {
        // Set the service Id to the crisis management id.
        serviceId = MessageIds.Service.SVC_CRISIS_MNGT

        // Set the message id to the crisis text input action request id.
        messageId = MessageIds.Message.MSG_CRISIS_TEXT_INPUT_ACTION_REQ

        // Initialize the data to default values.
        valueAttrWString = AttrWString()
    }

    /**
     * Length overlay of this Text Input Action Request message
     */
    override fun length(): Int
    {
        // Return the length of the static fields + the text input action string length.
        return 8 + 8 + 8 + 4 + valueAttrWString.length()
    }

    // The static part is 8 (time) + 8 (crisisId) + 8 (alertId) + 4 (itemId) = 28 bytes, followed
    // by the encoded text. For example, text encoding to 12 bytes gives 40. The crisis id is
    // written before the alert id, which differs from the order of the declarations.
    override fun writeBuffer(bufferToWrite: ByteBuffer)
    {
        // Write the time after converting it to Windows time.
        bufferToWrite.putLong(VeldaLiaAppContext.convertTimeFromLinuxToWindows(dateTime))

        // Write the crisis id.
        bufferToWrite.putLong(crisisId)

        // Write the alert id.
        bufferToWrite.putLong(alertId)

        // Write the control id of the control sending the TextInputAction reply.
        bufferToWrite.putInt(itemId)

        // Write the text input action string.
        valueAttrWString.writeBuffer(bufferToWrite)
    }

    /**
     * Debug display of this class.
     */
    override fun dump()
    {
        VeldaLiaLog.v("MsgCrisisTextInputActionReq:")

        // Dump the dateTime.
        LongDumper.dump("- dateTime: ", dateTime)

        // Dump the crisis id.
        LongDumper.dump("- crisisId: ", crisisId)

        // Dump the crisis alert id.
        LongDumper.dump("- alertId: ", alertId)

        // Dump the control Id.
        VeldaLiaLog.v("- itemId: $itemId")

        // Dump the text input action string.
        StringDumper.dump("- value: ", value)
    }
}

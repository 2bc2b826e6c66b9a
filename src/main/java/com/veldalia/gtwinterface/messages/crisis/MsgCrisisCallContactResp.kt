package com.veldalia.gtwinterface.messages.crisis

import longdump.LongDumper
import valuedump.DumpValueFormatter
import com.veldalia.gtwinterface.MessageIds
import com.veldalia.gtwinterface.messages.AbsMsgResp
import com.veldalia.gtwinterface.messages.ActionResult
import com.veldalia.utils.VeldaLiaLog
import java.nio.ByteBuffer

/**
 * Defines the Crisis Management Call Contacts Response Message sent Gateway to Client.
 */
class MsgCrisisCallContactResp : AbsMsgResp
{
    // Only the raw byte is kept, and result decodes it through ActionResult.fromValue on every
    // access.
    private var resultByte: Byte = 0

    /**
     * ID of the crisis alert.
     */
    var alertId: Long = 0

    /**
     * ID of the item that sent the message.
     */
    var itemId: Int = 0

    /**
     * Constructor for a crisis call contact response.
     */
    constructor(): super()
    {
        serviceId = MessageIds.Service.SVC_CRISIS_MNGT
        messageId = MessageIds.Message.MSG_CRISIS_CALL_CONTACT_RESP
    }

    /**
     * Result of the call contact operation.
     *
     * See the ActionResult enumeration for possible error codes.
     */
    val result: ActionResult get() = ActionResult.fromValue(resultByte)

    override fun length(): Int
    {
        // 1 (result) + 8 (alertId) + 4 (itemId) = 13 bytes.
        return 1 + 8 + 4
    }

    // Fields are read in the order result, alertId, itemId. With fewer than 13 bytes remaining,
    // ByteBuffer throws BufferUnderflowException partway through.
    override fun readBuffer(bufferToRead: ByteBuffer)
    {
        // Read the result code.
        resultByte = bufferToRead.get()

        // Read the crisis alert id.
        alertId = bufferToRead.long

        // Read the item id back.
        itemId = bufferToRead.int
    }

    /**
     * Debug display of this class.
     */
    override fun dump()
    {
        VeldaLiaLog.v("MsgCrisisCallContactsResp:")

        // The result of the command.
        VeldaLiaLog.v("- result: $result")

        // Dump the crisis alert id.
        LongDumper.dump("- alertId: ", alertId)

        // Dump the control id of the response.
        DumpValueFormatter.dump("- itemId: ", itemId)
    }
}

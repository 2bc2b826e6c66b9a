package com.veldalia.gtwinterface.messages.crisis

import longdump.LongDumper
import valuedump.DumpValueFormatter
import com.veldalia.gtwinterface.MessageIds
import com.veldalia.gtwinterface.messages.AbsMsgResp
import com.veldalia.gtwinterface.messages.ActionResult
import com.veldalia.utils.VeldaLiaLog
import java.nio.ByteBuffer

/**
 * Defines the Crisis Management Select Action Response Message sent by Gateway to Client.
 */
class MsgCrisisSelectActionResp : AbsMsgResp
{
    // These properties have no initializers, so the constructor must assign every one of them.
    // resultByte stays raw, and result decodes it on access.
    private var resultByte: Byte

    /**
     * Control item ID of the control that sent the message.
     */
    var itemId: Int

    /**
     * ID of the crisis alert.
     */
    var alertId: Long

    /**
     * ID of the crisis.
     */
    var crisisId: Long

    /**
     * Result of the select action operation.
     *
     * See the ActionResult enumeration for possible error codes.
     */
    val result: ActionResult get() = ActionResult.fromValue(resultByte)

    /**
     * Constructor for a Select Action control response message.
     */
    constructor() : super()
    {
        // Set the service Id to the crisis management id.
        serviceId = MessageIds.Service.SVC_CRISIS_MNGT

        // Set the message id to the crisis select action response id.
        messageId = MessageIds.Message.MSG_CRISIS_SELECT_ACTION_RESP

        // Initialize the data to defaults.
        resultByte = 0
        // Zero defaults hold until readBuffer() fills the fields.
        itemId = 0
        alertId = 0
        crisisId = 0
    }

    override fun length(): Int
    {
        // 1 (result) + 4 (itemId) + 8 (alertId) + 8 (crisisId) = 21 bytes. Here itemId comes
        // before the ids, unlike the call contact response.
        return 1 + 4 + 8 + 8
    }

    /**
     * Debug display of this class.
     */
    override fun dump()
    {
        VeldaLiaLog.v("MsgCrisisSelectActionResp:")

        // The result of the select action operation.
        VeldaLiaLog.v("- result: $result")

        // Dump the control id of the response.
        DumpValueFormatter.dump("- itemId: ", itemId)

        LongDumper.dump("- alertId: ", alertId)

        LongDumper.dump("- crisisId: ", crisisId)
    }

    // The read order must stay result, itemId, alertId, crisisId to match length(). A shorter
    // buffer throws BufferUnderflowException.
    override fun readBuffer(bufferToRead: ByteBuffer)
    {
        // Read the result code.
        resultByte = bufferToRead.get()

        // Read the control item id back.
        itemId = bufferToRead.int

        // Read the crisis alert id.
        alertId = bufferToRead.long

        // Read the crisis id back.
        crisisId = bufferToRead.long
    }
}

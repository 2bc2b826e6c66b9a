package com.veldalia.gtwinterface.messages.crisis

import longdump.LongDumper
import valuedump.DumpValueFormatter
import com.veldalia.gtwinterface.MessageIds
import com.veldalia.gtwinterface.messages.AbsMsgResp
import com.veldalia.gtwinterface.messages.ActionResult
import com.veldalia.utils.VeldaLiaLog
import java.nio.ByteBuffer

/**
 * Defines the Crisis Management Text Input Action Response Message sent by Gateway to Client.
 */
class MsgCrisisTextInputActionResp : AbsMsgResp
{
    // These properties have no initializers, so the constructor must assign every one of them.
    // resultByte stays raw, and result decodes it through ActionResult.fromValue.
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
     * ID of a crisis.
     */
    var crisisId: Long

    /**
     * Result of the text input action operation.
     *
     * See the ActionResult enumeration for possible error codes.
     */
    val result: ActionResult get() = ActionResult.fromValue(resultByte)

    /**
     * Constructor for a Text Input Action control response message.
     */
    constructor() : super()
    {
        // Set the service Id to the crisis management id.
        serviceId = MessageIds.Service.SVC_CRISIS_MNGT

        // Set the message id to the crisis text input action response id.
        messageId = MessageIds.Message.MSG_CRISIS_TEXT_INPUT_ACTION_RESP

        // Initialize the data to defaults.
        resultByte = 0
        // Zero defaults hold until readBuffer() fills the fields.
        itemId = 0
        alertId = 0
        crisisId = 0
    }

    override fun length(): Int
    {
        // 1 (result) + 4 (itemId) + 8 (alertId) + 8 (crisisId) = 21 bytes.
        return 1 + 4 + 8 + 8
    }

    /**
     * Debug display of this class.
     */
    override fun dump()
    {
        VeldaLiaLog.v("MsgCrisisTextInputActionResp:")

        // The result of the text input action operation.
        VeldaLiaLog.v("- result: $result")

        // Dump the control id of the response.
        DumpValueFormatter.dump("- itemId: ", itemId)

        LongDumper.dump("- alertId: ", alertId)

        LongDumper.dump("- crisisId: ", crisisId)
    }

    // The read order must stay result, itemId, alertId, crisisId to match length(). With fewer
    // than 21 bytes remaining, ByteBuffer throws BufferUnderflowException partway through.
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

package com.veldalia.gtwinterface.messages.crisis

import longdump.LongDumper
import valuedump.DumpValueFormatter
import com.veldalia.gtwinterface.MessageIds
import com.veldalia.gtwinterface.messages.AbsMsgReq
import com.veldalia.utils.VeldaLiaAppContext
import com.veldalia.utils.VeldaLiaLog
import java.nio.ByteBuffer

/**
 * Defines the Crisis Management Select Action Request Message sent by the Client to Gateway.
 */
class MsgCrisisSelectActionReq : AbsMsgReq
{
    /**
     * The time/date of the request.
     */
    var dateTime: Long = 0

    /**
     * The ID of the crisis we are selecting the action for.
     */
    var crisisId: Long = 0

    /**
     * The ID of the crisis alert we are selecting the action for.
     */
    var alertId: Long = 0

    /**
     * Control item ID of the control that sent the message.
     */
    var itemId: Int = 0

    /**
     * Array of selected answers.
     */
    var selectedAnswers: ArrayList<Byte> = ArrayList()

    /**
     * Constructor for a crisis select action request.
     */
    constructor()
    {
        // Set the service Id to the crisis management id.
        serviceId = MessageIds.Service.SVC_CRISIS_MNGT

        // Set the message id to the crisis select action request id.
        messageId = MessageIds.Message.MSG_CRISIS_SELECT_ACTION_REQ
    }

    /**
     * Length overlay of this Select Action Request message
     */
    override fun length(): Int
    {
        // 8 (dateTime) + 8 (crisisId) + 8 (alertId) + 4 (itemId) + 2 (count) + 1 per answer. For
        // example, 3 answers give 33 bytes.
        return 8 + 8 + 8 + 4 + 2 + (1 * selectedAnswers.size)
    }

    // Layout is time, crisis id, alert id, item id, a 16-bit answer count, then the answers. The
    // count is written with toShort(), so it only matches length() while the list holds no more
    // than Short.MAX_VALUE entries.
    override fun writeBuffer(bufferToWrite: ByteBuffer)
    {
        // Write the time after converting it to Windows time.
        bufferToWrite.putLong(VeldaLiaAppContext.convertTimeFromLinuxToWindows(dateTime))

        // Write the crisis id.
        bufferToWrite.putLong(crisisId)

        // Write the alert id.
        bufferToWrite.putLong(alertId)

        // Write the control id of the control sending the SelectAction reply.
        bufferToWrite.putInt(itemId)

        // Write the data size field just before writing the array data.
        bufferToWrite.putShort(selectedAnswers.size.toShort())

        // Now write the selected answers.
        selectedAnswers.forEach{
            // Each answer takes exactly one byte, matching the 1 * size term in length().
            selectedAnswer -> bufferToWrite.put(selectedAnswer)
        }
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
        DumpValueFormatter.dump("- itemId: ", itemId)

        // Array of bytes.
        if (selectedAnswers.size == 0) {
            // An empty list is still sent with a zero count and no answer bytes.
            VeldaLiaLog.v("- selectedAnswers is empty")
        }
        else
        {
        selectedAnswers.forEach{
            selectedAnswer -> selectedAnswer.toByte()
        }

            VeldaLiaLog.v("- selectedAnswers : ${selectedAnswers.joinToString()}")
        }

    }
}

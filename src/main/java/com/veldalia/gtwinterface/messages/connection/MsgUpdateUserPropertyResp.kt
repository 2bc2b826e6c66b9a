/*
 * Holds the connection-service reply to a user property update and fills it from a received
 * buffer. readBuffer takes the user id, a result byte, the property type byte and the new value,
 * in that order, and length() counts those same parts. dump() logs each field and turns the result
 * byte into text.
 */
package com.veldalia.gtwinterface.messages.connection

import valuedump.DumpValueFormatter
import stringdump.StringDumper
import com.veldalia.gtwinterface.MessageIds
import com.veldalia.gtwinterface.attrs.AttrObjectId
import com.veldalia.gtwinterface.attrs.AttrWString
import com.veldalia.gtwinterface.messages.AbsMsgResp
import com.veldalia.utils.VeldaLiaLog
import java.nio.ByteBuffer

class MsgUpdateUserPropertyResp : AbsMsgResp
{
    companion object
    {
        /*Constant - s*/
        @JvmStatic val UPDATEPROPERTY_RESULT_SUCCESS: Byte = 0x00
        @JvmStatic val UPDATEPROPERTY_RESULT_UNKNOWNUSER: Byte = 0x01
        @JvmStatic val UPDATEPROPERTY_RESULT_UNKNOWNPROPERTY: Byte = 0x02
        @JvmStatic val UPDATEPROPERTY_RESULT_INVALIDVALUE: Byte = 0x04
        @JvmStatic val UPDATEPROPERTY_RESULT_DBERROR: Byte = 0x08
    }

    var userId: AttrObjectId = AttrObjectId()
    var result: Byte = 0
    var propertyType: Byte = 0
    var newValue: AttrWString = AttrWString()

    // <editor-fold defaultstate="collapsed" desc="constructor">
    constructor() : super()
    {
        this.serviceId = MessageIds.Service.SVC_CONNECTION
        this.messageId = MessageIds.Message.MSG_UPDATE_USER_PROPERTY_RESP
    }
    // </editor-fold>

    override fun dump()
    {
        VeldaLiaLog.v("    MsgUpdateUserPropertyResp")
        DumpValueFormatter.format("- User Id        : ", this.userId.objectDbId())
        // Each code is matched only by exact equality. Any other byte, including a combination of
        // codes such as 0x03, falls through to the error-level "Unknown" line.
        if (this.result == UPDATEPROPERTY_RESULT_SUCCESS) VeldaLiaLog.v("    - Result          : Success")
        else if (this.result == UPDATEPROPERTY_RESULT_UNKNOWNUSER) VeldaLiaLog.v("    - Result          : Rejected - Unknown user")
        else if (this.result == UPDATEPROPERTY_RESULT_UNKNOWNPROPERTY) VeldaLiaLog.v("    - Result          : Rejected - unknown property")
        else if (this.result == UPDATEPROPERTY_RESULT_INVALIDVALUE) VeldaLiaLog.v("    - Result          : Rejected - invalid property value")
        else if (this.result == UPDATEPROPERTY_RESULT_DBERROR) VeldaLiaLog.v("    - Result          : Rejected - Database error")
        else VeldaLiaLog.e("    - Result          : Unknown")
        DumpValueFormatter.format("- Property Type  : ", this.propertyType)
        StringDumper.dump("- New Value      : ", newValue.string())
    }

    override fun length(): Int
    {
        // The 2 covers the result byte and the property type byte, which are read with single
        // get() calls between the user id and the new value.
        return this.userId.length() + 2 + this.newValue.length()
    }

    override fun readBuffer(bufferToRead: ByteBuffer)
    {
        this.userId.readBuffer(bufferToRead)

        // These two bytes must be read after userId and before newValue. Because the buffer is
        // read in sequence, any other order would misread every later field.
        this.result = bufferToRead.get()
        this.propertyType = bufferToRead.get()

        this.newValue.readBuffer(bufferToRead)
    }
}

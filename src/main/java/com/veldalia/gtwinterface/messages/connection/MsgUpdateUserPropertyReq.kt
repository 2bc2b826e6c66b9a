/*
 * Builds the connection-service request that changes one property of one user and writes it to a
 * buffer. The constructor sets the service and message ids. length() and writeBuffer() cover the
 * same three fields in the same order: a 4-byte user id, a 1-byte property type and the new value
 * string.
 */
package com.veldalia.gtwinterface.messages.connection

import valuedump.DumpValueFormatter
import stringdump.StringDumper
import com.veldalia.gtwinterface.MessageIds
import com.veldalia.gtwinterface.attrs.AttrWString
import com.veldalia.gtwinterface.messages.AbsMsgReq
import com.veldalia.utils.VeldaLiaLog
import java.nio.ByteBuffer

class MsgUpdateUserPropertyReq : AbsMsgReq
{
    companion object
    {
        /*Constant - s*/
        @JvmStatic val USER_PROPERTY_TYPE_DISPLAYNAME: Byte = 0
        // writeBuffer sends propertyType exactly as it was set and does not check it against these
        // codes.
        @JvmStatic val USER_PROPERTY_TYPE_PHONENUMBER: Byte = 1
        @JvmStatic val USER_PROPERTY_TYPE_MAILADDRESS: Byte = 2
        @JvmStatic val USER_PROPERTY_TYPE_CUSTOMERDATA: Byte = 4
    }

    var userId: Int = 0
    var propertyType: Byte = 0
    var newValue: AttrWString = AttrWString()

    // <editor-fold defaultstate="collapsed" desc="constructor">
    constructor() : super()
    {
        this.serviceId = MessageIds.Service.SVC_CONNECTION
        this.messageId = MessageIds.Message.MSG_UPDATE_USER_PROPERTY_REQ
    }
    // </editor-fold>

    override fun dump()
    {
        VeldaLiaLog.v("    MsgUpdateUserPropertyReq")
        DumpValueFormatter.format("- User Id        : ", this.userId)
        DumpValueFormatter.format("- Property Type  : ", this.propertyType)
        StringDumper.dump("- New Value      : ", newValue.string())
    }

    override fun length(): Int
    {
        // The 5 is the 4-byte putInt user id plus the single property type byte. For example, a
        // newValue whose length() is 10 gives 15.
        return newValue.length() + 5
    }

    override fun writeBuffer(bufferToWrite: ByteBuffer)
    {
        bufferToWrite.putInt(this.userId)

        bufferToWrite.put(this.propertyType)
        this.newValue.writeBuffer(bufferToWrite)
    }
}

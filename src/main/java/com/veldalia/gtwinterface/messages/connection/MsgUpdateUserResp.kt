/*
 * Holds the connection-service reply to a user update and reads it from a buffer. readBuffer takes
 * a result byte and then the display name, phone number and mail address strings, and length()
 * counts the same parts. The result is kept as a raw byte, and Result.fromValue turns it into an
 * enum constant when a caller wants a name. Each string has a public property that exposes the
 * AttrWString itself, plus a get/set pair for its text.
 */
package com.veldalia.gtwinterface.messages.connection

import stringdump.StringDumper
import com.veldalia.gtwinterface.MessageIds
import com.veldalia.gtwinterface.attrs.AttrWString
import com.veldalia.gtwinterface.messages.AbsMsgResp
import com.veldalia.utils.VeldaLiaLog
import java.nio.ByteBuffer

class MsgUpdateUserResp : AbsMsgResp
{
    // These codes differ from the property update reply: here SUCCESS is 0x01, while 0x00 means
    // UNDEFINED.
    enum class Result(val value: Byte)
    {
        UNDEFINED(0x00),
        SUCCESS(0x01),
        UNKNOWN_USER(0x02),
        BAD_REQUEST(0x03),
        DB_ERROR(0x04);

        companion object
        {
            @JvmStatic
            fun fromValue(value: Byte): Result
            {
                // Scans every constant in declaration order and returns the first one whose byte
                // matches. Any byte not listed, such as 0x05, returns UNDEFINED, just as 0x00
                // does.
                for (type in values())
                {
                    if (type.value == value)
                    {
                        return type
                    }
                }
                return Result.UNDEFINED
            }
        }
    }

    // readBuffer fills this from the first byte of the message. dump() logs it as a number and
    // does not pass it through Result.
    var result: Byte = 0

    // <editor-fold defaultstate="collapsed" desc="displayNameAttrWString">
    var displayNameAttrWString: AttrWString = AttrWString()
        get()
        {
            return field
        }
        set(value)
        {
            // Assigning here replaces the AttrWString object, whereas setDisplayName changes the
            // text of the current object.
            field = value
        }

    fun getDisplayName(): String
    {
        return this.displayNameAttrWString.string()
    }

    fun setDisplayName(value: String)
    {
        this.displayNameAttrWString.string(value)
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="phoneNumberAttrWString">
    var phoneNumberAttrWString: AttrWString = AttrWString()
        get()
        {
            return field
        }
        set(value)
        {
            field = value
        }

    fun getPhoneNumber(): String
    {
        return this.phoneNumberAttrWString.string()
    }

    fun setPhoneNumber(value: String)
    {
        this.phoneNumberAttrWString.string(value)
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="mailAddressAttrWString">
    var mailAddressAttrWString: AttrWString = AttrWString()
        get()
        {
            return field
        }
        set(value)
        {
            field = value
        }

    fun getMailAddress(): String
    {
        return this.mailAddressAttrWString.string()
    }

    fun setMailAddress(value: String)
    {
        this.mailAddressAttrWString.string(value)
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="constructor">
    constructor() : super()
    {
        this.serviceId = MessageIds.Service.SVC_CONNECTION
        this.messageId = MessageIds.Message.MSG_UPDATE_USER_RESP
    }
    // </editor-fold>

    override fun dump()
    {
        VeldaLiaLog.v("MsgUpdateUserResp")
        VeldaLiaLog.v("- Result: ${this.result.toInt()}")
        VeldaLiaLog.v("- DisplayName: ${this.getDisplayName()}")
        VeldaLiaLog.v("- Phone number: ${this.getPhoneNumber()}")
        StringDumper.dump("- Mail address: ", this.getMailAddress())
    }

    override fun length(): Int
    {
        // Starts at 1 to count the result byte that is read before the three strings.
        var msgLength = 1
        msgLength += this.displayNameAttrWString.length()
        msgLength += this.phoneNumberAttrWString.length()
        msgLength += this.mailAddressAttrWString.length()
        return msgLength
    }

    override fun readBuffer(bufferToRead: ByteBuffer)
    {
        this.result = bufferToRead.get()
        this.displayNameAttrWString.readBuffer(bufferToRead)
        this.phoneNumberAttrWString.readBuffer(bufferToRead)
        this.mailAddressAttrWString.readBuffer(bufferToRead)
    }
}

/*
 * Builds the connection-service request that carries a user's display name, phone number and mail
 * address. Each value sits in a private AttrWString that is reached only through the get and set
 * methods, which read or overwrite its text in place. length() and writeBuffer() handle the three
 * strings in the same fixed order with no other fields, so this message carries no user id.
 */
package com.veldalia.gtwinterface.messages.connection

import com.veldalia.gtwinterface.MessageIds
import com.veldalia.gtwinterface.attrs.AttrWString
import com.veldalia.gtwinterface.messages.AbsMsgReq
import com.veldalia.utils.VeldaLiaLog
import java.nio.ByteBuffer

class MsgUpdateUserReq : AbsMsgReq
{

    // <editor-fold defaultstate="collapsed" desc="displayNameAttrWString">
    private var displayNameAttrWString: AttrWString = AttrWString()
    fun getDisplayName(): String
    {
        return displayNameAttrWString.string()
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="phoneNumberAttrWString">
    private var phoneNumberAttrWString: AttrWString = AttrWString()
    fun getPhoneNumber(): String
    {
        return phoneNumberAttrWString.string()
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="mailAddressAttrWString">
    private var mailAddressAttrWString: AttrWString = AttrWString()
    fun getMailAddress(): String
    {
        return mailAddressAttrWString.string()
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="constructor">
    constructor() : super()
    {
        this.serviceId = MessageIds.Service.SVC_CONNECTION
        this.messageId = MessageIds.Message.MSG_UPDATE_USER_REQ
    }
    // </editor-fold>

    override fun dump()
    {
        VeldaLiaLog.v("MsgUpdateUserReq")
        VeldaLiaLog.v("- Display name: ${this.displayNameAttrWString}")
        VeldaLiaLog.v("- Phone number: ${this.phoneNumberAttrWString}")
        VeldaLiaLog.v("- Mail address: ${this.mailAddressAttrWString}")
    }

    // Changes the text of the existing AttrWString instead of replacing the object, so none of the
    // three fields is reassigned after construction.
    fun setDisplayName(value: String)
    {
        this.displayNameAttrWString.string(value)
    }

    fun setPhoneNumber(value: String)
    {
        this.phoneNumberAttrWString.string(value)
    }

    fun setMailAddress(value: String)
    {
        this.mailAddressAttrWString.string(value)
    }

    override fun length(): Int
    {
        // The total is only the sum of the three string lengths. This matches writeBuffer, which
        // adds nothing between the strings.
        var msgLength = 0
        msgLength += this.displayNameAttrWString.length()
        msgLength += this.phoneNumberAttrWString.length()
        msgLength += this.mailAddressAttrWString.length()
        return msgLength
    }

    override fun writeBuffer(bufferToWrite: ByteBuffer)
    {
        // This order matches the order that MsgUpdateUserResp.readBuffer uses for the same three
        // strings after its result byte.
        this.displayNameAttrWString.writeBuffer(bufferToWrite)
        this.phoneNumberAttrWString.writeBuffer(bufferToWrite)
        this.mailAddressAttrWString.writeBuffer(bufferToWrite)
    }
}

/*
 * Encodes an account-creation request for the connection service. Client type and platform come
 * from AppConfiguration when the object is built. The caller fills in the version, partner id, six
 * wide strings and creation time before sending. writeBuffer puts two single bytes, two four-byte
 * ints, the strings in a fixed order and a final eight-byte time, and length() sums the same
 * sizes, so the two must change together. dump() logs every field except the password.
 */
package com.veldalia.gtwinterface.messages.connection

import com.veldalia.gtwinterface.MessageIds
import com.veldalia.gtwinterface.attrs.AttrWString
import com.veldalia.gtwinterface.messages.AbsMsgReq
import com.veldalia.settings.AppConfiguration
import com.veldalia.utils.VeldaLiaAppContext
import com.veldalia.utils.VeldaLiaLog
import java.nio.ByteBuffer

class MsgCreateUserReq2 : AbsMsgReq() {

    /**
     * Captured once per instance at construction, and private, so callers cannot override them.
     */
    private var clientType: Byte = AppConfiguration.getClientType()
    private var clientPlatform: Byte = AppConfiguration.getClientPlatform()
    var clientVersion: Int = 0
    var partnerId: Int = 0
    /**
     * Each string is held in an AttrWString, which computes its own encoded length and writes
     * itself. The public property only reads or replaces its text.
     */
    private var loginAttrWString: AttrWString = AttrWString()
    var login: String
        get() {
            return loginAttrWString.string()
        }
        set(login) {
            loginAttrWString.string(login)
        }
    private var pwdAttrWString: AttrWString = AttrWString()
    var pwd: String
        get() {
            return pwdAttrWString.string()
        }
        set(pwd) {
            pwdAttrWString.string(pwd)
        }
    private var mailAddressAttrWString: AttrWString = AttrWString()
    var mailAddress: String
        get() {
            return mailAddressAttrWString.string()
        }
        set(mailAddress) {
            mailAddressAttrWString.string(mailAddress)
        }
    private var phoneNumberAttrWString: AttrWString = AttrWString()
    var phoneNumber: String
        get() {
            return phoneNumberAttrWString.string()
        }
        set(phoneNumber) {
            phoneNumberAttrWString.string(phoneNumber)
        }
    private var displayNameAttrWString: AttrWString = AttrWString()
    var displayName: String
        get() {
            return displayNameAttrWString.string()
        }
        set(value) {
            displayNameAttrWString.string(value)
        }
    private var appInstanceIdAttrWString: AttrWString = AttrWString()
    var appInstanceId: String
        get() {
            return appInstanceIdAttrWString.string()
        }
        set(value) {
            appInstanceIdAttrWString.string(value)
        }

    /**
     * Held as the caller set it. writeBuffer converts only the written copy with
     * convertTimeFromLinuxToWindows, so the property itself is left unchanged.
     */
    var creationDateTime = 0L

    init {
        serviceId = MessageIds.Service.SVC_CONNECTION
        messageId = MessageIds.Message.MSG_CREATE_USER_REQ2
    }

    /**
     * The fixed parts come to 1 + 1 + 4 + 4 + 8 = 18 bytes, and the rest is whatever the six
     * strings report. If each string reported 2 bytes, the total would be 30.
     */
    override fun length(): Int {
        return 1 /*clientType*/ +
                1 /*clientPlatform*/ +
                4 /*clientVersion*/ +
                4 /*partnerId*/ +
                loginAttrWString.length() +
                pwdAttrWString.length() +
                mailAddressAttrWString.length() +
                phoneNumberAttrWString.length() +
                displayNameAttrWString.length() +
                appInstanceIdAttrWString.length() +
                8 /*creationDateTime*/
    }

    override fun writeBuffer(bufferToWrite: ByteBuffer) {
        // The order must match the receiver's layout and the sum in length(). Moving one put
        // shifts every later field.
        bufferToWrite.put(clientType)
        bufferToWrite.put(clientPlatform)
        bufferToWrite.putInt(clientVersion)
        bufferToWrite.putInt(partnerId)
        loginAttrWString.writeBuffer(bufferToWrite)
        pwdAttrWString.writeBuffer(bufferToWrite)
        mailAddressAttrWString.writeBuffer(bufferToWrite)
        phoneNumberAttrWString.writeBuffer(bufferToWrite)
        displayNameAttrWString.writeBuffer(bufferToWrite)
        appInstanceIdAttrWString.writeBuffer(bufferToWrite)
        bufferToWrite.putLong(VeldaLiaAppContext.convertTimeFromLinuxToWindows(creationDateTime))
    }

    override fun dump() {
        VeldaLiaLog.v("Message MSG_CREATE_USER_REQ2")
        VeldaLiaLog.v("- Client Type : $clientType")
        VeldaLiaLog.v("- Client Platform : $clientPlatform")
        VeldaLiaLog.v("- Client Version : $clientVersion")
        VeldaLiaLog.v("- Partner Id : $partnerId")
        VeldaLiaLog.v("- Login : $login")
        // The password is printed as a fixed placeholder, never its value.
        VeldaLiaLog.v("- Pwd : XXX")
        VeldaLiaLog.v("- Mail Address : $mailAddress")
        VeldaLiaLog.v("- Phone number : $phoneNumber")
        VeldaLiaLog.v("- Display Name : $displayName")
        VeldaLiaLog.v("- App Instance Id : $appInstanceId")
        VeldaLiaLog.v("- Creation DateTime : $creationDateTime")
    }
}

/*
 * Builds the connection-service authentication request and writes it into a ByteBuffer. The
 * constructor fills the app instance id from settings and the client type and platform from app
 * configuration. The caller sets the version, partner, credentials, flag and timestamp through the
 * public properties before the message is written. length() and writeBuffer() describe the same
 * field sequence and must change together. dump() logs every field but prints fixed "XXX" in place
 * of both password values.
 */
package com.veldalia.gtwinterface.messages.connection

import valuedump.DumpValueFormatter

import stringdump.StringDumper

import com.veldalia.gtwinterface.MessageIds
import com.veldalia.gtwinterface.attrs.AttrString
import com.veldalia.gtwinterface.attrs.AttrWString
import com.veldalia.gtwinterface.messages.AbsMsgReq
import com.veldalia.settings.AppConfiguration
import com.veldalia.settings.VeldaLiaSettingsProxy
import com.veldalia.utils.VeldaLiaAppContext
import com.veldalia.utils.VeldaLiaLog

import java.nio.ByteBuffer

class MsgAuthenticationReq : AbsMsgReq() {
    /**
     * Text fields live in attribute objects whose own length() and writeBuffer() set their size on
     * the wire; the string properties below read and write through them.
     */
    private val loginAttrWString = AttrWString()
    private val pwdAttrWString = AttrWString()
    private val pwdCodeAttrString = AttrString()
    private val appInstanceIdAttrWString = AttrWString()

    /**
     * These starting values are replaced in init by the configured client type and platform.
     */
    private var clientType: Byte = 1
    private var clientPlatform: Byte = 0
    var clientVersion: Int = 0
    var partnerId: Int = 0

    var useCurrentAppInstance: Byte = 0
    /**
     * Held as given by the caller and converted with convertTimeFromLinuxToWindows only when the
     * message is written.
     */
    var authenticationDateTime: Long = 0L

    var login: String
        get() = loginAttrWString.string()
        set(value) {
            loginAttrWString.string(value)
        }

    var pwd: String
        get() = pwdAttrWString.string()
        set(value) {
            pwdAttrWString.string(value)
        }

    var pwdCode: String
        get() = pwdCodeAttrString.string()
        set(value) {
            pwdCodeAttrString.string(value)
        }

    var appInstanceId: String
        get() = appInstanceIdAttrWString.string()
        set(value) {
            appInstanceIdAttrWString.string(value)
        }

    init {
        serviceId = MessageIds.Service.SVC_CONNECTION
        messageId = MessageIds.Message.MSG_AUTHENTICATION_REQ

        // Defaults to the settings unique id; assigning appInstanceId afterwards replaces it.
        appInstanceIdAttrWString.string(VeldaLiaSettingsProxy.uniqueId())

        clientType = AppConfiguration.getClientType()
        clientPlatform = AppConfiguration.getClientPlatform()
    }

    public override fun dump() {
        VeldaLiaLog.v("Message MSG_AUTHENTICATION_REQ")
        DumpValueFormatter.format("- Client Type : ", clientType.toInt())
        DumpValueFormatter.format("- Client Platform : ", clientPlatform.toInt())
        DumpValueFormatter.format("- Client Version : ", clientVersion)
        VeldaLiaLog.v("- Partner Id : $partnerId")
        VeldaLiaLog.v("- Login : $login")
        VeldaLiaLog.v("- Pwd : XXX")
        StringDumper.dump("- App Instance Id : ", appInstanceId)
        DumpValueFormatter.format("- Use Current App Instance : ", useCurrentAppInstance.toInt())
        VeldaLiaLog.v("- Authentication DateTime : $authenticationDateTime")
        VeldaLiaLog.v("- Pwd Code : XXX")
    }

    /**
     * Fixed part is 1 type + 1 platform + 4 version + 4 partner + 1 flag + 8 timestamp = 19 bytes,
     * plus the sizes of the four string attributes, in writeBuffer order.
     */
    override fun length(): Int =
        1 + 1 + 4 + 4 + loginAttrWString.length() + pwdAttrWString.length() + appInstanceIdAttrWString.length() + 1 + 8 + pwdCodeAttrString.length()

    /**
     * Field order here is the wire order: type, platform, version, partner, login, password,
     * instance id, flag, timestamp, code.
     */
    override fun writeBuffer(bufferToWrite: ByteBuffer) {
        bufferToWrite.put(clientType)
        bufferToWrite.put(clientPlatform)
        bufferToWrite.putInt(clientVersion)
        bufferToWrite.putInt(partnerId)
        loginAttrWString.writeBuffer(bufferToWrite)
        pwdAttrWString.writeBuffer(bufferToWrite)
        appInstanceIdAttrWString.writeBuffer(bufferToWrite)
        bufferToWrite.put(useCurrentAppInstance)
        // The stored time is converted at write time, so the property itself keeps the caller's
        // value.
        bufferToWrite.putLong(VeldaLiaAppContext.convertTimeFromLinuxToWindows(authenticationDateTime))
        pwdCodeAttrString.writeBuffer(bufferToWrite)
    }
}

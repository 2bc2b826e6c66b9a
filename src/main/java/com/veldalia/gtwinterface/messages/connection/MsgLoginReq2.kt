/*
 * Builds the MSG_LOGIN_REQ_2 login request on the connection service and writes it into a
 * ByteBuffer. Besides client identity and login credentials, it carries a login time, a disconnect
 * flag, a protection mode and the device's OS version, manufacturer and model. length() counts 21
 * fixed bytes plus the size of each of the seven string attributes, the same fields that
 * writeBuffer puts. dump() logs every field except the access token, which it masks.
 */
package com.veldalia.gtwinterface.messages.connection

import valuedump.DumpValueFormatter
import stringdump.StringDumper
import android.os.Build
import com.veldalia.gtwinterface.MessageIds
import com.veldalia.gtwinterface.attrs.AttrString
import com.veldalia.gtwinterface.attrs.AttrWString
import com.veldalia.gtwinterface.messages.AbsMsgReq
import com.veldalia.settings.AppConfiguration
import com.veldalia.settings.VeldaLiaSettingsProxy
import com.veldalia.utils.VeldaLiaAppContext
import com.veldalia.utils.VeldaLiaLog
import java.nio.ByteBuffer


/**
 * Login request on the connection service. In init it captures the device's Build strings and
 * VeldaLiaSettingsProxy.uniqueId() once, and sends them unchanged with each write.
 */
class MsgLoginReq2 : AbsMsgReq()
{
    /**
     * Protection mode, sent as one byte after the disconnect flag; the companion valueOf(Byte)
     * maps a byte back to an entry.
     */
    enum class GtwAppProtectionMode private constructor(val value: Byte)
    {
        GTW_APP_PROTECTION_MODE_UNKNOWN(0x00),
        GTW_APP_PROTECTION_MODE_ON(0x01),
        GTW_APP_PROTECTION_MODE_OFF(0x02),
        GTW_APP_PROTECTION_MODE_AUTO_ON(0x03),
        GTW_APP_PROTECTION_MODE_AUTO_OFF(0x04);

        companion object
        {
            @JvmStatic
            fun valueOf(value: Byte): GtwAppProtectionMode?
            {
                // Unlike the Result lookups in the other messages, an unmatched byte yields null
                // rather than a default, so callers must handle null. For example, 0x05 returns
                // null.
                for (e in GtwAppProtectionMode.values())
                {
                    if (e.value == value)
                        return e
                }
                return null
            }
        }
    }

    /**
     * Starts at 0 and is set in init from AppConfiguration, as clientPlatform is.
     */
    private var clientType: Byte = 0
    private var clientPlatform: Byte = 0
    var clientVersion: Int = 0
    /*
         * <- Client Version of application (clientType, platform, ...)
         */
    var partnerId: Int = 0
    /**
     * Private and assigned nowhere else in this class, so it is always written as 0.
     */
    private var createNew: Byte = 0
    private val _login: AttrWString
    private val _accessToken: AttrWString
    private val uniqueIdentifier: AttrWString
    private val sessionEncryptionKey: AttrString
    /**
     * Stored as set; writeBuffer passes it through convertTimeFromLinuxToWindows, while dump()
     * prints the unconverted value.
     */
    var loginDateTime = 0L
    private var _disconnectOtherDevices: Byte = 0
    private val model: AttrString
    private val manufacturer: AttrString
    private val osVersion: AttrString
    var protectionMode: GtwAppProtectionMode = GtwAppProtectionMode.GTW_APP_PROTECTION_MODE_UNKNOWN
        set(protectionMode) {
            field = protectionMode
        }

    var login: String
        get() = _login.string()
        set(login) {
            this._login.string(login)
        }
    var accessToken: String
        get() = _accessToken.string()
        set(accessToken) {
            this._accessToken.string(accessToken)
        }

    /**
     * Backed by a byte: the getter is true only when the byte is exactly 1, and the setter stores
     * 1 or 0.
     */
    var disconnectOtherDevices: Boolean
        get() = _disconnectOtherDevices == (1).toByte()
        set(disconnectOtherDevices)
        {
            this._disconnectOtherDevices = if (disconnectOtherDevices) 1.toByte() else 0.toByte()
        }

    init
    {
        // Each val attribute has no initializer and must be assigned in this block. Their order
        // here does not affect the wire layout, which is set by writeBuffer alone.
        _login = AttrWString()
        clientType = AppConfiguration.getClientType()
        clientPlatform = AppConfiguration.getClientPlatform()
        _accessToken = AttrWString()
        uniqueIdentifier = AttrWString(VeldaLiaSettingsProxy.uniqueId())
        sessionEncryptionKey = AttrString()
        osVersion = AttrString(Build.VERSION.RELEASE)
        manufacturer = AttrString(Build.MANUFACTURER)
        model = AttrString(Build.MODEL)

        //-- HEADER --

        serviceId = MessageIds.Service.SVC_CONNECTION
        messageId = MessageIds.Message.MSG_LOGIN_REQ_2
    }

    override fun length(): Int
    {
        // client type, client platform, client version, partner id and create new flag
        val _length = 11
        // First fixed part: type 1 + platform 1 + version 4 + partner 4 + create-new 1 = 11 bytes.
        var length = _length
        length += _login.length()
        length += _accessToken.length()
        length += uniqueIdentifier.length()
        length += sessionEncryptionKey.length()
        // login date time, disconnect flag and protection mode
        length += 10
        // Second fixed part: login time 8 + disconnect flag 1 + protection mode 1 = 10 bytes,
        // giving 21 fixed bytes in all before the seven attribute sizes.
        length += osVersion.length()
        length += manufacturer.length()
        length += model.length()

        return length
    }

    /**
     * Write order is the fixed fields, the four login-related strings, time, flag and mode, then
     * the three device strings. length() counts the same fields.
     */
    override fun writeBuffer(bufferToWrite: ByteBuffer)
    {
        bufferToWrite.put(clientType)
        bufferToWrite.put(clientPlatform)
        bufferToWrite.putInt(clientVersion)
        bufferToWrite.putInt(partnerId)
        bufferToWrite.put(createNew)
        _login.writeBuffer(bufferToWrite)
        _accessToken.writeBuffer(bufferToWrite)
        uniqueIdentifier.writeBuffer(bufferToWrite)
        sessionEncryptionKey.writeBuffer(bufferToWrite)
        // The conversion happens at write time, so loginDateTime can change right up to this call.
        bufferToWrite.putLong(VeldaLiaAppContext.convertTimeFromLinuxToWindows(loginDateTime))
        bufferToWrite.put(_disconnectOtherDevices)
        // Writes the enum's byte value; for example, GTW_APP_PROTECTION_MODE_AUTO_ON puts 0x03.
        bufferToWrite.put(protectionMode.value)
        osVersion.writeBuffer(bufferToWrite)
        manufacturer.writeBuffer(bufferToWrite)
        model.writeBuffer(bufferToWrite)
    }

    override fun dump()
    {
        VeldaLiaLog.v("    MsgLoginReq2              :")
        DumpValueFormatter.dumpValue("    - Client Type             : ", clientType.toInt())
        DumpValueFormatter.dumpValue("    - Client Platform         : ", clientPlatform.toInt())
        DumpValueFormatter.dumpValue("    - Client Version          : ", clientVersion)
        DumpValueFormatter.dumpValue("    - Partner Id              : ", partnerId)
        VeldaLiaLog.v("    - Create New              : $createNew")
        VeldaLiaLog.v("    - Login                   : $login")
        // The access token is replaced by a fixed placeholder, while the other strings are dumped
        // as stored.
        VeldaLiaLog.v("    - Access Token            : " + "XXX")
        StringDumper.dump("    - Unique Identifier       : ", uniqueIdentifier.string())
        StringDumper.dump("    - Session Encryption Key  : ", sessionEncryptionKey.string())
        VeldaLiaLog.v("    - Login Date Time         : $loginDateTime")
        VeldaLiaLog.v("    - Disconnect other Devices: $disconnectOtherDevices")
        VeldaLiaLog.v("    - Protection mode         : $protectionMode")
        StringDumper.dump("    - OS Version              : ", osVersion.string())
        StringDumper.dump("    - Manufacturer            : ", manufacturer.string())
        StringDumper.dump("    - Model                   : ", model.string())
    }
}

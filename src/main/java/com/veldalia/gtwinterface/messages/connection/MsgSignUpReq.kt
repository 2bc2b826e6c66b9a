/*
 * Builds the connection service's sign-up request. Client type, platform, version and app instance
 * id are taken from app configuration and settings when the object is constructed, and nothing
 * shown changes them afterwards. The caller sets code, names, email and phone number through
 * properties backed by string attributes. writeBuffer emits all fields in a fixed order and
 * length() sums the same sizes, so the two must change together.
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
import com.veldalia.utils.VeldaLiaLog

import java.nio.ByteBuffer

class MsgSignUpReq: AbsMsgReq() {
    /**
     * Read once per instance; a configuration change after construction does not reach this
     * message.
     */
    private val clientType: Byte = AppConfiguration.getClientType()
    private val clientPlatform: Byte = AppConfiguration.getClientPlatform()
    private val clientVersion: Int = AppConfiguration.getVersionCode()
    private val appInstanceId = AttrWString(VeldaLiaSettingsProxy.uniqueId())
    private val _code = AttrString()
    private val _firstName = AttrWString()
    private val _lastName = AttrWString()
    private val _email = AttrWString()
    private val _phoneNumber = AttrString()

    init {
        serviceId = MessageIds.Service.SVC_CONNECTION
        messageId = MessageIds.Message.MSG_SIGN_UP_REQ
    }

    override fun dump() {
        VeldaLiaLog.v("MsgSignUpReq")
        DumpValueFormatter.dump("- client type: ",this.clientType.toInt())
        DumpValueFormatter.dump("- client platform: ",this.clientPlatform.toInt())
        DumpValueFormatter.dump("- client version: ",this.clientVersion)
        VeldaLiaLog.v("- app instance: " + this.appInstanceId.string())
        VeldaLiaLog.v("- code: $code")
        VeldaLiaLog.v("- first name: $firstName")
        VeldaLiaLog.v("- last name: $lastName")
        VeldaLiaLog.v("e-mail: $email")
        StringDumper.dump("- phone number: ",this.phoneNumber)
    }

    /**
     * Each property reads and writes through its attribute, so length() and writeBuffer() see the
     * value last assigned.
     */
    var code: String
        get() = _code.string()
        set(value) = _code.string(value)

    var firstName: String
        get() = _firstName.string()
        set(value) = _firstName.string(value)

    var lastName: String
        get() = _lastName.string()
        set(value) = _lastName.string(value)

    var email: String
        get() = _email.string()
        set(value) = _email.string(value)

    var phoneNumber: String
        get() = _phoneNumber.string()
        set(value) = _phoneNumber.string(value)

    /**
     * For example, with none of the five user strings set, the total is 6 plus the encoded sizes
     * of the instance id and of five empty attributes.
     */
    override fun length(): Int {
        // 1 byte client type, 1 byte client platform, 4 bytes client version
        return 6 + this.appInstanceId.length() + this._code.length() + this._firstName.length() + this._lastName.length() + this._email.length() + this._phoneNumber.length()
    }

    /**
     * This field order is the wire format; adding a field here also requires adding its size to
     * length().
     */
    override fun writeBuffer(bufferToWrite: ByteBuffer) {
        bufferToWrite.put(this.clientType)
        bufferToWrite.put(this.clientPlatform)
        bufferToWrite.putInt(this.clientVersion)
        this.appInstanceId.writeBuffer(bufferToWrite)
        this._code.writeBuffer(bufferToWrite)
        this._firstName.writeBuffer(bufferToWrite)
        this._lastName.writeBuffer(bufferToWrite)
        this._email.writeBuffer(bufferToWrite)
        this._phoneNumber.writeBuffer(bufferToWrite)
    }
}

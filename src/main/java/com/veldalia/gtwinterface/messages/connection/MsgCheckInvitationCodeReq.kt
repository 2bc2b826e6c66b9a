/*
 * Builds the connection-service request that checks an invitation code. The client type, platform
 * and version are read from app configuration when the object is constructed and cannot be changed
 * later. The caller supplies the code through setCode. writeBuffer emits those four fields in
 * order, and length() gives 6 fixed bytes plus the code's encoded size.
 */
package com.veldalia.gtwinterface.messages.connection

import valuedump.DumpValueFormatter

import stringdump.StringDumper

import com.veldalia.gtwinterface.MessageIds
import com.veldalia.gtwinterface.attrs.AttrString
import com.veldalia.gtwinterface.messages.AbsMsgReq
import com.veldalia.settings.AppConfiguration
import com.veldalia.utils.VeldaLiaLog

import java.nio.ByteBuffer

class MsgCheckInvitationCodeReq : AbsMsgReq() {
    /**
     * Read once per instance; a later configuration change does not affect a message that already
     * exists.
     */
    private val clientType = AppConfiguration.getClientType()
    private val clientPlatform = AppConfiguration.getClientPlatform()
    private val clientVersion = AppConfiguration.getVersionCode()
    private val _code = AttrString()

    init {
        serviceId = MessageIds.Service.SVC_CONNECTION
        messageId = MessageIds.Message.MSG_CHECK_INVITATION_CODE_REQ
    }

    public override fun dump() {
        VeldaLiaLog.v("MsgCheckInvitationCodeReq")
        DumpValueFormatter.format("- clientType: ", clientType.toInt())
        DumpValueFormatter.format("- clientPlatform: ", clientPlatform.toInt())
        VeldaLiaLog.v("- clientVersion: $clientVersion")
        StringDumper.dump("- code: ", getCode())
    }

    /**
     * The code is reached through explicit set and get functions rather than a property.
     */
    fun setCode(value: String) {
        _code.string(value)
    }

    fun getCode(): String = _code.string()

    /**
     * 1 type + 1 platform + 4 version = 6 bytes, plus the code attribute's length.
     */
    override fun length() = 1 + 1 + 4 + _code.length()

    override fun writeBuffer(bufferToWrite: ByteBuffer) {
        bufferToWrite.put(clientType)
        bufferToWrite.put(clientPlatform)
        // The version is written as a 4-byte putInt.
        bufferToWrite.putInt(clientVersion)
        _code.writeBuffer(bufferToWrite)
    }
}

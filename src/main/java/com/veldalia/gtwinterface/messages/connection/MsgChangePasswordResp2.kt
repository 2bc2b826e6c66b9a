/*
 * Decodes the connection-service reply to a password change from a ByteBuffer into a result code,
 * a password validity time and an access token with its validity time. readBuffer consumes the
 * fields in wire order, and length() sums the same fields. The timestamps are stored exactly as
 * read, with no time conversion. dump() masks the token.
 */
package com.veldalia.gtwinterface.messages.connection

import longdump.LongDumper

import com.veldalia.gtwinterface.MessageIds
import com.veldalia.gtwinterface.attrs.AttrString
import com.veldalia.gtwinterface.messages.AbsMsgResp
import com.veldalia.utils.VeldaLiaLog

import java.nio.ByteBuffer

class MsgChangePasswordResp2 : AbsMsgResp() {
    /**
     * fromValue maps any byte that matches no entry to INTERNAL_ERROR.
     */
    enum class Result(
        val value: Byte,
    ) {
        SUCCESS(0x00),
        INVALID_INPUTS(0x01),
        INVALID_PWD(0x02),
        INTERNAL_ERROR(0x03),
        ;

        companion object {
            fun fromValue(value: Byte): Result =
                values().firstOrNull { it.value == value } ?: INTERNAL_ERROR
        }
    }

    /**
     * Reads SUCCESS until readBuffer replaces it.
     */
    var result: Result = Result.SUCCESS
    var passwordValidityDateTime: Long = 0L
    private val accessTokenAttrString = AttrString()
    var accessTokenValidityDateTime: Long = 0L

    init {
        serviceId = MessageIds.Service.SVC_CONNECTION
        messageId = MessageIds.Message.MSG_CHANGE_PASSWORD_RESP2
    }

    public override fun dump() {
        VeldaLiaLog.v("Message MsgChangePasswordResp2")
        VeldaLiaLog.v("- Result : $result")
        VeldaLiaLog.v("- Password Validity DateTime : $passwordValidityDateTime")
        VeldaLiaLog.v("- Access Token : XXX")
        LongDumper.dump("- Access Token Validity DateTime : ", accessTokenValidityDateTime)
    }

    var accessToken: String
        get() = accessTokenAttrString.string()
        set(value) {
            accessTokenAttrString.string(value)
        }

    /**
     * Fixed part is 1 result + 8 + 8 timestamps = 17 bytes, plus the size of the token string.
     */
    override fun length() =
        1 + 8 + accessTokenAttrString.length() + 8

    /**
     * Wire order here puts the password validity time before the token, unlike the authentication
     * response.
     */
    override fun readBuffer(bufferToRead: ByteBuffer) {
        result = Result.fromValue(bufferToRead.get())
        passwordValidityDateTime = bufferToRead.getLong()
        accessTokenAttrString.readBuffer(bufferToRead)
        accessTokenValidityDateTime = bufferToRead.getLong()
    }
}

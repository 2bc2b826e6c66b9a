/*
 * Decodes the connection-service authentication response from a ByteBuffer into a result code, an
 * access token with its validity time, a password validity time, and a redirect URL and port.
 * readBuffer consumes the fields in a fixed order, and length() sums the same fields. Both
 * timestamps are converted with convertTimeFromWindowsToLinux as they are read. dump() logs the
 * fields with the access token masked.
 */
package com.veldalia.gtwinterface.messages.connection

import longdump.LongDumper

import valuedump.DumpValueFormatter

import stringdump.StringDumper

import com.veldalia.gtwinterface.MessageIds
import com.veldalia.gtwinterface.attrs.AttrString
import com.veldalia.gtwinterface.messages.AbsMsgResp
import com.veldalia.utils.VeldaLiaAppContext
import com.veldalia.utils.VeldaLiaLog

import java.nio.ByteBuffer

class MsgAuthenticationResp : AbsMsgResp() {
    /**
     * fromValue maps any byte that matches no entry to BAD_REQUEST, so an unknown code reads the
     * same as a real bad-request reply.
     */
    enum class Result(
        val value: Byte,
    ) {
        SUCCESS(0x00),
        BAD_CREDENTIALS(0x01),
        UNSUPPORTED_VERSION(0x02),
        BAD_REQUEST(0x03),
        REDIRECT(0x04),
        INTERNAL_ERROR(0x05),
        INCOMPATIBLE_APP(0x06),
        BAD_INSTANCE_APP(0x07),
        INVALID_PASSWORD_CODE(0x08),
        ;

        companion object {
            @JvmStatic
            fun fromValue(value: Byte): Result =
                values().firstOrNull { it.value == value } ?: BAD_REQUEST
        }
    }

    private val accessTokenAttrString = AttrString()
    var accessTokenValidityDateTime: Long = 0L
    var passwordValidityDateTime: Long = 0L
    private val redirectUrlAttrString = AttrString()
    var redirectPort: Int = 0
    /**
     * Stays BAD_REQUEST until readBuffer sets it from the first byte.
     */
    var result: Result = Result.BAD_REQUEST

    init {
        serviceId = MessageIds.Service.SVC_CONNECTION
        messageId = MessageIds.Message.MSG_AUTHENTICATION_RESP
    }

    public override fun dump() {
        VeldaLiaLog.v("Message MSG_AUTHENTICATION_RESP")
        VeldaLiaLog.v("- Result : $result")
        VeldaLiaLog.v("- Access Token : XXX")
        LongDumper.dump("- Access Token Validity DateTime : ", accessTokenValidityDateTime)
        VeldaLiaLog.v("- Password Validity DateTime : $passwordValidityDateTime")
        StringDumper.dump("- Redirect Url : ", redirectUrl)
        DumpValueFormatter.format("- Redirect Port : ", redirectPort)
    }

    var accessToken: String
        get() = accessTokenAttrString.string()
        set(value) {
            accessTokenAttrString.string(value)
        }

    var redirectUrl: String
        get() = redirectUrlAttrString.string()
        set(value) {
            redirectUrlAttrString.string(value)
        }

    /**
     * Fixed part is 1 result + 8 + 8 timestamps + 4 port = 21 bytes, plus the sizes of the token
     * and URL strings.
     */
    override fun length(): Int =
        1 + accessTokenAttrString.length() + 8 + 8 + redirectUrlAttrString.length() + 4

    /**
     * Reads in wire order: result, token, two timestamps, URL, port. Reading past the buffer's
     * limit throws from ByteBuffer.
     */
    override fun readBuffer(bufferToRead: ByteBuffer) {
        result = Result.fromValue(bufferToRead.get())
        accessTokenAttrString.readBuffer(bufferToRead)
        // Both validity times arrive in the Windows-based form and are stored after conversion.
        accessTokenValidityDateTime =
            VeldaLiaAppContext.convertTimeFromWindowsToLinux(bufferToRead.getLong())
        passwordValidityDateTime =
            VeldaLiaAppContext.convertTimeFromWindowsToLinux(bufferToRead.getLong())
        redirectUrlAttrString.readBuffer(bufferToRead)
        redirectPort = bufferToRead.getInt()
    }
}

/*
 * Decodes the reply to account creation: a result byte, the new user id, an access token with its
 * validity time, a password validity time, and a redirect url and port. readBuffer reads them in
 * that order and converts both times with convertTimeFromWindowsToLinux. length() sums the same
 * parts. Until a read happens, result stays UNDEFINED from init, and dump() prints a placeholder
 * instead of the token.
 */
package com.veldalia.gtwinterface.messages.connection

import com.veldalia.gtwinterface.MessageIds
import com.veldalia.gtwinterface.attrs.AttrString
import com.veldalia.gtwinterface.messages.AbsMsgResp
import com.veldalia.utils.VeldaLiaAppContext
import com.veldalia.utils.VeldaLiaLog
import java.nio.ByteBuffer

class MsgCreateUserResp2 : AbsMsgResp() {

    /**
     * label repeats each constant's name, so printing either gives the same text.
     */
    enum class Result (val value: Byte, val label: String) {
        UNDEFINED(0, "UNDEFINED"),
        SUCCESS(1, "SUCCESS"),
        UNAUTHORIZED(2, "UNAUTHORIZED"),
        ALREADY_EXIST(3, "ALREADY_EXIST"),
        UNSUPPORTED_VERSION(4, "UNSUPPORTED_VERSION"),
        BAD_REQUEST(5, "BAD_REQUEST"),
        REDIRECT(6, "REDIRECT"),
        INTERNAL_ERROR(7, "INTERNAL_ERROR");

        companion object {
            /**
             * Returns the first constant whose byte matches. Unlisted bytes, say 9, map to
             * UNDEFINED, which is also what a 0 on the wire yields.
             */
            fun fromValue(value: Byte): Result {
                for (result in values()) {
                    if (result.value == value) {
                        return result
                    }
                }
                return UNDEFINED
            }
        }
    }

    /**
     * There is no initializer here; the init block assigns UNDEFINED, so it is never read unset.
     */
    var result: Result
    var userId: Int = 0
    private var accessTokenAttrString: AttrString = AttrString()
    var accessToken: String
        get() {
            return accessTokenAttrString.string()
        }
        set(token) {
            accessTokenAttrString.string(token)
        }
    var accessTokenValidityDateTime: Long = 0L
    var passwordValidityDateTime: Long = 0L
    private var redirectUrlAttrString: AttrString = AttrString()
    var redirectUrl: String
        get() {
            return redirectUrlAttrString.string()
        }
        set(url) {
            redirectUrlAttrString.string(url)
        }
    var redirectPort: Int = 0

    init {
        serviceId = MessageIds.Service.SVC_CONNECTION
        messageId = MessageIds.Message.MSG_CREATE_USER_RESP2
        result = Result.UNDEFINED
        redirectPort = 0
    }

    override fun length(): Int {
        // The fixed parts total 1 + 4 + 8 + 8 + 4 = 25 bytes, plus what the token and url strings
        // report.
        return 1 /*result*/ +
                4 /*userId*/ +
                accessTokenAttrString.length() +
                8 /*accessTokenValidityDateTime*/ +
                8 /*passwordValidityDateTime*/ +
                redirectUrlAttrString.length() +
                4 /*redirectPort*/
    }

    override fun readBuffer(bufferToRead: ByteBuffer) {
        result = Result.fromValue(bufferToRead.get())
        userId = bufferToRead.int
        accessTokenAttrString.readBuffer(bufferToRead)
        // Both times are stored after conversion, so the properties hold the converted value, not
        // the raw eight bytes.
        accessTokenValidityDateTime = VeldaLiaAppContext.convertTimeFromWindowsToLinux(bufferToRead.long)
        passwordValidityDateTime = VeldaLiaAppContext.convertTimeFromWindowsToLinux(bufferToRead.long)
        redirectUrlAttrString.readBuffer(bufferToRead)
        redirectPort = bufferToRead.int
    }

    override fun dump() {
        VeldaLiaLog.v("Message MSG_CREATE_USER_RESP2")
        VeldaLiaLog.v("- Result : $result")
        VeldaLiaLog.v("- User Id : $userId")
        VeldaLiaLog.v("- Access Token : XXX")
        VeldaLiaLog.v("- Access Token Validity DateTime : $accessTokenValidityDateTime")
        VeldaLiaLog.v("- Password Validity DateTime : $passwordValidityDateTime")
        VeldaLiaLog.v("- Redirect Url : $redirectUrl")
        VeldaLiaLog.v("- Redirect Port : $redirectPort")
    }
}

/*
 * Decodes the connection service's login response from a ByteBuffer and exposes its fields for
 * logging and use. readBuffer fills the fields in wire order, length() sums the sizes of the same
 * fields, and dump() logs them. The result byte and the three string attributes are stored raw,
 * and the loginResult, serverName, regKeyBottom and redirectURL getters convert them on each
 * access. Until readBuffer runs, every numeric field is zero and the result byte holds the UNKNOWN
 * sentinel.
 */
package com.veldalia.gtwinterface.messages.connection

import A.AppLogger
import longdump.LongDumper
import valuedump.DumpValueFormatter
import stringdump.StringDumper

import com.veldalia.gtwinterface.MessageIds
import com.veldalia.gtwinterface.attrs.AttrObjectId
import com.veldalia.gtwinterface.attrs.AttrString
import com.veldalia.gtwinterface.attrs.AttrWString
import com.veldalia.gtwinterface.messages.AbsMsgResp
import com.veldalia.utils.VeldaLiaLog

import java.nio.ByteBuffer

class MsgLoginResp2: AbsMsgResp() {
    /**
     * Kept as the raw byte so that dump() can still log a value that has no LoginResult entry.
     */
    private var _loginResult: Byte
    val userId = AttrObjectId()
    val primaryCommunityId = AttrObjectId()
    var applicationModel: Int
    var latestEventIdForUser: Long
    var nextEventToBeAck: Long
    var minSupportedAndroidVersion: Int
    var minSupportedIOSVersion: Int
    var serverDBId: Int
    private val _serverName = AttrString()
    private val _regKeyBottom = AttrWString()
    private val _redirectURL = AttrString()
    var redirectPort: Int

    /**
     * These defaults stand until readBuffer overwrites them; serviceId and messageId mark this
     * instance as MSG_LOGIN_RESP_2 of SVC_CONNECTION.
     */
    init{
        _loginResult = LoginResult.UNKNOWN.value
        applicationModel = 0
        latestEventIdForUser = 0
        nextEventToBeAck = 0
        minSupportedAndroidVersion = 0
        minSupportedIOSVersion = 0
        serverDBId = 0
        redirectPort = 0
        serviceId = MessageIds.Service.SVC_CONNECTION
        messageId = MessageIds.Message.MSG_LOGIN_RESP_2
    }

    /**
     * Wire codes for the first byte of the response; every entry except SUCCESS and UNKNOWN is a
     * rejection, and UNKNOWN (-1) marks a byte not yet read or not listed here.
     */
    enum class LoginResult(val value: Byte) {
        UNKNOWN((-1).toByte()),
        SUCCESS((0).toByte()),
        BAD_LOGIN((1).toByte()),
        BAD_TOKEN((2).toByte()),
        LOGIN_EXIST((3).toByte()),
        UNSUPPORTED_VERSION((4).toByte()),
        BAD_REQUEST((5).toByte()),
        REDIRECT((6).toByte()),
        INTERNAL_ERROR((7).toByte()),
        ALREADY_CONNECTED((8).toByte()),
        INCOMPATIBLE_APP((9).toByte()),
        BAD_INSTANCE((10).toByte());

        val resultLabel: String
            get() {
                // Only UNKNOWN reaches the else branch, since every other entry has its own label.
                return when(this) {
                    BAD_LOGIN -> "Rejected - Unknown user"
                    BAD_TOKEN -> "Rejected - Wrong token"
                    LOGIN_EXIST -> "Rejected - Login already exists"
                    UNSUPPORTED_VERSION -> "Rejected - Unsupported Version"
                    BAD_REQUEST -> "Rejected - Bad Request"
                    REDIRECT -> "Rejected - Redirect to another Server"
                    INTERNAL_ERROR -> "Rejected - Internal Error"
                    ALREADY_CONNECTED -> "Rejected - User Already connected"
                    INCOMPATIBLE_APP -> "Rejected - Incompatible app"
                    BAD_INSTANCE -> "Rejected - Unregistered instance"
                    SUCCESS -> "Success"
                    else -> "Unknown"
                }
            }

        companion object {
            /**
             * Linear search over entries; a byte with no matching entry, such as 11, yields
             * UNKNOWN instead of throwing.
             */
            @JvmStatic
            fun fromValue(value: Byte) = entries.find { it.value == value } ?: UNKNOWN
        }
    }

    override fun dump() {
        VeldaLiaLog.v("    MsgLoginResp2 :")
        // An unmapped result is logged at error level with the raw byte appended, because its
        // label would only say "Unknown".
        when(loginResult) {
            LoginResult.UNKNOWN -> AppLogger.e("    - Login Result                  : unknown (", _loginResult, ")")
            else-> StringDumper.dump("    - Login Result                  : ", loginResult.resultLabel)
        }
        DumpValueFormatter.dump("    - UserId                        : ", userId.objectDbId())
        DumpValueFormatter.dump("    - Primary Community Id          : ", this.primaryCommunityId.objectDbId())
        DumpValueFormatter.dump("    - Application Model             : ", this.applicationModel)
        LongDumper.dump("    - Latest Event Id               : ", this.latestEventIdForUser)
        LongDumper.dump("    - Next Event to be ack.         : ", this.nextEventToBeAck)
        DumpValueFormatter.dump("    - Min Supported Android Version : ", this.minSupportedAndroidVersion)
        DumpValueFormatter.dump("    - Min Supported IOS Version     : ", this.minSupportedIOSVersion)

        VeldaLiaLog.v("    - Server DB Identifier          : $serverDBId")
        VeldaLiaLog.v("    - Server Name                   : $serverName")
        VeldaLiaLog.v("    - Registration Key - Bottom     : $regKeyBottom")
        StringDumper.dump("    - Redirect URL                  : ", redirectURL)
        DumpValueFormatter.dump("    - Redirect Port                 : ", redirectPort)
    }

    /**
     * Must agree with readBuffer: the 32 fixed bytes are applicationModel (4), the two event ids
     * (8 + 8), the two minimum versions (4 + 4) and serverDBId (4). The attribute sizes depend on
     * their current contents.
     */
    override fun length(): Int {
        // 1 byte login result, 32 bytes of fixed int/long fields, 4 bytes redirect port
        return 1 + this.userId.length() + this.primaryCommunityId.length() + 32 + (this._serverName.length() + this._regKeyBottom.length() + this._redirectURL.length()) + 4
    }

    /**
     * Each read advances the buffer position, and each attribute consumes its own encoded length,
     * so reordering any line shifts every later field.
     */
    override fun readBuffer(bufferToRead: ByteBuffer) {
        this._loginResult = bufferToRead.get()
        this.userId.readBuffer(bufferToRead)
        this.primaryCommunityId.readBuffer(bufferToRead)
        this.applicationModel = bufferToRead.getInt()
        this.latestEventIdForUser = bufferToRead.getLong()
        this.nextEventToBeAck = bufferToRead.getLong()
        this.minSupportedAndroidVersion = bufferToRead.getInt()
        this.minSupportedIOSVersion = bufferToRead.getInt()
        this.serverDBId = bufferToRead.getInt()
        _serverName.readBuffer(bufferToRead)
        _regKeyBottom.readBuffer(bufferToRead)
        _redirectURL.readBuffer(bufferToRead)
        this.redirectPort = bufferToRead.getInt()
    }

    /**
     * Recomputed from the raw byte on each access, so it always reflects the latest readBuffer.
     */
    val loginResult: LoginResult
        get() = LoginResult.fromValue(_loginResult)

    val serverName: String
        get() = _serverName.string()

    val regKeyBottom: String
        get() = _regKeyBottom.string()

    val redirectURL: String
        get() = _redirectURL.string()
}

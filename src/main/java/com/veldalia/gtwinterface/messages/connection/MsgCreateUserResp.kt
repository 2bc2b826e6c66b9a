/*
 * Holds the connection service's reply to a create-user request and decodes it from a ByteBuffer.
 * readBuffer() fills the fields in a fixed wire order, and length() gives the byte count that
 * order consumes. dump() logs the decoded values and turns the result byte into a name. The result
 * starts as CREATE_USER_RESULT_UNDEFINED, so an instance that was never read reports UNDEFINED.
 */
package com.veldalia.gtwinterface.messages.connection

import com.veldalia.gtwinterface.Id
import com.veldalia.gtwinterface.attrs.AttrObjectId
import com.veldalia.gtwinterface.attrs.AttrString
import com.veldalia.gtwinterface.attrs.AttrWString
import com.veldalia.gtwinterface.messages.AbsMsgResp
import com.veldalia.utils.VeldaLiaLog
import java.nio.ByteBuffer

/**
 * Fields stay at zero or empty attributes until readBuffer() runs. If a read throws partway, the
 * fields read before the failure keep their new values and the later ones keep their old values.
 */
class MsgCreateUserResp : AbsMsgResp() {

    //5-Field :
    var redirectPort: Int

    //4-Field :
    var redirectURL: AttrString

    //3-Field :
    var regKeyBottom: AttrWString

    //2-Field :
    var serverName: AttrString
    var serverDbId: Int
    var minSupportediOSVersion: Int
    var minSupportedAndroidVersion: Int
    var nextEventToBeAck: Long
    var latestEventIdForUser: Long
    var applicationModel: Int

    //1-Field :
    private val LOGTAG = "MsgCreateUserResp"
    var createUserResult: Byte
    var userId: AttrObjectId
    var primaryCommunityId: AttrObjectId

    init {
        redirectPort = 0

        redirectURL = AttrString()

        regKeyBottom = AttrWString()

        serverName = AttrString()
        serverDbId = 0
        minSupportediOSVersion = 0
        minSupportedAndroidVersion = 0
        nextEventToBeAck = 0
        latestEventIdForUser = 0
        applicationModel = 0

        createUserResult = CREATE_USER_RESULT_UNDEFINED
        userId = AttrObjectId()
        primaryCommunityId = AttrObjectId()

        serviceId = Id.Service.SVC_CONNECTION
        messageId = Id.Message.MSG_CREATE_USER_RESP
    }

    /**
     * Maps the raw result byte to a label for dump(). A 0, or any byte outside 1..8 such as 9 or a
     * negative value, falls to the else branch and prints UNDEFINED.
     */
    private val createResultString: String
        get() {
            when (createUserResult) {
                CREATE_USER_RESULT_SUCCESS -> return "SUCCESS"
                CREATE_USER_RESULT_UNAUTHORIZED -> return "UNAUTHORIZED"
                CREATE_USER_RESULT_ALREADYEXIST -> return "ALREADYEXIST"
                CREATE_USER_RESULT_MISSINGINFO -> return "MISSINGINFO"
                CREATE_USER_RESULT_UNSUPPORTEDVERSION -> return "UNSUPPORTEDVERSION"
                CREATE_USER_RESULT_BADREQUEST -> return "BADREQUEST"
                CREATE_USER_RESULT_REDIRECT -> return "REDIRECT"
                CREATE_USER_RESULT_INTERNALERROR -> return "INTERNALERROR"
                else -> return "UNDEFINED"
            }
        }

    override fun dump() {
        VeldaLiaLog.v(LOGTAG, "Message MSG_CREATE_USER_RESP :")
        VeldaLiaLog.v(LOGTAG, "- Create User Result            : " + createResultString)
        VeldaLiaLog.v(LOGTAG, "- UserId                        : " + userId.dumpLine())
        VeldaLiaLog.v(LOGTAG, "- Primary Community Id          : " + primaryCommunityId.dumpLine())
        VeldaLiaLog.v(LOGTAG, "- Application Model             : " + applicationModel)
        VeldaLiaLog.v(LOGTAG, "- LatestEventId                 : " + latestEventIdForUser)
        VeldaLiaLog.v(LOGTAG, "- NextEventToBeAck              : " + nextEventToBeAck)
        VeldaLiaLog.v(LOGTAG, "- Min supported Android version : " + minSupportedAndroidVersion)
        VeldaLiaLog.v(LOGTAG, "- Min supported iOS version     : " + minSupportediOSVersion)
        VeldaLiaLog.v(LOGTAG, "- Server DB Identifier          : " + serverDbId)
        VeldaLiaLog.v(LOGTAG, "- Server Name                   : " + serverName.string())
        VeldaLiaLog.v(LOGTAG, "- Registration Key - Bottom     : " + regKeyBottom.string())
        VeldaLiaLog.v(LOGTAG, "- Redirect URL                  : " + redirectURL.string())
        VeldaLiaLog.v(LOGTAG, "- Redirect Port                 : " + redirectPort)
    }

    /**
     * The fixed part is 37 bytes: 1 for the result, 4 for applicationModel, 8 each for the two
     * event longs, 4 each for the two minimum versions and serverDbId, and 4 for redirectPort. The
     * two object ids and three strings add their own length().
     */
    override fun length(): Int {
        return 1 + userId.length() + primaryCommunityId.length() + 4 + 8 + 8 + 4 + 4 + 4 + serverName.length() + regKeyBottom.length() + redirectURL.length() + 4
    }

    /**
     * Decodes from the buffer's current position and advances it past this message, using the
     * buffer's byte order for multi-byte values. The result byte is stored without a check, so an
     * unknown code is kept and shows as UNDEFINED only in dump().
     */
    override fun readBuffer(bufferToRead: ByteBuffer) {
        // Read order is the wire layout and must match length(). If the buffer is too short,
        // ByteBuffer throws BufferUnderflowException.
        createUserResult = bufferToRead.get()
        userId.readBuffer(bufferToRead)
        primaryCommunityId.readBuffer(bufferToRead)

        applicationModel = bufferToRead.getInt()
        latestEventIdForUser = bufferToRead.getLong()
        nextEventToBeAck = bufferToRead.getLong()
        minSupportedAndroidVersion = bufferToRead.getInt()
        minSupportediOSVersion = bufferToRead.getInt()
        serverDbId = bufferToRead.getInt()

        serverName.readBuffer(bufferToRead)
        regKeyBottom.readBuffer(bufferToRead)
        redirectURL.readBuffer(bufferToRead)

        redirectPort = bufferToRead.getInt()
    }

    companion object {

        @JvmStatic
        val CREATE_USER_RESULT_UNDEFINED: Byte = 0
        @JvmStatic
        val CREATE_USER_RESULT_SUCCESS: Byte = 1
        @JvmStatic
        val CREATE_USER_RESULT_UNAUTHORIZED: Byte = 2
        @JvmStatic
        val CREATE_USER_RESULT_ALREADYEXIST: Byte = 3
        @JvmStatic
        val CREATE_USER_RESULT_MISSINGINFO: Byte = 4
        @JvmStatic
        val CREATE_USER_RESULT_UNSUPPORTEDVERSION: Byte = 5
        @JvmStatic
        val CREATE_USER_RESULT_BADREQUEST: Byte = 6
        @JvmStatic
        val CREATE_USER_RESULT_REDIRECT: Byte = 7
        @JvmStatic
        val CREATE_USER_RESULT_INTERNALERROR: Byte = 8
    }
}

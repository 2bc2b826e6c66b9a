/*
 * Builds the connection-service request that creates a user account and serializes it into a
 * ByteBuffer. Construction sets the service and message ids, and fills the unique identifier,
 * client type and client platform from settings. The caller sets the remaining fields. length()
 * gives the exact byte count that writeBuffer() emits, so the buffer can be sized before writing.
 */
package com.veldalia.gtwinterface.messages.connection

import com.veldalia.gtwinterface.Id
import com.veldalia.gtwinterface.attrs.AttrString
import com.veldalia.gtwinterface.attrs.AttrWString
import com.veldalia.gtwinterface.messages.AbsMsgReq
import com.veldalia.settings.AppConfiguration
import com.veldalia.settings.VeldaLiaSettingsProxy
import com.veldalia.utils.VeldaLiaLog
import java.nio.ByteBuffer

class MsgCreateUserReq : AbsMsgReq() {

    //4-Field :
    var loginDateTime: Long

    //3-Field :
    var partnerId: Int

    //2-Field :
    var clientVersion: Int

    //1-Field :
    private val LOGTAG = "MsgCreateUserReq"
    var clientType: Byte
    var login: AttrWString
    var password: AttrWString
    var mailAddress: AttrWString
    var phoneNumber: AttrWString
    var displayName: AttrWString
    var uniqueIdentifier: AttrWString
    var sessionEncryptionKey: AttrString
    var clientPlatform: Byte

    init {
        loginDateTime = 0

        partnerId = 0

        clientVersion = 0

        clientType = 1
        login = AttrWString()
        password = AttrWString()
        mailAddress = AttrWString()
        phoneNumber = AttrWString()
        displayName = AttrWString()
        uniqueIdentifier = AttrWString()
        sessionEncryptionKey = AttrString()
        clientPlatform = 0

        serviceId = Id.Service.SVC_CONNECTION
        messageId = Id.Message.MSG_CREATE_USER_REQ

        // These calls replace the defaults set above, so a fresh instance already carries this
        // device's identifier, client type and platform.
        uniqueIdentifier.string(VeldaLiaSettingsProxy.uniqueId())
        clientType = AppConfiguration.getClientType()
        clientPlatform = AppConfiguration.getClientPlatform()
    }

    /**
     * The password and session encryption key are printed as XXX, so their values never reach the
     * log.
     */
    override fun dump() {
        VeldaLiaLog.v(LOGTAG, "Message MSG_CREATE_USER_REQ :")
        VeldaLiaLog.v(LOGTAG, "- Client Type               : " + clientType)
        VeldaLiaLog.v(LOGTAG, "- Client Platform           : " + clientPlatform)
        VeldaLiaLog.v(LOGTAG, "- Client Version            : " + clientVersion)
        VeldaLiaLog.v(LOGTAG, "- Partner                   : " + partnerId)
        VeldaLiaLog.v(LOGTAG, "- Login                     : " + login.string())
        VeldaLiaLog.v(LOGTAG, "- Password                  : XXX")
        VeldaLiaLog.v(LOGTAG, "- Mail Addr                 : " + mailAddress.string())
        VeldaLiaLog.v(LOGTAG, "- Phone Number              : " + phoneNumber.string())
        VeldaLiaLog.v(LOGTAG, "- Display Name              : " + displayName.string())
        VeldaLiaLog.v(LOGTAG, "- Unique Identifier         : " + uniqueIdentifier.string())
        VeldaLiaLog.v(LOGTAG, "- Session Encryption Key    : XXX")
        VeldaLiaLog.v(LOGTAG, "- Login DateTime            : " + loginDateTime)
    }

    /**
     * The 10 covers the fixed head: two 1-byte fields (clientType, clientPlatform) plus two 4-byte
     * ints (clientVersion, partnerId). The trailing 8 is loginDateTime. Each of the seven
     * attributes adds its own length().
     */
    override fun length(): Int {
        return 10 + login.length() + password.length() + mailAddress.length() + phoneNumber.length()
                + displayName.length() + uniqueIdentifier.length() + sessionEncryptionKey.length() + 8
    }

    /**
     * Writes from the buffer's current position and advances it. At least length() bytes must
     * remain, or put throws BufferOverflowException.
     */
    override fun writeBuffer(bufferToWrite: ByteBuffer) {
        // Field order here is the wire layout and must match length().
        bufferToWrite.put(clientType)
        bufferToWrite.put(clientPlatform)

        bufferToWrite.putInt(clientVersion)
        bufferToWrite.putInt(partnerId)

        login.writeBuffer(bufferToWrite)
        password.writeBuffer(bufferToWrite)
        mailAddress.writeBuffer(bufferToWrite)
        phoneNumber.writeBuffer(bufferToWrite)
        displayName.writeBuffer(bufferToWrite)
        uniqueIdentifier.writeBuffer(bufferToWrite)
        sessionEncryptionKey.writeBuffer(bufferToWrite)

        bufferToWrite.putLong(loginDateTime)
    }
}

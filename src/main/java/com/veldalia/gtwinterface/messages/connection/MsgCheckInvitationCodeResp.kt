/*
 * Decodes the reply to an invitation-code check. The payload is a one-byte result, then title,
 * description and logo strings, a four-byte community id and a list of field configurations.
 * readBuffer reads these in that fixed order. Each string and the list sit in an Attr holder that
 * decodes itself and reports its own size, and the public properties only wrap those holders.
 * length() adds up the same parts so it matches what readBuffer consumes.
 */
package com.veldalia.gtwinterface.messages.connection

import com.veldalia.gtwinterface.MessageIds
import com.veldalia.gtwinterface.attrs.AttrFieldConfiguration
import com.veldalia.gtwinterface.attrs.AttrList
import com.veldalia.gtwinterface.attrs.AttrString
import com.veldalia.gtwinterface.attrs.AttrWString
import com.veldalia.gtwinterface.data.FieldConfiguration
import com.veldalia.gtwinterface.messages.AbsMsgResp
import com.veldalia.utils.VeldaLiaLog
import java.nio.ByteBuffer

class MsgCheckInvitationCodeResp : AbsMsgResp() {
    enum class Result(val value: Byte) {
        UNKNOWN(-1),
        SUCCESS(0),
        INVALID(1),
        BAD_REQUEST(2),
        INTERNAL_ERROR(3),
        UNSUPPORTED_VERSION(4);

        companion object {
            @JvmStatic
            fun fromValue(value: Byte): Result {
                for (result in values()) {
                    if (result.value == value) {
                        return result
                    }
                }
                return UNKNOWN
            }
        }
    }

    var result: Result = Result.UNKNOWN

    private val _title = AttrWString()
    var title: String
        get() {
            return _title.string()
        }
        set(value) {
            _title.string(value)
        }

    private val _description = AttrWString()
    var description: String
        get() {
            return _description.string()
        }
        set(value) {
            _description.string(value)
        }

    private val _logo = AttrString()
    var logo: String
        get() {
            return _logo.string()
        }
        set(value) {
            _logo.string(value)
        }

    /**
     * Each list element is decoded as the AttrFieldConfiguration class passed here.
     */
    private val _fields = AttrList(AttrFieldConfiguration::class.java)
    /**
     * The getter builds a new list on every call, so editing that list does not change the
     * message. Assigning a list replaces all held attributes at once.
     */
    var fields: List<FieldConfiguration>
        get() {
            return _fields.get().map { FieldConfiguration.fromAttr(it) }
        }
        set(value) {
            _fields.set(value.map { it.toAttr() }.toMutableList())
        }

    var communityId = 0

    override fun length(): Int {
        return 1 + _title.length() + _description.length() + _logo.length() + 4 /*Int*/ + _fields.length()
    }

    override fun readBuffer(bufferToRead: ByteBuffer) {
        result = Result.fromValue(bufferToRead.get())
        _title.readBuffer(bufferToRead)
        _description.readBuffer(bufferToRead)
        _logo.readBuffer(bufferToRead)
        // Read after the logo and before the list, so this position must match the sender's layout
        // or the list that follows is misread.
        communityId = bufferToRead.int
        _fields.readBuffer(bufferToRead)
    }

    init {
        serviceId = MessageIds.Service.SVC_CONNECTION
        messageId = MessageIds.Message.MSG_CHECK_INVITATION_CODE_RESP
    }

    override fun dump() {
        VeldaLiaLog.v(MsgCheckInvitationCodeResp::class.java.simpleName)
        VeldaLiaLog.v("- result: $result")
        VeldaLiaLog.v("- title: $title")
        VeldaLiaLog.v("- description: $description")
        VeldaLiaLog.v("- logo: $logo")
        VeldaLiaLog.v("- communityId: $communityId")

        VeldaLiaLog.v("- fields:")
        _fields.msgDump()
    }
}

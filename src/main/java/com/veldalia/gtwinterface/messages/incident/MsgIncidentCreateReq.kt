/*
 * Builds the incident creation request: a few scalar fields, a location attribute, the content
 * text, a media id list and a crisis id. writeBuffer puts them in a fixed order, and length() adds
 * up the same parts. The content text lives only inside a private AttrWString, so what gets
 * written is always the last value set through content.
 */
package com.veldalia.gtwinterface.messages.incident

import longdump.LongDumper
import stringdump.StringDumper
import com.veldalia.gtwinterface.MessageIds
import com.veldalia.gtwinterface.attrs.AttrLocation
import com.veldalia.gtwinterface.attrs.AttrWString
import com.veldalia.gtwinterface.messages.AbsMsgReq
import com.veldalia.utils.VeldaLiaAppContext
import com.veldalia.utils.VeldaLiaLog
import java.nio.ByteBuffer
import java.util.Date

class MsgIncidentCreateReq : AbsMsgReq() {
    var localId : Long = 0
    var dateTime : Long = 0
    var incidentRuleId : Int = 0
    var location: AttrLocation = AttrLocation()
    private val _content= AttrWString()
    var attachedMedias : MutableList<Long> = mutableListOf()
    var crisisId : Long = 0

    /**
     * Both the getter and the setter pass straight through to _content, with no separate String
     * copy.
     */
    var content: String
        get() {
            return _content.string()
        }
        set(value) {
            _content.string(value)
        }

    init {
        serviceId = MessageIds.Service.SVC_INCIDENT_MNGT
        messageId = MessageIds.Message.MSG_INCIDENT_CREATE_REQ
    }

    override fun dump() {
        VeldaLiaLog.v("    MsgIncidentCreateReq :")
        LongDumper.dump("    - Local Id       : ", localId)
        // Date(dateTime) reads the raw value as epoch milliseconds, while writeBuffer sends the
        // value after conversion.
        VeldaLiaLog.v("    - DateTime       : $dateTime (${Date(dateTime)})")
        VeldaLiaLog.v("    - IncidentRuleId : $incidentRuleId")
        VeldaLiaLog.v("    - Location       : ")
        location.msgDump()
        StringDumper.dump("    - Content        : ", content)
            VeldaLiaLog.v("    - Attached medias: ${attachedMedias.size} medias")
            attachedMedias.forEach {
            LongDumper.dump("            - ", it)
        }
        LongDumper.dump("    - Crisis Id      : ", crisisId)
    }

    override fun length(): Int {
        // 20 covers localId, dateTime and incidentRuleId (8+8+4). The 4 is the media count, each
        // media id adds 8, and the final 8 is crisisId, so two medias add 28 bytes beyond location
        // and content.
        return 20 + location.length() + _content.length() + 4 + attachedMedias.size * 8 + 8
    }

    override fun writeBuffer(bufferToWrite: ByteBuffer) {
        bufferToWrite.putLong(localId)
        bufferToWrite.putLong(VeldaLiaAppContext.convertTimeFromLinuxToWindows(dateTime))
        bufferToWrite.putInt(incidentRuleId)
        location.writeBuffer(bufferToWrite)
        _content.writeBuffer(bufferToWrite)
        bufferToWrite.putInt(attachedMedias.size)
        attachedMedias.forEach {
            bufferToWrite.putLong(it)
        }
        bufferToWrite.putLong(crisisId)
    }
}

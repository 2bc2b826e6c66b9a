/*
 * Builds the request to send alert audio by email: the alert id, a mail address attribute and a
 * language byte, written in that order.
 */
package com.veldalia.gtwinterface.messages.sos

import longdump.LongDumper
import valuedump.DumpValueFormatter
import stringdump.StringDumper
import com.veldalia.gtwinterface.MessageIds
import com.veldalia.gtwinterface.attrs.AttrWString
import com.veldalia.gtwinterface.messages.AbsMsgReq
import com.veldalia.utils.Language
import com.veldalia.utils.VeldaLiaLog
import java.nio.ByteBuffer

class MsgSOSSendAlertAudioByEMailReq: AbsMsgReq() {
    var alertId: Long = 0
    /**
     * Exposed as the attribute itself; its text is read with string() and its size with length().
     */
    var mailAddress : AttrWString = AttrWString()
    var mailLanguage: Byte = Language.LANGUAGE_FR.byte


    init {
        serviceId = MessageIds.Service.SVC_SOS_MNGT
        messageId = MessageIds.Message.MSG_SOS_SEND_ALERT_AUDIO_BY_EMAIL_REQ
    }

    override fun dump() {
        VeldaLiaLog.v("    MsgSOSSendAlertAudioByEMailReq")
        LongDumper.dump("- Alert Id        : ", alertId)
        StringDumper.dump("- Mail Address    : ", mailAddress.string())
        DumpValueFormatter.format("- Mail Language   : ", mailLanguage.toInt())
    }

    override fun length(): Int {
        // 8 for alertId and 1 for mailLanguage, plus whatever mailAddress.length() reports.
        return 9 + mailAddress.length()
    }

    override fun writeBuffer(bufferToWrite: ByteBuffer) {
        bufferToWrite.putLong(alertId)
        mailAddress.writeBuffer(bufferToWrite)
        bufferToWrite.put(mailLanguage)
    }
}

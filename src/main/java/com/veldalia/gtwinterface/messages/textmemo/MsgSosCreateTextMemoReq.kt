/*
 * Serialises an SOS text memo request made of a timestamp, a location, a wide-string content
 * attribute and a list of media ids. length() and writeBuffer() walk the same fields in the same
 * order, so a field added to one must also be added to the other, or the declared size will not
 * match the bytes written.
 */
package com.veldalia.gtwinterface.messages.textmemo

import longdump.LongDumper
import stringdump.StringDumper
import com.veldalia.gtwinterface.MessageIds
import com.veldalia.gtwinterface.attrs.AttrLocation
import com.veldalia.gtwinterface.attrs.AttrWString
import com.veldalia.gtwinterface.messages.AbsMsgReq
import com.veldalia.utils.VeldaLiaAppContext
import com.veldalia.utils.VeldaLiaLog
import java.nio.ByteBuffer

class MsgSosCreateTextMemoReq : AbsMsgReq() {
    private val _content = AttrWString()
    var content: String
        get() = _content.string()
        set(value) = _content.string(value)
    var dateTime: Long = 0
    var location: AttrLocation = AttrLocation()
    /**
     * Each id takes 8 bytes after a 4-byte count. An empty list still writes the count 0 and
     * nothing after it.
     */
    var mediaIdList: ArrayList<Long> = ArrayList<Long>()

    init {
        serviceId = MessageIds.Service.SVC_SOS_MNGT
        messageId = MessageIds.Message.MSG_SOS_CREATE_TEXT_MEMO_REQ
    }

    override fun dump() {
        VeldaLiaLog.v("MsgSosCreateTextMemoReq")
        LongDumper.dump("- dateTime: ", dateTime)
        VeldaLiaLog.v("- location: $location")
        StringDumper.dump("- content: ", _content.string())
        VeldaLiaLog.v("- Attached medias : " + mediaIdList.size + " medias")
        for (itMediaId in mediaIdList)
        {
            VeldaLiaLog.v("     - " + itMediaId)
        }
    }

    /**
     * For example, with three media ids the result is 8 + location.length() + _content.length() +
     * 4 + 24.
     */
    override fun length(): Int {
        return 8 + location.length() + _content.length() + 4 + (mediaIdList.size * 8)
    }

    /**
     * The timestamp passes through convertTimeFromLinuxToWindows before it is written as 8 bytes.
     * The list size is written before the ids, so the count always comes before the longs it
     * describes.
     */
    override fun writeBuffer(bufferToWrite: ByteBuffer) {
        bufferToWrite.let {
            it.putLong(VeldaLiaAppContext.convertTimeFromLinuxToWindows(dateTime))
            location.writeBuffer(it)
            _content.writeBuffer(it)
            it.putInt(mediaIdList.size)
            for (itMediaId in mediaIdList)
            {
                it.putLong(itMediaId)
            }
        }
    }
}

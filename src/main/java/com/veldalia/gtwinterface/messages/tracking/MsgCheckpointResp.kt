/*
 * Decodes the tracking service's checkpoint reply, which holds a result byte, a title, a
 * description, a community id and a JSON configuration string. readBuffer() fills the raw
 * attributes in wire order. The configuration property converts between that raw string and a
 * CheckpointConfiguration through the Moshi adapter on every access. Because dump() reads
 * configuration, logging a response also runs the JSON parse and its notification.
 */
package com.veldalia.gtwinterface.messages.tracking

import alerts.AlertNotifier
import stringdump.StringDumper
import com.veldalia.gtwinterface.MessageIds
import com.veldalia.gtwinterface.attrs.AttrString
import com.veldalia.gtwinterface.attrs.AttrWString
import com.veldalia.gtwinterface.data.CheckpointConfiguration
import com.veldalia.gtwinterface.messages.AbsMsgResp
import com.veldalia.utils.VeldaLiaJson
import com.veldalia.utils.VeldaLiaLog
import java.nio.ByteBuffer

class MsgCheckpointResp : AbsMsgResp() {
    /**
     * Holds the configuration as raw JSON text and is the only storage behind the configuration
     * property.
     */
    private val _configuration: AttrString
    private val _description: AttrWString
    private val _title: AttrWString
    var communityId = 0
    var result: Result = Result.UNKNOWN
    var configuration: CheckpointConfiguration?
        get() {
            val json = VeldaLiaJson
            val s = _configuration.string()
            AlertNotifier.notify("Trying to parse json as an object : ", s)
            var parsed: CheckpointConfiguration? = null
            if (!s.isNullOrEmpty()) {
                try {
                    parsed = json.moshi.adapter(CheckpointConfiguration::class.java).fromJson(s)
                } catch (e: Exception) {
                    VeldaLiaLog.e("Can't convert json to object", e)
                    json.sendJsonParsingError(e, s)
                }
            }
            return parsed
        }
        set(value) {
            // If serialisation throws, the setter stores an empty string, which the getter then
            // reads back as null.
            val json = VeldaLiaJson
            val s: String? = try {
                json.moshi.adapter(CheckpointConfiguration::class.java).toJson(value)
            } catch (e: Exception) {
                println(e.message)
                VeldaLiaLog.e("Can't convert object to json", e)
                null
            }
            _configuration.string(s ?: "")
        }
    var description: String
        get() = _description.string()
        set(value) {
            _description.string(value)
        }
    var title: String
        get() = _title.string()
        set(value) {
            _title.string(value)
        }

    init {
        serviceId = MessageIds.Service.SVC_TRACKING
        messageId = MessageIds.Message.MSG_CHECKPOINT_RESP
        _title = AttrWString()
        _description = AttrWString()
        _configuration = AttrString()
    }

    override fun dump() {
        VeldaLiaLog.v("MsgCheckpointResp")
        VeldaLiaLog.v("- result: $result")
        VeldaLiaLog.v("- title: $title")
        StringDumper.dump("- description: ", description)
        VeldaLiaLog.v("- communityId: $communityId")
        VeldaLiaLog.v("- configuration: $configuration")
    }

    override fun length(): Int {
        return 1 + _title.length() + _description.length() + 4 + _configuration.length()
    }

    override fun readBuffer(bufferToRead: ByteBuffer) {
        bufferToRead.let {
            // The order is fixed: a 1-byte result, the title, the description, a 4-byte
            // communityId, then the configuration. Reading them out of order would misalign every
            // field after it.
            result = Result.fromValue(it.get())
            _title.readBuffer(it)
            _description.readBuffer(it)
            communityId = it.int
            _configuration.readBuffer(it)
        }
    }

    /**
     * Here 0x00 means SUCCESS, while in MsgTrackingResp the same byte means UNDEFINED. Unmatched
     * bytes map to UNKNOWN.
     */
    enum class Result constructor(val `value`: Byte) {
        UNKNOWN(0xFF.toByte()),
        SUCCESS(0x00.toByte()),
        INVALID(0x01.toByte()),
        BAD_REQUEST(0x02.toByte()),
        INTERNAL_ERROR(0x03.toByte());

        companion object {
            @JvmStatic
            fun fromValue(value: Byte) = values().find { it.value == value } ?: UNKNOWN
        }
    }
}

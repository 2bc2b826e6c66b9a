/*
 * Reads and writes one SOS frame: a fixed header of identifiers and a timestamp, then a type byte
 * that picks the Attr subclass holding the payload. There are two byte layouts. readBuffer and
 * writeBuffer carry alertId, while readDataFromAlertBinFile and writeDataToAlertBinFile carry a
 * leading tag and an ack byte instead. Both read paths end in readAttrFrame. After reading, the
 * type byte drives the is* flags, the label and the typed payload accessors.
 */
package com.veldalia.gtwinterface.attrs

import longdump.LongDumper
import valuedump.DumpValueFormatter
import com.veldalia.utils.WMDateFormatter
import com.veldalia.utils.VeldaLiaAppContext
import com.veldalia.utils.VeldaLiaLog
import java.nio.ByteBuffer
import java.util.Date

class AttrSOSFrame : Attr() {

    /** The Unique ALERT Identifier. */
    var alertId = 0L
    /** The Unique SOS Frame Identifier. */
    var sosFrameGlobalId = 0
    /** The SOS Frame type identifier. */
    var sosFrameTypeId = 0
    /** The SOS frame type code. */
    var sosFrameType: Byte = 0x00
    /** The SOS Frame acknowledge byte. */
    var sosFrameAck: Byte = 0x00
    /** The SOS Frame Date & Time in millis since 01/01/1970. */
    var sosFrameDateTime: Long = 0L
    /** The SOS frame data. */
    var sosFrameData: Attr? = null

    /**
     * The typed payload views use a safe cast, so they return null when no payload was read and
     * also when the type byte chose another Attr class.
     */
    val sosFrameAudioFrame: AttrAudioFrame?
        get() = sosFrameData as? AttrAudioFrame

    val sosFrameSOSImage: AttrImageFrame?
        get() = sosFrameData as? AttrImageFrame

    /**
     * Builds an empty payload for the type byte and lets it read its own bytes from the same
     * buffer, so the position must sit right after the header. For an unlisted type the error is
     * logged, sosFrameData becomes null and the position stays just after the type byte.
     */
    private fun readAttrFrame(bufferToRead: ByteBuffer) {
        sosFrameType = bufferToRead.get()
        // Byte is signed, so wire values of 128 and above arrive as negatives, which is why -86
        // appears as a case.
        sosFrameData = when (sosFrameType.toInt()) {
            10 -> AttrLocation()
            11 -> AttrIndoorLocation()
            25 -> AttrMuxedAudioFrame()
            20 -> AttrAudioFrame()
            30 -> AttrSOSEnd()
            40 -> AttrSOSBegin()
            50 -> AttrSOSInterrupt()
            60 -> AttrSOSQualify()
            70 -> AttrSOSPresence()
            72 -> AttrReceiverPlayerEvent()
            80 -> AttrSOSReport()
            100 -> AttrImageFrame()
            111 -> AttrMarker()
            120 -> AttrUnknown()
            121 -> AttrSOSError()
            -86 -> AttrPlanBegin()
            else -> {
                VeldaLiaLog.e("AttrSOSFrame reception - Error : The SOS Frame type is not known : $sosFrameType")
                null
            }
        }
        sosFrameData?.readBuffer(bufferToRead)
    }

    val timeLabel: String
        get() = WMDateFormatter.dateToString(sosFrameDateTime, WMDateFormatter.Pattern.ONLY_TIME)

    val isActionReport: Boolean
        get() = sosFrameType.toInt() == -116

    val isAudioFrame: Boolean
        get() = sosFrameType.toInt() == 20

    /**
     * True for eight types: both location kinds, both audio kinds, begin, end, image and marker.
     */
    val isFrameToPutInProgressBar: Boolean
        get() = sosFrameType.toInt() == 10 ||
                sosFrameType.toInt() == 11 ||
                sosFrameType.toInt() == 20 ||
                sosFrameType.toInt() == 25 ||
                sosFrameType.toInt() == 40 ||
                sosFrameType.toInt() == 30 ||
                sosFrameType.toInt() == 100 ||
                sosFrameType.toInt() == 111

    val isImageFrame: Boolean
        get() = sosFrameType.toInt() == 100

    val isIndoorLocation: Boolean
        get() = sosFrameType.toInt() == 11

    val isLocation: Boolean
        get() = sosFrameType.toInt() == 10

    val isMarker: Boolean
        get() = sosFrameType.toInt() == 111

    val isMuxedAudioFrame: Boolean
        get() = sosFrameType.toInt() == 25

    val isPlanBegin: Boolean
        get() = sosFrameType.toInt() == -86

    val isSOSEnd: Boolean
        get() = sosFrameType.toInt() == 30

    val isSOSInterrupt: Boolean
        get() = sosFrameType.toInt() == 50

    val sosFrameIndoorLocation: AttrIndoorLocation?
        get() = sosFrameData as? AttrIndoorLocation

    val sosFrameLocation: AttrLocation?
        get() = sosFrameData as? AttrLocation

    val sosFrameMarker: AttrMarker?
        get() = sosFrameData as? AttrMarker

    val sosFrameMuxedAudioFrame: AttrMuxedAudioFrame?
        get() = sosFrameData as? AttrMuxedAudioFrame

    val sosFramePlanBegin: AttrPlanBegin?
        get() = sosFrameData as? AttrPlanBegin

    /**
     * Maps a different set from the types readAttrFrame builds; for example 25, 121 and -86 yield
     * UNKNOWN here.
     */
    fun sosFrameTypeLabel(): String = when (sosFrameType.toInt()) {
        10 -> "SOS_FRAME_LOCATION"
        11 -> "INDOOR_LOCATION_FRAME"
        20 -> "SOS_FRAME_AUDIOFRAME"
        40 -> "SOS_FRAME_BEGIN"
        30 -> "SOS_FRAME_ENDFRAME"
        50 -> "SOS_FRAME_INTERRUPT"
        60 -> "SOS_FRAME_QUALIFY"
        70 -> "SOS_FRAME_PRESENCE"
        72 -> "SOS_FRAME_RECEIVER_PLAYER_EVENT"
        80 -> "SOS_FRAME_REPORT"
        -116 -> "CRISIS_FRAME_ACTION_REPORT"
        100 -> "SOS_FRAME_IMAGEFRAME"
        111 -> "SOS_FRAME_MARKERFRAME"
        120 -> "SOS_FRAME_UNKNWONFRAME"
        else -> "UNKNOWN"
    }

    /**
     * Compares whole seconds by integer division: 1500 and 1999 ms both give 1, so the result is
     * false; 1999 and 2000 give 1 and 2, so it is true.
     */
    fun timeInSecondsHasChanged(frame: AttrSOSFrame): Boolean =
            sosFrameDateTime / 1000 != frame.sosFrameDateTime / 1000

    /**
     * 25 is the writeBuffer header: 8 for alertId, 4 and 4 for the ids, 8 for the timestamp and 1
     * for the type byte, plus the payload length or 0 when there is none.
     */
    override fun length(): Int = 25 + (sosFrameData?.length() ?: 0)

    override fun msgDump() {
        val lDate = Date(sosFrameDateTime)
        VeldaLiaLog.v("      AttrSOSFrame :")
        LongDumper.dump("        - SOS Context Id       : ", alertId)
        DumpValueFormatter.dump("        - SOS Frame Global Id  : ", sosFrameGlobalId)
        DumpValueFormatter.dump("        - SOS Frame Type Id    : ", sosFrameTypeId)
        VeldaLiaLog.v("        - SOS Frame DateTime   : $sosFrameDateTime ($lDate)")
        DumpValueFormatter.dump("        - SOS Frame Type       : ", sosFrameType.toInt())
        sosFrameData?.msgDump() ?: run {
            VeldaLiaLog.e("        - AttrSOSFrame.dump - Error : The SOS Frame data is null")
        }
    }

    /**
     * Reads fields in the order writeBuffer writes them; the ack byte is not part of this layout
     * and keeps its value.
     */
    override fun readBuffer(bufferToRead: ByteBuffer) {
        alertId = bufferToRead.getLong()
        sosFrameGlobalId = bufferToRead.getInt()
        sosFrameTypeId = bufferToRead.getInt()
        // Stored after convertTimeFromWindowsToLinux, and the writers apply
        // convertTimeFromLinuxToWindows, so Date and the formatter see the converted value.
        sosFrameDateTime = VeldaLiaAppContext.convertTimeFromWindowsToLinux(bufferToRead.getLong())
        readAttrFrame(bufferToRead)
    }

    /**
     * The bin file layout is a 4-byte tag, global id, type id, ack byte, timestamp, type byte and
     * payload; alertId is absent and left unchanged.
     */
    fun readDataFromAlertBinFile(bufferToRead: ByteBuffer) {
        val tag = bufferToRead.getInt()
        // On a mismatch the method returns having consumed only the 4 tag bytes, with every field
        // as it was.
        if (tag != FRAME_TAG) {
            VeldaLiaLog.e("AttrSOSFrame.readDataFromSOSAlertBinFile - Error : The SOS Frame does not contain the 0XFF tag")
            return
        }
        sosFrameGlobalId = bufferToRead.getInt()
        sosFrameTypeId = bufferToRead.getInt()
        sosFrameAck = bufferToRead.get()
        sosFrameDateTime = VeldaLiaAppContext.convertTimeFromWindowsToLinux(bufferToRead.getLong())
        readAttrFrame(bufferToRead)
    }

    /**
     * Must mirror readBuffer field for field, or readers lose alignment with the bytes.
     */
    override fun writeBuffer(bufferToWrite: ByteBuffer) {
        bufferToWrite.putLong(alertId)
        bufferToWrite.putInt(sosFrameGlobalId)
        bufferToWrite.putInt(sosFrameTypeId)
        bufferToWrite.putLong(VeldaLiaAppContext.convertTimeFromLinuxToWindows(sosFrameDateTime))
        bufferToWrite.put(sosFrameType)
        sosFrameData?.writeBuffer(bufferToWrite)
    }

    /**
     * Mirrors readDataFromAlertBinFile; the tag goes first so that reader's check passes.
     */
    fun writeDataToAlertBinFile(bufferToWrite: ByteBuffer) {
        bufferToWrite.putInt(FRAME_TAG)
        bufferToWrite.putInt(sosFrameGlobalId)
        bufferToWrite.putInt(sosFrameTypeId)
        bufferToWrite.put(sosFrameAck)
        bufferToWrite.putLong(VeldaLiaAppContext.convertTimeFromLinuxToWindows(sosFrameDateTime))
        bufferToWrite.put(sosFrameType)
        sosFrameData?.writeBuffer(bufferToWrite)
    }

    companion object {
        /** Tag that starts each SOS frame in an alert bin file. */
        private const val FRAME_TAG = 287454020
    }
}

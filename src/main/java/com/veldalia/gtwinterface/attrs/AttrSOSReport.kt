/*
 * Holds one SOS report and converts it to and from a versioned binary record. readBuffer reads the
 * leading version byte and passes only version 2 on to readBufferV2. writeBuffer always writes
 * version 2 and every field, including the two trailing fields that readBufferV2 treats as
 * optional. length() must add up to exactly what writeBuffer emits, so callers can size the buffer
 * from it. The responder list filled during reading also feeds the qualification queries, which
 * merge responder qualifiers with the report user's own qualifier and its timestamp.
 */
package com.veldalia.gtwinterface.attrs

import com.veldalia.sosmgr.AlertInteractionMode
import com.veldalia.sosmgr.QualificationEvent
import com.veldalia.sostriggermgr.TriggerMode
import com.veldalia.utils.VeldaLiaAppContext
import com.veldalia.utils.VeldaLiaLog
import java.nio.ByteBuffer

class AttrSOSReport: Attr() {
    /**
     * Codes for mSOSCallState, which travels as a 4-byte int after the responder records.
     */
    companion object {
        @JvmStatic
        val CALL_STATE_UNDEFINED = 0
        @JvmStatic
        val CALL_STATE_CALLUP = 1
        @JvmStatic
        val CALL_STATE_CALLDOWN = 2
        @JvmStatic
        val CALL_STATE_CALLCONNECTION = 3
    }

    /**
     * Set only by readBuffer from the first byte; it stays 0 on a new object, so msgDump then
     * skips the qualifier time line.
     */
    private var mSOSReportObjVersion: Byte = 0 // one byte
    private var mUserId: AttrObjectId = AttrObjectId()
    private var mSOSTriggerMode: Byte = TriggerMode.UNDEFINED.value // one byte
    private var mSOSCurrentLocation: AttrLocation = AttrLocation()
    private var mSOSUserCurrentQualifier: Byte = 0 // one byte
    private var mSOSUserCurrentQualifierDateTime: Long = 0 // 8 bytes
    private var mSOSEndReason: Byte = 0 // one byte
    private var mSOSEndUser: AttrObjectId = AttrObjectId()
    private var mSOSTotalFrameCount: Int = 0 // 4 bytes
    private var mSOSMissingFrameCount: Int = 0 // 4 bytes
    private var mSOSPerfCounter: Int = 0 // 4 bytes
    /**
     * Responder count as stored on the wire, read and written as unsigned (0 to 255); this count,
     * not the list size, drives the read, write, dump and length loops.
     */
    private var mResponderNumber: Byte = 0 // one byte
    /**
     * readBufferV2 appends to this list without clearing it, so entries from an earlier read
     * remain.
     */
    private var mResponderList: MutableList<AttrResponder> = mutableListOf()
    private var mSOSCallState: Int = 0 // 4 bytes
    private var mAlertInteractionMode: AlertInteractionMode = AlertInteractionMode.FULL // 1 byte
    /**
     * This is the version byte that writeBuffer always emits, and the only one readBuffer parses.
     */
    private val SOS_REPORT_OBJ_V2: Byte = 0x02
    private val SOS_REPORT_OBJ_CurentVersion = SOS_REPORT_OBJ_V2

    fun alertInteractionMode(): AlertInteractionMode {
        return mAlertInteractionMode
    }

    override fun equals(other: Any?): Boolean {
        if (other !is AttrSOSReport) {
            return false
        } else {
            val otherObj = other as AttrSOSReport
            return (otherObj.mSOSReportObjVersion == this.mSOSReportObjVersion &&
                    otherObj.mUserId == this.mUserId &&
                    otherObj.mSOSTriggerMode == this.mSOSTriggerMode &&
                    otherObj.mSOSCurrentLocation.location.latitude == this.mSOSCurrentLocation.location.latitude &&
                    otherObj.mSOSCurrentLocation.location.longitude == this.mSOSCurrentLocation.location.longitude &&
                    otherObj.mSOSCurrentLocation.location.accuracy == this.mSOSCurrentLocation.location.accuracy &&
                    otherObj.mSOSUserCurrentQualifier == this.mSOSUserCurrentQualifier &&
                    otherObj.mSOSUserCurrentQualifierDateTime == this.mSOSUserCurrentQualifierDateTime &&
                    otherObj.mSOSEndReason == this.mSOSEndReason &&
                    otherObj.mSOSEndUser == this.mSOSEndUser &&
                    otherObj.mSOSCallState == this.mSOSCallState &&
                    otherObj.mResponderNumber == this.mResponderNumber &&
                    otherObj.mResponderList == this.mResponderList &&
                    otherObj.mAlertInteractionMode == this.mAlertInteractionMode
                    )
        }
    }

    fun getLastQualificationEvent(): QualificationEvent? {
        // Among responders whose qualifier byte is not 0, takes the one with the latest qualifier
        // time; only 0 is filtered for responders, while the user's qualifier below also excludes
        // -1.
        val lastQualifEvent : QualificationEvent? = this.mResponderList.filter { it.sosQualifier() != 0.toByte() }.maxByOrNull { it ->it.sosQualifierDateTime() }?.run {
            QualificationEvent(userId(),sosQualifierDateTime(),sosQualifier())
        }
        // With no qualified responder the reference time is 0, so any positive user qualifier time
        // wins the comparison below.
        val lastQualifEventTime: Long = lastQualifEvent?.time ?: 0
        // The user's own qualifier wins only when strictly later. With responders qualified at 100
        // and 250 and the user at 300, the user's event is returned; with the user at 250 the
        // times tie and the responder at 250 is returned.
        return if ((lastQualifEventTime) < this.mSOSUserCurrentQualifierDateTime) {
            // 0 and -1 do not count as a user qualification
            if (this.mSOSUserCurrentQualifier != 0.toByte() &&
                this.mSOSUserCurrentQualifier != (-1).toByte()) {
                QualificationEvent(
                    this.mUserId,
                    this.mSOSUserCurrentQualifierDateTime,
                    this.mSOSUserCurrentQualifier
                )
            } else {
                lastQualifEvent
            }
        } else {
            lastQualifEvent
        }
    }

    /**
     * Returns responder events in list order, then the user's own event last when its qualifier is
     * neither 0 nor -1; the result is not sorted by time.
     */
    fun getQualificationEventList(): List<QualificationEvent> {
         val qualifEventList: MutableList<QualificationEvent> = this.mResponderList.filter { it.sosQualifier() != 0.toByte() }
            .map { resp ->
                QualificationEvent(
                    resp.userId(),
                    resp.sosQualifierDateTime(),
                    resp.sosQualifier()
                )
            }.toMutableList()

        return qualifEventList.toMutableList().apply {
            if (this@AttrSOSReport.mSOSUserCurrentQualifier != 0.toByte() &&
                this@AttrSOSReport.mSOSUserCurrentQualifier != (-1).toByte()) {
                this.add(QualificationEvent(
                    this@AttrSOSReport.mUserId,
                    this@AttrSOSReport.mSOSUserCurrentQualifierDateTime,
                    this@AttrSOSReport.mSOSUserCurrentQualifier
                ))
            }
        }
    }

    override fun length(): Int {
        // Sums the bytes writeBuffer emits, field by field in the same order, so a buffer of this
        // size holds the whole record.
        var lenght = 0
        // The two extra bytes are the version and the trigger mode.
        lenght += this.mUserId.length() + 1 + 1
        // The extra byte is the user's current qualifier.
        lenght += this.mSOSCurrentLocation.length() + 1
        // writeBuffer always writes the current version, which carries the 8-byte qualifier time.
        if (this.SOS_REPORT_OBJ_CurentVersion >= this.SOS_REPORT_OBJ_V2) {
            lenght += Long.SIZE_BYTES
        }
        lenght += 1
        // The +1 here is the responder count byte, which is written after the three ints.
        lenght += this.mSOSEndUser.length() + 1 + Int.SIZE_BYTES + Int.SIZE_BYTES + Int.SIZE_BYTES

        // Call state int and alert interaction mode byte, which writeBuffer always writes even
        // when they were absent on read.
        lenght += Int.SIZE_BYTES + 1
        // Uses a default AttrResponder's length for each entry, so the total is right only while
        // every responder serializes to that same size.
        lenght += (mResponderNumber.toInt() and 0xFF) * AttrResponder().length()
        return lenght
    }

    override fun msgDump() {
        VeldaLiaLog.v("      - SOS Report  v$mSOSReportObjVersion : ")
        VeldaLiaLog.v("      - User          : ")
        this.mUserId.msgDump()
        VeldaLiaLog.v("      - Trigger Mode          : $mSOSTriggerMode")
        VeldaLiaLog.v("      - SOS Current Location          : ")
        this.mSOSCurrentLocation.msgDump()
        VeldaLiaLog.v("      - SOS User Current Qualification          : $mSOSUserCurrentQualifier")
        if (this.mSOSReportObjVersion >= SOS_REPORT_OBJ_V2) {
            VeldaLiaLog.v("      - SOS User Current Qualification Date Time         : $mSOSUserCurrentQualifierDateTime")
        }
        VeldaLiaLog.v("      - SOS End Reason          : $mSOSEndReason")
        VeldaLiaLog.v("      - SOS End User          : ")
        this.mSOSEndUser.msgDump()
        VeldaLiaLog.v("      - SOS Total Frame Count          : $mSOSTotalFrameCount")
        VeldaLiaLog.v("      - SOS Missing Frame Count          : $mSOSMissingFrameCount")
        VeldaLiaLog.v("      - SOS Perf Count          : $mSOSPerfCounter")
        VeldaLiaLog.v("      - Responder Number          : $mResponderNumber")
        VeldaLiaLog.v("      - Responders         : ")
        // Indexes by mResponderNumber, so the list must hold at least that many entries.
        for (iResponder in 0 until (mResponderNumber.toInt() and 0xFF)) { mResponderList[iResponder].msgDump() }
        VeldaLiaLog.v("      - Call State           : $mSOSCallState")
        VeldaLiaLog.v("      - Alert Interaction Mode           : $mAlertInteractionMode")
    }

    /**
     * Counts responders that report themselves present, which can be fewer than mResponderNumber.
     */
    fun presentResponderNumber(): Int {
        return  this.mResponderList.filter { it.isResponderPresent() }.size
    }

    override fun readBuffer(bufferToRead: ByteBuffer) {
        mSOSReportObjVersion = bufferToRead.get()
        // Any other version is only logged: the remaining bytes stay unread and the fields keep
        // their previous values.
        when(mSOSReportObjVersion) {
            SOS_REPORT_OBJ_V2 -> readBufferV2(bufferToRead)
            else -> VeldaLiaLog.e("      - UKNOWN VERSION  : ")
        }
    }

    /**
     * Field order must mirror writeBuffer exactly, since every field is positional and untagged.
     */
    fun readBufferV2(bufferToRead: ByteBuffer) {
        this.mUserId.readBuffer(bufferToRead)
        this.mSOSTriggerMode = bufferToRead.get()
        this.mSOSCurrentLocation.readBuffer(bufferToRead)
        this.mSOSUserCurrentQualifier = bufferToRead.get()
        // The wire carries the time in Windows form; it is kept in Linux form here and converted
        // back in writeBuffer.
        this.mSOSUserCurrentQualifierDateTime = VeldaLiaAppContext.convertTimeFromWindowsToLinux(bufferToRead.long)
        this.mSOSEndReason = bufferToRead.get()
        this.mSOSEndUser.readBuffer(bufferToRead)
        this.mSOSTotalFrameCount = bufferToRead.int
        this.mSOSMissingFrameCount = bufferToRead.int
        this.mSOSPerfCounter = bufferToRead.int
        this.mResponderNumber = bufferToRead.get()
        // Masking with 0xFF reads the count as unsigned, so a stored byte of -1 means 255
        // responders.
        for (iResponder in 0 until (mResponderNumber.toInt() and 0xFF)) {
            val responder = AttrResponder()
            responder.readBuffer(bufferToRead)
            this.mResponderList.add(responder)
        }
        // Optional trailing fields
        if (bufferToRead.hasRemaining()) {
            // If the record ends after the responders, call state keeps its prior value, which is
            // 0 on a new object.
            this.mSOSCallState = bufferToRead.int
        }
        if (bufferToRead.hasRemaining()) {
            // If absent, the mode keeps its prior value, which is FULL on a new object.
            this.mAlertInteractionMode = AlertInteractionMode.getFromValue(bufferToRead.get())!!
        }
    }

    fun responderList(): List<AttrResponder> {
        return this.mResponderList
    }

    fun sosCallState(): Int {return this.mSOSCallState}
    fun sosCurrentQualifier(): Byte {return this.mSOSUserCurrentQualifier}
    fun triggerMode(): Byte {return this.mSOSTriggerMode}

    override fun writeBuffer(bufferToWrite: ByteBuffer) {
        // Always the current version, whatever version was read.
        bufferToWrite.put(SOS_REPORT_OBJ_CurentVersion)
        this.mUserId.writeBuffer(bufferToWrite)
        bufferToWrite.put(this.mSOSTriggerMode)
        this.mSOSCurrentLocation.writeBuffer(bufferToWrite)
        bufferToWrite.put(this.mSOSUserCurrentQualifier)
        bufferToWrite.putLong(VeldaLiaAppContext.convertTimeFromLinuxToWindows(this.mSOSUserCurrentQualifierDateTime))
        bufferToWrite.put(this.mSOSEndReason)
        this.mSOSEndUser.writeBuffer(bufferToWrite)
        bufferToWrite.putInt(this.mSOSTotalFrameCount)
        bufferToWrite.putInt(this.mSOSMissingFrameCount)
        bufferToWrite.putInt(this.mSOSPerfCounter)
        bufferToWrite.put(this.mResponderNumber)
        // Writes exactly mResponderNumber records by index, so the list must hold at least that
        // many.
        for (iResponder in 0 until (mResponderNumber.toInt() and 0xFF)) {
            this.mResponderList[iResponder].writeBuffer(bufferToWrite)
        }
        // The trailing fields are written unconditionally, so a report read without them gains
        // them on rewrite, carrying whatever values the object holds.
        bufferToWrite.putInt(this.mSOSCallState)
        bufferToWrite.put(this.mAlertInteractionMode.value)
    }


}

/*
 * Encodes an error report as a 4-byte user id followed by two strings, identifier and code, each
 * held in its own AttrString. The public identifier and code properties read and write through
 * those objects, so serialisation uses their current contents. readBuffer and writeBuffer keep the
 * order user id, identifier, code, and length() adds 4 to both string lengths.
 */
package com.veldalia.gtwinterface.attrs

import stringdump.StringDumper
import com.veldalia.utils.VeldaLiaLog
import java.nio.ByteBuffer

class AttrSOSError : Attr() {

    private val _identifier =   AttrString()
    private val _code =         AttrString()

    var userId: Int = 0
    var identifier: String
        get() = _identifier.string()
        set(value) {
            this._identifier.string(value)
        }
    var code: String
        get() = this._code.string()
        set(value) {
            this._code.string(value)
        }

    override fun length(): Int {
        return 4 + this._identifier.length() + this._code.length()
    }

    override fun msgDump() {
        VeldaLiaLog.v("      - Attr SOS Error  : ")
        VeldaLiaLog.v("        - userId        : ${this.userId}")
        VeldaLiaLog.v("        - identifier    : ${this.identifier}")
        StringDumper.dump("        - code          : ", this.code)
    }

    override fun readBuffer(bufferToRead: ByteBuffer) {
        this.userId =           bufferToRead.int
        this._identifier.readBuffer(bufferToRead)
        this._code.readBuffer(  bufferToRead)
    }

    override fun writeBuffer(bufferToWrite: ByteBuffer) {
        bufferToWrite.putInt  (this.userId)
        this._identifier.writeBuffer(bufferToWrite)
        this._code.writeBuffer(      bufferToWrite)
    }

    /**
     * Each constant carries a string in value; code is stored as a plain String, so readBuffer
     * accepts strings outside this set.
     */
    enum class Code(val value: String) {
        SOUND_PLAYER("WM_ERR_01_ANDROID"),
        SOUND_RECORDER("WM_ERR_02_ANDROID"),
        LOCATION("WM_ERR_03_ANDROID"),
        ISSUER_IS_IN_CALL("WM_ERR_04_ANDROID"),

        PTT_NO_LIVE("WM_PTT_01"),
        PTT_RECORD_PERMISSION_NOT_GRANTED("WM_PTT_02"),
        PTT_MINIMUM_DURATION_NOT_REACHED("WM_PTT_03"),
        PTT_STOPPED_BY_SERVER("WM_PTT_04"),
        PTT_SERVER_TIMEOUT("WM_PTT_05")
    }

}

/*
 * Holds the upload state of one media file: its size, server id, offset, status and two subjects
 * for progress and completion. Uploader code pushes progress through uploadProgress and ends the
 * upload through uploadComplete or by setting mediaStatus to UPLOADED or ERROR. Observers
 * subscribe through the two observable getters.
 */
package com.veldalia.localeventmgr

import com.veldalia.utils.VeldaLiaLog
import ee.a_2
import ee.b_2
import hd.p_2
import java.io.File

/**
 * Equality, hashCode and copy use only mediaFile and mediaType, so status, id and offset are
 * ignored. copy runs init again, which gives the copy fresh subjects.
 */
data class MediaFileUploadInfo(val mediaFile: File, val mediaType: String){
    /**
     * Init blocks and property initializers run in declaration order, so this runs before the
     * initializers below it.
     */
    init {
        initSubjects()
    }

    /**
     * Read once at construction, so later changes to the file's length are not seen here.
     */
    val mediaSize: Int = mediaFile.length().toInt()
    var mediaId: Long? = null
        get() = field
        set(value) {
            field = value
        }
    /**
     * The UNKNOWN default is written straight to the field and does not run this setter.
     */
    var mediaStatus: Status = Status.UNKNOWN
        set(value) {
            field = value
            // The field is already updated before any signal is sent. The catch stops a failed
            // signal from escaping the setter.
            try {
                // When either check on the subject holds, the setter only logs.
                if (uploadCompleteSubject.z()){
                    VeldaLiaLog.e(LOGTAG, "error uploadCompleteSubject : hasComplete")
                }else if (uploadCompleteSubject.A()){
                    VeldaLiaLog.e(LOGTAG, "error uploadCompleteSubject : hasThrowable")
                }else{
                    // Only UPLOADED and ERROR signal the completion subject. Other statuses are
                    // just stored.
                    if (value == Status.UPLOADED) {
                        uploadCompleteSubject.onComplete()
                    }else if (value == Status.ERROR){
                        uploadCompleteSubject.onError(Exception("MediaFileUploadInfo : mediaStatus == ERROR"))
                    }
                }
            }catch (e : Exception){
                VeldaLiaLog.e(LOGTAG, "error uploadCompleteSubject : " + e.localizedMessage, e)
            }
        }

    var offset: Int = 0

    private lateinit var uploadProgressSubject: a_2<Int>

    fun getUploadProgress(): Int {
        // Gives 0 when no progress value is present.
        return uploadProgressSubject.G()?:0
    }

    private lateinit var uploadCompleteSubject: b_2

    var isTerminated = false

    /**
     * True only for a non-null id other than 0.
     */
    fun hasMediaId() = mediaId != null && (mediaId != null && mediaId != 0L)

    /**
     * Calling this again replaces both subjects, and earlier subscribers stay attached to the old
     * ones.
     */
    fun initSubjects(){
        uploadProgressSubject = a_2.F<Int>()
        uploadCompleteSubject = b_2.y()
    }

    fun uploadComplete(){
        // Unlike the mediaStatus setter, this has no guard and leaves mediaStatus unchanged.
        uploadCompleteSubject.onComplete()
    }

    fun uploadCompleteObservable(): hd.b_2{
        return uploadCompleteSubject
    }

    fun uploadProgress(progress: Int){
        uploadProgressSubject.onNext(progress)
    }

    fun uploadProgressObservable(): p_2<Int>{
        return uploadProgressSubject
    }


    enum class Status {
        UPLOAD_CONTEXT_CREATING,
        UPLOAD_CONTEXT_CREATED,
        UPLOAD_CONTEXT_RESUMING,
        UPLOAD_CONTEXT_RESUMED,
        UPLOADING,
        UPLOADED,
        CANCELED,
        ERROR,
        UNKNOWN
    }

    companion object {
        private const val LOGTAG = "MediaFileUploadInfo"
    }
}

/*
 * Tracks one file upload: its size, offset, server media id and status, plus a progress stream and
 * a completion signal for observers. Setting mediaStatus drives completion: UPLOADED completes the
 * signal and ERROR fails it, while any change after either has happened is only logged.
 * initSubjects, called at construction, replaces both subjects so that a fresh progress stream and
 * completion can follow.
 */
package com.veldalia.mediamgr

import io.reactivex.Completable
import io.reactivex.Observable

import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.CompletableSubject

import com.veldalia.utils.VeldaLiaLog

import java.io.File

/**
 * Equality and hashCode use only mediaFile and mediaType, not the upload state.
 */
data class MediaFileUploadInfo(val mediaFile: File, val mediaType: String) {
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

    private lateinit var uploadProgressSubject: BehaviorSubject<Int>
    private lateinit var uploadCompleteSubject: CompletableSubject

    /**
     * Read once at construction from the file's length at that moment.
     */
    val mediaSize = mediaFile.length().toInt()
    var offset = 0

 /**
  * Id of the media; null or 0 while not set (see [hasMediaId])
  */
    var mediaId: Long? = null

    /**
     * The initial UNKNOWN is written to the backing field directly, so this setter first runs only
     * after init has created the subjects.
     */
    var mediaStatus = Status.UNKNOWN
    set(value) {
        field = value
        try {
            if (uploadCompleteSubject.hasComplete()) {
                VeldaLiaLog.e("error uploadCompleteSubject : hasComplete")
            } else if (uploadCompleteSubject.hasThrowable()) {
                VeldaLiaLog.e("error uploadCompleteSubject : hasThrowable")
            } else if (value == Status.UPLOADED){
                uploadCompleteSubject.onComplete()
            } else if (value == Status.ERROR){
                uploadCompleteSubject.onError(Exception("MediaFileUploadInfo : mediaStatus == ERROR"))
            }
        } catch (e: Exception){
            VeldaLiaLog.e("error uploadCompleteSubject : " + e.localizedMessage, e)
        }
    }

    val uploadProgress: Int
        get() {
            val nextValue = uploadProgressSubject.value
            return nextValue ?: 0
        }

    var isTerminated = false

    init {
        initSubjects()
    }

    fun hasMediaId(): Boolean = mediaId != null && mediaId != 0L

    fun initSubjects(){
        uploadProgressSubject = BehaviorSubject.create()
        uploadCompleteSubject = CompletableSubject.create()
    }

    fun uploadProgress(progress: Int){
        uploadProgressSubject.onNext(progress)
    }
    fun uploadProgressObservable(): Observable<Int> {
        return uploadProgressSubject
    }
    fun uploadCompleteObservable(): Completable {
        return uploadCompleteSubject
    }
    fun uploadComplete(){
        uploadCompleteSubject.onComplete()
    }
}

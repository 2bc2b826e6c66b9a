/*
 * Carries the identity of one media attachment, keyed either by event id and attachment id or by
 * object type, object id and media id, together with its download state. Download progress lives
 * in a BehaviorSubject, so the current value can be read directly and each observer receives every
 * update, starting from the latest one.
 */
package com.veldalia.mediamgr

import io.reactivex.Observable

import io.reactivex.subjects.BehaviorSubject

class MediaFileInfo {

    var eventId = 0L
    var dbObjectType = 0.toByte()
    var dbObjectId = 0

    var attachmentId = 0L


    private val mDownloadProgress = BehaviorSubject.create<Int>()
    // Reads and writes go through mDownloadProgress; 0 while it holds no value
    var downloadProgress: Int
        get() {
            val nextValue = mDownloadProgress.value
            return nextValue ?: 0
        }

    set(value) {
        mDownloadProgress.onNext(value)
    }

    var downloadProgressObservable  = mDownloadProgress as Observable<Int>
        get() = mDownloadProgress

    var offset = 0
    var mediaStatus = MediaStatus.UNKNOWN
    var mediaSize = 0

    var mediaPath = ""

    var isTerminated = false

    constructor(eventId: Long, attachmentId: Long){
        this.eventId = eventId
        this.attachmentId = attachmentId
    }

    constructor(objectType: Byte, objectId: Int, mediaId: Long){
        this.dbObjectId = objectId
        this.dbObjectType = objectType
        attachmentId = mediaId
    }

    /**
     * The copy gets its own subject, seeded with the source's current progress (0 if none), so
     * later updates on either object reach only that object's observers.
     */
    constructor(mediaFileInfo: MediaFileInfo) {
        eventId = mediaFileInfo.eventId
        dbObjectType = mediaFileInfo.dbObjectType
        dbObjectId = mediaFileInfo.dbObjectId
        attachmentId = mediaFileInfo.attachmentId
        downloadProgress = mediaFileInfo.downloadProgress
        offset = mediaFileInfo.offset
        mediaStatus = mediaFileInfo.mediaStatus
        mediaSize = mediaFileInfo.mediaSize
        mediaPath = mediaFileInfo.mediaPath
        isTerminated = mediaFileInfo.isTerminated
    }
}

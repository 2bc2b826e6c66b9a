/*
 * Gives a media client one object that forwards each query and command to the MediaManager
 * singleton and delivers MediaManager events back on this handler's looper thread. registerHandler
 * and deregisterHandler add and remove this handler in MediaManager. fireEvent turns an event into
 * a Message on this handler's own queue. handleMessage later reads it and calls the mapped
 * IMediaListener. Map a listener with mapCallbackInterface first, because events fired while none
 * is mapped are dropped.
 */
package com.veldalia.mediamgr

import A.AppLogger
import android.content.Context
import android.os.Looper
import android.os.Message
import com.veldalia.base.HandlerBase
import com.veldalia.gtwinterface.attrs.AttrObjectId
import com.veldalia.localdbmgr.dbObjects.DBObjectType
import com.veldalia.mediamgr.media.DBObjectMedia

class MediaHandler : HandlerBase {
    /**
     * handleMessage matches msg.what against these ordinals, so fireEvent must be given an ordinal
     * as cmdType, and reordering the constants changes the codes.
     */
    enum class MediaEvent {
        DOWNLOAD_INFO, LIST_UPDATE
    }

    /**
     * Null until mapCallbackInterface is called. While it is null, fireEvent posts nothing and
     * handleMessage ignores queued messages.
     */
    private var mCbkInterface: IMediaListener? = null

    constructor() : super()

    constructor(looper: Looper) : super(looper)

    override fun registerHandler() {
        MediaManager.get().registerHandler(this)
    }

    override fun deregisterHandler() {
        // Clearing the listener first means messages already in the queue are ignored when
        // handleMessage runs.
        mCbkInterface = null
        MediaManager.get().unregisterHandler(this)
    }

    override fun fireEvent(cmdType: Int, obj: Any?, arg1: Int, arg2: Int) {
        if (mCbkInterface != null) {
            val msg = obtainMessage()
            msg.what = cmdType
            msg.obj = obj
            msg.arg1 = arg1
            msg.arg2 = arg2
            sendMessage(msg)
        }
    }

    override fun handleMessage(msg: Message) {
        super.handleMessage(msg)

        // Checked again because deregisterHandler may have cleared the listener after the message
        // was posted.
        if (mCbkInterface != null) {
            when (msg.what) {
                MediaEvent.LIST_UPDATE.ordinal -> {
                    mCbkInterface!!.onMediaListUpdated()
                }
                MediaEvent.DOWNLOAD_INFO.ordinal -> {
                    // For DOWNLOAD_INFO, obj must be a MediaFileInfo, or this cast fails.
                    val mediaFileInfo = msg.obj as MediaFileInfo
                    mCbkInterface!!.onLoadingMediaProgress(mediaFileInfo)
                }
                else -> {
                    AppLogger.e("handleMessage - The event type is unknown (value : ", msg.what, " )")
                }
            }
        }
    }

    fun mapCallbackInterface(listener: IMediaListener) {
        this.mCbkInterface = listener
    }

    /**
     * Because mediaId is last and has no default, callers that skip the other arguments must name
     * it. This handler is passed on, unlike in the other queries.
     */
    fun getEventMedia(eventId: Long = 0, dbObjectType: Byte = 0, dbObjectId: Int = 0, mediaId: Long): MediaFileInfo? {
        return MediaManager.get().getEventMedia(eventId, dbObjectType, dbObjectId, mediaId, this)
    }

    fun isMediaFileAvailable(eventId: Long = 0, dbObjectType: Byte = 0, dbObjectId: Int = 0, mediaId: Long): Boolean {
        return MediaManager.get().isMediaFileAvailable(eventId, dbObjectType, dbObjectId, mediaId)
    }

    /**
     * Fills in zero type and id, so getEventMedia(5, 9) becomes getEventMedia(5, 0, 0, 9).
     */
    fun getEventMedia(eventId: Long, mediaId: Long): MediaFileInfo? {
        return getEventMedia(eventId, 0, 0, mediaId)
    }

    fun isMediaFileDownloading(eventId: Long = 0, dbObjectType: Byte = 0, dbObjectId: Int = 0, mediaId: Long): MediaFileInfo? {
        return MediaManager.get().isMediaFileDownloading(eventId, dbObjectType, dbObjectId, mediaId)
    }

    fun isMediaFileAvailable(eventId: Long, mediaId: Long): Boolean {
        return isMediaFileAvailable(eventId, 0, 0, mediaId)
    }

    fun isMediaFileDownloading(eventId: Long, mediaId: Long): MediaFileInfo? {
        return isMediaFileDownloading(eventId, 0, 0, mediaId)
    }

    fun updateDBObjectMediaList(dbObjectType: DBObjectType, allowedDBObjectIdList: List<AttrObjectId>) {
        MediaManager.get().updateDBObjectMediaList(dbObjectType, allowedDBObjectIdList)
    }

    fun getDBObjectMediaList(dbObjectType: Byte = 0): ArrayList<DBObjectMedia> {
        return MediaManager.get().getDBObjectMediaList(dbObjectType)
    }

    fun getDBObjectMedia(mediaId: Long): DBObjectMedia? {
        return MediaManager.get().getDBObjectMedia(mediaId)
    }

    fun countDBObjectMediaList(): Long {
        return MediaManager.get().countDBObjectMediaList()
    }

    fun destroyAllDownloadContexts() {
        MediaManager.get().destroyAllDownloadContexts()
    }

    fun uploadMedia(mediaFileUploadInfo: MediaFileUploadInfo): Boolean {
        return MediaManager.get().uploadMedia(mediaFileUploadInfo)
    }

    fun cancelUploadMedia(mediaFileUploadInfo: MediaFileUploadInfo): Boolean {
        return MediaManager.get().cancelUploadMedia(mediaFileUploadInfo)
    }

    /**
     * Unlike the other lookups, eventId has no default here.
     */
    fun deleteMediaFile(eventId: Long, dbObjectType: Byte = 0, dbObjectId: Int = 0, mediaId: Long) {
        MediaManager.get().deleteMediaFile(eventId, dbObjectType, dbObjectId, mediaId)
    }

    fun deleteOldMediaDir(context: Context): Boolean {
        return MediaManager.get().deleteOldMediaDir(context)
    }

    fun deleteMediaDir() {
        MediaManager.get().deleteMediaDir()
    }
}

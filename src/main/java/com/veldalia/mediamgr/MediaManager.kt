/*
 * Manages media files for events and database objects: it places them in external app storage,
 * reports how much of each is on disk, and runs downloads and uploads through one context object
 * per media. The singleton built by get() registers itself with a gateway handler for the
 * event-management service and with a system-state handler. Incoming gateway messages are
 * dispatched by type to handlers that find the matching context in one of two in-memory lists and
 * forward the message. updateDBObjectMediaList rebuilds stored media records for an object type
 * from their DOCUMENT metadata and drops those no longer listed. Entering the
 * DownloadingSecurityRules state prunes aged files from two private directories.
 */
package com.veldalia.mediamgr

import android.content.Context
import com.veldalia.base.ManagerBase
import com.veldalia.database.VeldaLiaDatabase
import com.veldalia.database.VeldaLiaDatabaseInterface
import com.veldalia.gtwinterface.GatewayClientHandler
import com.veldalia.gtwinterface.GatewayClientManager
import com.veldalia.gtwinterface.GatewayClientMessage
import com.veldalia.gtwinterface.IGatewayClientListener
import com.veldalia.gtwinterface.MessageIds
import com.veldalia.gtwinterface.attrs.AttrObjectId
import com.veldalia.gtwinterface.messages.event.MsgEventMediaInd2
import com.veldalia.gtwinterface.messages.event.MsgEventMediaResp2
import com.veldalia.gtwinterface.messages.event.MsgEventMediaUploadCancelReq
import com.veldalia.gtwinterface.messages.event.MsgEventMediaUploadCancelResp
import com.veldalia.gtwinterface.messages.event.MsgEventMediaUploadCreateResp
import com.veldalia.gtwinterface.messages.event.MsgEventMediaUploadDataResp
import com.veldalia.gtwinterface.messages.event.MsgEventMediaUploadResumeResp
import com.veldalia.localdbmgr.LocalDBHandler
import com.veldalia.localdbmgr.dbObjects.DBObjectType
import com.veldalia.localeventmgr.LocalEventHandler
import com.veldalia.mediamgr.media.DBObjectMedia
import com.veldalia.state.state.SystemState
import com.veldalia.state.statemgr.IStatusListener
import com.veldalia.state.statemgr.SystemStateHandler
import com.veldalia.utils.VeldaLiaAppContext
import com.veldalia.utils.VeldaLiaLog
import com.veldalia.utils.extensions.deleteRecursive
import java.io.File
import java.util.Date
import org.json.JSONObject

class MediaManager: ManagerBase(), IGatewayClientListener, IStatusListener
{
    // Receives this manager's gateway messages once init maps the listener, sends its cancel
    // requests, and is handed to every download and upload context it creates.
    private val mGtwHandler = GatewayClientHandler()
    private val mLocalEventHandler = LocalEventHandler()
    private val mLocalDBHandler = LocalDBHandler()
    private val mSystemStateHandler = SystemStateHandler()

    // Active uploads, looked up by media id, by the exchange id of their create request, or by
    // equality of their MediaFileUploadInfo.
    private val mUploadContextList = mutableListOf<MediaUploadContext>()
    // Active downloads keyed by event id, object type, object id and media id; getEventMedia adds
    // one only when no usable context with that key remains.
    private val mDownloadContextList = mutableListOf<MediaDownloadContext>()

    private val veldaLiaDatabase: VeldaLiaDatabaseInterface = VeldaLiaDatabase.getInstance()

    // Root for every path from getMediaFile, read once at construction; it may be null when no app
    // context or external files dir is available, in which case deleteMediaDir does nothing.
    private val mediaDir: File?

    companion object {
        private const val MEDIA_DIR = "MediaFiles"
        private var instance: MediaManager? = null
        @JvmStatic
        fun get(): MediaManager {
            // The instance must be assigned before init() runs, because init casts instance to the
            // listener interface and would fail on null.
            if (instance == null) {
                instance = MediaManager()
                instance?.init()
            }
            return instance!!
        }
    }

    init {
        mediaDir = VeldaLiaAppContext.getContext()?.getExternalFilesDir(null)
    }

    // Builds media records for one database object from its metadata entries named DOCUMENT, each
    // parsed as a JSON object and stamped with the given object id, type value and community id.
    // Entries that fail to parse are logged and skipped, so the list can be shorter than the
    // number of DOCUMENT entries, or empty.
    private fun getDBObjectMediaFromDBObject(dbObjectType: DBObjectType, dbObjectId: Int, communityId: Int): List<DBObjectMedia> {
        val mediaList = mutableListOf<DBObjectMedia>()

        val metaDataList = veldaLiaDatabase.getMetaDataList(dbObjectType, dbObjectId)
        val documentMetaDataList = metaDataList.filter { metaData -> metaData.name == "DOCUMENT" }

        for (documentMetaData in documentMetaDataList) {
            val documentValue = documentMetaData.stringValue
            try {
                val dbObjectMedia = DBObjectMedia(JSONObject(documentValue))
                dbObjectMedia.dbObjectId = dbObjectId
                dbObjectMedia.dbObjectType = dbObjectType.value
                dbObjectMedia.communityId = communityId
                mediaList.add(dbObjectMedia)
            }
            catch (ex: Exception) {
                VeldaLiaLog.e("Can't parse DB_OBJECT_METADATA_DOCUMENT value as JSONObject: ${documentMetaData.stringValue}", ex)
            }
        }

        return mediaList
    }

    // A non-zero dbObjectType means object media whose record comes from the database; zero means
    // event media, found in the event's media list by id. Status stays NOT_EXISTING when the file
    // is missing or empty (length 0) or no record is found. Example: record size 2000 and 500
    // bytes on disk give progress 500*100/2000 = 25, PARTIALLY_EXISTING, offset 500; 2000 or more
    // bytes give AVAILABLE and progress 100.
    private fun getMediaFileInfo(eventId: Long, dbObjectType: Byte, dbObjectId: Int, mediaId: Long): MediaFileInfo
    {
        var mediaInfo = if (dbObjectType != 0.toByte()) MediaFileInfo(dbObjectType, dbObjectId, mediaId)
        else MediaFileInfo(eventId, mediaId)

        mediaInfo.mediaStatus = MediaStatus.NOT_EXISTING

        val file = getMediaFile(eventId, dbObjectType, dbObjectId, mediaId)

        mediaInfo.mediaPath = file.absolutePath

        val fileSize = file.length()
        if (fileSize != 0L) {
            val media = if (dbObjectType != 0.toByte()) veldaLiaDatabase.getDBObjectMedia(dbObjectType,
                dbObjectId, mediaId)
            else mLocalEventHandler.getEvent(eventId)?.mediaList?.firstOrNull { it.id == mediaId }

            if (media != null) {
                if (media.fileSize.toLong() <= fileSize) {
                    mediaInfo.downloadProgress = 100
                    mediaInfo.mediaStatus = MediaStatus.AVAILABLE
                    mediaInfo.offset = media.fileSize
                    mediaInfo.mediaSize = media.fileSize
                } else {
                    // Reached only when the recorded size exceeds the file length, so the divisor
                    // is positive and the result is below 100; the product is computed as Long so
                    // large files do not overflow Int.
                    mediaInfo.downloadProgress = (fileSize * 100 / media.fileSize.toLong()).toInt()
                    mediaInfo.mediaStatus = MediaStatus.PARTIALLY_EXISTING
                    mediaInfo.offset = fileSize.toInt()
                    mediaInfo.mediaSize = media.fileSize
                }
            }
            else {
                VeldaLiaLog.e(if (dbObjectType != 0.toByte())
                    "getMediaFileInfo : Unable to get the DBObjectMedia from the local DB. Media Id = $mediaId, dbObjectType = ${dbObjectType.toInt()} and dbObjectId = $dbObjectId"
                else "getMediaFileInfo : Unable to get the event from the local DB. Event Id = $eventId")
            }
        }

        return mediaInfo
    }

    // Called only from get(), after instance is assigned; it always returns true.
    @Synchronized
    private fun init(): Boolean
    {
        VeldaLiaLog.i("init ...")

        mGtwHandler.mapCallbackInterface(instance as IGatewayClientListener)
        mGtwHandler.registerMsgService(MessageIds.Service.SVC_EVENT_MNGT)
        mGtwHandler.registerHandler()

        mSystemStateHandler.registerHandler()
        mSystemStateHandler.mapCallbackInterface(this)

        VeldaLiaLog.i("init done")
        return true
    }

    // Matches on event id and media id only, not on object type or id. A context that reports
    // itself terminated after handling the message is closed and removed; an unmatched message is
    // only logged.
    private fun onMsgEventMediaInd(msg: MsgEventMediaInd2)
    {
        VeldaLiaLog.d("onMsgEventMediaInd")

        val ctx = mDownloadContextList.firstOrNull { it.eventId() == msg.eventId() && it.mediaAttachmentId() == msg.mediaId() }
        if (ctx != null) {
            ctx.onMsgEventMediaInd(msg)
            if (ctx.isTerminated) {
                destroyDownloadContext(ctx)
            }
        }
        else {
            VeldaLiaLog.i("onMsgEventMediaInd - Unable to find a Download context for event ${msg.eventId()}")
        }
    }

    private fun onMsgEventMediaResp(msg: MsgEventMediaResp2)
    {
        VeldaLiaLog.d("onMsgEventMediaResp")

        val ctx = mDownloadContextList.firstOrNull { it.eventId() == msg.eventId() && it.mediaAttachmentId() == msg.mediaId() }
        if (ctx != null) {
            // A result of 1 updates the local event with the reported media size before the
            // context sees the response, so getMediaFileInfo can then compare the file against
            // that size.
            if (msg.result().toInt() == 1) { mLocalEventHandler.updateEvent(msg.eventId(), msg.mediaId(), msg.mediaSize()) }
            ctx.onMsgEventMediaResp(msg)
            if (ctx.isTerminated) {
                destroyDownloadContext(ctx)
            }
        }
        else {
            VeldaLiaLog.i("onMsgEventMediaResp - Unable to find a Download context for event ${msg.eventId()}")
        }
    }

    private fun onMsgEventMediaUploadCancelResp(msg: MsgEventMediaUploadCancelResp)
    {
        VeldaLiaLog.d("onMsgEventMediaUploadCancelResp")
        // A cancel response removes the context outright, without passing the message to it.
        val ctx = mUploadContextList.firstOrNull { it.mediaId == msg.mediaId() }
        if (ctx != null) destroyUploadContext(ctx)
        else VeldaLiaLog.i("onMsgEventMediaUploadCancelResp - context for media id ${msg.mediaId()} already destroyed")
    }

    private fun onMsgEventMediaUploadCreateResp(msg: MsgEventMediaUploadCreateResp)
    {
        VeldaLiaLog.d("onMsgEventMediaUploadCreateResp")

        // Matched by the exchange id of the context's create request rather than by media id; the
        // context stays in the list afterwards.
        val ctx = mUploadContextList.firstOrNull { it.getCreateReqExchangeId() == msg.exchangeId }
        if (ctx != null) {
            ctx.onMsgEventMediaUploadCreateResp(msg)
        }
        else {
            VeldaLiaLog.i("onMsgEventMediaUploadCreateResp - Unable to find a Upload context for id ${msg.mediaId()}")
        }
    }

    private fun onMsgEventMediaUploadDataResp(msg: MsgEventMediaUploadDataResp)
    {
        VeldaLiaLog.d("onMsgEventMediaUploadDataResp")

        // The context is kept after handling; upload contexts leave the list only through
        // destroyUploadContext.
        val ctx = mUploadContextList.firstOrNull { it.mediaId == msg.mediaId() }
        if (ctx != null) {
            ctx.onMsgEventMediaUploadDataResp(msg)
        }
        else {
            VeldaLiaLog.i("onMsgEventMediaUploadDataResp - Unable to find a Upload context for media id ${msg.mediaId()}")
        }
    }

    private fun onMsgEventMediaUploadResumeResp(msg: MsgEventMediaUploadResumeResp)
    {
        VeldaLiaLog.d("onMsgEventMediaUploadResumeResp")

        val ctx = mUploadContextList.firstOrNull { it.mediaId == msg.mediaId() }
        if (ctx != null) {
            ctx.onMsgEventMediaUploadResumeResp(msg)
        }
        else {
            VeldaLiaLog.i("onMsgEventMediaUploadResumeResp - Unable to find a Upload context for id ${msg.mediaId()}")
        }
    }

    // Uses equals on MediaFileUploadInfo. A matching context is told to cancel and true is
    // returned, but this method does not remove it; onMsgEventMediaUploadCancelResp does that.
    // With no match, a cancel request is still sent when the info has a media id, and false is
    // returned either way.
    fun cancelUploadMedia(mediaInfo: MediaFileUploadInfo): Boolean
    {
        mUploadContextList.firstOrNull { it.getMediaInfo() == mediaInfo }?.run {
            cancelUpload()
            return true
        } ?: run {
            VeldaLiaLog.e("cancelUploadMedia : Unable to find upload for media = ${mediaInfo.mediaId}; maybe the media is already uploaded")
            mediaInfo.mediaId?.run {
                val msgCancel = MsgEventMediaUploadCancelReq()
                msgCancel.mediaId(toLong())
                mGtwHandler.sendMessage(msgCancel)
            }
            return false
        }
    }

    fun countDBObjectMediaList(): Long {
        return veldaLiaDatabase.countDBObjectMediaList()
    }

    // Deletes the directory's contents but keeps the directory; nothing happens when mediaDir is
    // null or listFiles returns null.
    fun deleteMediaDir() {
        mediaDir?.listFiles()?.let { fileList ->
            for (file in fileList) {
                if (file.isDirectory) {
                    file.deleteRecursive()
                }
                else {
                    file.delete()
                }
            }
        }
    }

    // A missing file is a no-op; a failed delete is only logged, never thrown.
    fun deleteMediaFile(eventId: Long = 0, dbObjectType: Byte, dbObjectId: Int, mediaId: Long) {
        val mediaFile = getMediaFile(eventId, dbObjectType, dbObjectId, mediaId)
        if (mediaFile.exists()) {
            if (!mediaFile.delete()) {
                VeldaLiaLog.e("MediaManager.deleteMediaFile - Error : Unable to delete the file ${mediaFile.absolutePath}")
            }
        }
    }

    // Works on the app-private MEDIA_DIR directory, not on mediaDir; getDir creates it if absent,
    // and the returned flag is the result of deleting it recursively.
    fun deleteOldMediaDir(context: Context): Boolean {
        val mediaDir = context.getDir(MEDIA_DIR, Context.MODE_PRIVATE)
        val success = mediaDir?.let { it.deleteRecursive() } ?: false
        VeldaLiaLog.i("MediaManager.deleteOldMediaDir - success: $success")
        return success
    }

    // Every context is closed before the list is cleared, so none is left open when it is dropped.
    fun destroyAllDownloadContexts()
    {
        for (mediaDownloadContext in mDownloadContextList) {
            mediaDownloadContext.close()
        }
        mDownloadContextList.clear()
    }

    // Closes the context before removing it from the list.
    fun destroyDownloadContext(mediaDownloadContext: MediaDownloadContext)
    {
        VeldaLiaLog.i("destroyDownloadContext - eventId = ${mediaDownloadContext.eventId()}")

        mediaDownloadContext.close()
        mDownloadContextList.remove(mediaDownloadContext)
    }

    fun destroyUploadContext(ctx: MediaUploadContext)
    {
        VeldaLiaLog.i("destroyUploadContext - mediaId = ${ctx.mediaId}")

        ctx.close()
        mUploadContextList.remove(ctx)
    }

    fun getDBObjectMedia(mediaId: Long): DBObjectMedia? {
        return veldaLiaDatabase.getDBObjectMedia(mediaId)
    }

    fun getDBObjectMediaList(type: Byte): ArrayList<DBObjectMedia> {
        return veldaLiaDatabase.getDBObjectMediaList(type)
    }

    // Returns at once when the file is complete. Otherwise an existing download with the same key
    // is reused: the handler is attached and its current info returned, unless the status is
    // UNKNOWN, DOWNLOAD_ERROR or DOWNLOAD_TIMEOUT. The new context's object type and id are taken
    // from the MediaFileInfo that getMediaFileInfo built. @Synchronized serializes concurrent
    // calls to this method.
    @Synchronized
    fun getEventMedia(eventId: Long, dbObjectType: Byte, dbObjectId: Int, mediaId: Long, requestingHandler : MediaHandler?): MediaFileInfo
    {
        val mediaInfo = getMediaFileInfo(eventId, dbObjectType, dbObjectId, mediaId)
        if (mediaInfo.mediaStatus == MediaStatus.AVAILABLE) return mediaInfo

        val ctx = mDownloadContextList.firstOrNull { it.eventId() == eventId && it.dbObjectType() == dbObjectType && it.dbObjectId() == dbObjectId && it.mediaAttachmentId() == mediaId }
        if (ctx != null) {
            VeldaLiaLog.d("Media file for event $eventId already downloading")

            if (requestingHandler != null) ctx.registerHandler(requestingHandler)

            val lastMediaInfoForEvent = ctx.getCurrentMediaInfo()
            // Any other status, including one still in progress, counts as a live download and is
            // returned to the caller.
            if (lastMediaInfoForEvent.mediaStatus != MediaStatus.UNKNOWN && lastMediaInfoForEvent.mediaStatus != MediaStatus.DOWNLOAD_ERROR && lastMediaInfoForEvent.mediaStatus != MediaStatus.DOWNLOAD_TIMEOUT) {
                return lastMediaInfoForEvent
            }
            // The previous download failed: drop it and restart from scratch
            ctx.close()
            deleteMediaFile(eventId, dbObjectType, dbObjectId, mediaId)
            mDownloadContextList.remove(ctx)
        }

        VeldaLiaLog.i("Starting download of media file for event $eventId")
        val mediaDownloadContext = MediaDownloadContext()
        mediaDownloadContext.create(eventId, mediaInfo.dbObjectType, mediaInfo.dbObjectId, mediaId, mGtwHandler)
        if (requestingHandler != null) mediaDownloadContext.registerHandler(requestingHandler)

        mDownloadContextList.add(mediaDownloadContext)
        return mediaDownloadContext.getCurrentMediaInfo()
    }

    // Only builds a path; the file may not exist. Object media is named from the type string,
    // object id and media id; event media from event id and media id, e.g. event 42 and media 7
    // give "42-7.bin".
    fun getMediaFile(eventId: Long, dbObjectType: Byte, dbObjectId: Int, mediaId: Long): File
    {
        val fileName = if (dbObjectType != 0.toByte()) {
            "${MessageIds.getDBObjectTypeToString(dbObjectType)}-$dbObjectId-$mediaId.bin"
        }
        else {
            "$eventId-$mediaId.bin"
        }
        return File(mediaDir, fileName)
    }

    fun isMediaFileAvailable(eventId: Long, dbObjectType: Byte, dbObjectId: Int, mediaAttachmentId: Long): Boolean
    {
        return getMediaFileInfo(eventId, dbObjectType, dbObjectId, mediaAttachmentId).mediaStatus == MediaStatus.AVAILABLE
    }

    // Despite the name, returns the current info of a matching download, or null when none is
    // running, rather than a Boolean.
    fun isMediaFileDownloading(eventId: Long, dbObjectType: Byte, dbObjectId: Int, mediaId: Long): MediaFileInfo? =
        mDownloadContextList.firstOrNull { it.eventId() == eventId && it.dbObjectType() == dbObjectType && it.dbObjectId() == dbObjectId && it.mediaAttachmentId() == mediaId }?.getCurrentMediaInfo()

    override fun onGtwMessageReceived(msg: GatewayClientMessage)
    {
        // Message types other than these six are ignored.
        when (msg) {
            is MsgEventMediaResp2 -> onMsgEventMediaResp(msg)
            is MsgEventMediaInd2 -> onMsgEventMediaInd(msg)
            is MsgEventMediaUploadCreateResp -> onMsgEventMediaUploadCreateResp(msg)
            is MsgEventMediaUploadResumeResp -> onMsgEventMediaUploadResumeResp(msg)
            is MsgEventMediaUploadDataResp -> onMsgEventMediaUploadDataResp(msg)
            is MsgEventMediaUploadCancelResp -> onMsgEventMediaUploadCancelResp(msg)
        }
    }

    override fun onGtwStatusChanged(status: GatewayClientManager.GatewayClientStatus)
    {
        super.onGtwStatusChanged(status)
    }

    // Acts only on the DownloadingSecurityRules state; both directories come from getDir, which
    // creates them if missing, and failed deletes are ignored.
    override fun onSystemStatusChanged(systemState: SystemState)
    {
        if (systemState == SystemState.DownloadingSecurityRules) {
            // Live alert files older than 15 days are removed
            VeldaLiaAppContext.getContext()?.run {
                val dir = getDir("LiveAlertFiles", Context.MODE_PRIVATE)
                dir?.listFiles()?.let{ files ->
                    for (file in files) {
                        // Age in milliseconds; lastModified() gives 0 when it cannot read the
                        // time, which makes the age large enough to delete.
                        val diff = Date().time - file.lastModified()
                        if (diff > 1296000000) {
                            VeldaLiaLog.d("Init - Delete live alert file : ${file.name}")
                            file.delete()
                        }
                    }
                }
            }

            // SOS files older than 2 days are removed
            VeldaLiaAppContext.getContext()?.run {
                val dir = getDir("SOSFiles", Context.MODE_PRIVATE)
                dir?.listFiles()?.let{ files ->
                    for (file in files) {
                        val diff = Date().time - file.lastModified()
                        if (diff > 172800000) {
                            VeldaLiaLog.d("Init - Delete sos file : ${file.name}")
                            file.delete()
                        }
                    }
                }
            }
        }
    }

    // Community id comes from the object itself for COMMUNITY, from the rule looked up by id and
    // change increment for the four rule types (0 when not found), and is 0 for every other type.
    // An empty allowed list removes every stored media of the type. Handlers are notified with
    // LIST_UPDATE at the end.
    fun updateDBObjectMediaList(dbObjectType: DBObjectType, allowedDBObjectIdList: List<AttrObjectId>)
    {
        var currentDBObjectMediaList = mutableListOf<DBObjectMedia>()

        for (objectId in allowedDBObjectIdList) {
            val communityId = when (dbObjectType) {
                DBObjectType.COMMUNITY -> objectId.objectDbId()
                DBObjectType.ALERT_RULE -> mLocalDBHandler.getAlertRule(objectId.objectDbId(), objectId.objectChangeInc())?.communityId ?: 0
                DBObjectType.CRISIS_RULE -> mLocalDBHandler.getCrisisRule(objectId.objectDbId(), objectId.objectChangeInc())?.communityId ?: 0
                DBObjectType.INCIDENT_RULE -> mLocalDBHandler.getIncidentRule(objectId.objectDbId(), objectId.objectChangeInc())?.communityId ?: 0
                DBObjectType.CHANNEL_RULE -> mLocalDBHandler.getChannelRule(objectId.objectDbId(), objectId.objectChangeInc())?.communityId ?: 0
                else -> 0
            }

            val dbObjectMediaList = getDBObjectMediaFromDBObject(dbObjectType, objectId.objectDbId(), communityId)

            currentDBObjectMediaList.addAll(dbObjectMediaList)
        }

        // Compared by media id only; a stored record survives if any rebuilt record has the same
        // id, whatever its object.
        for (mediaToDelete in getDBObjectMediaList(dbObjectType.value)) {
            var delete = !currentDBObjectMediaList.any { it.id == mediaToDelete.id }
            if (delete) {
                // eventId keeps its default 0; a record with a non-zero type yields the
                // object-style file name.
                deleteMediaFile(dbObjectType = mediaToDelete.dbObjectType.toByte(), dbObjectId = mediaToDelete.dbObjectId, mediaId = mediaToDelete.id)
                veldaLiaDatabase.deleteDBObjectMedia(mediaToDelete.id)
            }
        }

        // Runs after the deletions, so the surviving and new records are written whether or not
        // they already existed.
        currentDBObjectMediaList.forEach{ veldaLiaDatabase.insertOrReplaceDBObjectMedia(it) }

        notify(MediaHandler.MediaEvent.LIST_UPDATE)
    }

    // A context with equal info is resumed instead of duplicated; a new context is added only when
    // create succeeds, otherwise nothing is kept and false is returned.
    fun uploadMedia(mediaInfo: MediaFileUploadInfo): Boolean
    {
        mUploadContextList.firstOrNull { it.getMediaInfo() == mediaInfo }?.run {
            resumeUpload()
            return true
        } ?: run {
            val ctx = MediaUploadContext()
            if (ctx.create(mediaInfo, mGtwHandler)) {
                mUploadContextList.add(ctx)
                return true
            }
            else return false
        }
    }
}

/*
 * Downloads one media attachment from the gateway in chunks and resumes from any partial file
 * already on disk. create sends the request at the current file length. onMsgEventMediaResp
 * records the size and starts the inactivity timer. Each onMsgEventMediaInd appends a chunk,
 * acknowledges it and restarts the timer. A timeout resends the request and eventually gives up
 * through MediaManager. Every state change is pushed to listeners as a fresh MediaFileInfo copy,
 * and close releases the stream, the timer and the listeners.
 */
package com.veldalia.mediamgr;

import com.veldalia.base.ManagerBase;
import com.veldalia.gtwinterface.GatewayClientHandler;
import com.veldalia.gtwinterface.messages.event.MsgEventMediaConf2;
import com.veldalia.gtwinterface.messages.event.MsgEventMediaInd2;
import com.veldalia.gtwinterface.messages.event.MsgEventMediaReq2;
import com.veldalia.gtwinterface.messages.event.MsgEventMediaResp2;
import com.veldalia.utils.LightweightTimer;
import com.veldalia.utils.VeldaLiaLog;
import com.veldalia.utils.extensions.FileExtensionKt;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;

public class MediaDownloadContext extends ManagerBase {

    private long mEventId;
    private long mMediaAttachmentId;
    /**
     * Zero means the media hangs off the event itself. Type and id are only stored when create
     * gets a nonzero type.
     */
    private byte mDBObjectType;
    private int mDBObjectId;
    private MediaFileInfo mMediaInfo;
    private GatewayClientHandler mGtwHandler;

    private File mMediaFile;
    private DataOutputStream mMediaFileOStream = null;
    /**
     * Bytes already written to mMediaFile. This is both the offset the next chunk must carry and
     * the offset any resend asks for.
     */
    private long mNextDataOffset;

    /**
     * Inactivity window for each LightweightTimer. The timer is restarted after every chunk that
     * leaves data pending.
     */
    private static final int DOWNLOAD_TO = 15000;
    private LightweightTimer mDownloadTimer;
    /**
     * Counts timeouts so far. It is checked before it is incremented.
     */
    private int mTryDownloadNumber;

    public MediaDownloadContext() {
        super();
        mEventId = 0;
        mMediaAttachmentId = 0;
        mMediaInfo = null;
        mGtwHandler = null;
        mMediaFile = null;
        this.mMediaFileOStream = null;
        this.mNextDataOffset = 0;
        mDownloadTimer = null;
        mTryDownloadNumber = 0;
        mDBObjectType = 0;
        mDBObjectId = 0;
    }

    /**
     * A failure closing the stream is only logged, so the timer and the listener list are still
     * cleared afterwards.
     */
    public void close(){

        mGtwHandler = null;
        // Close the stream
        if (mMediaFileOStream != null) {
            try {
                mMediaFileOStream.close();
            }
            catch (IOException e) {
                VeldaLiaLog.e("MediaDownloadContext.close - Error on closing the file output stream object : ", e);
            }
            mMediaFileOStream = null;
        }

        mMediaFile = null;

        if (mDownloadTimer != null) {
            mDownloadTimer.stop();
            mDownloadTimer = null;
        }

        // Remove all the elements from the observer list
        getHandlerList().clear();
    }

    /**
     * create must run before the message handlers, because it builds mMediaInfo and
     * mDownloadTimer. It returns true on every path, and the timer is not started here.
     */
    public boolean create(long eventId, byte dbObjectType, int dbObjectId, long mediaAttachmentId,
                   GatewayClientHandler gtwHandler){
        mEventId = eventId;
        mMediaAttachmentId = mediaAttachmentId;
        if(dbObjectType != 0){
            mDBObjectType = dbObjectType;
            mDBObjectId = dbObjectId;
            mMediaInfo = new MediaFileInfo(dbObjectType, dbObjectId, mediaAttachmentId);
        } else
            mMediaInfo = new MediaFileInfo(eventId, mediaAttachmentId);
        mGtwHandler = gtwHandler;

        // Check whether the media file already exists
        mMediaFile = MediaManager.get().getMediaFile(mEventId, mDBObjectType, mDBObjectId, mMediaAttachmentId);
        // File.length gives 0 for a missing file. So 4096 bytes on disk make the request resume at
        // offset 4096.
        mNextDataOffset = mMediaFile.length();

        if (mNextDataOffset == 0) {
            // The file is not existing
            VeldaLiaLog.i("MediaDownloadContext Create a download context for event " + eventId + ". File not existing");
        }
        else{
            // The file is existing and may be partial or complete
            mMediaInfo.setMediaPath(mMediaFile.getAbsolutePath());
            VeldaLiaLog.i("MediaDownloadContext Create a download context for event " + eventId + ". File existing - size = " + mNextDataOffset + " bytes");
        }

        // The runnable stops its own timer before handling the timeout, so a resend can install a
        // fresh timer.
        mDownloadTimer = new LightweightTimer(DOWNLOAD_TO, new Runnable() {
            @Override
            public void run() {
                if (mDownloadTimer != null) {
                    mDownloadTimer.stop();
                }
                onDownloadTimeout();
            }
        });

        // Send the download request to server
        MsgEventMediaReq2 msgMediaReq = new MsgEventMediaReq2();
        msgMediaReq.eventId(eventId);
        msgMediaReq.mediaId(mediaAttachmentId);
        // The offset is sent, and later stored in mMediaInfo, as an int.
        msgMediaReq.offset((int)mNextDataOffset);
        msgMediaReq.dbObjectType(dbObjectType);
        msgMediaReq.dbObjectId(dbObjectId);
        mGtwHandler.sendMessage(msgMediaReq);

        mMediaInfo.setDownloadProgress(0);
        mMediaInfo.setOffset((int)mNextDataOffset);
        mMediaInfo.setMediaStatus(MediaStatus.DOWNLOADING);
        return true;
    }

    public int dbObjectId() {
        return mDBObjectId;
    }

    public byte dbObjectType() {
        return mDBObjectType;
    }

    public long eventId() {
        return mEventId;
    }

    public MediaFileInfo getCurrentMediaInfo() {
        return mMediaInfo;
    }

    public boolean isTerminated() {
        return mMediaInfo.isTerminated();
    }

    /**
     * Marks the download as timed out and terminated, and notifies listeners before deciding
     * whether to retry.
     */
    private void onDownloadTimeout() {
        VeldaLiaLog.e("MediaDownloadContext.onDownloadTimeout - download Timeout : download stopped, and context destroyed");

        mMediaInfo.setMediaStatus(MediaStatus.DOWNLOAD_TIMEOUT);
        mMediaInfo.setTerminated(true);
        this.notify(MediaHandler.MediaEvent.DOWNLOAD_INFO, new MediaFileInfo(mMediaInfo), 0, 0);
        this.isTerminated();

        // The count runs 0, 1 and 2 on the first three timeouts, and each of those resends the
        // request from mNextDataOffset. The fourth timeout sees 3 and takes the else branch.
        if(mTryDownloadNumber < 3) {
            mDownloadTimer = new LightweightTimer(DOWNLOAD_TO, new Runnable() {
                @Override
                public void run() {
                    if (mDownloadTimer != null) {
                        mDownloadTimer.stop();
                    }
                    onDownloadTimeout();
                }
            });

            // Send the download request to server
            MsgEventMediaReq2 msgMediaReq = new MsgEventMediaReq2();
            msgMediaReq.eventId(mEventId);
            msgMediaReq.mediaId(mMediaAttachmentId);
            msgMediaReq.offset((int) mNextDataOffset);
            msgMediaReq.dbObjectType(mDBObjectType);
            msgMediaReq.dbObjectId(mDBObjectId);
            mGtwHandler.sendMessage(msgMediaReq);

            mMediaInfo.setDownloadProgress(0);
            mMediaInfo.setOffset((int) mNextDataOffset);
            mMediaInfo.setMediaStatus(MediaStatus.DOWNLOADING);
            // Unlike create, a resend starts its timer immediately rather than waiting for a
            // response.
            mDownloadTimer.start();
        }
        else{
            mMediaInfo.setMediaStatus(MediaStatus.DOWNLOAD_TIMEOUT);
            mDownloadTimer.stop();
            // The last attempt hands this context to MediaManager for destruction.
            MediaManager.get().destroyDownloadContext(this);
        }
        mTryDownloadNumber ++;
    }

    public long mediaAttachmentId() {
        return mMediaAttachmentId;
    }

    public void onMsgEventMediaInd(MsgEventMediaInd2 msgMediaInd) {
        // The confirmation echoes the exchange id, download context id and message id of the
        // chunk. Its ack byte is 1 when more data is pending, 2 on completion and 3 on any
        // failure.
        MsgEventMediaConf2 msgMediaConf = new MsgEventMediaConf2(msgMediaInd.getExchangeId());
        msgMediaConf.setExchangeId(msgMediaInd.getExchangeId());
        msgMediaConf.downloadCtxId(msgMediaInd.downloadCtxId());
        msgMediaConf.lastSuccessfulMessageId(msgMediaInd.downloadMsgId());

        // The timer is stopped on every arrival and only restarted when more data is expected.
        mDownloadTimer.stop();
        VeldaLiaLog.d("MediaDownloadContext.onMsgEventMediaInd - " + msgMediaInd.data().length + " bytes received");

        // The stream is opened lazily on the first chunk and kept open for the following ones.
        if(mMediaFileOStream == null) {
            mMediaFileOStream = FileExtensionKt.outputStream(mMediaFile);
            if (mMediaFileOStream == null) {
                VeldaLiaLog.e("MediaDownloadContext.onMsgEventMediaInd - Error : Unable to get an Output Stream for the file. This should never happen");
                msgMediaConf.ack((byte)3);
                mGtwHandler.sendMessage(msgMediaConf);
                mMediaInfo.setMediaStatus(MediaStatus.DOWNLOAD_ERROR);
                mMediaInfo.setTerminated(true);
                this.notify(MediaHandler.MediaEvent.DOWNLOAD_INFO, new MediaFileInfo(mMediaInfo), 0, 0);
                this.isTerminated();
                return;
            }
        }

        // A chunk must start exactly where the file ends. With 4096 bytes held, offset 4096 is
        // accepted, while offset 0 cancels the download with ack 3.
        if (mNextDataOffset != msgMediaInd.offset()) {
            VeldaLiaLog.e("MediaDownloadContext.onMsgEventMediaInd - Error : Invalid offset received. The download is cancelled");
            msgMediaConf.ack((byte)3);
            mGtwHandler.sendMessage(msgMediaConf);
            mMediaInfo.setMediaStatus(MediaStatus.DOWNLOAD_ERROR);
            mMediaInfo.setTerminated(true);
            this.notify(MediaHandler.MediaEvent.DOWNLOAD_INFO, new MediaFileInfo(mMediaInfo), 0, 0);
            this.isTerminated();
            return;
        }

        // Save the data in the output file
        try {
            mMediaFileOStream.write(msgMediaInd.data());
            mMediaFileOStream.flush();
            mNextDataOffset += msgMediaInd.data().length;

            // Completion is reached at or beyond the announced size. With a size of 10000, an
            // offset of 8192 plus an 1808-byte chunk gives 10000, which yields ack 2 and status
            // AVAILABLE.
            if (mNextDataOffset  >= mMediaInfo.getMediaSize()) {

                if (mNextDataOffset > mMediaInfo.getMediaSize()) {
                    // This should not happen if we have an consistance between the client and the server
                    VeldaLiaLog.e("MediaDownloadContext.onMsgEventMediaInd - Error : More data received than expected (" + mNextDataOffset + " / " + mMediaInfo.getMediaSize() + ")");
                }
                VeldaLiaLog.i("Download of media file for event " + mEventId + " download complete");
                msgMediaConf.ack((byte)2);

                mMediaInfo.setMediaStatus(MediaStatus.AVAILABLE);
                mMediaInfo.setMediaPath(mMediaFile.getAbsolutePath());
                mMediaInfo.setDownloadProgress(100);
                mMediaInfo.setTerminated(true);

                this.isTerminated();
            } else {
                msgMediaConf.ack((byte)1);
                mMediaInfo.setMediaStatus(MediaStatus.DOWNLOADING);
                // The product is taken in long before dividing. 2500 of 10000 bytes gives 25.
                mMediaInfo.setDownloadProgress((int)(mNextDataOffset*100/mMediaInfo.getMediaSize()));
                mDownloadTimer.start();
            }
        } catch (IOException e) {
            // A write failure still falls through, so its error ack and the listener notification
            // below are sent.
            VeldaLiaLog.e("MediaDownloadContext.onMsgEventMediaInd - Error when writing data to file : ", e);
            msgMediaConf.ack((byte)3);
            mMediaInfo.setMediaStatus(MediaStatus.DOWNLOAD_ERROR);
            mMediaInfo.setTerminated(true);
        }

        // Reached after success and after write errors; the two early returns send their own
        // confirmation and notification.
        mGtwHandler.sendMessage(msgMediaConf);
        this.notify(MediaHandler.MediaEvent.DOWNLOAD_INFO, new MediaFileInfo(mMediaInfo), 0, 0);
    }

    /**
     * Result 1 means the download proceeds, 8 means the server holds it as already complete, and
     * any other value ends it as an error.
     */
    public void onMsgEventMediaResp(MsgEventMediaResp2 msgMediaResp) {
        // Update the internal information with media response
        if (msgMediaResp.result() ==  1) {
            mMediaInfo.setMediaSize(msgMediaResp.mediaSize());
            mMediaInfo.setMediaStatus(MediaStatus.DOWNLOADING);
            // Progress reflects bytes already on disk, so a resumed 5000 of 20000 starts at 25.
            mMediaInfo.setDownloadProgress((int)(mNextDataOffset*100/msgMediaResp.mediaSize()));
            mMediaInfo.setTerminated(false);
            // For a fresh request, this is the point where the inactivity timer first starts.
            mDownloadTimer.start();
        }
        else if (msgMediaResp.result() ==  8) {
            VeldaLiaLog.i("MediaDownloadContext.onMsgEventMediaResp - Download already completed for event " + msgMediaResp.eventId() + " (stopped from the server. Cause = " + msgMediaResp.resultString() + ")");
            mMediaInfo.setMediaSize(msgMediaResp.mediaSize());
            mMediaInfo.setMediaStatus(MediaStatus.AVAILABLE);
            mMediaInfo.setDownloadProgress(100);
            mMediaInfo.setTerminated(true);

            this.isTerminated();
        }
        else {
            VeldaLiaLog.i("MediaDownloadContext.onMsgEventMediaResp - Download failure for event " + msgMediaResp.eventId() + " (stopped from the server. Cause = " + msgMediaResp.resultString() + ")");
            mMediaInfo.setMediaStatus(MediaStatus.DOWNLOAD_ERROR);
            mMediaInfo.setTerminated(true);
            this.isTerminated();
        }
        this.notify(MediaHandler.MediaEvent.DOWNLOAD_INFO, new MediaFileInfo(mMediaInfo), 0, 0);
    }
}

package com.veldalia.localeventmgr;

import com.veldalia.gtwinterface.GatewayClientHandler;
import com.veldalia.gtwinterface.messages.event.MsgEventMediaConf2;
import com.veldalia.gtwinterface.messages.event.MsgEventMediaInd2;
import com.veldalia.gtwinterface.messages.event.MsgEventMediaReq2;
import com.veldalia.gtwinterface.messages.event.MsgEventMediaResp2;
import com.veldalia.utils.FileExtensionKt;
import com.veldalia.utils.LightweightTimer;
import com.veldalia.utils.VeldaLiaLog;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * State of one download of one media attachment of an event. Data arrives in MsgEventMediaInd2
 * chunks that are written to a local file, and an existing file resumes from its length. Every
 * change of state is reported to all registered handlers.
 */
public class MediaDownloadContext {
    private static final String LOGTAG = "MediaDownloadContext";

    private static final int DOWNLOAD_TO = 15*1000; // 15 seconds

    private long mEventId = 0;
    private MediaFileInfo mMediaInfo = new MediaFileInfo(); // Info on the media
    private List<LocalEventHandler> mHandlerList = new ArrayList<LocalEventHandler>(); // The handlers that are interesting in the download
    private GatewayClientHandler mGtwHandler = null; // The handler doing the last request

    private File mMediaFile = null;
    private DataOutputStream mMediaFileOStream = null;
    private long mNextDataOffset= 0;

    private LightweightTimer mDownloadTimer = null;

    /**
     * Counted after each timeout. Timeouts at counts 0, 1 and 2 resend the request, so three
     * re-requests follow the first one, and the fourth timeout destroys the context.
     */
    private int mTryDownloadNumber = 0; // The number of times we try to download whole file
    private long mMediaAttachmentId = 0;

    private void notifyRequestingHandlers()
    {
        if (mHandlerList != null)
            for(LocalEventHandler handler : mHandlerList)
            {
                // A separate copy for each handler keeps one handler's changes from reaching the
                // others or mMediaInfo.
                MediaFileInfo mediaCopy = new MediaFileInfo(mMediaInfo); // Each handler gets its own copy
                handler.fireEvtMediaDownloadInfo(mediaCopy);
            }
    }

    /**
     * Called when a download timer times out. The handlers are notified of the error,
     * then the download is requested again unless it has already been tried three times,
     * in which case the download context is destroyed.
     * If the download was being successful, each MsgEventMediaInd2 received reinitiates the timer.
     */
    private void onDownloadTimeout()
    {
        VeldaLiaLog.e(LOGTAG, "MediaDownloadContext.onDownloadTimeout - download Timeout : download stopped, and context destroyed");

        // Handlers see status 6 and terminated before any retry. The retry branch then sets status
        // 4 without notifying them again.
        mMediaInfo.mediaStatus((byte) 6);
        mMediaInfo.isTerminated(true);
        notifyRequestingHandlers();
        isTerminated();

        if (mTryDownloadNumber < 3)
        {
            // ------------------------------------------------------------ //
            // less than three tries : continue by sending a download event //
            // ------------------------------------------------------------ //

            // Prepare timer
            mDownloadTimer = new LightweightTimer(DOWNLOAD_TO, new Runnable() {
                @Override
                public void run() {
                    if (mDownloadTimer != null)
                        mDownloadTimer.stop();
                    onDownloadTimeout();
                } }
            );
            // Send request
            MsgEventMediaReq2 mediaRequest = new MsgEventMediaReq2();
            mediaRequest.eventId(mEventId);
            mediaRequest.mediaId(mMediaAttachmentId);
            // Resumes at the count of bytes already written, so nothing is fetched twice. The int
            // cast keeps the resume point below 2^31 bytes.
            mediaRequest.offset((int)mNextDataOffset);
            mGtwHandler.sendMessage(mediaRequest);

            // Complete the current info of the download
            mMediaInfo.downloadProgress(0);
            mMediaInfo.offset((int)mNextDataOffset);
            mMediaInfo.mediaStatus((byte) 4);
        }
        else
        {
            // After 3 tries, stop definitely the download
            LocalEventManager.get().destroyDownloadContext(this);
        }

        mTryDownloadNumber++;
    }

    public boolean addRequestingHandler(LocalEventHandler handler)
    {
        return mHandlerList.add(handler);
    }
    /**
     * Each resource is released and set to null, so a second call does nothing more.
     */
    public void close()
    {
        mGtwHandler = null;

        if (mMediaFileOStream != null)
        {
            try {
                mMediaFileOStream.close();
            } catch (IOException e) {
                VeldaLiaLog.e(LOGTAG, "MediaDownloadContext.close - Error on closing the file output stream object : ", e);
            }
            mMediaFileOStream = null;
        }
        mMediaFile = null;

        if (mDownloadTimer != null)
        {
            mDownloadTimer.stop();
            mDownloadTimer = null;
        }

        mHandlerList.clear();
    }

    /**
     * Create a download context. On creation, we send a MsgEventMediaReq2 indicating the offset we need.
     * If the file exists, the offset is the size of the file so that only the end is downloaded.
     */
    public boolean create(long eventId, long mediaId, GatewayClientHandler gtwHandler)
    {
        mEventId = eventId;
        mMediaAttachmentId = mediaId;
        mMediaInfo.eventId(eventId);
        mMediaInfo.mediaAttachmentId(mediaId);
        mGtwHandler = gtwHandler;

        // File handling
        mMediaFile = LocalEventManager.getMediaFile(eventId, mediaId);
        // File.length() is 0 for a missing file, so a missing file and an empty file both start at
        // offset 0 and get no mediaPath yet.
        mNextDataOffset = mMediaFile.length();
        if (mNextDataOffset == 0)
        {
            VeldaLiaLog.i(LOGTAG, "MediaDownloadContext Create a download context for event " + eventId + ". File not existing");
        }
        else
        {
            mMediaInfo.mediaPath(mMediaFile.getAbsolutePath());
            VeldaLiaLog.i(LOGTAG, "MediaDownloadContext Create a download context for event " + eventId +
                    ". File existing - size = "+ mNextDataOffset + " bytes");
        }

        // Prepare timer
        mDownloadTimer = new LightweightTimer(DOWNLOAD_TO, new Runnable() {
            @Override
            public void run() {
                if (mDownloadTimer != null)
                    mDownloadTimer.stop();
                onDownloadTimeout();
            } }
        );
        // Send request
        MsgEventMediaReq2 mediaRequest = new MsgEventMediaReq2();
        mediaRequest.eventId(eventId);
        mediaRequest.mediaId(mediaId);
        mediaRequest.offset((int)mNextDataOffset);
        // mGtwHandler must not be null, because it carries this request and every later
        // confirmation.
        mGtwHandler.sendMessage(mediaRequest);

        // Complete the current info of the download
        mMediaInfo.downloadProgress(0);
        mMediaInfo.offset((int)mNextDataOffset);
        mMediaInfo.mediaStatus((byte) 4);

        return true;
    }

    // --------- //
    // Accessors //
    // --------- //
    public long eventId()
    {
        return mEventId;
    }

    public MediaFileInfo getCurrentMediaInfo() {
        return mMediaInfo;
    }

    public boolean isTerminated()
    {
        return mMediaInfo.isTerminated();
    }
    public long mediaAttachmentId ()
    {
        return mMediaAttachmentId;
    }

    // -------------------- //
    // Messages from server //
    // -------------------- //
    public void onMsgEventMediaInd(MsgEventMediaInd2 mediaInd)
    {
        // Create conf message
        MsgEventMediaConf2 mediaConf = new MsgEventMediaConf2(mediaInd.exchangeId());
        mediaConf.exchangeId(mediaInd.exchangeId());
        mediaConf.downloadCtxId(mediaInd.downloadCtxId());
        mediaConf.lastSuccessfulMessageId(mediaInd.downloadMsgId());

        // Stop timer
        mDownloadTimer.stop();

        VeldaLiaLog.d(LOGTAG, "MediaDownloadContext.onMsgEventMediaInd - " + mediaInd.data().length + " bytes received");

        // Ensure ready to output all data - get the DataOutputStream if not existing
        if (mMediaFileOStream == null)
        {
            mMediaFileOStream = FileExtensionKt.outputStream(mMediaFile);
            if (mMediaFileOStream == null)
            {
                // This should never happen - but has to be handled
                VeldaLiaLog.e(LOGTAG, "MediaDownloadContext.onMsgEventMediaInd - Error : Unable to get an Output Stream for the file. This should never happen");
                // These early returns skip the common send at the end, so the confirmation is sent
                // here.
                mediaConf.ack((byte) 3);
                mGtwHandler.sendMessage(mediaConf);
                mMediaInfo.mediaStatus((byte) 5);
                mMediaInfo.isTerminated(true);
                notifyRequestingHandlers();
                isTerminated();
                return;
            }
        }

        // Ensure we received the correct data offset
        if (mNextDataOffset != mediaInd.offset())
        {
            VeldaLiaLog.e(LOGTAG, "MediaDownloadContext.onMsgEventMediaInd - Error : Invalid offset received. The download is cancelled");
            mediaConf.ack((byte) 3);
            mGtwHandler.sendMessage(mediaConf);
            mMediaInfo.mediaStatus((byte) 5);
            mMediaInfo.isTerminated(true);
            notifyRequestingHandlers();
            isTerminated();
            return;
        }

        // Write data to the file
        try
        {
            mMediaFileOStream.write(mediaInd.data());
            mMediaFileOStream.flush();
            // The offset advances only after the write and flush succeed, so a failed write is not
            // counted.
            mNextDataOffset += mediaInd.data().length;

            // Reaching or passing mediaSize ends the download. Extra bytes are logged but stay in
            // the file.
            if (mNextDataOffset >= mMediaInfo.mediaSize())
            {
                // Correctly downloaded
                if (mNextDataOffset > mMediaInfo.mediaSize())
                {
                    VeldaLiaLog.e(LOGTAG, "MediaDownloadContext.onMsgEventMediaInd - Error : More data received than expected (" +
                            mNextDataOffset + " / " + mMediaInfo.mediaSize() + ")");
                }

                VeldaLiaLog.i(LOGTAG, "Download of media file for event " + mEventId + " download complete");
                mediaConf.ack((byte) 2);
                mMediaInfo.mediaStatus((byte) 3);
                mMediaInfo.mediaPath(mMediaFile.getAbsolutePath());
                mMediaInfo.downloadProgress(100);
                mMediaInfo.isTerminated(true);
                isTerminated();
            }
            else
            {
                // Need to continue
                mediaConf.ack((byte) 1);
                mMediaInfo.mediaStatus((byte) 4);
                // Computed in long before the cast. For 3000 of 12000 bytes: 3000 * 100 / 12000 =
                // 25. Multiplying first avoids truncating to 0.
                mMediaInfo.downloadProgress((int)(mNextDataOffset * 100 / mMediaInfo.mediaSize()));
                mDownloadTimer.start(); // restart the time for the next message
            }
        } catch (IOException e)
        {
            VeldaLiaLog.e(LOGTAG, "MediaDownloadContext.onMsgEventMediaInd - Error when writing data to file : ", e);
            // The timer stays stopped after a write error, while the confirmation and the
            // notification below still go out.
            mediaConf.ack((byte) 3);
            mMediaInfo.mediaStatus((byte) 5);
            mMediaInfo.isTerminated(true);
        }

        mGtwHandler.sendMessage(mediaConf);
        notifyRequestingHandlers();
    }

    public void onMsgEventMediaResp(MsgEventMediaResp2 mediaResp)
    {
        if (mediaResp.result() == 1)
        {
            // SUCCESS
            // The response includes the full size of the file, we can already complete the mediaSize field.
            mMediaInfo.mediaSize(mediaResp.mediaSize());
            mMediaInfo.mediaStatus((byte) 4);
            // A resumed download starts above 0: with 6000 bytes on disk and a size of 24000 this
            // gives 25. A media size of 0 gives a progress of 0.
            mMediaInfo.downloadProgress(mediaResp.mediaSize() > 0 ? (int)(mNextDataOffset * 100 / mediaResp.mediaSize()) : 0);
            mMediaInfo.isTerminated(false);

            // Start the timer
            mDownloadTimer.start();
        }
        else
        {
            // The timer is not started for either non-success result, so no timeout follows.
            if (mediaResp.result() == 8)
            {
                // Not really an error : it indicates that the whole media has already been received, and we do not need to download more
                VeldaLiaLog.i(LOGTAG, "MediaDownloadContext.onMsgEventMediaResp - Download already completed for event " + mediaResp.eventId() +
                    " (stopped from the server. Cause = " + mediaResp.resultString() + ")");

                mMediaInfo.mediaSize(mediaResp.mediaSize());
                mMediaInfo.mediaStatus((byte) 3);
                mMediaInfo.downloadProgress(100);
                mMediaInfo.isTerminated(true);
                isTerminated();
            }
            else
            {
                // A true error. Not really specific to a result code for the moment
                VeldaLiaLog.i(LOGTAG, "MediaDownloadContext.onMsgEventMediaResp - Download failure for event " + mediaResp.eventId() +
                        " (stopped from the server. Cause = " + mediaResp.resultString() + ")");

                mMediaInfo.mediaStatus((byte) 5);
                mMediaInfo.isTerminated(true);
                isTerminated();
            }
        }

        // Reached for every result, so handlers always learn the outcome.
        notifyRequestingHandlers();
    }


}

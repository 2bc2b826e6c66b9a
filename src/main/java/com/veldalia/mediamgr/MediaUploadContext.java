/*
 * Uploads one media file to a gateway in steps: it creates an upload context on the server, sends
 * the file in chunks and resumes after a failed chunk. Each outgoing request starts a 3000 ms
 * timer that resends the request, up to three tries. The matching public response handler disposes
 * that timer and starts the next step. create must run first, because it sets mMediaInfo,
 * mMediaFile and mGtwHandler, which every other method uses. Chunks are read on the RxJava io
 * scheduler from a stream that stays open between chunks, and status changes go into the shared
 * MediaFileUploadInfo.
 */
package com.veldalia.mediamgr;

import io.reactivex.Completable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

import com.veldalia.gtwinterface.GatewayClientHandler;
import com.veldalia.gtwinterface.messages.event.MsgEventMediaUploadCancelReq;
import com.veldalia.gtwinterface.messages.event.MsgEventMediaUploadCreateReq;
import com.veldalia.gtwinterface.messages.event.MsgEventMediaUploadCreateResp;
import com.veldalia.gtwinterface.messages.event.MsgEventMediaUploadDataReq;
import com.veldalia.gtwinterface.messages.event.MsgEventMediaUploadDataResp;
import com.veldalia.gtwinterface.messages.event.MsgEventMediaUploadResumeReq;
import com.veldalia.gtwinterface.messages.event.MsgEventMediaUploadResumeResp;
import com.veldalia.utils.SimpleCompletableObserver;
import com.veldalia.utils.VeldaLiaLog;
import com.veldalia.utils.extensions.FileExtensionKt;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

public class MediaUploadContext {

    /**
     * Tries 1 to 3 send a request; a fourth call from a timeout sets ERROR instead of sending.
     */
    private final static int MAX_RETRY = 3;
    /**
     * Wait in milliseconds before a request with no response is resent.
     */
    private final static int TIMEOUT = 3000;

    /**
     * Exchange id of the most recent create request; each retry replaces it with the new message's
     * id.
     */
    private int mCreateReqExchangeId = 0;
    /**
     * Server id taken from the create response; it stays 0 until then and is put into data, resume
     * and cancel requests.
     */
    private long mMediaId = 0;
    private GatewayClientHandler mGtwHandler = null;

    private MediaFileUploadInfo mMediaInfo;

    private File mMediaFile = null;
    /** Input stream of the file to upload */
    private DataInputStream mMediaFileInputStream = null;
    /**
     * Byte position the open stream will read from next; sendNextDataReq compares it with
     * mNextDataOffset to decide whether the stream can be reused.
     */
    private int mMediaFileInputStreamOffset = 0; // Offset of the media file ready to be read

    /**
     * Offset to read from next: 0 after a create response, resp.offset() after a data response,
     * initialOffset() after a resume response.
     */
    private int mNextDataOffset = 0;
    /**
     * Chunk limit from the create or resume response; while it is still 0, sendNextDataReq stops
     * with ERROR.
     */
    private int mMaxChunkSize = 0;

    /**
     * Pending retry timers: each send replaces its field, and the response handler or close
     * disposes it so no late resend fires.
     */
    private Disposable mCreateDisposable = null;
    private Disposable mResumeDisposable = null;
    private Disposable mDataDisposable = null;

    /**
     * The timeout action calls this method again with tryNumber + 1, so the chain runs until a
     * response disposes the timer or try 4 is reached. The ERROR branch does not mark the info
     * terminated.
     */
    private void sendCreateReq(final int tryNumber) {

        if (tryNumber <= MAX_RETRY) {

            VeldaLiaLog.i("sendCreateReq : try " + tryNumber + "/" + MAX_RETRY);

            mMediaInfo.setMediaStatus(MediaFileUploadInfo.Status.UPLOAD_CONTEXT_CREATING);

            MsgEventMediaUploadCreateReq msg = new MsgEventMediaUploadCreateReq();

            msg.mediaSize(mMediaInfo.getMediaSize());
            msg.mediaType(mMediaInfo.getMediaType());
            msg.checksum("");

            mGtwHandler.sendMessage(msg);

            // Read after sending, so getCreateReqExchangeId always reports the latest try.
            mCreateReqExchangeId = msg.getExchangeId();

            // Retry when no response arrives before the timeout
            Completable completable = Completable.timer(TIMEOUT, TimeUnit.MILLISECONDS)
                    .doOnComplete(new Action() {
                        @Override
                        public void run() {
                            VeldaLiaLog.i("sendCreateReq : TIMEOUT");
                            sendCreateReq(tryNumber + 1);
                        }
                    });

            SimpleCompletableObserver timerObserver = new SimpleCompletableObserver();
            completable.subscribe(timerObserver);

            // Kept so onMsgEventMediaUploadCreateResp can dispose it; otherwise the timer would
            // resend the create request after a response has arrived.
            mCreateDisposable = timerObserver;
        }
        else {
            VeldaLiaLog.i("sendCreateReq : MAX_RETRY 3 reached");
            mMediaInfo.setMediaStatus(MediaFileUploadInfo.Status.ERROR);
        }
    }

    /**
     * Every retry resends the same message object, so a resend carries the same offset and bytes.
     * Here the timer is started before the send, unlike create and resume.
     */
    private void sendDataReq(final MsgEventMediaUploadDataReq msg, final int tryNumber) {

        if (tryNumber <= MAX_RETRY) {

            VeldaLiaLog.i("sendDataReq : try " + tryNumber + "/" + MAX_RETRY);

            mMediaInfo.setMediaStatus(MediaFileUploadInfo.Status.UPLOADING);

            Completable completable = Completable.timer(TIMEOUT, TimeUnit.MILLISECONDS)
                    .doOnComplete(new Action() {
                        @Override
                        public void run() {
                            VeldaLiaLog.i("sendDataReq : TIMEOUT");
                            sendDataReq(msg, tryNumber + 1);
                        }
                    });

            SimpleCompletableObserver timerObserver = new SimpleCompletableObserver();
            completable.subscribe(timerObserver);

            mDataDisposable = timerObserver;

            mGtwHandler.sendMessage(msg);
        } else {
            VeldaLiaLog.i("sendDataReq : MAX_RETRY 3 reached");
            mMediaInfo.setMediaStatus(MediaFileUploadInfo.Status.ERROR);
        }
    }

    /**
     * Checks the offset, reopens the stream when needed, reads one chunk and passes it to
     * sendDataReq. All of this runs inside a Completable subscribed on Schedulers.io(), so the
     * caller returns before the file is read.
     */
    private void sendNextDataReq() {

        Completable readTask = Completable.complete().doOnComplete(new Action() {
            @Override
            public void run() {

                byte[] data = null;

                long fileLength = mMediaFile.length();

                // Accepts 0 <= mNextDataOffset <= file length with a positive chunk size. An
                // offset equal to the length passes and yields an empty chunk.
                if (mNextDataOffset < 0 || mNextDataOffset > fileLength || mMaxChunkSize <= 0) {
                    VeldaLiaLog.e("sendNextDataReq - Error invalid offset or chunk size (mNextDataOffset="+mNextDataOffset+"; mMaxChunkSize="+mMaxChunkSize+"; fileLength="+fileLength+")");

                    mMediaInfo.setMediaStatus(MediaFileUploadInfo.Status.ERROR);
                    mMediaInfo.setTerminated(true);
                    return;
                }

                // The stream cannot seek backward, so when the requested offset differs from the
                // stream position, for example after a resume, it is closed and reopened.
                if (mNextDataOffset != mMediaFileInputStreamOffset) {
                    VeldaLiaLog.e("sendNextDataReq - Error wrong offset (mNextDataOffset="+mNextDataOffset+"; mMediaFileInputStreamOffset="+mMediaFileInputStreamOffset+"), reset input stream");
                    if (mMediaFileInputStream != null) {
                        try {
                            mMediaFileInputStream.close();
                        } catch (IOException e) {
                            VeldaLiaLog.e("sendNextDataReq - Error on closing the file input stream object : ", e);
                        }
                    }
                    mMediaFileInputStream = null;
                }

                if (mMediaFileInputStream == null) {

                    mMediaFileInputStream = FileExtensionKt.inputStream(mMediaFile);

                    // Reopening mid-file skips ahead to the requested offset, for example 8192
                    // bytes for offset 8192. The count actually skipped becomes the stream offset.
                    if (mNextDataOffset > 0) {
                        try {
                            int skipped = 0;
                            // skipBytes may skip fewer bytes than asked, so it is called until the
                            // target is reached. It stops early when it returns 0 at end of file.
                            while (skipped < mNextDataOffset) {
                                int n = mMediaFileInputStream.skipBytes(mNextDataOffset - skipped);
                                if (n <= 0) break;
                                skipped += n;
                            }
                            mMediaFileInputStreamOffset = skipped;
                        }
                        catch (IOException e) {
                            VeldaLiaLog.e("sendNextDataReq - Error when read data from file : ", e);

                            mMediaInfo.setMediaStatus(MediaFileUploadInfo.Status.ERROR);
                            mMediaInfo.setTerminated(true);
                            return;
                        }
                    }
                    else {
                        mMediaFileInputStreamOffset = 0;
                    }

                    if (mMediaFileInputStream == null) {
                        VeldaLiaLog.e("sendNextDataReq - Error : Unable to get an Input Stream for the file. This should never happen");

                        mMediaInfo.setMediaStatus(MediaFileUploadInfo.Status.ERROR);
                        mMediaInfo.setTerminated(true);
                        return;
                    }
                }

                try {
                    // Buffer size is min(mMaxChunkSize, fileLength), at least 1: a chunk limit of
                    // 4096 with a 10000-byte file gives 4096, with a 1000-byte file 1000, and with
                    // an empty file 1.
                    data = new byte[(int) Math.min((long) mMaxChunkSize, Math.max(fileLength, 1L))];
                    // A single read may return fewer bytes than the buffer holds, or -1 at end of
                    // file. The count is clamped to 0, and copyOf trims the array to the bytes
                    // actually read.
                    int bytesRead = mMediaFileInputStream.read(data);
                    if (bytesRead < 0) {
                        bytesRead = 0;
                    }

                    data = Arrays.copyOf(data, bytesRead);

                    mMediaInfo.setMediaStatus(MediaFileUploadInfo.Status.UPLOADING);

                    final MsgEventMediaUploadDataReq msg = new MsgEventMediaUploadDataReq();

                    msg.mediaId(mMediaId);
                    // Stream position before this read, which is the file offset where this chunk
                    // starts.
                    msg.offset(mMediaFileInputStreamOffset);
                    msg.dataSize(bytesRead);
                    msg.data(data);

                    // The offset advances before the chunk is handed to sendDataReq, not when the
                    // server acknowledges it.
                    mMediaFileInputStreamOffset += bytesRead; // update next data to read offset

                    sendDataReq(msg, 1);
                }
                catch (IOException e) {
                    VeldaLiaLog.e("sendNextDataReq - Error when read data from file : ", e);

                    mMediaInfo.setMediaStatus(MediaFileUploadInfo.Status.ERROR);
                    mMediaInfo.setTerminated(true);
                }
            }
        });

        // Run the file reading on a background scheduler
        readTask.subscribeOn(Schedulers.io()).subscribe(new SimpleCompletableObserver());
    }

    /**
     * Same three-try timer pattern as sendCreateReq, asking the server to continue the upload for
     * mMediaId; the answer arrives in onMsgEventMediaUploadResumeResp.
     */
    private void sendResumeReq(final int tryNumber) {

        if (tryNumber <= MAX_RETRY) {

            VeldaLiaLog.i("sendResumeReq : try " + tryNumber + "/" + MAX_RETRY);

            mMediaInfo.setMediaStatus(MediaFileUploadInfo.Status.UPLOAD_CONTEXT_RESUMING);

            MsgEventMediaUploadResumeReq msg = new MsgEventMediaUploadResumeReq();
            msg.mediaId(mMediaId);

            mGtwHandler.sendMessage(msg);

            Completable completable = Completable.timer(TIMEOUT, TimeUnit.MILLISECONDS)
                    .doOnComplete(new Action() {
                        @Override
                        public void run() {
                            VeldaLiaLog.i("sendResumeReq : TIMEOUT");
                            sendResumeReq(tryNumber + 1);
                        }
                    });

            SimpleCompletableObserver timerObserver = new SimpleCompletableObserver();
            completable.subscribe(timerObserver);

            mResumeDisposable = timerObserver;
        }
        else {
            VeldaLiaLog.i("sendResumeReq : MAX_RETRY 3 reached");
            mMediaInfo.setMediaStatus(MediaFileUploadInfo.Status.ERROR);
        }
    }

    /**
     * Sends the cancel without checking the current status, marks the info CANCELED and asks
     * MediaManager to destroy this context.
     */
    public void cancelUpload() {

        MsgEventMediaUploadCancelReq req = new MsgEventMediaUploadCancelReq();
        req.mediaId(mMediaId);

        mGtwHandler.sendMessage(req);

        mMediaInfo.setMediaStatus(MediaFileUploadInfo.Status.CANCELED);

        MediaManager.get().destroyUploadContext(this);
    }

    /**
     * Drops the gateway handler, closes the file stream, disposes the three timers and then
     * deletes the local media file. A failed delete is only logged.
     */
    public void close() {

        this.mGtwHandler = null;

        if (mMediaFileInputStream != null) {
            try {
                mMediaFileInputStream.close();
            } catch (IOException e) {
                VeldaLiaLog.e("MediaDownloadContext.close - Error on closing the file output stream object : ", e);
            }
            mMediaFileInputStream = null;
        }

        if (mCreateDisposable != null) mCreateDisposable.dispose();
        if (mResumeDisposable != null) mResumeDisposable.dispose();
        if (mDataDisposable != null) mDataDisposable.dispose();

        boolean result = mMediaFile.delete();

        VeldaLiaLog.i("deleteFile " + ((result) ? "success" : "fail")  + " : " + mMediaFile.getAbsolutePath());

        mMediaFile = null;
    }

    /**
     * Binds the context to the info and gateway. It returns false without sending anything if the
     * file does not exist. true only means the first create request went out, not that the server
     * accepted it.
     */
    public boolean create(MediaFileUploadInfo mediaInfo, GatewayClientHandler gtwHandler) {

        this.mMediaInfo = mediaInfo;
        this.mMediaFile = mediaInfo.getMediaFile();
        this.mGtwHandler = gtwHandler;

        if (!this.mMediaFile.exists()) {
            return false;
        }
        else {

            mMediaInfo.uploadProgress(0);
            mMediaInfo.setOffset(0);

            sendCreateReq(1);

            return true;
        }
    }

    public int getCreateReqExchangeId() {
        return mCreateReqExchangeId;
    }

    public long getMediaId() {
        return mMediaId;
    }

    public MediaFileUploadInfo getMediaInfo() {
        return mMediaInfo;
    }

    /**
     * True only for status UPLOADED; ERROR and CANCELED return false even when setTerminated(true)
     * was called.
     */
    public boolean isTerminated() {
        return (mMediaInfo.getMediaStatus() == MediaFileUploadInfo.Status.UPLOADED);
    }

    /**
     * Disposes the create timer, then stores the media id and chunk size whatever the result. On
     * success the first chunk is read from offset 0; on refusal the info is set to ERROR and the
     * context is destroyed.
     */
    public void onMsgEventMediaUploadCreateResp(MsgEventMediaUploadCreateResp resp) {

        VeldaLiaLog.i("onMsgEventMediaUploadCreateResp - " + resp.result());

        mCreateDisposable.dispose();

        mMediaId = resp.mediaId();
        mMediaInfo.setMediaId(resp.mediaId());
        mMaxChunkSize = resp.maxChunkSize();
        mNextDataOffset = 0;

        if (resp.result() == MsgEventMediaUploadCreateResp.MediaUploadCreateResult.MEDIA_UPLOAD_CREATE_SUCCESS) {
            mMediaInfo.setMediaStatus(MediaFileUploadInfo.Status.UPLOAD_CONTEXT_CREATED);
            mMediaInfo.setTerminated(false);

            sendNextDataReq();
        }
        else {

            VeldaLiaLog.i("onMsgEventMediaUploadCreateResp - Create Upload failure for media "+mMediaFile.getName()+" (refused by the server. Cause = "+resp.result()+")");

            mMediaInfo.setMediaStatus(MediaFileUploadInfo.Status.ERROR);
            mMediaInfo.setTerminated(true);

            MediaManager.get().destroyUploadContext(this);
        }
    }

    /**
     * Disposes the data timer and branches on the result. On success it updates progress and
     * either finishes or reads the chunk at the server's offset. On UNKNOWNCTX it sets ERROR and
     * goes no further. On any other result it starts a resume.
     */
    public void onMsgEventMediaUploadDataResp(MsgEventMediaUploadDataResp resp) {

        VeldaLiaLog.i("onMsgEventMediaUploadDataResp - result: " + resp.result());

        mDataDisposable.dispose();

        if (resp.result() == MsgEventMediaUploadDataResp.MediaUploadDataResult.MEDIA_UPLOAD_DATA_SUCCESS) {
            // Progress counts from the bytes the server still lacks: with a media size of 10000
            // and 2500 missing, this gives 100 - 2500*100/10000 = 75.
            mMediaInfo.uploadProgress(100 - (resp.missingData() * 100 / mMediaInfo.getMediaSize()));

            VeldaLiaLog.i("onMsgEventMediaUploadDataResp - Upload progress " + mMediaInfo.getUploadProgress() + "%");

            if (resp.missingData() == 0) {
                // Media fully uploaded

                VeldaLiaLog.i("onMsgEventMediaUploadDataResp - Upload completed");

                mMediaInfo.uploadComplete();
                mMediaInfo.setMediaStatus(MediaFileUploadInfo.Status.UPLOADED);
                mMediaInfo.setTerminated(true);

                // Finishing destroys this context through MediaManager, the same as a refused
                // create and a cancel.
                MediaManager.get().destroyUploadContext(this);
            }
            else {
                // The server's offset decides the next read; if it differs from
                // mMediaFileInputStreamOffset, sendNextDataReq reopens the stream and skips to it.
                mNextDataOffset = resp.offset();

                sendNextDataReq();
            }
        } else if (resp.result() == MsgEventMediaUploadDataResp.MediaUploadDataResult.MEDIA_UPLOAD_DATA_UNKNOWNCTX) {
            VeldaLiaLog.e("onMsgEventMediaUploadDataResp - Fail - result: " + resp.result());

            mMediaInfo.setMediaStatus(MediaFileUploadInfo.Status.ERROR);
        } else {
            VeldaLiaLog.i("onMsgEventMediaUploadDataResp - Fail - result: " + resp.result());
            VeldaLiaLog.i("onMsgEventMediaUploadDataResp - Fail - Try to resume");

            sendResumeReq(1);
        }
    }

    /**
     * Disposes the resume timer. On success it restarts chunking from the server's offset with the
     * chunk limit it returns; on failure it sets ERROR and terminated, with no further resume
     * attempt.
     */
    public void onMsgEventMediaUploadResumeResp(MsgEventMediaUploadResumeResp resp) {

        VeldaLiaLog.i("onMsgEventMediaUploadResumeResp - "+resp.result());

        mResumeDisposable.dispose();

        if (resp.result() == MsgEventMediaUploadResumeResp.MediaUploadResumeResult.MEDIA_UPLOAD_RESUME_SUCCESS) {

            // For example, an initial offset of 8192 while the stream sits at 12288 makes
            // sendNextDataReq reopen the file and skip 8192 bytes.
            mNextDataOffset = resp.initialOffset();

            mMaxChunkSize = resp.maxChunkSize();

            mMediaInfo.setMediaStatus(MediaFileUploadInfo.Status.UPLOAD_CONTEXT_RESUMED);
            mMediaInfo.setTerminated(false);

            // send datareq with resume point
            sendNextDataReq();

        } else {
            mMediaInfo.setMediaStatus(MediaFileUploadInfo.Status.ERROR);
            mMediaInfo.setTerminated(true);
        }
    }

    /**
     * Does nothing if the upload is already UPLOADED or a chunk is UPLOADING. Otherwise it resumes
     * when the info already has a media id, and starts over with a create request when it has
     * none.
     */
    public void resumeUpload() {

        if(isTerminated()) {
            VeldaLiaLog.e("MediaDownloadContext.resumeUpload - Error media already uploaded");
        } else if (mMediaInfo.getMediaStatus() == MediaFileUploadInfo.Status.UPLOADING) {
            VeldaLiaLog.i("MediaDownloadContext.resumeUpload - Nothing to do, uploading is already in progress");
        } else {

            mMediaInfo.initSubjects();

            if (mMediaInfo.hasMediaId()) {

                VeldaLiaLog.i("MediaDownloadContext.resumeUpload - Try to resume");

                sendResumeReq(1);
            } else {

                VeldaLiaLog.i("MediaDownloadContext.resumeUpload - no media id - Try to create");

                sendCreateReq(1);
            }


        }

    }
}

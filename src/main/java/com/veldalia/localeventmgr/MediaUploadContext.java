/*
 * Uploads a local media file to the gateway in chunks through a create, data and resume
 * request/response exchange, mirroring progress and status into the MediaFileUploadInfo it is
 * given. create or resumeUpload sends the first request. The on...Resp handlers, fed with gateway
 * replies, dispose the pending retry handle, take the media id, chunk size or offset the server
 * returns, and call sendNextDataReq to read and send the next chunk. The loop ends when a data
 * reply reports nothing missing, and a failed data reply switches to a resume request. Final
 * outcomes hand this context to LocalEventManager.destroyUploadContext.
 */
package com.veldalia.localeventmgr;

import com.veldalia.gtwinterface.GatewayClientHandler;
import com.veldalia.gtwinterface.messages.event.MsgEventMediaUploadCancelReq;
import com.veldalia.gtwinterface.messages.event.MsgEventMediaUploadCreateReq;
import com.veldalia.gtwinterface.messages.event.MsgEventMediaUploadCreateResp;
import com.veldalia.gtwinterface.messages.event.MsgEventMediaUploadDataReq;
import com.veldalia.gtwinterface.messages.event.MsgEventMediaUploadDataResp;
import com.veldalia.gtwinterface.messages.event.MsgEventMediaUploadResumeReq;
import com.veldalia.gtwinterface.messages.event.MsgEventMediaUploadResumeResp;
import com.veldalia.utils.FileExtensionKt;
import com.veldalia.utils.SimpleCompletableObserver;
import com.veldalia.utils.VeldaLiaLog;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import io.reactivex.Completable;

import io.reactivex.disposables.Disposable;

public class MediaUploadContext {
    private static final String LOGTAG = "MediaUploadContext";
    /**
     * The send methods accept retry counts 1 to MAX_RETRY; the fourth call, reached after three
     * runs of the TIMEOUT lambda, sets ERROR instead of sending. TIMEOUT is passed in
     * milliseconds.
     */
    private static final int MAX_RETRY = 3;
    private static final int TIMEOUT = 3000;

    private MediaFileUploadInfo mMediaInfo;
    private int mCreateReqExchangeId = 0;
    private long mMediaId = 0;
    private GatewayClientHandler mGtwHandler = null;
    private File mMediaFile = null;
    private DataInputStream mMediaFileInputStream = null;
    /**
     * Position the open stream has reached in the file, compared with mNextDataOffset, the offset
     * the server asks for next; a mismatch makes sendNextDataReq reopen the stream.
     */
    private int mMediaFileInputStreamOffset = 0;
    private int mNextDataOffset = 0;
    /**
     * Largest number of bytes read per data request, set by the create and resume responses;
     * sendNextDataReq refuses 0 or less.
     */
    private int mMaxChunkSize = 0;
    /**
     * Pending retry handles, one per request kind; the matching response handler and close dispose
     * them.
     */
    private Disposable mCreateDisposable = null;
    private Disposable mResumeDisposable = null;
    private Disposable mDataDisposable = null;

    /**
     * Sends the cancel request with mMediaId as it stands, which is still 0 if no create response
     * has arrived, then sets CANCELED and asks LocalEventManager to destroy this context.
     */
    public void cancelUpload() {
        final MsgEventMediaUploadCancelReq wReq = new MsgEventMediaUploadCancelReq();
        wReq.mediaId(mMediaId);
        mGtwHandler.sendMessage(wReq);
        mMediaInfo.setMediaStatus(MediaFileUploadInfo.Status.CANCELED);
        LocalEventManager.get().destroyUploadContext(this);
    }

    /**
     * Releases the stream and the three retry handles, then deletes the local media file. It needs
     * mMediaFile to have been set by create, since it calls delete on it and then sets it to null.
     */
    public void close() {
        mGtwHandler = null;
        if (mMediaFileInputStream != null) {
            try {
                mMediaFileInputStream.close();
            } catch (final IOException wException) {
                VeldaLiaLog.e(LOGTAG, "MediaDownloadContext.close - Error on closing the file output stream object : ", wException);
            }
            mMediaFileInputStream = null;
        }
        if (mCreateDisposable != null) {
            mCreateDisposable.dispose();
        }
        if (mResumeDisposable != null) {
            mResumeDisposable.dispose();
        }
        if (mDataDisposable != null) {
            mDataDisposable.dispose();
        }
        // A failed delete is only logged; the caller is not told.
        final boolean wIsSuccessful = mMediaFile.delete();
        VeldaLiaLog.i(LOGTAG, "deleteFile " + (wIsSuccessful ? "success" : "fail") + " : " + mMediaFile.getAbsolutePath());
        mMediaFile = null;
    }

    public boolean create(final MediaFileUploadInfo aMediaInfo,
                          final GatewayClientHandler aGtwHandler) {
        // The info and handler are stored before the file check, so they stay set even when false
        // is returned. A missing file sends nothing.
        mMediaInfo = aMediaInfo;
        mMediaFile = mMediaInfo.getMediaFile();
        mGtwHandler = aGtwHandler;
        if (!mMediaFile.exists()) {
            return false;
        }
        // Progress and offset restart at 0 here because create begins a new upload with attempt 1
        // of the create request.
        mMediaInfo.uploadProgress(0);
        mMediaInfo.setOffset(0);
        sendCreateReq(1);
        return true;
    }

    public int getCreateReqExchangeId() {
        // Exchange id of the most recent create request, replaced on every retry by sendCreateReq.
        return mCreateReqExchangeId;
    }

    public long getMediaId() {
        return mMediaId;
    }

    public MediaFileUploadInfo getMediaInfo() {
        return mMediaInfo;
    }

    public boolean isTerminated() {
        // Only status UPLOADED counts here; ERROR or CANCELED with the terminated flag set still
        // return false.
        return mMediaInfo.getMediaStatus() == MediaFileUploadInfo.Status.UPLOADED;
    }

    public void onMsgEventMediaUploadCreateResp(final MsgEventMediaUploadCreateResp aMsg) {
        VeldaLiaLog.i(LOGTAG, "onMsgEventMediaUploadCreateResp - " + aMsg.result());
        mCreateDisposable.dispose();
        // The media id and chunk size are copied before the result is checked, so a refused create
        // still overwrites them. Success starts the data loop at offset 0; failure marks ERROR,
        // sets terminated and destroys this context.
        mMediaId = aMsg.mediaId();
        mMediaInfo.setMediaId(aMsg.mediaId());
        mMaxChunkSize = aMsg.maxChunkSize();
        mNextDataOffset = 0;
        if (aMsg.result() == MsgEventMediaUploadCreateResp.MediaUploadCreateResult.MEDIA_UPLOAD_CREATE_SUCCESS) {
            mMediaInfo.setMediaStatus(MediaFileUploadInfo.Status.UPLOAD_CONTEXT_CREATED);
            mMediaInfo.setTerminated(false);
            sendNextDataReq();
        } else {
            VeldaLiaLog.i(LOGTAG, "onMsgEventMediaUploadCreateResp - Create Upload failure for media " + mMediaFile.getName() + " (refused by the server. Cause = " + aMsg.result() + ")");
            mMediaInfo.setMediaStatus(MediaFileUploadInfo.Status.ERROR);
            mMediaInfo.setTerminated(true);
            LocalEventManager.get().destroyUploadContext(this);
        }
    }

    public void onMsgEventMediaUploadDataResp(final MsgEventMediaUploadDataResp aMsg) {
        VeldaLiaLog.i(LOGTAG, "onMsgEventMediaUploadDataResp - result: " + aMsg.result());
        mDataDisposable.dispose();
        if (aMsg.result() == MsgEventMediaUploadDataResp.MediaUploadDataResult.MEDIA_UPLOAD_DATA_SUCCESS) {
            // Progress is the uploaded share of getMediaSize in whole percent: with size 10000 and
            // 5904 missing, 590400 / 10000 = 59, giving 41.
            mMediaInfo.uploadProgress(100 - (aMsg.missingData() * 100 / mMediaInfo.getMediaSize()));
            VeldaLiaLog.i(LOGTAG, "onMsgEventMediaUploadDataResp - Upload progress " + mMediaInfo.getUploadProgress() + "%");
            if (aMsg.missingData() == 0) {
                VeldaLiaLog.i(LOGTAG, "onMsgEventMediaUploadDataResp - Upload completed");
                mMediaInfo.uploadComplete();
                mMediaInfo.setMediaStatus(MediaFileUploadInfo.Status.UPLOADED);
                mMediaInfo.setTerminated(true);
                LocalEventManager.get().destroyUploadContext(this);
            } else {
                // The next offset comes from the server; if it differs from where the stream
                // stands, sendNextDataReq reopens the file at that offset.
                mNextDataOffset = aMsg.offset();
                sendNextDataReq();
            }
        } else if (aMsg.result() == MsgEventMediaUploadDataResp.MediaUploadDataResult.MEDIA_UPLOAD_DATA_UNKNOWNCTX) {
            VeldaLiaLog.e(LOGTAG, "onMsgEventMediaUploadDataResp - Fail - result: " + aMsg.result());
            mMediaInfo.setMediaStatus(MediaFileUploadInfo.Status.ERROR);
        } else {
            VeldaLiaLog.i(LOGTAG, "onMsgEventMediaUploadDataResp - Fail - result: " + aMsg.result());
            VeldaLiaLog.i(LOGTAG, "onMsgEventMediaUploadDataResp - Fail - Try to resume");
            // Any other failed result restarts the retry count at 1 with a resume request.
            sendResumeReq(1);
        }
    }

    public void onMsgEventMediaUploadResumeResp(final MsgEventMediaUploadResumeResp aMsg) {
        VeldaLiaLog.i(LOGTAG, "onMsgEventMediaUploadResumeResp - " + aMsg.result());
        mResumeDisposable.dispose();
        // On success the server's initial offset and chunk size replace the current ones and the
        // data loop continues from there. On failure the status becomes ERROR and terminated, and
        // this context is not destroyed.
        if (aMsg.result() == MsgEventMediaUploadResumeResp.MediaUploadResumeResult.MEDIA_UPLOAD_RESUME_SUCCESS) {
            mNextDataOffset = aMsg.initialOffset();
            mMaxChunkSize = aMsg.maxChunkSize();
            mMediaInfo.setMediaStatus(MediaFileUploadInfo.Status.UPLOAD_CONTEXT_RESUMED);
            mMediaInfo.setTerminated(false);
            sendNextDataReq();
        } else {
            mMediaInfo.setMediaStatus(MediaFileUploadInfo.Status.ERROR);
            mMediaInfo.setTerminated(true);
        }
    }

    /**
     * Does nothing when the upload is done or its status is UPLOADING. Otherwise the info's
     * subjects are reset, and the upload resumes when the info has a media id or starts over with
     * a create request when it has none.
     */
    public void resumeUpload() {
        if (isTerminated()) {
            VeldaLiaLog.e(LOGTAG, "MediaDownloadContext.resumeUpload - Error media already uploaded");
        } else if (mMediaInfo.getMediaStatus() == MediaFileUploadInfo.Status.UPLOADING) {
            VeldaLiaLog.i(LOGTAG, "MediaDownloadContext.resumeUpload - Nothing to do, uploading is already in progress");
        } else {
            mMediaInfo.initSubjects();
            if (mMediaInfo.hasMediaId()) {
                VeldaLiaLog.i(LOGTAG, "MediaDownloadContext.resumeUpload - Try to resume");
                sendResumeReq(1);
            } else {
                VeldaLiaLog.i(LOGTAG, "MediaDownloadContext.resumeUpload - no media id - Try to create");
                sendCreateReq(1);
            }
        }
    }

    /**
     * Sets CREATING, sends a create request with the file size and a fixed image/jpeg type, and
     * stores the retry handle. The lambda resends with count + 1, so attempts 1, 2 and 3 are sent
     * and the fourth call sets ERROR.
     */
    private void sendCreateReq(final int aRetryCount) {
        if (aRetryCount <= MAX_RETRY) {
            VeldaLiaLog.i(LOGTAG, "sendCreateReq : try " + aRetryCount + "/" + MAX_RETRY);
            mMediaInfo.setMediaStatus(MediaFileUploadInfo.Status.UPLOAD_CONTEXT_CREATING);
            final MsgEventMediaUploadCreateReq wReq = new MsgEventMediaUploadCreateReq();
            wReq.mediaSize(mMediaInfo.getMediaSize());
            wReq.mediaType("image/jpeg");
            wReq.checksum("");
            mGtwHandler.sendMessage(wReq);
            mCreateReqExchangeId = wReq.exchangeId();
            mCreateDisposable = Completable.t(TIMEOUT, TimeUnit.MILLISECONDS)
                    .g(() -> {
                        VeldaLiaLog.i(LOGTAG, "sendCreateReq : TIMEOUT");
                        sendCreateReq(aRetryCount + 1);
                    })
                    .q(new SimpleCompletableObserver());
        } else {
            VeldaLiaLog.i(LOGTAG, "sendCreateReq : MAX_RETRY " + MAX_RETRY + " reached");
            mMediaInfo.setMediaStatus(MediaFileUploadInfo.Status.ERROR);
        }
    }

    /**
     * Each retry resends the same request object, so offset and data stay the same across attempts
     * 1 to 3; status is set to UPLOADING before each send.
     */
    private void sendDataReq(final MsgEventMediaUploadDataReq aReq, final int aRetryCount) {
        if (aRetryCount <= MAX_RETRY) {
            VeldaLiaLog.i(LOGTAG, "sendDataReq : try " + aRetryCount + "/" + MAX_RETRY);
            mMediaInfo.setMediaStatus(MediaFileUploadInfo.Status.UPLOADING);
            mGtwHandler.sendMessage(aReq);
            mDataDisposable = Completable.t(TIMEOUT, TimeUnit.MILLISECONDS)
                    .g(() -> {
                        VeldaLiaLog.i(LOGTAG, "sendDataReq : TIMEOUT");
                        sendDataReq(aReq, aRetryCount + 1);
                    })
                    .q(new SimpleCompletableObserver());
        } else {
            VeldaLiaLog.i(LOGTAG, "sendDataReq : MAX_RETRY " + MAX_RETRY + " reached");
            mMediaInfo.setMediaStatus(MediaFileUploadInfo.Status.ERROR);
        }
    }

    /**
     * Builds one chunk from the file and sends it: the lambda checks offset and chunk size,
     * repositions the stream when needed, reads up to one chunk, and sends a data request whose
     * offset is the stream position before the read.
     */
    private void sendNextDataReq() {
        Completable.c()
                .g(() -> {
                    final long wMediaLength = mMediaFile.length();
                    // The offset must lie between 0 and the file length inclusive, and the chunk
                    // size must be positive; otherwise the upload ends as ERROR and terminated
                    // without sending.
                    if (mNextDataOffset < 0 || mNextDataOffset > wMediaLength || mMaxChunkSize <= 0) {
                        VeldaLiaLog.e(LOGTAG, "sendNextDataReq - Error invalid offset or chunk size (mNextDataOffset=" + mNextDataOffset + "; mMaxChunkSize=" + mMaxChunkSize + "; mediaLength=" + wMediaLength + ")");
                        mMediaInfo.setMediaStatus(MediaFileUploadInfo.Status.ERROR);
                        mMediaInfo.setTerminated(true);
                        return;
                    }
                    // The stream is only read forward, so when the server asks for another offset,
                    // for example after a resume, it is closed and then reopened from the start of
                    // the file.
                    if (mNextDataOffset != mMediaFileInputStreamOffset) {
                        VeldaLiaLog.e(LOGTAG, "sendNextDataReq - Error wrong offset (mNextDataOffset=" + mNextDataOffset + "; mMediaFileInputStreamOffset=" + mMediaFileInputStreamOffset + "), reset input stream");
                        if (mMediaFileInputStream != null) {
                            try {
                                mMediaFileInputStream.close();
                            } catch (final IOException wException) {
                                VeldaLiaLog.e(LOGTAG, "sendNextDataReq - Error on closing the file input stream object : ", wException);
                            }
                        }
                        mMediaFileInputStream = null;
                    }
                    if (mMediaFileInputStream == null) {
                        mMediaFileInputStream = FileExtensionKt.inputStream(mMediaFile);
                        // The count actually read, not mNextDataOffset, becomes the stream offset,
                        // so the data request reports where the stream really stands.
                        if (mNextDataOffset > 0) {
                            try {
                                // Skip the bytes before the requested offset
                                mMediaFileInputStreamOffset = mMediaFileInputStream.read(new byte[mNextDataOffset]);
                            } catch (final IOException wException) {
                                VeldaLiaLog.e(LOGTAG, "sendNextDataReq - Error when read data from file : ", wException);
                                mMediaInfo.setMediaStatus(MediaFileUploadInfo.Status.ERROR);
                                mMediaInfo.setTerminated(true);
                            }
                        } else {
                            mMediaFileInputStreamOffset = 0;
                        }
                        // Guards against FileExtensionKt.inputStream giving null; the upload then
                        // ends as ERROR and terminated.
                        if (mMediaFileInputStream == null) {
                            VeldaLiaLog.e(LOGTAG, "sendNextDataReq - Error : Unable to get an Input Stream for the file. This should never happen");
                            mMediaInfo.setMediaStatus(MediaFileUploadInfo.Status.ERROR);
                            mMediaInfo.setTerminated(true);
                            return;
                        }
                    }
                    try {
                        // The buffer is min(chunk size, file length) but at least 1: with chunk
                        // 4096, a 10000-byte file gives 4096, a 100-byte file 100, and an empty
                        // file 1.
                        final byte[] wBuf = new byte[(int) Math.max(1L, Math.min(mMaxChunkSize, wMediaLength))];
                        // A read of -1 at end of file becomes 0, so an empty chunk is sent. copyOf
                        // trims the buffer to the bytes read, e.g. at most 1808 for the last chunk
                        // of a 10000-byte file at offset 8192.
                        final int wReadSize = Math.max(0, mMediaFileInputStream.read(wBuf));
                        final byte[] wFinalBuf = Arrays.copyOf(wBuf, wReadSize);
                        mMediaInfo.setMediaStatus(MediaFileUploadInfo.Status.UPLOADING);
                        final MsgEventMediaUploadDataReq wReq = new MsgEventMediaUploadDataReq();
                        wReq.mediaId(mMediaId);
                        wReq.offset(mMediaFileInputStreamOffset);
                        wReq.dataSize(wReadSize);
                        wReq.data(wFinalBuf);
                        sendDataReq(wReq, 1);
                        // Advanced only after the request is built, so the request carries the
                        // position before this chunk; the next call compares the new value with
                        // the server's next offset.
                        mMediaFileInputStreamOffset += wReadSize;
                    } catch (final IOException wException) {
                        VeldaLiaLog.e(LOGTAG, "sendNextDataReq - Error when read data from file : ", wException);
                        mMediaInfo.setMediaStatus(MediaFileUploadInfo.Status.ERROR);
                        mMediaInfo.setTerminated(true);
                    }
                })
                .p(de.a_2.b())
                .a(new SimpleCompletableObserver());
    }

    /**
     * Sets RESUMING, sends a resume request for mMediaId and stores the retry handle. As with
     * create, attempts 1 to 3 are sent and a fourth call sets ERROR.
     */
    private void sendResumeReq(final int aRetryCount) {
        if (aRetryCount <= MAX_RETRY) {
            VeldaLiaLog.i(LOGTAG, "sendResumeReq : try " + aRetryCount + "/" + MAX_RETRY);
            mMediaInfo.setMediaStatus(MediaFileUploadInfo.Status.UPLOAD_CONTEXT_RESUMING);
            final MsgEventMediaUploadResumeReq wReq = new MsgEventMediaUploadResumeReq();
            wReq.mediaId(mMediaId);
            mGtwHandler.sendMessage(wReq);
            mResumeDisposable = Completable.t(TIMEOUT, TimeUnit.MILLISECONDS)
                    .g(() -> {
                        VeldaLiaLog.i(LOGTAG, "sendResumeReq : TIMEOUT");
                        sendResumeReq(aRetryCount + 1);
                    })
                    .q(new SimpleCompletableObserver());
        } else {
            VeldaLiaLog.i(LOGTAG, "sendResumeReq : MAX_RETRY " + MAX_RETRY + " reached");
            mMediaInfo.setMediaStatus(MediaFileUploadInfo.Status.ERROR);
        }
    }
}

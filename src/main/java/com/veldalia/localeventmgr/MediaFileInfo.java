/*
 * Holds the state of one event's media: a byte status code from the constants below, size, offset,
 * attachment id, local path, a terminated flag, and download progress kept in a BehaviorSubject.
 * Each field has a getter and a same-named setter overload, and the setters store values without
 * validation. The copy constructor shares the progress subject instead of building a new one. The
 * status text is resolved from string resources through VeldaLiaAppContext.
 */
package com.veldalia.localeventmgr;

import com.veldalia.core.R;
import com.veldalia.utils.VeldaLiaAppContext;

import io.reactivex.subjects.BehaviorSubject;

import io.reactivex.Observable;

public class MediaFileInfo {
    /**
     * Status codes 0 to 8 stored in mMediaStatus; nothing restricts the field to these values.
     */
    public static final byte MEDIASTATUS_UNKNOWN = 0;
    public static final byte MEDIASTATUS_NOTEXISTING = 1;
    public static final byte MEDIASTATUS_PARTIALLYEXISTING = 2;
    public static final byte MEDIASTATUS_AVAILABLE = 3;
    public static final byte MEDIASTATUS_DOWNLOADING = 4;
    public static final byte MEDIASTATUS_DOWNLOADERROR = 5;
    public static final byte MEDIASTATUS_DOWNLOADTIMEOUT = 6;
    public static final byte MEDIASTATUS_DOWNLOADCANCELLED = 7;
    public static final byte MEDIASTATUS_NOMEDIAFOREVENT = 8;

    private long mEventId = 0;
    private byte mMediaStatus = MEDIASTATUS_UNKNOWN;
    private boolean mTerminated = false;
    /**
     * downloadProgress(int) pushes values into this subject, and downloadProgressObservable hands
     * the same object out as an Observable, so subscribers see later pushes.
     */
    private BehaviorSubject<Integer> mDownloadProgress = BehaviorSubject.F();
    private int mOffset = 0;
    private int mMediaSize = 0;
    private long mMediaAttachmentId = 0;
    private String mMediaPath;

    public MediaFileInfo() {
        super();
    }

    /**
     * Every field is copied, but mDownloadProgress is assigned by reference, so progress pushed
     * through either instance reaches subscribers of both.
     */
    public MediaFileInfo(final MediaFileInfo aOther) {
        mEventId = aOther.mEventId;
        mMediaStatus = aOther.mMediaStatus;
        mTerminated = aOther.mTerminated;
        mDownloadProgress = aOther.mDownloadProgress;
        mOffset = aOther.mOffset;
        mMediaSize = aOther.mMediaSize;
        mMediaPath = aOther.mMediaPath;
        mMediaAttachmentId = aOther.mMediaAttachmentId;
    }

    public int downloadProgress() {
        // Falls back to 0 when G() yields null instead of unboxing a null Integer.
        return (mDownloadProgress.G() != null) ? mDownloadProgress.G() : 0;
    }

    public Observable<Integer> downloadProgressObservable() {
        return mDownloadProgress;
    }

    public long eventId() {
        return mEventId;
    }

    public boolean isInError() {
        // True only for AVAILABLE with size 0: status 3 with size 0 is in error; status 3 with
        // size 1024, or status 4 with size 0, is not.
        return ((mMediaStatus == MEDIASTATUS_AVAILABLE) && (mMediaSize == 0));
    }

    public boolean isTerminated() {
        return mTerminated;
    }

    public long mediaAttachmentId() {
        return mMediaAttachmentId;
    }

    public String mediaPath() {
        return mMediaPath;
    }

    public int mediaSize() {
        return mMediaSize;
    }

    public byte mediaStatus() {
        return mMediaStatus;
    }

    /**
     * Any value outside 1 to 8, including UNKNOWN, maps to the MEDIASTATUS_UNKNOWN string. The
     * text is looked up through VeldaLiaAppContext on every call.
     */
    public String mediaStatusString() {
        switch (mMediaStatus)
        {
            case MEDIASTATUS_NOTEXISTING:
                return VeldaLiaAppContext.getContext().getString(R.string.MEDIASTATUS_NOTEXISTING);
            case MEDIASTATUS_PARTIALLYEXISTING:
                return VeldaLiaAppContext.getContext().getString(R.string.MEDIASTATUS_PARTIALLYEXISTING);
            case MEDIASTATUS_AVAILABLE:
                return VeldaLiaAppContext.getContext().getString(R.string.MEDIASTATUS_AVAILABLE);
            case MEDIASTATUS_DOWNLOADING:
                return VeldaLiaAppContext.getContext().getString(R.string.MEDIASTATUS_DOWNLOADING);
            case MEDIASTATUS_DOWNLOADERROR:
                return VeldaLiaAppContext.getContext().getString(R.string.MEDIASTATUS_DOWNLOADERROR);
            case MEDIASTATUS_DOWNLOADTIMEOUT:
                return VeldaLiaAppContext.getContext().getString(R.string.MEDIASTATUS_DOWNLOADTIMEOUT);
            case MEDIASTATUS_DOWNLOADCANCELLED:
                return VeldaLiaAppContext.getContext().getString(R.string.MEDIASTATUS_DOWNLOADCANCELLED);
            case MEDIASTATUS_NOMEDIAFOREVENT:
                return VeldaLiaAppContext.getContext().getString(R.string.MEDIASTATUS_NOMEDIAFOREVENT);
            default:
                return VeldaLiaAppContext.getContext().getString(R.string.MEDIASTATUS_UNKNOWN);
        }
    }

    public int offset() {
        return mOffset;
    }

    /**
     * Publishes the value to mDownloadProgress with no range check, so any int, such as 150,
     * reaches observers unchanged.
     */
    public void downloadProgress(final int aDownloadProgress) {
        mDownloadProgress.onNext(aDownloadProgress);
    }

    public void eventId(final long aEventId) {
        mEventId = aEventId;
    }

    /**
     * Setter overload for the terminated flag; like the other setters below, it overwrites the
     * field directly.
     */
    public void isTerminated(final boolean aTerminated) {
        mTerminated = aTerminated;
    }

    public void mediaAttachmentId(final long aMediaAttachmentId) {
        mMediaAttachmentId = aMediaAttachmentId;
    }

    public void mediaPath(final String aMediaPath) {
        mMediaPath = aMediaPath;
    }

    public void mediaSize(final int aMediaSize) {
        mMediaSize = aMediaSize;
    }

    /**
     * Any byte is stored, even one outside the constants above.
     */
    public void mediaStatus(final byte aMediaStatus) {
        mMediaStatus = aMediaStatus;
    }

    public void offset(final int aOffset) {
        mOffset = aOffset;
    }
}

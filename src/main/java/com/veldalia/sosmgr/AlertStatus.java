/*
 * Holds the changing state of one alert: a byte status code, the first, latest, end and currently
 * playing frames, marker frames, media file info and a user. Setters record changes in two flags,
 * one for status and one for progress, which stay set until resetStatusChangeFlag or
 * resetProgressChangeFlag is called. The latest-frame and playing-frame setters raise the progress
 * flag only for the first frame or when the frame's time in seconds changes. The end frame bounds
 * which frame ids are valid and when playback counts as finished.
 */
package com.veldalia.sosmgr;

import com.veldalia.gtwinterface.attrs.AttrObjectId;
import com.veldalia.gtwinterface.attrs.AttrSOSFrame;
import com.veldalia.mediamgr.MediaFileInfo;

import java.util.ArrayList;
import java.util.List;

public class AlertStatus {
    /**
     * Status codes 1 to 8 held in mStatus; several predicates below group them, and isOver counts
     * STOPPED, MEDIAFILE and ERROR but not ENDED or TERMINATED.
     */
    public final static byte ALERT_CTX_ST_WAITFORSEND_SOSREGREQ = 1;
    public final static byte ALERT_CTX_ST_WAITFOR_SOSREGRESP = 2;
    public final static byte ALERT_CTX_ST_ACTIVE = 3;
    public final static byte ALERT_CTX_ST_ENDED = 4;
    public final static byte ALERT_CTX_ST_TERMINATED = 5;
    public final static byte ALERT_CTX_ST_STOPPED = 6;
    public final static byte ALERT_CTX_ST_MEDIAFILE = 7;
    public final static byte ALERT_CTX_ST_ERROR = 8;

    private boolean mStatusChangeFlag = false;
    private boolean mProgressChangeFlag = false;
    /**
     * Every new instance starts in WAITFORSEND_SOSREGREQ and changes only through status(byte).
     */
    private byte mStatus = ALERT_CTX_ST_WAITFORSEND_SOSREGREQ;
    private AttrSOSFrame mFirstSOSFrame = null;
    private AttrSOSFrame mPlayingSOSFrame = null;
    private AttrSOSFrame mPlayingSOSLocationFrame = null;
    private AttrSOSFrame mPlayingSOSBeaconFrame = null;
    private AttrSOSFrame mPlayingSOSImageFrame = null;
    private AttrSOSFrame mLastSOSLocationFrame = null;
    private AttrSOSFrame mLastSOSBeaconFrame = null;
    private AttrSOSFrame mLatestSOSFrame = null;
    private AttrSOSFrame mSOSEndFrame = null;
    private AttrObjectId mUser;
    /**
     * Starts empty rather than null, so markerFrameList() is never null unless a caller stores
     * null.
     */
    private List<AttrSOSFrame> mMarkerFrameList = new ArrayList<AttrSOSFrame> ();
    private boolean mHasAudioFrame = false;
    private MediaFileInfo mMediaFileInfo = null;
    private boolean mPlayerPlaying = false;

    public AlertStatus() {
        mUser = new AttrObjectId();
    }

    public AttrSOSFrame firstSOSFrame() {
        return mFirstSOSFrame;
    }

    public boolean hasAudioFrame() {
        return mHasAudioFrame;
    }

    public boolean hasProgressChanged() {
        return mProgressChangeFlag;
    }

    public boolean hasStatusChanged() {
        return mStatusChangeFlag;
    }

    public boolean isActive() {
        return (mStatus == ALERT_CTX_ST_ACTIVE);
    }

    public boolean isEnded() {
        return (mStatus == ALERT_CTX_ST_ENDED);
    }

    public boolean isInError() {
        return (mStatus == ALERT_CTX_ST_ERROR);
    }

    public boolean isLiveAvailable() {
        return (mStatus ==  ALERT_CTX_ST_ACTIVE);
    }

    public boolean isMediaFile() {return (mStatus == ALERT_CTX_ST_MEDIAFILE); }

    public boolean isOver() {
        return (mStatus == ALERT_CTX_ST_STOPPED) ||
                (mStatus == ALERT_CTX_ST_MEDIAFILE) || (mStatus == ALERT_CTX_ST_ERROR);
    }

    public boolean isPlaying() {
        return mPlayerPlaying;
    }

    public boolean isPlayingTerminated() {
        // True once the playing frame is within the last two ids before the end frame: with end id
        // 100, playing id 99 gives 99 > 98, true, while 98 gives false. It is false while either
        // frame is missing.
        if (mPlayingSOSFrame != null)
            if (mSOSEndFrame != null)
                if (mPlayingSOSFrame.getSosFrameGlobalId() > mSOSEndFrame.getSosFrameGlobalId() - 2)
                    return true;
        return false;
    }

    public boolean isStopped() {
        return (mStatus == ALERT_CTX_ST_STOPPED);
    }

    public boolean isTerminated() {
        return (mStatus == ALERT_CTX_ST_TERMINATED);
    }

    public boolean isValidFrameId(int frameGlobalId) {
        if (mSOSEndFrame != null) {
            // Ids above the end frame's id are rejected, so with end id 100, 101 fails and 100
            // passes; with no end frame every id passes.
            if (frameGlobalId > mSOSEndFrame.getSosFrameGlobalId())
                return false;
        }
        return true;
    }

    public AttrSOSFrame lastSOSBeaconFrame() {
        return mLastSOSBeaconFrame;
    }

    public AttrSOSFrame lastSOSLocationFrame() {
        return mLastSOSLocationFrame;
    }

    public AttrSOSFrame latestSOSFrame() {
        return mLatestSOSFrame;
    }

    public int latestSOSFrameGlobalId() {
        // Returns 0 when no frame has arrived yet.
        int frameGlobalId = 0;

        if (mLatestSOSFrame != null)
            frameGlobalId = mLatestSOSFrame.getSosFrameGlobalId();

        return frameGlobalId;
    }

    public List<AttrSOSFrame> markerFrameList() {
        // Returns the stored list itself, so a caller's changes to it alter this state without
        // raising the progress flag.
        return mMarkerFrameList;
    }

    public MediaFileInfo mediaFileInfo() {
        return mMediaFileInfo;
    }

    public boolean notYetDataAvailable() {
        if (mFirstSOSFrame == null)
            return true;
        else
            return false;
    }

    public void playerPlaying(boolean isPlaying) {
        mPlayerPlaying = isPlaying;
        // Any playback change counts as progress, even if the value is unchanged.
        mProgressChangeFlag = true;
    }

    public AttrSOSFrame playingSOSBeaconFrame() {
        return mPlayingSOSBeaconFrame;
    }

    public AttrSOSFrame playingSOSFrame() {
        return mPlayingSOSFrame;
    }

    public AttrSOSFrame playingSOSImageFrame() {
        return mPlayingSOSImageFrame;
    }

    public AttrSOSFrame playingSOSLocationFrame() {
        return mPlayingSOSLocationFrame;
    }

    public void resetProgressChangeFlag() {
        mProgressChangeFlag = false;
    }

    public void resetStatusChangeFlag() {
        mStatusChangeFlag = false;
    }

    public AttrSOSFrame sosEndFrame() {
        return mSOSEndFrame;
    }

    public byte status() { return mStatus; }

    public AttrObjectId user() {
        return mUser;
    }

    public void firstSOSFrame(AttrSOSFrame sosFrame) {
        mFirstSOSFrame = sosFrame;
        mProgressChangeFlag = true;
    }

    public void hasAudioFrame(boolean hasAudio) {
        mHasAudioFrame = hasAudio;
    }

    public void lastSOSBeaconFrame(AttrSOSFrame sosFrame) {
        mLastSOSBeaconFrame = sosFrame;
        mProgressChangeFlag = true;
    }

    public void lastSOSLocationFrame(AttrSOSFrame sosFrame) {
        mLastSOSLocationFrame = sosFrame;
        mProgressChangeFlag = true;
    }

    public void latestSOSFrame(AttrSOSFrame sosFrame) {
        // A null frame is ignored, so the previous latest frame and flags are kept.
        if (sosFrame == null)
            return;

        // Change the progress bar  only if the "in seconds" updated value has changed
        if (mLatestSOSFrame == null)
            mProgressChangeFlag = true;
        else {
            if (mLatestSOSFrame.timeInSecondsHasChanged(sosFrame))
                mProgressChangeFlag = true;
        }
        // The audio flag only goes from false to true here; only hasAudioFrame(boolean) can clear
        // it.
        if (sosFrame.isAudioFrame() || sosFrame.isMuxedAudioFrame()) {
            mHasAudioFrame = true;
        }

        mLatestSOSFrame = sosFrame;
    }

    public void markerFrameList(List<AttrSOSFrame> markerList) {
        mMarkerFrameList = markerList;
        mProgressChangeFlag = true;
    }

    public void mediaFileInfo(MediaFileInfo mfInfo) {
        mMediaFileInfo = mfInfo;
        mProgressChangeFlag = true;
    }

    public void playingSOSBeaconFrame(AttrSOSFrame sosFrame) {
        mPlayingSOSBeaconFrame = sosFrame;
        mProgressChangeFlag = true;
    }

    public void playingSOSFrame(AttrSOSFrame sosFrame) {
        if (sosFrame == null)
            return;

        // Change the progress bar  only if the "in seconds" updated value has changed
        if (mPlayingSOSFrame == null)
            mProgressChangeFlag = true;
        else {
            if (mPlayingSOSFrame.timeInSecondsHasChanged(sosFrame))
                mProgressChangeFlag = true;
        }

        mPlayingSOSFrame = sosFrame;
    }

    public void playingSOSImageFrame(AttrSOSFrame sosFrame) {
        mPlayingSOSImageFrame = sosFrame;
        mProgressChangeFlag = true;
    }

    public void playingSOSLocationFrame(AttrSOSFrame sosFrame) {
        mPlayingSOSLocationFrame = sosFrame;
        mProgressChangeFlag = true;
    }

    public void sosEndFrame(AttrSOSFrame sosFrame) {
        // sosFrame must not be null. If it is not a frame to put in the progress bar, the current
        // latest frame becomes the end frame instead, which may be null if none has arrived.
        if (sosFrame.isFrameToPutInProgressBar()) {
            mSOSEndFrame = sosFrame;
            mProgressChangeFlag = true;
        }
        else {
            mSOSEndFrame = mLatestSOSFrame;
            mProgressChangeFlag = true;
        }
    }

    public void status(byte status) {
        mStatus = status;
        // The flag is set even when the new status equals the old one.
        mStatusChangeFlag = true;
    }

    public void user(AttrObjectId user) { mUser = user; }
}

/*
 * Folds the events of one alert into a single mutable view. The constructor and Update record
 * invite, ongoing, transmitter-left and stopped events, updateReport and updateActions add report
 * and action data, and the accessors derive state such as isOngoing, issuerLeft and the last
 * qualification from the events seen so far. The voice memo helpers find the voice memo attachment
 * in the media list and hand playback and download checks to CallHandler and MediaHandler, keyed
 * by the stopped event if there is one and by the ongoing event otherwise. Each instance creates
 * its own database, call, media and event handlers.
 */
package com.veldalia.sosmgr;

import android.location.Location;

import com.veldalia.callmgr.CallHandler;
import com.veldalia.gtwinterface.attrs.AttrDBAlertRuleV4;
import com.veldalia.gtwinterface.attrs.AttrObjectId;
import com.veldalia.gtwinterface.attrs.AttrSOSReport;
import com.veldalia.gtwinterface.enums.AlertEndReason;
import com.veldalia.gtwinterface.enums.SosLaunchType;
import com.veldalia.localdbmgr.LocalDBHandler;
import com.veldalia.localeventmgr.LocalEventHandler;
import com.veldalia.localeventmgr.events.Event;
import com.veldalia.mediamgr.MediaHandler;
import com.veldalia.mediamgr.media.EventMedia;
import com.veldalia.mediamgr.media.Media;
import com.veldalia.mediamgr.media.MediaType;
import com.veldalia.settings.VeldaLiaSettingsProxy;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AlertDescriptor {
    // Public const
    public static final int BATTERY_LEVEL_UNDEFINED = 101;
    // Private data
    private long mSOSCtxId = 0;
    private	long mEventDateTime = 0;
    private AttrObjectId mCommunityId = new AttrObjectId();
    private Event mOngoingAlertEvent = null;
    private Event mTerminatedAlertEvent = null;
    private Event mStoppedAlertEvent = null;
    private int mAlertRuleId = 0;
    private byte mTriggerModeUsed = 0;
    private SosLaunchType mLaunchType = null;
    private int mStopUserId = 0;
    private long mStoppedDateTime = 0;
    private int mInterruptUserId = 0;
    private long mInterruptDateTime = 0;
    private Location mLocation = null;
    private boolean mInvited = false;
    private String mInviteMessage = null;
	private boolean mIsExercise = false;
    private boolean mIsFirstOpening = true;
    private int mBatteryLevel = BATTERY_LEVEL_UNDEFINED;
    private List<EventMedia> mediaAttachmentList = new ArrayList<>();
    private LocationAvailability mLocationAvailability = null;
    private Boolean mRecordAudioPermissionGranted = null;
    private boolean mMemoOpened = false;
    private boolean mIssuerCanLeave = false;
    /**
     * Boxed so that no value can be told apart; both null and 0 mean no qualification in
     * getLastQualificationEvent.
     */
    private Byte mLastQualificationIdFromStoppedEvent = null;
    /**
     * Only grows, because setLastMessageElementRead keeps the larger of the old and new values.
     */
    private long mLastMessageElementRead = 0;
    private int mNumberOfUnseenActionUpdates = 0;
    private int mNumberOfUnreadMessages = 0;
    private AlertInteractionMode mAlertInteractionMode = AlertInteractionMode.FULL;
    private final MediaHandler mMediaHandler = new MediaHandler();
    private com.veldalia.gtwinterface.enums.AlertEndReason alertEndReason = null;
    private String alertEndMessage = null;
    private final LocalDBHandler   mLocalDBHandler = new LocalDBHandler();
    private final CallHandler mCallHandler = new CallHandler();
    private final LocalEventHandler mLocalEventHandler = new LocalEventHandler();
    private QualificationEvent mLastQualificationEvent = null;
    private int mResponderNumber = 0;
    private AttrDBAlertRuleV4.InteractionModeEnum mVoiceInteractionMode = AttrDBAlertRuleV4.InteractionModeEnum.WALKIE_TALKIE;
    /**
     * Set once in the constructor from the first event; Update never changes it, so user ids on
     * later events do not affect it.
     */
    private AttrObjectId mUser;
    // Public methods
    public AlertDescriptor(Event alertEvent) {
        // mUser must be assigned before Update runs, because Update loads the user from the local
        // database through it.
        mUser = new AttrObjectId(alertEvent.getUserId(), alertEvent.getUserChangeInc());
        Update(alertEvent);
    }

    public void Update(Event alertEvent) {
        // An invite changes only the invited flag and its message and then returns, so community,
        // launch type, media, location availability and the database lookups keep their earlier
        // values; if the first event is an invite, mCommunityId stays a default AttrObjectId and
        // mLocationAvailability stays null.
        if (alertEvent.getType() == Event.EventType.ALERT_INVITE) {
            mInvited = true;
            mInviteMessage = alertEvent.getAlertInviteMessage();
            return;
        }

        // Only these three event types set type-specific fields; every other non-invite type goes
        // straight to the shared fields below.
        if (alertEvent.getType() == Event.EventType.ALERT_ONGOING) {
            mOngoingAlertEvent = alertEvent;
            mLocation = alertEvent.getAlertLocation();
        } else if (alertEvent.getType() == Event.EventType.ALERT_TRANSMITTER_LEFT) {
            mTerminatedAlertEvent = alertEvent;
        } else if (alertEvent.getType() == Event.EventType.ALERT_STOPPED) {
            mStoppedAlertEvent = alertEvent;
            mStoppedDateTime = alertEvent.getEventDateTime();
            mStopUserId = alertEvent.getAlertTerminatingUserId();
            mInterruptUserId = alertEvent.getAlertInterruptUserId();
            mInterruptDateTime = alertEvent.getAlertInterruptDateTime();
            mLastQualificationIdFromStoppedEvent = alertEvent.getAlertLastQualification();
            alertEndReason = alertEvent.getAlertEndReason();
            alertEndMessage = alertEvent.getAlertEndMessage();
        }

        // Each non-invite event overwrites these shared fields, so the latest event wins; for
        // example, the battery level taken from an ongoing event is replaced by the one on a later
        // stopped event.
        mCommunityId = new AttrObjectId(alertEvent.getCommunityId(), alertEvent.getCommunityChangeInc());
        mLaunchType = alertEvent.getAlertLaunchType();
        mBatteryLevel = alertEvent.getAlertBatteryLevel();
        mediaAttachmentList = alertEvent.getMediaList();
        mEventDateTime = alertEvent.getAlertStartDateTime();

        // Priority is the explicit availability byte, then the permission byte (0 gives
        // PERMISSION_DENIED, any other value gives AVAILABLE), then AVAILABLE; for example,
        // availability null and permission 0 gives PERMISSION_DENIED.
        Byte locationAvailability = alertEvent.getAlertLocationAvailability();
        Byte locationPermissionGranted = alertEvent.getAlertLocationPermissionGranted();
        if (locationAvailability != null) {
            mLocationAvailability = LocationAvailability.getFromValue(locationAvailability);
        } else if (locationPermissionGranted != null) {
            mLocationAvailability = locationPermissionGranted.byteValue() == 0 ? LocationAvailability.PERMISSION_DENIED : LocationAvailability.AVAILABLE;
        } else {
            mLocationAvailability = LocationAvailability.AVAILABLE;
        }

        mRecordAudioPermissionGranted = alertEvent.getAlertRecordAudioPermissionGranted();
        mIssuerCanLeave = alertEvent.getAlertIssuerCanLeave();
        mIsExercise = alertEvent.isAlertExercise();
        // When the event carries no interaction mode, the previous value is kept, which starts as
        // FULL.
        if (alertEvent.getAlertInteractionMode() != null) {
            mAlertInteractionMode = AlertInteractionMode.getFromValue(alertEvent.getAlertInteractionMode());
        }
        mLocalDBHandler.getUser(mUser.objectDbId(), mUser.objectChangeInc());
        mLocalDBHandler.getCommunity(mCommunityId.objectDbId(), mCommunityId.objectChangeInc());
        mVoiceInteractionMode = alertEvent.getAlertVoiceInteractionMode();
    }
    public AlertInteractionMode alertInteractionMode() {
        return mAlertInteractionMode;
    }
    public int alertRuleId() {
        return mAlertRuleId;
    }
    public int batteryLevel() {
        return mBatteryLevel;
    }
    public AttrObjectId communityId() {
        return mCommunityId;
    }
    public long eventDateTime() {
        return mEventDateTime;
    }
    public boolean firstOpening() {
        return mIsFirstOpening;
    }

    public String getAlertEndMessage() {
        return alertEndMessage;
    }

    public AlertEndReason getAlertEndReason() {
        return alertEndReason;
    }

    public long getLastMessageElementRead() {
        return mLastMessageElementRead;
    }

    /**
     * A qualification from the report takes priority; otherwise one is built from the stopped
     * event's id alone. For example, with no report and a stopped-event id of 3, the result is
     * QualificationEvent(null, null, 3).
     */
    public QualificationEvent getLastQualificationEvent() {
        if (mLastQualificationEvent != null) {
            return mLastQualificationEvent;
        }

        // The null check must come first, because comparing a Byte with 0 unboxes it and would
        // throw on null.
        if (mLastQualificationIdFromStoppedEvent != null &&
                mLastQualificationIdFromStoppedEvent != 0) {
            return new QualificationEvent(null, null, mLastQualificationIdFromStoppedEvent);
        }
        return null;
    }
    public int getNumberOfUnreadMessages() {
        return mNumberOfUnreadMessages;
    }

    public int getNumberOfUnseenActionUpdates() {
        return mNumberOfUnseenActionUpdates;
    }

    /**
     * Returns the first incident related to mSOSCtxId, or null when there is none; before sosCtxId
     * is set, the query uses 0.
     */
    public Event getTextMemo() {
        List<Event> incidentList = mLocalEventHandler.getEvents(Event.EventType.INCIDENT, Event.RelativeEventType.ALERT_RELATIVE_EVENT, mSOSCtxId);
        Event incident = null;

        if (incidentList.size() > 0) {
            incident = incidentList.get(0);
        }

        return incident;
    }

    public AttrDBAlertRuleV4.InteractionModeEnum getVoiceInteractionMode() {
        return mVoiceInteractionMode;
    }

    public long getVoiceMemoEventId() {
        // The voice memo is stored in the stopped alert if it exists or in the started alert otherwise
        if (mStoppedAlertEvent != null) {
            return mStoppedAlertEvent.getEventId();
        }
        // liveAlertEvtId gives 0 when no ongoing event has been seen, so with neither event the
        // memo is keyed by event id 0.
        return this.liveAlertEvtId();

    }

    /**
     * Returns the id of the first VOICE_MEMO_BIN_FILE media, or -1 when there is none or the list
     * is empty; hasVoiceMemo and the reading and download checks all rely on that -1.
     */
    public long getVoiceMemoMediaAttachmentId() {
        for (Media media : mediaAttachmentList) {
            if (media.getType() == MediaType.VOICE_MEMO_BIN_FILE) {
                return media.getId();
            }
        }
        return -1;
    }

    public boolean hasVoiceMemo() {
        return getVoiceMemoMediaAttachmentId() != -1;
    }

    public void incrementNumberOfUnreadMessages() {
        mNumberOfUnreadMessages++;
    }

    public long interruptDateTime() {
        return mInterruptDateTime;
    }
    public int interruptUserId() {
        return mInterruptUserId;
    }
    public String inviteMessage() {
        return mInviteMessage;
    }
    public boolean invited() {
        return mInvited;
    }
	public boolean isExercise() {
		return mIsExercise;
	}
    /**
     * A transmitter-left event does not end an ongoing alert here; only a stopped event does.
     */
    public boolean isOngoing() {
        return mOngoingAlertEvent != null && mStoppedAlertEvent == null;
    }
    public boolean isReadingVoiceMemo() {
        long voiceMemoMediaId = getVoiceMemoMediaAttachmentId();
        if (voiceMemoMediaId != -1) {
            return mCallHandler.isReadingBinFile(getVoiceMemoEventId(), voiceMemoMediaId);
        }

        return false;

    }
    public boolean isStopped() {
        return mStoppedAlertEvent != null;
    }

    public boolean isVoiceMemoFileDownloaded() {
        long voiceMemoMediaId = getVoiceMemoMediaAttachmentId();
        if (voiceMemoMediaId != -1) {
            return mMediaHandler.isMediaFileAvailable(getVoiceMemoEventId(), voiceMemoMediaId);
        }

        return false;
    }
    public boolean issuerCanLeave() {
        return mIssuerCanLeave;
    }
    public boolean issuerLeft() {
        return mTerminatedAlertEvent != null;
    }
    public SosLaunchType launchType() {
        return mLaunchType;
    }
    public long liveAlertEvtId() {
        return mOngoingAlertEvent != null ? mOngoingAlertEvent.getEventId() : 0;
    }
    public Location location() {
        return mLocation;
    }
    public LocationAvailability locationAvailability() {
        return mLocationAvailability;
    }
    public Boolean locationPermissionGranted() {
        // True for every state except PERMISSION_DENIED, null included, so an alert opened from an
        // invite alone reports permission granted.
        return mLocationAvailability != LocationAvailability.PERMISSION_DENIED;
    }
    /**
     * Only stopped alerts can be marked read; the in-memory event gets the current time and the
     * local event handler is told to mark it read.
     */
    public void markAlertAsRead() {
        if (mStoppedAlertEvent != null) {
            mStoppedAlertEvent.setReadDateTime(new Date().getTime());
            mLocalEventHandler.markEventAsRead(mStoppedAlertEvent.getEventId());
        }
    }
    public List<EventMedia> mediaAttachmentList() {
        return mediaAttachmentList;
    }
    public boolean memoOpened() {
        return mMemoOpened;
    }
    public void readTextMemo() {
        mMemoOpened = true;
    }

    public void readVoiceMemo() {
        // The memo counts as opened even when there is no voice memo attachment to play.
        mMemoOpened = true;
        long voiceMemoMediaId = getVoiceMemoMediaAttachmentId();
        if (voiceMemoMediaId != -1) {
            mCallHandler.readBinFile(getVoiceMemoEventId(), voiceMemoMediaId, false);
        }
    }

    public Boolean recordAudioPermissionGranted() {
        return mRecordAudioPermissionGranted;
    }

    public void resetNumberOfUnreadMessages() {
        mNumberOfUnreadMessages = 0;
    }

    public void resetNumberOfUnseenActionUpdates() {
        mNumberOfUnseenActionUpdates = 0;
    }

    public int responderNumber() {
        return mResponderNumber;
    }

    public void setLastMessageElementRead(long lastMessageElementRead) {
        // For example, with 10 already stored, a call with 7 leaves 10, so out-of-order reads
        // never move the marker back.
        mLastMessageElementRead = Math.max(mLastMessageElementRead, lastMessageElementRead);
    }

    public long sosCtxId() {
        return mSOSCtxId;
    }

    public void stopReadingVoiceMemo() {
        long voiceMemoMediaId = getVoiceMemoMediaAttachmentId();
        if (voiceMemoMediaId != -1) {
            mCallHandler.stopReadingBinFile(getVoiceMemoEventId(), voiceMemoMediaId);
        }
    }
    public int stopUserId() {
        return mStopUserId;
    }
    public Event stoppedAlertEvent() {
        return mStoppedAlertEvent;
    }
    public long stoppedDateTime() {
        return mStoppedDateTime;
    }
    public Event terminatedAlertEvent() {
        return mTerminatedAlertEvent;
    }
    public byte triggerModeUsed() {
        return mTriggerModeUsed;
    }
    public void updateActions(Event action) {
       // Only actions by other users count as unseen; actions whose user id matches the id in
       // settings are ignored.
       if (action.getUserId() != VeldaLiaSettingsProxy.userId()) {
           mNumberOfUnseenActionUpdates++;
       }
    }

    /**
     * The report overrides the interaction mode set from events, and once the report carries a
     * qualification, getLastQualificationEvent prefers it over the stopped event's id.
     */
    public void updateReport(AttrSOSReport report) {
        mLastQualificationEvent = report.getLastQualificationEvent();
        mResponderNumber = report.presentResponderNumber();
        mAlertInteractionMode =  report.alertInteractionMode();
    }

    public AttrObjectId user() {
        return mUser;
    }

    public void alertRuleId(int alertRuleId) {
        this.mAlertRuleId = alertRuleId;
    }
    public void batteryLevel(int batteryLevel) {
        this.mBatteryLevel = batteryLevel;
    }
    public void firstOpening(boolean isFirstOpening) {
        this.mIsFirstOpening = isFirstOpening;
    }
    public void launchType(SosLaunchType launchType) {
        this.mLaunchType = launchType;
    }
    public void location(Location location) {
        this.mLocation = location;
    }
    public void locationAvailability(LocationAvailability locationAvailability) {
        this.mLocationAvailability = locationAvailability;
    }
    public void recordAudioPermissionGranted(Boolean recordAudioPermissionGranted) {
        this.mRecordAudioPermissionGranted = recordAudioPermissionGranted;
    }
    public void sosCtxId(long sosCtxId) {
        this.mSOSCtxId = sosCtxId;
    }
    public void stopUserId(int stopUserId) {
        this.mStopUserId = stopUserId;
    }
    public void triggerModeUsed(byte triggerMode) {
        this.mTriggerModeUsed = triggerMode;
    }

}

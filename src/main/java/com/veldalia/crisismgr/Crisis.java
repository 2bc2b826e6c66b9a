/*
 * Holds the local state of one crisis: identity, type, start and end data, rule-derived display
 * and sound settings, invite details, plan actions, follow-up data and unseen-update counters. A
 * crisis is either built locally from a title, rule id and type, or built from ongoing, invite or
 * terminated events and refreshed later through updateFromEvent, which copies rule settings when
 * the event carries a rule. terminate moves it to the terminated state and records who ended it
 * and when. Read markers go back to the local event store through the stored event ids.
 * updateActions and updateFollowUpReportIfNeeded raise the unseen counters, and the reset methods
 * clear them.
 */
package com.veldalia.crisismgr;

import android.graphics.Color;

import com.veldalia.gtwinterface.attrs.AttrFollowUpReport;
import com.veldalia.gtwinterface.attrs.AttrObjectId;
import com.veldalia.localdbmgr.LocalDBHandler;
import com.veldalia.localdbmgr.dbObjects.CrisisRule;
import com.veldalia.localdbmgr.dbObjects.SoundConfig;
import com.veldalia.localeventmgr.LocalEventHandler;
import com.veldalia.localeventmgr.events.Event;
import com.veldalia.localeventmgr.events.Event.EventType;
import com.veldalia.security_plan.Action;
import com.veldalia.security_plan.FollowUp;
import com.veldalia.settings.AppConfiguration;
import com.veldalia.settings.VeldaLiaSettingsProxy;
import com.veldalia.utils.DeviceUtils;
import com.veldalia.utils.VeldaLiaLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class Crisis
{
    /**
     * Channel mode starts as UNKNOWN and is replaced only by the value read from the crisis rule
     * in updateFromEvent.
     */
    public static final int CRISIS_CHANNEL_MODE_UNKNOWN = 0;
    public static final int CRISIS_CHANNEL_MODE_GENERAL = 1;
    public static final int CRISIS_CHANNEL_MODE_MANAGED = 2;

    /**
     * mType holds one of these two values, and exercise() and realEvent() compare against them. In
     * updateFromEvent an event crisis type of 1 maps to REAL_EVENT and every other value maps to
     * EXERCISE.
     */
    public static final byte CRISIS_TYPE_EXERCISE = 0x00;
    public static final byte CRISIS_TYPE_REAL_EVENT = 0x01;

    /**
     * Lifecycle values for mStatus. A new crisis starts at WAITFORSEND_CRISISSTARTREQ, and within
     * this class mStatus changes only through setStatus, which accepts any byte, and terminate,
     * which sets TERMINATED.
     */
    public static final byte STATE_WAITFORSEND_CRISISSTARTREQ = 1;
    public static final byte STATE_WAITFOR_CRISISSTARTRESP = 2;
    public static final byte STATE_ONGOING = 3;
    public static final byte STATE_WAITFORSEND_CRISISSTOPREQ = 4;
    public static final byte STATE_WAITFOR_CRISISSTOPRESP = 5;
    public static final byte STATE_TERMINATED = 6;

    private String mTitle;
    private int mLocalId = 0;
    private AttrObjectId mCommunityId;
    private AttrObjectId mRuleId;
    private long mId;
    private int mType;
    private AttrObjectId mStartUser;
    private long mStartDateTime;
    /**
     * -1 means no end time yet; terminate replaces it with the event's end time.
     */
    private long mEndDateTime = -1;
    private String mLastWrittenMessage = "";
    private List<AttrObjectId> mDestinationGroupObjectIdList;
    private AttrObjectId mDestGeographicArea;
    private int mChannelMode = CRISIS_CHANNEL_MODE_UNKNOWN;
    private AttrObjectId mTerminateUser;
    /**
     * mOngoingEventId, mInviteEventId and mPlanBeginEventId use zero to mean no event, and
     * markAsRead marks only non-zero ids as read.
     */
    private long mOngoingEventId;
    private int mInviterUserId = 0 ;
    private long mInviteDateTime = 0;
    private long mInviteEventId;
    /**
     * Each crisis creates its own local database and local event handlers, used here for rule
     * lookups and for marking events as read.
     */
    private LocalDBHandler mLocalDBHandler = new LocalDBHandler();
    private LocalEventHandler mLocalEventHandler = new LocalEventHandler();
    private Event mTerminateEvent = null;
    private boolean mInvited = false;
    private String mInviteMessage = null;
    private long mPlanBeginEventId;


    private byte mStatus = STATE_WAITFORSEND_CRISISSTARTREQ;

    private List<Action> mActions = new ArrayList<Action>();
    private FollowUp mFollowUp = null;

    /**
     * Starts as an empty report rather than null, so getFollowUpReport returns a value before any
     * report has been set.
     */
    private AttrFollowUpReport mFollowUpReport = new AttrFollowUpReport();
    /**
     * Counts of updates from others not yet viewed; updateActions and updateFollowUpReportIfNeeded
     * raise them and the matching reset methods set them back to zero.
     */
    private int mNumberOfUnseenActionUpdates = 0;
    private int mNumberOfUnseenFollowUpEvents = 0;
    /**
     * Highest follow-up report version counted so far; starting at 0 means only a report of
     * version 1 or higher is counted.
     */
    private int mLastFollowUpReportVersion = 0;

    /**
     * Only moves forward; see setLastMessageElementRead.
     */
    private long mLastMessageElementRead = 0;

    private boolean mIsManager = false;
    private boolean mIsFirstOpening = true;

    /**
     * Maps an invited user id to the error code recorded for that invite; a later put for the same
     * user replaces the earlier code.
     */
    private HashMap<Integer, Integer> mPendingInvites = new HashMap<Integer, Integer>();

    /**
     * Alert and event sound defaults, kept unless the crisis rule supplies a SoundConfig in
     * updateFromEvent.
     */
    private int mSoundId = 1;
    private int mVolume = 100;
    private int mVibrationDuration = DeviceUtils.getVIBRATION_DURATION();
    private int mAudioConfigurationFrequency = 10;

    private int mEventSoundId = 2;
    private int mEventVolume = 100;
    private int mEventVibrationDuration = 500;
    /**
     * Stays null until a rule with a non-empty color string is applied; hasColor tests for this.
     */
    private Integer mColor = null;

    private ArrayList<Integer> openPredefinedMessageSection = new ArrayList<>();



    /**
     * Builds the crisis entirely from the event. For an event type other than ongoing, invite or
     * terminated, updateFromEvent logs an error and returns after setting only the community id.
     */
    public Crisis(Event pCrisisEvent)
    {
        updateFromEvent(pCrisisEvent);
    }

    /**
     * Locally started crisis, so the creating user is the manager and the start time is now.
     * mLocalId adds the user id to the current time cast to int, and mId stays 0 because no event
     * data is applied here.
     */
    public Crisis(String pTitle, int pRuleId, byte pType)
    {
        mTitle = pTitle;
        mRuleId = new AttrObjectId(pRuleId);
        mType = pType;
        mIsManager = true;
        mStartDateTime = new Date().getTime();
        int lCrisisLocalId = (int) new Date().getTime();
        mLocalId =  VeldaLiaSettingsProxy.userId() + lCrisisLocalId;
    }

    public int channelMode()
    {
        return mChannelMode;
    }



    public Integer color() {
         return mColor;
     }

    public AttrObjectId communityId()
    {
        return mCommunityId;
    }

    public AttrObjectId destGeographicArea()
    {
        return mDestGeographicArea;
    }

    public List<AttrObjectId> destinationGroupObjectIdList()
    {
        return mDestinationGroupObjectIdList;
    }

    public long endDateTime()
    {
        return mEndDateTime;
    }

    public boolean exercise()
    {
        return( mType == CRISIS_TYPE_EXERCISE );
    }

    public boolean firstOpening() {
         return mIsFirstOpening;
     }

    public List<Action> getActions()
    {
        return mActions;
    }

    public int getAudioConfigurationFrequency() {
         return mAudioConfigurationFrequency;
     }

    /**
     * Queries the local database on every call instead of caching. mRuleId must be set, which
     * holds for the local constructor and for events that carried a rule.
     */
    public CrisisRule getCrisisRule()
    {
        CrisisRule lCrisisRule = mLocalDBHandler.getCrisisRule(mRuleId.objectDbId(), mRuleId.objectChangeInc());
        return lCrisisRule;
    }

    public int getEventSoundId() {
         return mEventSoundId;
     }

    public int getEventVibrationDuration() {
         return mEventVibrationDuration;
     }

    public int getEventVolume() {
         return mEventVolume;
     }

    /**
     * Only the exact France locale gets the French prefix; another French locale such as Canadian
     * French compares unequal and gets the English one. Real-event crises get an empty prefix.
     * Each non-empty prefix ends with a space so it can go directly before a title.
     */
    public String getExercisePrefixIfNeeded() {
         if(exercise())
         {
             if(Locale.getDefault().equals(Locale.FRANCE))
             {
                 return "[EXERCICE] ";

             }
             else
             {
                 return "[EXERCISE] ";
             }
         }
         else
         {
             return "";
         }


     }

    public FollowUp getFollowUp()
    {
        return mFollowUp;
    }

    public AttrFollowUpReport getFollowUpReport()
    {
        return mFollowUpReport;
    }



    public long getLastMessageElementRead() {
         return mLastMessageElementRead;
     }

    public int getNumberOfUnseenActionUpdates()
    {
        return mNumberOfUnseenActionUpdates;
    }

    public int getNumberOfUnseenFollowUpEvents()
    {
        return mNumberOfUnseenFollowUpEvents;
    }

    public ArrayList<Integer> getOpenPredefinedMessageSection() {
         return openPredefinedMessageSection;
     }

    public Integer getPendingInvite(int pInvitedUserId)
    {
        return mPendingInvites.get(pInvitedUserId);
    }

    public int getSoundId() {
         return mSoundId;
     }



    public Event getTerminateEvent() {
         return mTerminateEvent;
     }

    public int getVibrationDuration() {
         return mVibrationDuration;
     }

    public int getVolume() {
         return mVolume;
     }

    public boolean hasColor() {
         return mColor != null;
     }

    public boolean hasFollowUp()
    {
        // True only when a follow-up exists and has at least one field; a null or empty field list
        // counts as no follow-up.
        return ((mFollowUp != null) && (mFollowUp.getFields() != null) && !mFollowUp.getFields().isEmpty());
    }

    public long id()
    {
        return mId;
    }

    public long inviteDateTime()
    {
        return mInviteDateTime;
    }

    public String inviteMessage()
    {
        return mInviteMessage;
    }

    public boolean invited()
    {
        return mInvited;
    }

    public int inviterUserId()
    {
        return mInviterUserId;
    }

    /**
     * Every state other than TERMINATED counts as ongoing, including the states still waiting on
     * the start request or response.
     */
    public boolean isOngoing()
    {
        return ((mStatus != STATE_TERMINATED) );
    }

    public boolean isTerminated()
    {
        return (mStatus ==  STATE_TERMINATED );
    }

    public boolean isUserCrisisManager()
    {
        return mIsManager;
    }

    /**
     * An observer must also be a manager of this crisis, on top of the app allowing observers and
     * the user's observer setting being on.
     */
    public boolean isUserCrisisObserver()
    {
        return mIsManager && AppConfiguration.canUserBeObserver() && VeldaLiaSettingsProxy.crisisObserverUser();
    }

    public int localId()
    {
        return mLocalId;
    }

    /**
     * The terminate event is not covered here; markCrisisAsRead handles it.
     */
    public void markAsRead()
    {
        if( mOngoingEventId != 0 ) {
            mLocalEventHandler.markEventAsRead(mOngoingEventId);
        }
        if( mInviteEventId != 0 ) {
            mLocalEventHandler.markEventAsRead(mInviteEventId);
        }
        if( mPlanBeginEventId != 0 ) {
            mLocalEventHandler.markEventAsRead(mPlanBeginEventId);
        }
    }

    /**
     * Stamps the read time on the in-memory terminate event as well as in the local store. Does
     * nothing before terminate has been called.
     */
    public void markCrisisAsRead() {
         if (mTerminateEvent != null) {
             mTerminateEvent.setReadDateTime(new Date().getTime());
             mLocalEventHandler.markEventAsRead(mTerminateEvent.getEventId());
         }
     }

    public boolean realEvent()
    {
        return( mType == CRISIS_TYPE_REAL_EVENT );
    }

    public void resetNumberOfUnseenActionUpdates()
    {
        mNumberOfUnseenActionUpdates = 0;
    }

    public void resetNumberOfUnseenFollowUpEvents()
    {
        mNumberOfUnseenFollowUpEvents = 0;
    }

    public AttrObjectId ruleId()
    {
        return mRuleId;
    }

    /**
     * Stores the list reference itself and then passes the same list to CrisisManager, so whatever
     * that call does to the list is what getActions returns.
     */
    public void setActions(List<Action> pActions)
    {

        mActions = pActions;
        CrisisManager.addExercisePrefixToActionsIfNeeded(this, pActions);
    }

    public void setFollowUp(FollowUp pFollowUp)
    {
        mFollowUp = pFollowUp;
    }

    public void setFollowUpReport(AttrFollowUpReport pFollowUpReport)
    {
        mFollowUpReport = pFollowUpReport;
    }

    /**
     * Keeps the largest value seen: with 10 stored, passing 7 keeps 10 and passing 12 stores 12.
     */
    public void setLastMessageElementRead(long lastMessageElementRead) {
         this.mLastMessageElementRead = Math.max(this.mLastMessageElementRead, lastMessageElementRead);
     }

    public void setOpenedPredefinedMessageSection(ArrayList<Integer> openPredefinedMessageSection) {
         this.openPredefinedMessageSection = openPredefinedMessageSection;
     }

    public void setPendingInvite(int pInvitedUserId, Integer pInvitedErrorCode)
    {
        mPendingInvites.put(pInvitedUserId, pInvitedErrorCode);
    }

    /**
     * Records the plan-begin event id so markAsRead can mark it, then replaces the actions and
     * wraps the event's follow-up in a new FollowUp.
     */
    public void setPlanBegin(Event pPlanBeginEvent)
    {
        mPlanBeginEventId = pPlanBeginEvent.getEventId();
        setActions(pPlanBeginEvent.getActions());
        setFollowUp(new FollowUp(pPlanBeginEvent.getFollowUp()));
    }

    public void setStatus(byte pStatus)
    {

        mStatus = pStatus;
    }

    public long startDateTime()
    {
        return mStartDateTime;
    }

    public AttrObjectId startUserObjectId()
    {
        return mStartUser;
    }

    public byte status()
    {
        return mStatus;
    }

    /**
     * Takes the terminator and end time from the event and keeps the event for markCrisisAsRead.
     * Status becomes TERMINATED whatever the previous state was.
     */
    public void terminate( Event pTerminateEvent )
    {
        mTerminateUser = pTerminateEvent.getCrisisTerminator();
        mEndDateTime = pTerminateEvent.getCrisisEndDateTime();
        mTerminateEvent = pTerminateEvent;

        mStatus = STATE_TERMINATED;
        VeldaLiaLog.d("Crisis " + mId + " terminated by user " + mTerminateUser);
    }

    public AttrObjectId terminateUser()
    {
        return mTerminateUser;
    }

    public String title()
    {
        return mTitle;
    }

    public int type()
    {
        return mType;
    }

    /**
     * The event is used only for its sender: updates sent by the current user are not counted as
     * unseen, and the actions list is not changed here.
     */
    public void updateActions(Event pUpdateActionEvent)
    {

        if( pUpdateActionEvent.getUserId() != VeldaLiaSettingsProxy.userId() ) {
            mNumberOfUnseenActionUpdates++;
        }
    }

    /**
     * Only the version is kept; the report object stays as set by setFollowUpReport. With version
     * 3 stored, a report of version 3 returns false, while one of version 5 stores 5, raises the
     * unseen counter and returns true.
     */
    public boolean updateFollowUpReportIfNeeded( AttrFollowUpReport pFollowUpReport)
    {
        // If the report we received has a version that is more recent then the one we already have, update it
        if( pFollowUpReport.reportVersion() > mLastFollowUpReportVersion )
        {
            mLastFollowUpReportVersion = pFollowUpReport.reportVersion();
            mNumberOfUnseenFollowUpEvents++;
            return true;
        }
        return false;
    }

    public void updateFromEvent(Event pEvent)
    {
        // The community id is set before the event type is checked, so even an unsupported event
        // type changes it.
        mCommunityId = new AttrObjectId(pEvent.getCommunityId(),  pEvent.getCommunityChangeInc());

        CrisisRule lCrisisRule = null;
        // Ongoing and terminated events recompute mIsManager from scratch: it is true if the
        // current user started the crisis or CrisisManager reports the user as a manager of the
        // event's rule.
        if (( pEvent.getType() == EventType.CRISIS_ONGOING ) || ( pEvent.getType() == EventType.CRISIS_TERMINATED ))
        {
            mOngoingEventId = pEvent.getEventId();
            mId = pEvent.getRelativeEventId();
            mType = (pEvent.getCrisisType() == 1) ?  CRISIS_TYPE_REAL_EVENT : CRISIS_TYPE_EXERCISE;
            mStartUser = pEvent.getCrisisOriginator();
            mStartDateTime = pEvent.getCrisisStartDateTime();
            lCrisisRule = pEvent.getCrisisRuleFromEvent();
            mIsManager = (mStartUser.objectDbId() == VeldaLiaSettingsProxy.userId()) || ((lCrisisRule != null) && CrisisManager.get().isUserCrisisManager(lCrisisRule.getId()));
        }
        else if( pEvent.getType() == EventType.CRISIS_INVITE )
        {
            // An invite keeps any earlier manager flag and can only add to it, so an invite not
            // flagged as manager never clears manager rights set by an earlier event. The inviter
            // and invite time come from the event's sender and date.
            mId = pEvent.getRelativeEventId();
            mType = (pEvent.getCrisisType() == 1) ?  CRISIS_TYPE_REAL_EVENT : CRISIS_TYPE_EXERCISE;
            mStartUser = pEvent.getCrisisOriginator();
            mStartDateTime = pEvent.getCrisisStartDateTime();
            mInviterUserId = pEvent.getUserId();
            mInviteDateTime = pEvent.getEventDateTime();
            mLocalDBHandler.getUser( pEvent.getUserId() , pEvent.getUserChangeInc());
            lCrisisRule = pEvent.getCrisisRuleFromEvent();
            mInvited = true;
            mInviteMessage = pEvent.getCrisisInviteMessage();
            mIsManager = mIsManager || pEvent.getCrisisInvitedAsManager();
        }
        else
        {
            VeldaLiaLog.e("addCrisisEvent - Error: cannot create crisis from event " + pEvent.getType() + ". Crisis data will be empty");
            return;
        }

        // Without a rule, the title, destinations, channel mode, color and sound settings keep
        // their previous or default values.
        if( lCrisisRule != null )
        {
            mRuleId = new AttrObjectId( lCrisisRule.getId(), lCrisisRule.getChangeInc());
            mTitle = lCrisisRule.getDisplayName();
            mDestinationGroupObjectIdList  = lCrisisRule .getDestinationGroupObjectIdList();
            mDestGeographicArea = new AttrObjectId( lCrisisRule.getDestGeographicAreaId(), lCrisisRule.getDestGeographicAreaChangeInc());
            SoundConfig lSoundConfig = lCrisisRule.getSoundConfig();
            mChannelMode = lCrisisRule.getChannelMode();
            // An empty string leaves mColor unchanged; Color.parseColor throws
            // IllegalArgumentException for a string it cannot parse.
            if( !lCrisisRule.getColor().isEmpty() ) {
                mColor = Color.parseColor( lCrisisRule.getColor() );
            }


            // A missing SoundConfig keeps the current sound values, which are the field defaults
            // for a new crisis.
            if (lSoundConfig != null) {

                mSoundId = lSoundConfig.getSoundId();
                mVolume = lSoundConfig.getSoundVolume();
                mVibrationDuration = lSoundConfig.getVibrationDuration();

                mEventSoundId = lSoundConfig.getEventSoundId();
                mEventVolume = lSoundConfig.getEventSoundVolume();
                mEventVibrationDuration = lSoundConfig.getEventVibrationDuration();

                mAudioConfigurationFrequency = lSoundConfig.getAudioConfigFrequency();
            }

            lCrisisRule = mLocalDBHandler.getCrisisRule(mRuleId.objectDbId(), mRuleId.objectChangeInc());
        }
        else
        {
            VeldaLiaLog.e("addCrisisEvent - Error: cannot create crisis without crisisRule data");
        }
    }

    /**
     * Setter paired with firstOpening(); the flag starts true.
     */
    public void firstOpening(boolean b) {
         this.mIsFirstOpening = b;
     }
}

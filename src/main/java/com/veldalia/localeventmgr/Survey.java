/*
 * Tracks one survey: its definition and state taken from an event, the local user's own answers,
 * and the answers of others received in messages. Answer indications and missing-answer responses
 * are merged into a synchronized map keyed by answer id, and the highest id held is kept in
 * mLastAttrSurveyAnswerId. A report indication compares that id with the reported latest and, on
 * mismatch, requests a missing range, whose response feeds back into the same map. Once a
 * terminated event arrives, answers are read a single time from the survey binary media file
 * attached to it.
 */
package com.veldalia.localeventmgr;

import kotlin.Pair;

import com.veldalia.gtwinterface.attrs.AttrSurveyAnswer;
import com.veldalia.gtwinterface.messages.survey.MsgSurveyAnswerConf;
import com.veldalia.gtwinterface.messages.survey.MsgSurveyAnswerInd;
import com.veldalia.gtwinterface.messages.survey.MsgSurveyMissingAnswerReq;
import com.veldalia.gtwinterface.messages.survey.MsgSurveyMissingAnswerResp;
import com.veldalia.gtwinterface.messages.survey.MsgSurveyReportInd;
import com.veldalia.localeventmgr.events.Event;
import com.veldalia.mediamgr.MediaFileInfo;
import com.veldalia.mediamgr.MediaHandler;
import com.veldalia.mediamgr.MediaStatus;
import com.veldalia.mediamgr.media.EventMedia;
import com.veldalia.mediamgr.media.Media;
import com.veldalia.mediamgr.media.MediaType;
import com.veldalia.utils.VeldaLiaLog;
import com.veldalia.utils.extensions.ListExtensionKt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Survey {
    private static final byte SURVEY_ONGOING = 0;
    private static final byte SURVEY_TERMINATED = 1;
    private long mCrisisCtxId;
    private long mEventDateTime;
    private int mEventLocalId;
    private long mEventId;
    private long mSOSCtxId;
    private int mActionId;
    /**
     * 0 while the survey runs, 1 once terminated; isSurveyOngoing tests for 0.
     */
    private byte mSurveyState;
    private String mTitle;
    private String mQuestion;
    private String mDescription;
    private List<SurveyPossibleAnswer> mPossibleAnswersList;
    private int mMaxDurationInSec;
    private boolean mIdentityEnabled;
    private boolean mLocationEnabled;
    /**
     * Highest answer id in mSurveyAnswersMap after the last answer indication or missing-answer
     * response; onMsgSurveyReportInd compares it with the reported latest id to decide whether
     * answers are missing.
     */
    private int mLastAttrSurveyAnswerId;
    /**
     * Keyed by answer id, so a resent answer replaces the earlier copy instead of adding one;
     * iterating its views needs a lock on the map itself, as markAllAnswersAsRead takes.
     */
    private Map<Integer, AttrSurveyAnswer> mSurveyAnswersMap;
    /**
     * Answers taken from local events by addSurveyAnswer; kept apart from the map and never
     * deduplicated.
     */
    private List<AttrSurveyAnswer> mOwnAnswersList;
    private MediaHandler mMediaHandler;
    private Event mTerminatedEvent;
    /**
     * Set once answers have been loaded from the media file, so
     * restoreAnswersFromMediaFileIfNeeded reads it at most once.
     */
    private boolean mIsSurveyRestored;
    private int mVersion;

    /**
     * Starts from empty defaults, then fills in what the event carries; the event must be
     * non-null.
     */
    public Survey(Event event) {
        this.mEventId = 0;
        this.mEventLocalId = 0;
        this.mTerminatedEvent = null;
        this.mEventDateTime = 0;
        this.mSOSCtxId = 0;
        this.mCrisisCtxId = 0;
        this.mActionId = 0;
        this.mSurveyState = (byte) 0;
        this.mIsSurveyRestored = false;
        this.mTitle = "";
        this.mQuestion = "";
        this.mDescription = "";
        this.mPossibleAnswersList = new ArrayList();
        this.mMaxDurationInSec = 0;
        this.mIdentityEnabled = false;
        this.mLocationEnabled = false;
        this.mVersion = 0;
        this.mSurveyAnswersMap = Collections.synchronizedMap(new HashMap());
        this.mLastAttrSurveyAnswerId = 0;
        this.mOwnAnswersList = new ArrayList();
        this.mMediaHandler = new MediaHandler();
        this.mEventDateTime = event.getEventDateTime();
        // Only crisis- and alert-relative events give a context id; for any other relative type
        // both ids stay 0.
        if (event.getRelativeEventType() == Event.RelativeEventType.CRISIS_RELATIVE_EVENT) {
            this.mCrisisCtxId = event.getRelativeEventId();
        } else if (event.getRelativeEventType() == Event.RelativeEventType.ALERT_RELATIVE_EVENT) {
            this.mSOSCtxId = event.getRelativeEventId();
        }
        // An ongoing-survey event is the survey itself and lends its own event id; every other
        // event type is taken as terminated and the survey id is read from getSurveyId instead.
        if (event.getType() == Event.EventType.SURVEY_ONGOING) {
            this.mEventId = event.getEventId();
            this.mSurveyState = (byte) 0;
        } else {
            this.mEventId = event.getSurveyId();
            this.mSurveyState = (byte) 1;
        }
        Integer surveyActionId = event.getSurveyActionId();
        // A null action id leaves mActionId at 0.
        if (surveyActionId != null) {
            this.mActionId = surveyActionId.intValue();
        }
        SurveyDefinition surveyDefinition = event.getSurveyDefinition();
        // Without a definition the texts stay empty, the duration 0 and the possible answers an
        // empty list.
        if (surveyDefinition != null) {
            this.mIdentityEnabled = surveyDefinition.getIdentityEnabled();
            this.mTitle = surveyDefinition.getTitle();
            this.mDescription = surveyDefinition.getDescription();
            this.mQuestion = surveyDefinition.getQuestion();
            this.mMaxDurationInSec = surveyDefinition.getMaxDuration();
            this.mLocationEnabled = surveyDefinition.getLocationEnabled();
            this.mPossibleAnswersList = surveyDefinition.getAnswers();
        }
    }

    public int actionId() {
        return this.mActionId;
    }

    public void actionId(int actionId) {
        this.mActionId = actionId;
    }

    /**
     * Records the local user's answer from an event; events with no answered item are ignored, and
     * answer time and user come from the event.
     */
    public void addSurveyAnswer(Event event) {
        Byte surveyAnsweredItem = event.getSurveyAnsweredItem();
        if (surveyAnsweredItem != null) {
            AttrSurveyAnswer attrSurveyAnswer = new AttrSurveyAnswer();
            attrSurveyAnswer.answerDateTime(event.getEventDateTime());
            attrSurveyAnswer.userId(event.getUserId());
            attrSurveyAnswer.answerItem(surveyAnsweredItem.byteValue());
            this.mOwnAnswersList.add(attrSurveyAnswer);
        }
    }

    public long crisisCtxId() {
        return this.mCrisisCtxId;
    }

    public void crisisCtxId(long crisisCtxId) {
        this.mCrisisCtxId = crisisCtxId;
    }

    public String description() {
        return this.mDescription;
    }

    public void description(String description) {
        this.mDescription = description;
    }

    public long eventDateTime() {
        return this.mEventDateTime;
    }

    public void eventDateTime(long eventDateTime) {
        this.mEventDateTime = eventDateTime;
    }

    public long eventId() {
        return this.mEventId;
    }

    public void eventId(long eventId) {
        this.mEventId = eventId;
    }

    public List<AttrSurveyAnswer> getOwnAnswers() {
        return this.mOwnAnswersList;
    }

    public boolean isIdentityEnabled() {
        return this.mIdentityEnabled;
    }

    public void isIdentityEnabled(boolean isIdentityEnabled) {
        this.mIdentityEnabled = isIdentityEnabled;
    }

    public boolean isLocationEnabled() {
        return this.mLocationEnabled;
    }

    public void isLocationEnabled(boolean isLocationEnabled) {
        this.mLocationEnabled = isLocationEnabled;
    }

    public boolean isSurveyOngoing() {
        return this.mSurveyState == (byte) 0;
    }

    public int localEvntId() {
        return this.mEventLocalId;
    }

    public void localEvntId(int eventLocalId) {
        this.mEventLocalId = eventLocalId;
    }

    public void markAllAnswersAsRead() {
        // Iterating a synchronizedMap's values view needs the map's lock, or a concurrent put
        // could throw ConcurrentModificationException.
        synchronized (this.mSurveyAnswersMap) {
            for (AttrSurveyAnswer answerReadByUser : this.mSurveyAnswersMap.values()) {
                answerReadByUser.answerReadByUser(true);
            }
        }
    }

    public int maxDuration() {
        return this.mMaxDurationInSec;
    }

    public void maxDuration(int maxDurationInSec) {
        this.mMaxDurationInSec = maxDurationInSec;
    }

    public void onMsgSurveyAnswerIndReceived(MsgSurveyAnswerInd msgSurveyAnswerInd) {
        VeldaLiaLog.d("onMsgSurveyAnswerIndReceived()");
        // Indications for another survey are dropped and not confirmed.
        if (msgSurveyAnswerInd.surveyCtxId() != this.mEventId) {
            VeldaLiaLog.e("Wrong Survey Event ID");
            return;
        }
        for (AttrSurveyAnswer attrSurveyAnswer : msgSurveyAnswerInd.answerList()) {
            VeldaLiaLog.d("onMsgSurveyAnswerIndReceived() - adding answer: " + attrSurveyAnswer);
            this.mSurveyAnswersMap.put(Integer.valueOf(attrSurveyAnswer.answerId()), attrSurveyAnswer);
        }
        MsgSurveyAnswerConf msgSurveyAnswerConf = new MsgSurveyAnswerConf(msgSurveyAnswerInd.getExchangeId());
        msgSurveyAnswerConf.surveyCtxId(eventId());
        // Snapshot of the answer ids received so far; the confirmation carries the first gap found
        // by getFirstMissingRange, starting at id 1, and leaves the range unset when it returns
        // null.
        List arrayList = new ArrayList(this.mSurveyAnswersMap.keySet());
        Pair firstMissingRange = ListExtensionKt.getFirstMissingRange(arrayList, 1);
        if (firstMissingRange != null) {
            msgSurveyAnswerConf.missingRangeFirstAnswerId(((Integer) firstMissingRange.getFirst()).intValue());
            msgSurveyAnswerConf.missingRangeLastAnswerId(((Integer) firstMissingRange.getSecond()).intValue());
        }
        // The highest id is both reported as latest received and stored, so a later report with
        // that same latest id sends no request; when getMax returns null, neither is set.
        Integer max = ListExtensionKt.getMax((List) arrayList);
        if (max != null) {
            msgSurveyAnswerConf.latestReceivedAnswerId(max.intValue());
            this.mLastAttrSurveyAnswerId = max.intValue();
        }
        // The confirmation is sent even when it carries no range and no latest id.
        LocalEventManager.get().sendMsgSurveyAnswerConf(msgSurveyAnswerConf);
    }

    /**
     * Merges answers returned for a missing-answer request; unlike an answer indication, no
     * confirmation is sent.
     */
    public void onMsgSurveyMissingAnswerResp(MsgSurveyMissingAnswerResp msgSurveyMissingAnswerResp) {
        VeldaLiaLog.d("onMsgSurveyMissingAnswerResp");
        if (msgSurveyMissingAnswerResp.surveyCtxId() != this.mEventId) {
            VeldaLiaLog.e("Wrong Survey Event ID");
            return;
        }
        for (AttrSurveyAnswer attrSurveyAnswer : msgSurveyMissingAnswerResp.answerList()) {
            VeldaLiaLog.d("onMsgSurveyMissingAnswerResp - adding answer: " + attrSurveyAnswer);
            this.mSurveyAnswersMap.put(Integer.valueOf(attrSurveyAnswer.answerId()), attrSurveyAnswer);
        }
        // Recomputing the maximum over all keys keeps mLastAttrSurveyAnswerId right even when the
        // response only filled a gap below it.
        Integer max = ListExtensionKt.getMax(new ArrayList(this.mSurveyAnswersMap.keySet()));
        if (max != null) {
            this.mLastAttrSurveyAnswerId = max.intValue();
        }
    }

    public void onMsgSurveyReportInd(MsgSurveyReportInd msgSurveyReportInd) {
        VeldaLiaLog.d("onMsgSurveyReportInd");
        if (msgSurveyReportInd.surveyCtxId() != this.mEventId) {
            VeldaLiaLog.e("Wrong Survey Event ID");
        } else if (msgSurveyReportInd.latestAnswerId() != this.mLastAttrSurveyAnswerId) {
            MsgSurveyMissingAnswerReq msgSurveyMissingAnswerReq = new MsgSurveyMissingAnswerReq();
            msgSurveyMissingAnswerReq.surveyCtxId(eventId());
            // With no answers at all, everything up to the reported latest is asked for; a latest
            // id of 7 requests ids 1 to 7.
            if (this.mSurveyAnswersMap.isEmpty()) {
                msgSurveyMissingAnswerReq.missingRangeFirstAnswerId(1);
                msgSurveyMissingAnswerReq.missingRangeLastAnswerId(msgSurveyReportInd.latestAnswerId());
            } else {
                // Holes in the received ids are filled first, and only the first gap is requested
                // per report.
                Pair firstMissingRange = ListExtensionKt.getFirstMissingRange(new ArrayList(this.mSurveyAnswersMap.keySet()), 1);
                if (firstMissingRange != null) {
                    msgSurveyMissingAnswerReq.missingRangeFirstAnswerId(((Integer) firstMissingRange.getFirst()).intValue());
                    msgSurveyMissingAnswerReq.missingRangeLastAnswerId(((Integer) firstMissingRange.getSecond()).intValue());
                } else {
                    // Without holes the request covers the ids after the highest held; with 4 held
                    // and 9 reported, ids 5 to 9 are asked for.
                    msgSurveyMissingAnswerReq.missingRangeFirstAnswerId(this.mLastAttrSurveyAnswerId + 1);
                    msgSurveyMissingAnswerReq.missingRangeLastAnswerId(msgSurveyReportInd.latestAnswerId());
                }
            }
            LocalEventManager.get().sendMsgSurveyMissingAnswerReq(msgSurveyMissingAnswerReq);
        }
    }

    /**
     * Marks the survey terminated and tries to load its answers from the attached file; if the
     * file is not ready yet, a later call to restoreAnswersFromMediaFileIfNeeded can retry.
     */
    public void onSurveyTerminatedEventReceived(Event event) {
        this.mTerminatedEvent = event;
        this.mSurveyState = (byte) 1;
        restoreAnswersFromMediaFileIfNeeded();
    }

    public List<SurveyPossibleAnswer> possibleAnswersList() {
        return this.mPossibleAnswersList;
    }

    public void possibleAnswersList(List<SurveyPossibleAnswer> possibleAnswersList) {
        this.mPossibleAnswersList = possibleAnswersList;
    }

    public String question() {
        return this.mQuestion;
    }

    public void question(String question) {
        this.mQuestion = question;
    }

    public void restoreAnswersFromMediaFileIfNeeded() {
        // Needs a terminated event and runs only until one successful load.
        if (this.mTerminatedEvent != null && !this.mIsSurveyRestored) {
            // Attachment id of the survey answers file, 0 when the event has none
            long attachmentId = 0;
            // The first SURVEY_BIN_FILE media of the event is used; items of the media list are
            // cast to EventMedia.
            Iterator it = this.mTerminatedEvent.getMediaList().iterator();
            while (it.hasNext()) {
                Media media = (EventMedia) it.next();
                if (media.getType() == MediaType.SURVEY_BIN_FILE) {
                    attachmentId = media.getId();
                    break;
                }
            }
            // Media is looked up by the terminated event's id and the attachment id found above.
            MediaFileInfo eventMedia = this.mMediaHandler.getEventMedia(this.mTerminatedEvent.getEventId(), attachmentId);
            VeldaLiaLog.d("restoreAnswersFromMediaFileIfNeeded: MediaFileInfo id =" + eventMedia.getEventId());
            // Only a terminated, AVAILABLE file whose event and attachment ids match is read; in
            // any other case mIsSurveyRestored stays false so a later call tries again.
            if (eventMedia.isTerminated()) {
                VeldaLiaLog.d("restoreAnswersFromMediaFileIfNeeded: MediaFileInfo isTerminated() = " + eventMedia.isTerminated());
                VeldaLiaLog.d("restoreAnswersFromMediaFileIfNeeded: MediaFileInfo mediaStatus() = " + eventMedia.getMediaStatus());
                if (eventMedia.getMediaStatus() == MediaStatus.AVAILABLE) {
                    VeldaLiaLog.d("restoreAnswersFromMediaFileIfNeeded: MediaFileInfo mediaStatus() == MediaFileInfo.MEDIASTATUS_AVAILABLE");
                    if (eventMedia.getEventId() == this.mTerminatedEvent.getEventId() && eventMedia.getAttachmentId() == attachmentId) {
                        VeldaLiaLog.d("restoreAnswersFromMediaFileIfNeeded: survey id for event = " + eventId());
                        SurveyBinFile surveyBinFile = new SurveyBinFile();
                        // The file must be opened in read mode before getSurveyAnswers walks its
                        // frames.
                        surveyBinFile.openFileReadMode(eventMedia.getMediaPath());
                        List<AttrSurveyAnswer> surveyAnswers = surveyBinFile.getSurveyAnswers();
                        if (!(surveyAnswers == null || surveyAnswers.isEmpty())) {
                            for (AttrSurveyAnswer attrSurveyAnswer : surveyAnswers) {
                                VeldaLiaLog.d("restoreAnswersFromMediaFileIfNeeded: - adding answer: " + attrSurveyAnswer);
                                // Loaded answers go into the same map, so answers already received
                                // from messages under the same id are replaced by the file's copy;
                                // mLastAttrSurveyAnswerId is not updated here.
                                this.mSurveyAnswersMap.put(Integer.valueOf(attrSurveyAnswer.answerId()), attrSurveyAnswer);
                            }
                        }
                        surveyBinFile.close();
                        // Set even when the file held no answers, so an empty file is not read
                        // again.
                        this.mIsSurveyRestored = true;
                    }
                }
            }
        }
    }

    public long sosCtxId() {
        return this.mSOSCtxId;
    }

    public void sosCtxId(long sosCtxId) {
        this.mSOSCtxId = sosCtxId;
    }

    /**
     * Returns a copy of the values, so callers can iterate without holding the map's lock.
     */
    public List<AttrSurveyAnswer> surveyAnswersList() {
        return new ArrayList(this.mSurveyAnswersMap.values());
    }

    public Event terminatedEvent() {
        return this.mTerminatedEvent;
    }

    /**
     * Only stores the event; unlike onSurveyTerminatedEventReceived it neither changes the state
     * nor loads answers.
     */
    public void terminatedEventId(Event terminatedEvent) {
        this.mTerminatedEvent = terminatedEvent;
    }

    public String title() {
        return this.mTitle;
    }

    public void title(String title) {
        this.mTitle = title;
    }

    public String toString() {
        return this.mTitle + " : " + this.mQuestion;
    }
}

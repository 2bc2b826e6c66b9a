/*
 * Keeps a single in-memory list of crises, built from stored local events, and drives the crisis
 * requests sent to the gateway. init creates and registers the gateway, system-state, local-event,
 * database, media and security-rule handlers, with this object as their callback target. When the
 * system becomes Ready, and whenever events are deleted, initCrisisList rebuilds the list from
 * stored events. Later event notifications update crises and, the first time a crisis arrives,
 * start its auto-start actions. Outgoing requests are kept in pending maps keyed by gateway
 * exchange id and SDS local id until the matching response or notification removes them, and each
 * state change is reported to listeners through the inherited notify.
 */
package com.veldalia.crisismgr;

import io.reactivex.CompletableSource;
import io.reactivex.Scheduler;
import io.reactivex.Single;

import io.reactivex.functions.Function;

import io.reactivex.internal.operators.completable.CompletableSubscribeOn;

import io.reactivex.internal.operators.single.SingleFromCallable;
import io.reactivex.internal.operators.single.SingleObserveOn;

import kotlin.Pair;

import com.veldalia.base.ManagerBase;
import com.veldalia.gtwinterface.GatewayClientHandler;
import com.veldalia.gtwinterface.GatewayClientManager;
import com.veldalia.gtwinterface.GatewayClientMessage;
import com.veldalia.gtwinterface.IGatewayClientListener;
import com.veldalia.gtwinterface.MessageIds;
import com.veldalia.gtwinterface.RxGateway;
import com.veldalia.gtwinterface.attrs.AttrFollowUpReport;
import com.veldalia.gtwinterface.attrs.AttrFollowupFieldInitialValue;
import com.veldalia.gtwinterface.attrs.AttrObjectId;
import com.veldalia.gtwinterface.attrs.AttrPlanBegin;
import com.veldalia.gtwinterface.attrs.AttrWString;
import com.veldalia.gtwinterface.messages.ActionResult;
import com.veldalia.gtwinterface.messages.crisis.MsgCrisisActionReq;
import com.veldalia.gtwinterface.messages.crisis.MsgCrisisActionResp;
import com.veldalia.gtwinterface.messages.crisis.MsgCrisisBroadcastEmailActionReq;
import com.veldalia.gtwinterface.messages.crisis.MsgCrisisBroadcastSmsActionReq;
import com.veldalia.gtwinterface.messages.crisis.MsgCrisisSelectActionReq;
import com.veldalia.gtwinterface.messages.crisis.MsgCrisisSendEmailActionReq;
import com.veldalia.gtwinterface.messages.crisis.MsgCrisisSendSmsActionReq;
import com.veldalia.gtwinterface.messages.crisis.MsgCrisisStartCrisisActionReq;
import com.veldalia.gtwinterface.messages.crisis.MsgCrisisStartReq2;
import com.veldalia.gtwinterface.messages.crisis.MsgCrisisStartResp;
import com.veldalia.gtwinterface.messages.crisis.MsgCrisisStopReq;
import com.veldalia.gtwinterface.messages.crisis.MsgCrisisStopResp;
import com.veldalia.gtwinterface.messages.crisis.MsgCrisisTextInputActionReq;
import com.veldalia.gtwinterface.messages.crisis.MsgFollowUpReportInd;
import com.veldalia.gtwinterface.messages.crisis.MsgHttpStartReq;
import com.veldalia.gtwinterface.messages.crisis.MsgHttpStartResp;
import com.veldalia.gtwinterface.messages.crisis.MsgInviteGroupReq;
import com.veldalia.gtwinterface.messages.crisis.MsgInviteGroupResp;
import com.veldalia.gtwinterface.messages.crisis.MsgInviteGuestsReq;
import com.veldalia.gtwinterface.messages.crisis.MsgInviteGuestsResp;
import com.veldalia.gtwinterface.messages.event.MsgSDSResp;
import com.veldalia.localdbmgr.ILocalDBListener;
import com.veldalia.localdbmgr.LocalDBHandler;
import com.veldalia.localdbmgr.dbObjects.DBObjectType;
import com.veldalia.localeventmgr.ActionStatus;
import com.veldalia.localeventmgr.ILocalEventListener;
import com.veldalia.localeventmgr.LocalEventHandler;
import com.veldalia.localeventmgr.SendingStatus;
import com.veldalia.localeventmgr.events.Event;
import com.veldalia.localeventmgr.events.Event.EventType;
import com.veldalia.localeventmgr.events.Event.RelativeEventType;
import com.veldalia.localeventmgr.events.SDS;
import com.veldalia.mediamgr.IMediaListener;
import com.veldalia.mediamgr.MediaFileInfo;
import com.veldalia.mediamgr.MediaFileUploadInfo;
import com.veldalia.mediamgr.MediaHandler;
import com.veldalia.mediamgr.MediaStatus;
import com.veldalia.mediamgr.media.MediaType;
import com.veldalia.security_plan.Action;
import com.veldalia.security_plan.FollowUp;
import com.veldalia.security_plan.FollowUpField;
import com.veldalia.security_plan.Guest;
import com.veldalia.security_plan.PendingActionRequest;
import com.veldalia.security_plan.action.ActionBroadcastEmailParams;
import com.veldalia.security_plan.action.ActionBroadcastParams;
import com.veldalia.security_plan.action.ActionBroadcastSmsParams;
import com.veldalia.security_plan.action.ActionHttpCallParams;
import com.veldalia.security_plan.action.ActionInviteGuestsParams;
import com.veldalia.security_plan.action.ActionInviteParams;
import com.veldalia.security_plan.action.ActionSendEmailParams;
import com.veldalia.security_plan.action.ActionSendSmsParams;
import com.veldalia.security_plan.action.ActionSurveyParams;
import com.veldalia.securityrulemgr.SecurityRulesHandler;
import com.veldalia.settings.VeldaLiaSettingsProxy;
import com.veldalia.state.state.SystemState;
import com.veldalia.state.statemgr.IStatusListener;
import com.veldalia.state.statemgr.SystemStateHandler;
import com.veldalia.utils.SimpleCompletableObserver;
import com.veldalia.utils.VeldaLiaLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import kotlin.random.Random;

import androidx.collection.LongSparseArray;
import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.internal.operators.completable.CompletableObserveOn;
import io.reactivex.internal.operators.completable.CompletablePeek;
import io.reactivex.internal.operators.single.SingleFlatMapCompletable;
import io.reactivex.schedulers.Schedulers;

/**
 * Reached only through get(), which creates the one instance on first use. Every handler callback
 * arrives here because init maps this object as the callback interface of each handler it creates.
 */
public class CrisisManager extends ManagerBase implements IGatewayClientListener, ILocalEventListener, IStatusListener, ILocalDBListener, IMediaListener {

    /**
     * Set once by instantiate and never cleared in this class, so every later get() returns the
     * same manager.
     */
    private static CrisisManager mInstance = null;
    /**
     * Sends every outgoing request in this class. Incoming messages of the crisis and event
     * services come back through onGtwMessageReceived.
     */
    private GatewayClientHandler mGwHandler = null;
    private SystemStateHandler mSystemStateHandler = null;
    /**
     * Source of the stored crisis, plan-begin, action and guest events. Its sendCrisisMessage call
     * does the actual SDS sending.
     */
    private LocalEventHandler mLocalEventHandler = null;
    private MediaHandler mMediaHandler = null;
    private LocalDBHandler mLocalDBHandler = null;
    /**
     * Supplies the action list of a crisis rule for auto-start, and the crisis-manager list
     * checked by isUserCrisisManager.
     */
    private SecurityRulesHandler mSecurityRulesHandler = null;
    /**
     * Holds the observers of the SDS media-upload chains built in sendMedia and sendMessage. This
     * keeps those subscriptions referenced while the upload completes; nothing in this class
     * disposes them.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    /**
     * Two views of the crises: crisisMap holds all of them and liveCrisisMap the live ones.
     * initCrisisList prunes and refills both, and onEventNotification updates them one event at a
     * time.
     */
    private CrisisList mCrisisList = new CrisisList();

    /** Requests associated with pending action state update messages. Key is the message exchange id */
    private HashMap<Integer, PendingActionRequest<MsgCrisisActionReq>> mPendingActionUpdateRequests = new HashMap<>();

    /** Pending invitations. Key is the message exchange id */
    private HashMap<Integer, PendingActionRequest> mPendingInviteRequests = new HashMap<>();

    /** Requests associated with pending http call messages. Key is the message exchange id */
    private HashMap<Integer, PendingActionRequest<MsgHttpStartReq>> mPendingHttpCallRequests = new HashMap<>();

    /** Sds sending with progress */
    private Map<Integer, SDS> mPendingSds = new HashMap<>(); //Key is the event localId

    /** Crises whose auto-start actions have run, by crisis id */
    private HashSet<Long> mAutoStartedCrisisIds = new HashSet<>();

    /**
     * Static counter behind sendCrisisAction. The pre-increment means the first id handed out is
     * 1, which keeps -1 free as the "not sent" result.
     */
    private static int mActionLocalId = 0;

    /*-----------------------------------------------------------
    ---------  START LIFE CYCLE MANAGEMENT
    -----------------------------------------------------------*/

    /**
     * Initialize the handlers and map the callback interfaces
     */
    private boolean init() {

        // The guarded handlers are created only when their field is still null, so a second call
        // only logs warnings for them. LocalDBHandler and SecurityRulesHandler have no guard and
        // are replaced on every call.
        VeldaLiaLog.d("Init ...");


        // Init Gateway interface
        if (mGwHandler == null) {
            mGwHandler = new GatewayClientHandler();
            mGwHandler.mapCallbackInterface(this);

            // Both services are registered before registerHandler, so crisis and event messages
            // are subscribed before the handler starts receiving.
            mGwHandler.registerMsgService(MessageIds.Service.SVC_CRISIS_MNGT);
            mGwHandler.registerMsgService(MessageIds.Service.SVC_EVENT_MNGT);

            // Register handler on gateway client
            mGwHandler.registerHandler();
        }
        else {
            VeldaLiaLog.w("Init error - Init already done : mGwHandler already instantiated");
        }

        if (mSystemStateHandler == null) {
            mSystemStateHandler = new SystemStateHandler();
            mSystemStateHandler.mapCallbackInterface(this);
            mSystemStateHandler.registerHandler();
        }
        else {
            VeldaLiaLog.w("Init error - Init already done : mStatusHandler already instantiated");
        }

        // Only the callback mapping is done here, so the database callbacks can reach this object;
        // no registerHandler call is made for it.
        mLocalDBHandler = new LocalDBHandler();
        mLocalDBHandler.mapCallbackInterface(this);

        if (mLocalEventHandler == null) {
            mLocalEventHandler = new LocalEventHandler();
            mLocalEventHandler.mapCallbackInterface(this);
            mLocalEventHandler.registerHandler();
        }
        else {
            VeldaLiaLog.w("Init error - Init already done : mEvtHandler already instantiated");
        }


        if (mMediaHandler == null) {
            mMediaHandler = new MediaHandler();
            mMediaHandler.mapCallbackInterface(this);
        }
        else {
            VeldaLiaLog.w("Init error - Init already done : mMediaHandler already instantiated");
        }

        // Needs no callback mapping: this manager only queries it, for rule actions and
        // crisis-manager ids.
        mSecurityRulesHandler = new SecurityRulesHandler();
        mSecurityRulesHandler.registerHandler();

        VeldaLiaLog.d("Init done");

        // No branch returns false, so instantiate reports success whenever a new instance is
        // built.
        return true;
    }

    /**
     * Create CrisisList from the database data
     * - Check and get ongoing crisis
     * - Check crisis received but not opened
     * - Restore the plan_begin on each crisis
     */
    private void initCrisisList() {
        // Called on every system Ready, on both onEventListDeleted variants and from
        // recreateCrisisMap. First it drops known crises that have no ongoing or invite event. It
        // then re-adds crises from the ongoing, invite and terminated events, restarts ongoing
        // crises on first opening, reattaches plan-begin events, and ends with one LIST_CHANGED
        // notification.
        VeldaLiaLog.i("Load crisis events from the database");
        // The three lists are read once and used by both the pruning loop and the refill loops
        // below.
        List<Event> crisisOngoingEvents = mLocalEventHandler.getEvents(EventType.CRISIS_ONGOING);
        List<Event> crisisInviteEvents = mLocalEventHandler.getEvents(EventType.CRISIS_INVITE);
        List<Event> crisisTerminatedEvents = mLocalEventHandler.getEvents(EventType.CRISIS_TERMINATED);

        if (mCrisisList != null) {
            VeldaLiaLog.i("Updating the previous crisis list");
            // The loop runs from the end because removing the current entry only shifts entries at
            // higher indices, which have already been visited. Counting upward would skip the
            // entry that moves into the freed slot.
            for (int i = mCrisisList.crisisMap().size() - 1; i >= 0; i--) {
                long crisisId = ((Crisis) mCrisisList.crisisMap().valueAt(i)).id();
                boolean isOngoing = false;

                // Check if this crisis is ongoing
                for (Event event: crisisOngoingEvents) {
                    if (event.getEventId() == crisisId) {
                        isOngoing = true;
                        break;
                    }
                }

                if (!isOngoing) {
                    // Check if the crisis is in the invitation list
                    for (Event event: crisisInviteEvents) {
                        if (event.getEventId() == crisisId) {
                            isOngoing = true;
                            break;
                        }
                    }

                    // A crisis found in neither list is removed from both maps, so any crisis
                    // still in the terminated events comes back through the refill loop below with
                    // the state of that event.
                    if (!isOngoing) {
                        // The crisis is neither ongoing nor invited: remove it
                        mCrisisList.crisisMap().remove(crisisId);
                        mCrisisList.liveCrisisMap().remove(crisisId);

                        // Check if the crisis is in the terminated list
                        boolean isTerminated = false;
                        for (Event event: crisisTerminatedEvents) {
                            if (event.getEventId() == crisisId) {
                                isTerminated = true;
                                break;
                            }
                        }
                        if (!isTerminated) {
                            // The crisis is not in the "closed" list either: remove it
                            mCrisisList.crisisMap().remove(crisisId);
                            mCrisisList.liveCrisisMap().remove(crisisId);
                        }
                    }
                }
            }
        }
        else {
            VeldaLiaLog.i("Creating new crisis list");
            mCrisisList = new CrisisList();
        }

        // Terminated events are applied last. For a crisis that appears in several lists, the
        // terminated event is therefore the last one passed to addOrUpdateCrisisEvent.
        for (Event event: crisisOngoingEvents) {
            Crisis crisis = mCrisisList.addOrUpdateCrisisEvent(event);
            // A null result means the event did not yield a crisis; it is only left out of the
            // log.
            if (crisis != null) {
                VeldaLiaLog.d("Added crisis " + crisis.id() + " from database event");
            }
        }

        for (Event event: crisisInviteEvents) {
            Crisis crisis = mCrisisList.addOrUpdateCrisisEvent(event);
            if (crisis != null) {
                VeldaLiaLog.d("Added crisis " + crisis.id() + " (invite) from database event");
            }
        }

        for (Event event: crisisTerminatedEvents) {
            Crisis crisis = mCrisisList.addOrUpdateCrisisEvent(event);
            if (crisis != null) {
                VeldaLiaLog.d("Closed crisis " + crisis.id() + " from database event");
            }
        }

        // Only live crises are scanned. crisisStarting sets status 3 and sends STATUS_CHANGED for
        // crises that are ongoing on their first opening. Auto-start actions are not run here,
        // since mAutoStartedCrisisIds is not consulted.
        LongSparseArray<Crisis> map = mCrisisList.liveCrisisMap();
        for (int i = 0; i < map.size(); i++) {
            Crisis crisis = map.valueAt(i);
            if (crisis != null && crisis.isOngoing() && crisis.firstOpening()) {
                VeldaLiaLog.i("Crisis " + crisis.id() + " is ongoing");
                crisisStarting(crisis);
            }
        }

        //recover plan begin on each crisis
        List<Event> planBeginvents = mLocalEventHandler.getEvents(EventType.PLAN_BEGIN);
        // This runs after the refill, so getCrisisFromId finds crises that were just re-added.
        // Plan-begin events that are not crisis-relative, or that point to an unknown crisis, are
        // skipped.
        for (Event event: planBeginvents) {
            if (event.getRelativeEventType() == RelativeEventType.CRISIS_RELATIVE_EVENT) {
                Crisis crisis = mCrisisList.getCrisisFromId(event.getRelativeEventId());
                if (crisis != null) {
                    crisis.setPlanBegin(event);
                }
            }
        }
        // One LIST_CHANGED is sent with a null object and zero arguments, whatever was added or
        // removed.
        notify(CrisisHandler.SecurityPlanEvent.LIST_CHANGED, null, 0, 0);
    }

    private static boolean instantiate() {
        // A second call does not replace the instance; it logs an error and returns false.
        if (mInstance == null) {
            VeldaLiaLog.w("Instantiate");
            mInstance = new CrisisManager();
            return mInstance.init();
        }
        else{
            VeldaLiaLog.e("Instantiate : instance already existing");
            return false;
        }
    }

    public static CrisisManager get() {
        // The boolean from instantiate is ignored, so get() returns the instance whatever init
        // reported.
        if (mInstance == null)
            instantiate();

        return mInstance;
    }

    public static boolean isInstantiated() {
        return (mInstance != null);
    }

    /**
     * New and already known crises both go through addOrUpdateCrisisEvent and crisisStarting. The
     * auto-start actions run only on the first ongoing or invite event that reaches this manager
     * for a crisis, also when the crisis is already known from the database or a terminated
     * event; a repeated event does not run them again.
     */
    private void crisisOngoing(long crisisId, Event event) {
        Crisis crisis;
        if (mCrisisList.getCrisisFromId(crisisId) != null) {
            VeldaLiaLog.i("Received a crisis that already exists");
        }
        else {
            VeldaLiaLog.i("New crisis ongoing !!!");
        }
        // Both new and known crises go through addOrUpdateCrisisEvent. The log branch above
        // changes nothing but the message.
        crisis = mCrisisList.addOrUpdateCrisisEvent(event);

        // HashSet.add returns true only when the id was not yet in the set. The set is never
        // cleared, not even by initCrisisList, so a rebuilt list does not run the actions again
        // for a crisis seen earlier by this manager.
        if (mAutoStartedCrisisIds.add(crisisId)) {
            autoStartActionsIfNeeded(crisis);
        }

        // This runs on every ongoing or invite event, including repeats. Listeners therefore get a
        // STATUS_CHANGED each time, with status 3.
        crisisStarting(crisis);
    }

    public void recreateCrisisMap() {
        // Public entry to the full prune-and-refill of initCrisisList.
        initCrisisList();
    }

    private void crisisStarting(Crisis crisis) {
        // Status 3 is also the value onMsgCrisisStopResp restores when a stop is refused. The
        // notification payload is Pair(status, crisis id), the same shape used for every
        // STATUS_CHANGED in this class.
        crisis.setStatus((byte) 3);
        notify(CrisisHandler.SecurityPlanEvent.STATUS_CHANGED,
                new Pair(Byte.valueOf(crisis.status()), Long.valueOf(crisis.id())), 0, 0);
    }

    /**
     * Add the exercise prefix to the text of survey, broadcast, invite and invite guests actions
     * when the crisis is an exercise.
     */
    public static void addExercisePrefixToActionsIfNeeded(Crisis crisis, List<Action> actions) {
        // Set the prefix if needed
        if (crisis.exercise() && actions != null && !actions.isEmpty()) {
            // The prefix is computed once and prepended to the text held by each matching params
            // object, which changes those objects in place. For example, prefix "P" and message
            // "M" become "PM", and a second call on the same actions gives "PPM". Action types not
            // listed in the switch are left alone.
            String prefix = crisis.getExercisePrefixIfNeeded();
            for (Action action : actions) {
                switch (action.getType()) {
                    case 5: {
                        // Survey action
                        ActionSurveyParams surveyParams = (ActionSurveyParams) action.getActionParams();
                        // A null params object is skipped. If the params are not of the cast type,
                        // a ClassCastException is thrown and the remaining actions are not
                        // prefixed.
                        if (surveyParams != null) {
                            surveyParams.setQuestion(prefix + surveyParams.getQuestion());
                        }
                        break;
                    }

                    case 8: {
                        // Broadcast action
                        ActionBroadcastParams broadcastParams = (ActionBroadcastParams) action.getActionParams();
                        if (broadcastParams != null) {
                            broadcastParams.setMessage(prefix + broadcastParams.getMessage());
                        }
                        break;
                    }

                    case 10: {
                        // Invite action
                        ActionInviteParams inviteParams = (ActionInviteParams) action.getActionParams();
                        if (inviteParams != null) {
                            inviteParams.setMessage(prefix + inviteParams.getMessage());
                        }
                        break;
                    }

                    case 14: {
                        // Invite guests action
                        ActionInviteGuestsParams inviteParams = (ActionInviteGuestsParams) action.getActionParams();
                        if (inviteParams != null) {
                            inviteParams.setMessage(prefix + inviteParams.getMessage());
                        }
                        break;
                    }
                }
            }
        }
    }

    private void autoStartActionsIfNeeded(Crisis crisis) {
        // Auto-start runs only when the crisis was started by the current user, that is when the
        // database id of the starting user equals the user id in the settings, and only when the
        // crisis has a rule id.
        if (crisis != null && crisis.startUserObjectId().objectDbId() == VeldaLiaSettingsProxy.userId()) {
            if (crisis.ruleId() != null) {
                VeldaLiaLog.d("Crisis(" + crisis.id() + ") : autoStartActionsIfNeeded");
                List<Action> actions = mSecurityRulesHandler.getActionsFromCrisisRuleId(crisis.ruleId().objectDbId());
                int count = 0;
                if (actions != null && !actions.isEmpty()) {
                    // Prefixing happens before dispatch, so every message and question sent below
                    // already carries the exercise prefix.
                    addExercisePrefixToActionsIfNeeded(crisis, actions);

                    for (Action action : actions) {
                        // Actions without the start-with-crisis flag are left for the user to
                        // start by hand.
                        if (action.getStartWithCrisis()) {
                            switch (action.getType()) {

                                case 10 :
                                    autoStartInvite(crisis.id(), action);
                                    break;

                                case 14 :
                                    autoStartInviteGuests(crisis.id(), action);
                                    break;

                                case 5 :
                                    autoStartSurvey(crisis, action);
                                    break;

                                case 8:
                                    autoStartBroadcast(crisis.id(), action);
                                    break;

                                case 11:
                                    autoStartHttp(crisis.id(), action);
                                    break;

                                case 7 :
                                    autoStartSendSms(crisis.id(), action);
                                    break;

                                case 15 :
                                    autoStartBroadcastSms(crisis.id(), action);
                                    break;

                                case 13 :
                                    autoStartSendEmail(crisis.id(), action);
                                    break;

                                case 16 :
                                    autoStartBroadcastEmail(crisis.id(), action);
                                    break;

                                case 17:
                                case 18:
                                    // Types 17 and 18 only log. No request is sent and no action
                                    // status is reported for them.
                                    VeldaLiaLog.d("Crisis(" + crisis.id() + ") auto action unauthorized [" + action.getId() + "] " + action.getTitle());
                                    break;

                            }
                            // The counter grows for every flagged action, including types 17 and
                            // 18 and types with no case. The logged count is therefore the number
                            // of flagged actions, not the number of successful starts.
                            count++;
                        }
                    }
                }
                VeldaLiaLog.d("Crisis(" + crisis.id() + ") auto actions : " + count);
            }
        }
    }

    /** Start an auto invite action */
    private void autoStartInvite(long crisisId, Action action) {

        VeldaLiaLog.d("Crisis(" + crisisId + ")  : autoStartInvite(" + action.getId() + ")");

        boolean ok;
        // Both the cast and the call are inside the try, so a null params object
        // (NullPointerException), a wrong params class or any failure in inviteGroup all end as
        // FAILED.
        try {
            ActionInviteParams params = (ActionInviteParams) action.getActionParams();

            ok = inviteGroup(crisisId, action.getId(), params.getGroupId(), params.getRole(), params.getMessage());
        }catch (Exception e) {
            VeldaLiaLog.e(e.getMessage(), e);
            ok = false;
        }

        // ONGOING only means the invite request left. onMsgInviteGroupResp only notifies listeners
        // and sends no final action status.
        if (ok == true) {
            sendCrisisAction(crisisId, action.getId(), ActionStatus.ONGOING, "");
        } else {
            sendCrisisAction(crisisId, action.getId(), ActionStatus.FAILED, "");
        }
    }

    /** Start an auto invite guests action */
    private void autoStartInviteGuests(long crisisId, Action action) {

        VeldaLiaLog.d("Crisis(" + crisisId + ")  : autoStartInviteGuests(" + action.getId() + ")");

        boolean ok;
        try {
            ActionInviteGuestsParams params = (ActionInviteGuestsParams) action.getActionParams();

            ok = inviteGuests(crisisId, action.getId(), params);
        }catch (Exception e) {
            VeldaLiaLog.e(e.getMessage(), e);
            ok = false;
        }

        // ONGOING is closed later by onMsgInviteGuestsResp, which sends COMPLETED or FAILED for
        // the same item.
        if (ok == true) {
            sendCrisisAction(crisisId, action.getId(), ActionStatus.ONGOING, "");
        } else {
            sendCrisisAction(crisisId, action.getId(), ActionStatus.FAILED, "");
        }
    }

    /** Start an auto survey action */
    private void autoStartSurvey(Crisis crisis, Action action) {

        VeldaLiaLog.d("Crisis(" + crisis.id() + ")  : autoStartSurvey(" + action.getId() + ")");

        // startCrisisSurvey returns false when the action has no parameters or no parsed survey
        // params, and that is reported as FAILED.
        if (startCrisisSurvey(crisis, action) == true) {
            sendCrisisAction(crisis.id(), action.getId(), ActionStatus.ONGOING, "");
        }
        else {
            sendCrisisAction(crisis.id(), action.getId(), ActionStatus.FAILED, "");
        }

    }

    /** Start an auto broadcast action */
    private void autoStartBroadcast(long crisisId, Action action) {

        VeldaLiaLog.d("Crisis(" + crisisId + ")  : autoStartBroadcast(" + action.getId() + ")");

        ActionBroadcastParams params = (ActionBroadcastParams) action.getActionParams();

        if (params != null) {

            String message = params.getMessage();
            // COMPLETED is sent right after the handler call, with no response awaited. A fresh
            // random int is passed as the second argument on each broadcast.
            mLocalEventHandler.sendCrisisBroadcastMessage(message, Random.Default.nextInt(), crisisId);
            sendCrisisAction(crisisId, action.getId(), ActionStatus.COMPLETED, "");
        } else {
            sendCrisisAction(crisisId, action.getId(), ActionStatus.FAILED, "ActionParams is null");
        }
    }

    /** Start an auto http call action */
    private void autoStartHttp(long crisisId, Action action) {

        VeldaLiaLog.d("Crisis(" + crisisId + ")  : autoStartHttp(" + action.getId() + ")");

        ActionHttpCallParams params = (ActionHttpCallParams) action.getActionParams();

        if (params != null) {

            // The request object is turned into text with toString. A missing request is sent as
            // an empty string.
            Object obj = params.getRequest();
            String parameters = "";

            if (obj != null) {
                parameters = obj.toString();
            }

            // Only a failed send is reported from here. A sent call gets its answer in
            // onMsgHttpStartResp, which only notifies listeners and sets no action status.
            if (sendHttpCall(crisisId, action.getId(), parameters) == false) {
                sendCrisisAction(crisisId, action.getId(), ActionStatus.FAILED, "");
            }
        } else {
            sendCrisisAction(crisisId, action.getId(), ActionStatus.FAILED, "ActionParams is null");
        }
    }

    /** Start an auto send sms action */
    private void autoStartSendSms(long crisisId, Action action) {

        VeldaLiaLog.d("Crisis(" + crisisId + ")  : autoStartSendSms(" + action.getId() + ")");

        ActionSendSmsParams params = (ActionSendSmsParams) action.getActionParams();

        if (params != null) {

            // After a successful send no action status is reported from this class, because the
            // SMS request is not tracked in any pending map. The same holds for the other SMS and
            // email auto-starts below.
            if (sendSms(crisisId, action.getId(), params) == false) {
                sendCrisisAction(crisisId, action.getId(), ActionStatus.FAILED, "");
            }
        } else {
            sendCrisisAction(crisisId, action.getId(), ActionStatus.FAILED, "ActionParams is null");
        }
    }

    /** Start an auto broadcast sms action */
    private void autoStartBroadcastSms(long crisisId, Action action) {

        VeldaLiaLog.d("Crisis(" + crisisId + ")  : autoStartBroadcastEmail(" + action.getId() + ")");

        ActionBroadcastSmsParams params = (ActionBroadcastSmsParams) action.getActionParams();

        if (params != null) {

            if (broadcastSms(crisisId, action.getId(), params) == false) {
                sendCrisisAction(crisisId, action.getId(), ActionStatus.FAILED, "");
            }
        } else {
            sendCrisisAction(crisisId, action.getId(), ActionStatus.FAILED, "ActionParams is null");
        }
    }

    /** Start an auto email action */
    private void autoStartSendEmail(long crisisId, Action action) {

        VeldaLiaLog.d("Crisis(" + crisisId + ")  : autoStartSendEmail(" + action.getId() + ")");

        ActionSendEmailParams params = (ActionSendEmailParams) action.getActionParams();

        if (params != null) {

            if (sendEmail(crisisId, action.getId(), params) == false) {
                sendCrisisAction(crisisId, action.getId(), ActionStatus.FAILED, "");
            }
        } else {
            sendCrisisAction(crisisId, action.getId(), ActionStatus.FAILED, "ActionParams is null");
        }
    }

    /** Start an auto broadcast email action */
    private void autoStartBroadcastEmail(long crisisId, Action action) {

        VeldaLiaLog.d("Crisis(" + crisisId + ")  : autoStartBroadcastEmail(" + action.getId() + ")");

        ActionBroadcastEmailParams params = (ActionBroadcastEmailParams) action.getActionParams();

        if (params != null) {

            if (broadcastEmail(crisisId, action.getId(), params) == false) {
                sendCrisisAction(crisisId, action.getId(), ActionStatus.FAILED, "");
            }
        } else {
            sendCrisisAction(crisisId, action.getId(), ActionStatus.FAILED, "ActionParams is null");
        }
    }

    /*-----------------------------------------------------------
    ---------  END LIFE CYCLE MANAGEMENT
    -----------------------------------------------------------*/


    /*-----------------------------------------------------------
    -----------------------------------------------------------
    ---------  INTERFACE HANDLES CALLBACKS
    -----------------------------------------------------------
    -----------------------------------------------------------*/

    /*-----------------------------------------------------------
    ---------  START IGatewayListener Callback
    -----------------------------------------------------------*/
    @Override
    public void onGtwStatusChanged(GatewayClientManager.GatewayClientStatus st) {

    }

    @Override
    public void onGtwMessageReceived(GatewayClientMessage msg) {

        // Dispatch goes by runtime class. Gateway messages of any other class are ignored here.
        if (msg instanceof MsgCrisisStartResp) onMsgCrisisStartResp((MsgCrisisStartResp) msg);
        else if (msg instanceof MsgCrisisStopResp) onMsgCrisisStopResp((MsgCrisisStopResp) msg);
        else if (msg instanceof MsgCrisisActionResp) onMsgCrisisActionResp((MsgCrisisActionResp) msg);
        else if (msg instanceof MsgInviteGroupResp) onMsgInviteGroupResp((MsgInviteGroupResp) msg);
        else if (msg instanceof MsgInviteGuestsResp) onMsgInviteGuestsResp((MsgInviteGuestsResp) msg);
        else if (msg instanceof MsgHttpStartResp) onMsgHttpStartResp((MsgHttpStartResp) msg);
        else if (msg instanceof MsgFollowUpReportInd) onMsgFollowUpReportInd((MsgFollowUpReportInd) msg);
    }

    private void onMsgFollowUpReportInd(MsgFollowUpReportInd msgFollowUpReportInd) {
        Crisis crisis;
        // Indications for an unknown crisis id are dropped.
        crisis = getCrisis(msgFollowUpReportInd.crisisCtxid());
        if (crisis == null)
            return;
        // Listeners are notified only when the crisis reports that it changed its stored report.
        // An unchanged report produces no notification.
        if (!crisis.updateFollowUpReportIfNeeded(msgFollowUpReportInd.report()))
            return;

        notify(CrisisHandler.SecurityPlanEvent.FOLLOW_UP_REPORT_CHANGED, crisis.id());
    }

    /*-----------------------------------------------------------
    ---------  END IGatewayListener Callback
    -----------------------------------------------------------*/

    /*-----------------------------------------------------------
    ---------  START ILocalEventListener Callback
    -----------------------------------------------------------*/

    @Override
    public void onEventNotification(Event event) {
        VeldaLiaLog.v("onEventNotification " + event.getType());
        // Only crisis-relative events matter; for them the crisis id is the relative event id, not
        // the event's own id.
        if (event.getRelativeEventType() != RelativeEventType.CRISIS_RELATIVE_EVENT) {
            // Return here as we only care about crisis related events
            return;
        }

        if (event.getType() == EventType.CRISIS_ONGOING) {
            VeldaLiaLog.i("onEventNotification - EVENT_TYPE_CRISIS_ONGOING_2 arrived with eventId : " + event.getEventId());

            crisisOngoing(event.getRelativeEventId(), event);

        } else if (event.getType() == EventType.CRISIS_INVITE) {
            VeldaLiaLog.i("onEventNotification - EVENT_TYPE_CRISIS_INVITE arrived with eventId : " + event.getEventId());

            // Invites take the same path as ongoing events, so an invite also sets status 3 and
            // can trigger auto-start.
            crisisOngoing(event.getRelativeEventId(), event);

            // Check if we already have the plan_begin
            List<Event> planBeginEvents = mLocalEventHandler.getEvents(EventType.PLAN_BEGIN);
            // Looks for a plan-begin event that may have been stored before the crisis existed.
            // Only the first one with this crisis id is attached.
            for (Event planBeginEvent : planBeginEvents) {
                if (planBeginEvent.getRelativeEventId() == event.getRelativeEventId()) {
                    Crisis crisis = mCrisisList.getCrisisFromId(planBeginEvent.getRelativeEventId());
                    if (crisis != null) {
                        crisis.setPlanBegin(planBeginEvent);
                    }
                    break;
                }
            }

        } else if (event.getType() == EventType.CRISIS_TERMINATED) {
            VeldaLiaLog.i("onEventNotification - EVENT_TYPE_CRISIS_TERMINATED_3 with eventId : " + event.getEventId());
            // Unlike ongoing events, crisisStarting is not called here. The status sent out is
            // whatever the crisis holds after addOrUpdateCrisisEvent.
            Crisis crisis = mCrisisList.addOrUpdateCrisisEvent(event);
            if (crisis == null) {
                VeldaLiaLog.e("Failed to process terminated crisis event");
                return;
            }
            notify(CrisisHandler.SecurityPlanEvent.STATUS_CHANGED,
                    new Pair(Byte.valueOf(crisis.status()), Long.valueOf(crisis.id())), 0, 0);
        } else if (event.getType() == EventType.PLAN_BEGIN) {
            VeldaLiaLog.i("onEventNotification - EVENT_TYPE_PLAN_BEGIN with eventId : " + event.getEventId());
            // A plan-begin event for a crisis that is not yet known is dropped here. It is picked
            // up later by the invite branch above or by initCrisisList.
            Crisis crisis = getCrisis(event.getRelativeEventId());
            if (crisis != null) {
                crisis.setPlanBegin(event);
            }

        } else if (event.getType() == EventType.ACTION) {
            VeldaLiaLog.i("onEventNotification - EVENT_TYPE_CRISIS_ACTION with eventId : " + event.getEventId());

            // An action event for an unknown crisis is logged and dropped. Otherwise the crisis
            // takes the event and listeners get Pair(crisis id, event).
            Crisis crisis = mCrisisList.getCrisisFromId(event.getRelativeEventId());
            if (crisis == null) {
                VeldaLiaLog.e("Error: received a crisis action event, but the matching crisis ("+ event.getRelativeEventId() +") was not found");
                return;
            }

            crisis.updateActions(event);

            notify(CrisisHandler.SecurityPlanEvent.ACTION_EVENT,
                    new Pair(Long.valueOf(event.getRelativeEventId()), event), 0, 0);
        }

    }

    @Override
    public void onEventFollowup(Event event) {

    }

    @Override
    public void onEventListDeleted(List<Long> eventIdCrisisList) {
        // The list of deleted ids is not used; the whole crisis list is rebuilt instead.
        initCrisisList();

    }

    @Override
    public void onNewSurveyAnswersReceived(long eventId) {

    }
    /*-----------------------------------------------------------
    ---------  END ILocalEventListener Callback
    -----------------------------------------------------------*/

    /*-----------------------------------------------------------
    ---------  START IMediaListener Callback
    -----------------------------------------------------------*/
    @Override
    public void onMediaListUpdated() {

    }

    /**
     * This callback is used when we have received the bin file, and the progress of crisis data refresh
     * @param info new media file info
     */
    @Override
    public void onLoadingMediaProgress(MediaFileInfo info) {
        // A media update is applied only to the crisis whose terminate event has this event id,
        // and only when the attachment is that event's crisis bin file. After the first such match
        // the loop stops.
        for (int i = 0; i < mCrisisList.crisisMap().size(); i++) {
            Crisis crisis = (Crisis) mCrisisList.crisisMap().valueAt(i);

            Event terminateEvent = crisis.getTerminateEvent();
            if (terminateEvent != null && terminateEvent.getEventId() == info.getEventId()) {
                VeldaLiaLog.d("onLoadingMediaProgress: MediaFileInfo id = " + info.getEventId()  + " status " + info.getMediaStatus() + " mediaAttachmentId = " + info.getAttachmentId());

                // Get the bin file mediaAttachmentId from terminate crisis event
                Long mediaAttachmentId = terminateEvent.getAttachmentId(MediaType.CRISIS_BIN_FILE_2);

                // The Long is compared through longValue, so the values are compared and not the
                // references. A terminate event without a bin-file attachment gives null and never
                // matches.
                if (mediaAttachmentId != null && info.getAttachmentId() == mediaAttachmentId.longValue()) {
                    // The bin file is read only once the media is AVAILABLE. Earlier updates for
                    // the same attachment only send progress through notifyDownloading below.
                    if (info.getMediaStatus() == MediaStatus.AVAILABLE) {
                        VeldaLiaLog.d("onLoadingMediaProgress: crisis id for event = " + crisis.id());
                        // Crisis is available we can fill all the data
                        final CrisisBinFile crisisBinFile = new CrisisBinFile();
                        crisisBinFile.openFileReadMode(info.getMediaPath());

                        AttrPlanBegin planBegin = crisisBinFile.getAttrPlanBegin();
                        if (planBegin != null) {
                            // The action plan replaces the crisis actions. The follow-up
                            // definition is set only when its JSON text is not empty, so an empty
                            // string keeps the previous follow-up.
                            crisis.setActions(Action.getActionsFromJson(planBegin.getActionPlan().string()));

                            if (!planBegin.getFollowUp().string().isEmpty()) {
                                crisis.setFollowUp(FollowUp.fromJson(planBegin.getFollowUp().string()));
                            }
                        }

                        AttrFollowUpReport attrFollowReport = crisisBinFile.getAttrFollowReport();
                        if (attrFollowReport != null) {
                            crisis.setFollowUpReport(attrFollowReport);
                        }

                        crisisBinFile.close();
                    }
                    // Progress is sent for every update of the matching attachment, whether or not
                    // the file was read.
                    notifyDownloading(crisis.id(), info.getDownloadProgress());
                    break;
                }
            }
        }
    }


/*-----------------------------------------------------------
---------  END IMediaListener Callback
-----------------------------------------------------------*/

    /*-----------------------------------------------------------
    ---------  START LocalDBListener Callback
    -----------------------------------------------------------*/
    @Override
    public void onObjectLoaded(DBObjectType type, int nbObjs) {

    }

    @Override
    public void onObjectError(DBObjectType type, int errErrorId) {

    }

    /*-----------------------------------------------------------
    ---------  END LocalDBListener Callback
    -----------------------------------------------------------*/

    /*-----------------------------------------------------------
    ---------  START IStatusHandler Callback
    -----------------------------------------------------------*/
    @Override
    public void onSystemStatusChanged(SystemState st) {
        VeldaLiaLog.d("onSystemStatusChanged - st = " + st);

        // Only Ready triggers a rebuild, and it does so on every transition into Ready. Other
        // states are only logged.
        if(st == SystemState.Ready) {
            VeldaLiaLog.d("onSystemStatusChanged (-> ON) - init crisis list");
            initCrisisList();
        }
    }

    /*-----------------------------------------------------------
    ---------  END IStatusHandler Callback
    -----------------------------------------------------------*/

    /*-----------------------------------------------------------
    -----------------------------------------------------------
    ---------  END INTERFACE HANDLES CALLBACKS
    -----------------------------------------------------------
    -----------------------------------------------------------*/

    /*-----------------------------------------------------------
    ---------  START NOTIFIERS
    -----------------------------------------------------------*/
    /**
     * Notify Event l to Listener
     * @param l Event Number
     * @param id Identifier passed as context object
     */
    private void notify(CrisisHandler.SecurityPlanEvent l, long id) {

        // Boxes the id as the context object, with both integer arguments set to zero.
        notify(l, Long.valueOf(id), 0, 0);
    }

    /**
     * Notify DOWNLOADING status
     * @param crisisId
     * @param progress
     */
    private void notifyDownloading(long crisisId, int progress) {

        // The crisis id becomes the context object and the progress value goes in the first
        // integer argument.
        notify(CrisisHandler.SecurityPlanEvent.DOWNLOADING, crisisId, progress, 0);
    }

    /**
     * Notify SDS_CHANGED status
     * @param evtId
     */
    private void notifySDSChanged(long evtId) {
        notify(CrisisHandler.SecurityPlanEvent.SDS_CHANGED, evtId, 0, 0);
    }

    /*-----------------------------------------------------------
    ---------  END NOTIFIERS
    -----------------------------------------------------------*/

    /** Stop a crisis survey */
    public void stopCrisisSurvey(long crisisId, long itemId) {

        VeldaLiaLog.i("Stopping crisis survey...");
        // The survey is stopped by item id alone, through the local event handler; no gateway
        // request is sent from here.
        mLocalEventHandler.stopSurvey(itemId);
        VeldaLiaLog.i("Stopped survey");
    }


    /**
     * Send a create crisis signal to the gateway
     * @param ruleId the crisis rule id
     * @param type the crisis type
     */
    public int startCrisis(String crisisName, int ruleId, byte type) {

        VeldaLiaLog.d("StartCrisis - Create Context");

        // Type 0 is the exercise case and gets the name prefix. Any other value is treated as a
        // normal crisis here and in the request type below.
        if (type == 0) {
            crisisName = "Exercice - " + crisisName;
        }
        // The local Crisis only supplies the returned local id. It is not added to mCrisisList,
        // and the request below carries only date, rule id and type.
        Crisis crisisToStart = new Crisis(crisisName,ruleId,type);

        //if not connected, only the local context is created
        if (!mGwHandler.isConnected())
        {
            VeldaLiaLog.e("Error: could not start a crisis because the gateway is not connected");

            return crisisToStart.localId();
        }

        VeldaLiaLog.d("StartCrisis - start new crisis with local id " + crisisToStart.localId());
        MsgCrisisStartReq2 winRegMsg = new MsgCrisisStartReq2();
        winRegMsg.crisisDateTime(new Date().getTime());

        winRegMsg.crisisRuleId(ruleId);

        if (type == 0) {
            winRegMsg.crisisType(0);
        }
        else {
            winRegMsg.crisisType(1);
        }

        // The send result is not checked, so the caller gets the same local id whether or not the
        // request left.
        mGwHandler.sendMessage(winRegMsg);

        return crisisToStart.localId();
    }

    public Single<MsgCrisisStartResp> startCrisis(
            int ruleId, byte type, List<FollowUpField> followUpFields)
    {
        MsgCrisisStartReq2 msg = new MsgCrisisStartReq2();
        msg.crisisDateTime(new Date().getTime());

        msg.crisisRuleId(ruleId);

        if (type == 0)
            msg.crisisType(0);
        else
            msg.crisisType(1);

        // Only fields with a non-null, non-empty value are sent as initial values. If every field
        // is blank, an empty list is still attached.
        if (followUpFields != null && !followUpFields.isEmpty()) {
            ArrayList<AttrFollowupFieldInitialValue> initialValues = new ArrayList<>();
            AttrFollowupFieldInitialValue initialValue;
            for (FollowUpField followUpField : followUpFields) {
                if (followUpField.getValue() != null && !followUpField.getValue().isEmpty()) {
                    initialValue = new AttrFollowupFieldInitialValue(followUpField.getId(), followUpField.getValue());
                    initialValues.add(initialValue);
                }
            }
            msg.followupInitialValues(initialValues);
        }

        // RxGateway pairs the request with a MsgCrisisStartResp. If none arrives within 5 seconds,
        // the Single fails with RxJava's TimeoutException. No connection check is made and no
        // local Crisis is created on this path.
        return RxGateway.sendRequest(msg, MsgCrisisStartResp.class)
                .timeout(5, TimeUnit.SECONDS);
    }

    /**
     * Send a create Crisis request from a Crisis Alert Signal to the gateway
     * @param crisisRuleId the crisis rule id
     * @param crisisType the crisis type of the crisis to be created
     * @param sosCtxId the sos context
     * @param crisisAlertCtxId the initial crisis alert context id
     * @param itemId the item id that triggered the event
     */
    public void startCrisisFromAction(int crisisRuleId, byte crisisType, long sosCtxId, long crisisAlertCtxId, int itemId) {

        VeldaLiaLog.d("startCrisisFromAction - Create Context");

        MsgCrisisStartCrisisActionReq crisisStartReq = new MsgCrisisStartCrisisActionReq();

        // The local id is the plain sum of rule and item ids; for example, rule 12 with item 3
        // gives 15.
        crisisStartReq.localId(crisisRuleId + itemId);
        crisisStartReq.dateTime(new Date().getTime());
        crisisStartReq.ruleId(crisisRuleId);
        if (crisisType == 0) {
            crisisStartReq.type(0);
        }
        else {
            crisisStartReq.type(1);
        }

        crisisStartReq.itemId(itemId);
        crisisStartReq.sosCtxId(sosCtxId);
        crisisStartReq.crisisCtxId(crisisAlertCtxId);

        mGwHandler.sendMessage(crisisStartReq);
    }

    /**
     * Send a Trigger Survey action
     */
    public boolean startCrisisSurvey(long crisisId, int itemId) {

        VeldaLiaLog.i("Starting crisis survey...");

        Crisis crisis = getCrisis(crisisId);
        if (crisis != null)
        {
            // The crisis actions are searched in order and the first one with the item id is
            // started. If no action matches, the method falls through to the error log and returns
            // false.
            for (Action action : crisis.getActions())
            {
                if (action.getId() == itemId)
                {
                    return startCrisisSurvey(crisis, action);
                }
            }
        }

        VeldaLiaLog.e("Error: cannot start the crisis survey (failed to obtain the survey definition)");

        return false;
    }

    /**
     * Start a crisis survey. The survey definition will be parsed to retrieve the survey parameters
     * @param crisis The crisis action
     * @param potSurvey The potential survey action. Should contain a valid survey action
     * @return true if the survey was successfully started, or false otherwise.
     */
    private boolean startCrisisSurvey(Crisis crisis, Action potSurvey) {
        boolean ok = false;

        // Both the raw parameters and the parsed survey params must be present. The survey is then
        // started locally with its maximum duration and its params serialized as JSON.
        if (crisis != null && potSurvey != null && potSurvey.getParameters() != null) {
            ActionSurveyParams params = (ActionSurveyParams) potSurvey.getActionParams();
            if (params != null) {
                mLocalEventHandler.startCrisisSurvey(crisis.id(), potSurvey.getId(), params.getMaxDuration(), params.toJson());

                VeldaLiaLog.i("Started survey");
                ok = true;
            } else {
                VeldaLiaLog.e("Can't start survey : surveyParams is null");
            }
        } else {
            VeldaLiaLog.e("Error: cannot start the crisis survey (null parameter)");
        }

        return ok;
    }

    /**
     * Send a stop crisis signal to the gateway
     */
    public void stopCrisis(long crisisId) {

        VeldaLiaLog.d("StopCrisis");

        Crisis crisis = mCrisisList.getCrisisFromId(crisisId);
        if (crisis == null)
        {
            VeldaLiaLog.e("Error: could not stop crisis " + crisisId +" (not found)");
            return;
        }

        // The existence check comes before the connection check. In both failure cases the status
        // is left untouched.
        if (!mGwHandler.isConnected())
        {
            VeldaLiaLog.e("Error: could not stop a crisis because the gateway is not connected");
            return;
        }

        // Status 4 is set and sent to listeners before any reply. onMsgCrisisStopResp later moves
        // it to 6 on success or back to 3 on refusal.
        crisis.setStatus((byte) 4);

        sendCrisisStopRequest(crisis);
        notify(CrisisHandler.SecurityPlanEvent.STATUS_CHANGED,
                new Pair(Byte.valueOf(crisis.status()), Long.valueOf(crisis.id())), 0, 0);
    }

    /**
     * Request a crisis action state change
     */
    public int sendCrisisAction(long crisisId, int itemId, ActionStatus status, String comment) {
        VeldaLiaLog.i("Send crisis action - crisis " + crisisId + " item " + itemId + " comment \"" + comment + "\"");

        int actionLocalId = -1;

        // Returns -1 when the gateway is not connected or the crisis is unknown. No local id is
        // consumed in either case.
        if (!mGwHandler.isConnected()) {
            VeldaLiaLog.e("Error: could not set action state because the gateway is not connected");
            return actionLocalId;
        }

        Crisis crisis = mCrisisList.getCrisisFromId(crisisId);
        if (crisis == null)
        {
            VeldaLiaLog.e("setActionState - Error: could not find crisis " + crisisId);
            return actionLocalId;
        }

        actionLocalId = ++mActionLocalId;

        // The boolean from the request method is not used, so an id is returned even when the send
        // itself failed.
        sendCrisisActionRequest(crisis, actionLocalId, itemId, status, comment);

        return actionLocalId;
    }

    /**
     * Send a message update request to the gateway
     */
    private boolean sendCrisisActionRequest(Crisis crisis, int actionLocalId, int itemId, ActionStatus state, String comment) {
        VeldaLiaLog.d("Send crisis action request - crisis " + crisis.id() + " action " + actionLocalId + " item " + itemId + " comment \"" + comment + "\"");

        boolean ok = false;

        // Compute the next item state increment
        int incState = 0;

        // The increment counts the stored action events of this crisis for the same item. For
        // example, two earlier events for item 7 give 2.
        for (Event one : mLocalEventHandler.getCrisisActionEvents(crisis.id())) {
            if (one.getActionItemId() == itemId) {
                incState++;
            }
        }

        // Send the request
        final MsgCrisisActionReq req = new MsgCrisisActionReq();

        req.actionLocalId(actionLocalId);
        req.actionDateTime(new Date().getTime());
        req.crisisCtxid(crisis.id());
        req.itemId(itemId);
        req.itemCurrentStateInc(incState);
        req.requestedState(state.getValue());
        req.comment(new AttrWString(comment));

        ok = mGwHandler.sendMessage(req);
        // The request is tracked only when it was sent. onMsgCrisisActionResp removes it by the
        // same exchange id.
        if (ok) {
            // Add the message to the pending list
            mPendingActionUpdateRequests.put(req.getExchangeId(), new PendingActionRequest<MsgCrisisActionReq>(itemId, req));
        }
        else {
            VeldaLiaLog.e("Error: failed to send the crisis action update");

        }

        return ok;
    }

    /**
     * Send a crisis stop request to the gateway
     */
    private void sendCrisisStopRequest(Crisis crisis) {
        VeldaLiaLog.d("sendCrisisStopRequest");

        // Send the request
        final MsgCrisisStopReq req = new MsgCrisisStopReq();
        req.crisisCtxId(crisis.id());

        // The send result is ignored; the status 4 set by stopCrisis stays until a stop response
        // arrives.
        mGwHandler.sendMessage(req);
    }

    /**
     * Start a crisis invite group action
     * @param crisisId The crisis identifier
     * @param actionId The action identifier
     * @param groupId The group to invite
     * @param role The invite role
     * @param message The optional invite message
     * @return true if the request was sent, false otherwise
     */
    public boolean inviteGroup(long crisisId, int actionId, int groupId, int role, String message) {
        // Role 1 is logged as SOURCE and sent as byte 1. Every other role is logged as DESTINATION
        // and sent as 0.
        VeldaLiaLog.i("Invite group " + groupId + " to join this crisis. Invite role: " + ((role == 1) ? "SOURCE" : "DESTINATION"));

        boolean ok = false;

        Crisis crisis = getCrisis(crisisId);
        // An unknown crisis returns false without sending anything.
        if (crisis != null) {
            // Send the request
            final MsgInviteGroupReq req = new MsgInviteGroupReq();
            req.crisisCtxId(crisisId);
            req.groupId(groupId);
            req.inviteRole((role == 1) ? (byte) 1 : (byte) 0);
            // A null message leaves the invite message field unset instead of sending an empty
            // one.
            if (message != null) {
                req.inviteMessage(message);
            }

            ok = mGwHandler.sendMessage(req);
            // On success the exchange id is recorded twice: in the shared invite map for the
            // response handler, and in the crisis so its pending invite is known.
            // onMsgInviteGroupResp clears both.
            if (ok) {
                // Add the message to the pending list
                mPendingInviteRequests.put(req.getExchangeId(), new PendingActionRequest(actionId, req));

                // Set the pending invite in the crisis instance
                crisis.setPendingInvite(actionId, req.getExchangeId());
            }
            else {
                VeldaLiaLog.e("Error: failed to send the invite");


            }
        }

        return ok;
    }

    /**
     * Start a crisis invite guests action
     * @param crisisId The crisis identifier
     * @param actionId The action identifier
     * @param params The action parameters
     * @return true if the request was sent, false otherwise
     */
    public boolean inviteGuests(long crisisId, int actionId, ActionInviteGuestsParams params) {
        // The role is read before any check, so null params throw here. autoStartInviteGuests
        // catches that and reports FAILED.
        VeldaLiaLog.i("Invite guests to join this crisis. Invite role: " + ((params.getRole() == 1) ? "SOURCE" : "DESTINATION"));

        boolean ok = false;

        Crisis crisis = getCrisis(crisisId);
        if (crisis != null) {
            // Send the request
            final MsgInviteGuestsReq req = new MsgInviteGuestsReq();
            req.crisisCtxId(crisisId);
            req.role((byte)params.getRole());
            req.message(params.getMessage());
            req.guests(params.attrGuests());

            ok = mGwHandler.sendMessage(req);
            // Group and guest invites share one pending map. Each response handler removes by
            // exchange id, so the two do not collide as long as exchange ids are distinct.
            if (ok) {
                // Add the message to the pending list
                mPendingInviteRequests.put(req.getExchangeId(), new PendingActionRequest(actionId, req));

                // Set the pending invite in the crisis instance
                crisis.setPendingInvite(actionId, req.getExchangeId());
            }
            else {
                VeldaLiaLog.e("Error: failed to send the invite");
            }
        }

        return ok;
    }

    /**
     * Start a crisis send sms action
     * @param crisisId The crisis identifier
     * @param actionId The action identifier
     * @param params The parameters related to the sms sending
     * @return true if the request was sent, false otherwise
     */
    public boolean sendSms(long crisisId, int actionId, ActionSendSmsParams params) {
        // No crisis lookup or connection check is made here. The result is just whether the
        // gateway accepted the message, and no pending entry is kept.
        boolean ok = false;

        // Send the request
        final MsgCrisisSendSmsActionReq req = new MsgCrisisSendSmsActionReq();
        req.crisisCtxId(crisisId);
        req.dateTime(new Date().getTime());
        req.actionId(actionId);
        req.recipients(params.attrContacts());
        // The sender is optional. Content and guests are always set.
        if (params.getSender() != null) {
            req.sender(new AttrWString(params.getSender()));
        }
        req.content(new AttrWString(params.getContent()));
        req.guests(params.attrGuests());

        ok = mGwHandler.sendMessage(req);

        return ok;
    }

    /**
     * Start a crisis broadcast sms action
     * @param crisisId The crisis identifier
     * @param actionId The action identifier
     * @param params The parameters related to the broadcast sms
     * @return true if the request was sent, false otherwise
     */
    public boolean broadcastSms(long crisisId, int actionId, ActionBroadcastSmsParams params) {
        boolean ok = false;

        // Send the request
        final MsgCrisisBroadcastSmsActionReq req = new MsgCrisisBroadcastSmsActionReq();
        req.crisisCtxId(crisisId);
        req.dateTime(new Date().getTime());
        req.itemId(actionId);
        // Sender and body go out as plain strings, while sendSms wraps its text in AttrWString.
        req.sender(params.getSender());
        req.body(params.getContent());

        // The cast to Object lets any tag value be sent as its toString text. Null tags leave the
        // field unset.
        Object tags = (Object) params.getTags();
        if (tags != null) {
            req.tags(tags.toString());
        }

        ok = mGwHandler.sendMessage(req);

        return ok;
    }

    /**
     * Start a crisis send email action
     * @param crisisId The crisis identifier
     * @param actionId The action identifier
     * @param params The parameters related to the email sending
     * @return true if the request was sent, false otherwise
     */
    public boolean sendEmail(long crisisId, int actionId, ActionSendEmailParams params) {
        boolean ok = false;

        // Send the request
        final MsgCrisisSendEmailActionReq req = new MsgCrisisSendEmailActionReq();
        req.crisisCtxId(crisisId);
        req.dateTime(new Date().getTime());
        req.itemId(actionId);
        req.recipients(params.attrContacts());
        req.subject(new AttrWString(params.getSubject()));
        req.body(new AttrWString(params.getContent()));
        req.guests(params.attrGuests());

        ok = mGwHandler.sendMessage(req);

        return ok;
    }

    /**
     * Start a crisis broadcast email action
     * @param crisisId The crisis identifier
     * @param actionId The action identifier
     * @param params The parameters related to the broadcast email sending
     * @return true if the request was sent, false otherwise
     */
    public boolean broadcastEmail(long crisisId, int actionId, ActionBroadcastEmailParams params) {
        boolean ok = false;

        // Send the request
        final MsgCrisisBroadcastEmailActionReq req = new MsgCrisisBroadcastEmailActionReq();
        req.crisisCtxId(crisisId);
        req.dateTime(new Date().getTime());
        req.itemId(actionId);

        req.subject(new AttrWString(params.getSubject()));
        req.body(new AttrWString(params.getContent()));

        // From and reply-to are optional, and each one sets both its name and its address.
        if (params.getFrom() != null) {
            req.fromName(new AttrWString(params.getFrom().getName()));
            req.fromAddress(new AttrWString(params.getFrom().getEmail()));
        }
        if (params.getReplyTo() != null) {
            req.replyToName(new AttrWString(params.getReplyTo().getName()));
            req.replyToAddress(new AttrWString(params.getReplyTo().getEmail()));
        }

        Object tags = (Object) params.getTags();
        if (tags != null) {
            req.tags(new AttrWString(tags.toString()));
        }

        ok = mGwHandler.sendMessage(req);

        return ok;
    }

    /**
     * Start a crisis http call action
     * @param crisisId The crisis identifier
     * @param actionId The action identifier
     * @param parameters The parameters
     * @return true if the request was sent, false otherwise
     */
    public boolean sendHttpCall(long crisisId, int actionId, String parameters) {
        boolean ok = false;

        // Send the request
        final MsgHttpStartReq req = new MsgHttpStartReq();
        req.crisisCtxId(crisisId);
        req.itemId(actionId);
        req.parameters(parameters);

        ok = mGwHandler.sendMessage(req);
        // Only sent calls are tracked; onMsgHttpStartResp removes them by exchange id.
        if (ok) {
            // Add the message to the pending list
            mPendingHttpCallRequests.put(req.getExchangeId(), new PendingActionRequest<MsgHttpStartReq>(actionId, req));
        }
        else {
            VeldaLiaLog.e("Error: failed to send the http call");
        }

        return ok;
    }

    @Override
    public void onEventListDeleted() {
        // Same full rebuild as the variant that takes a list of ids.
        initCrisisList();
    }

    /*-----------------------------------------------------------
    ---------  END INTERFACE PUBLIC APIs
    -----------------------------------------------------------*/

    /*-----------------------------------------------------------
    ---------  START GETTERs and SETTERs
    -----------------------------------------------------------*/
    public CrisisList getCrisisList() {return mCrisisList;}

    public Crisis getCrisis(long id) {
        // Returns null for an unknown id. Most callers below check for that before use.
        return mCrisisList.getCrisisFromId(id);
    }

    /** Get the list of already invited guests for this crisis, of the given role */
    public List<Guest> getGuestsAlreadyInvited(long crisisId, int role) {

        ArrayList<Guest> guests = new ArrayList<Guest>();

        // Guests are gathered from every guests-invited event of the crisis whose role matches. A
        // guest invited in several events appears several times in the list.
        for (Event event : (new LocalEventHandler()).getCrisisGuestsInvitedEvents(crisisId)) {
            if (event.getActionGuestRole().intValue() == role) {
                guests.addAll(event.getGuestList());
            }
        }

        return guests;
    }

    public boolean isAnyCrisisOngoing() {
        // True while the live map holds at least one crisis.
        return mCrisisList.liveCrisisNumber() != 0;
    }

    public boolean isUserCrisisManager(int userId) {
        // Wraps the user id in AttrObjectId and relies on that type's equality for the contains
        // check.
        return (mSecurityRulesHandler.getCrisisManagerRuleIdList().contains(new AttrObjectId(userId)));
    }
    /*-----------------------------------------------------------
    ---------  END GETTERs and SETTERs
    -----------------------------------------------------------*/

    //Send of SDS once its media upload is complete
    public void sendMedia(final SDS sds, final MediaFileUploadInfo mediaFileInfo) {

        Callable<MediaFileUploadInfo> registerPendingSds = new Callable<MediaFileUploadInfo>() {
            @Override
            public MediaFileUploadInfo call() {

                // Runs on the main thread because of the subscribeOn below. The SDS is registered
                // as pending with status SENDING before the upload wait begins, so getPendingSds
                // already lists it.
                getPendingSdsMap(CrisisManager.this).put(sds.getEventLocalId(), sds);
                sds.setStatus(SendingStatus.SENDING);
                notifySdsChangedFor(CrisisManager.this, sds.getRelativeEventId());
                return mediaFileInfo;
            }
        };
        SingleFromCallable<MediaFileUploadInfo> fromCallable = new SingleFromCallable<>(registerPendingSds);
        SingleObserveOn<MediaFileUploadInfo> observeOnMain = new SingleObserveOn<>(fromCallable, AndroidSchedulers.mainThread());

        Function<MediaFileUploadInfo, CompletableSource> waitForUpload = new Function<MediaFileUploadInfo, CompletableSource>() {
            @Override
            public CompletableSource apply(MediaFileUploadInfo mediaFileUploadInfo) {
                // When the upload completes, the SDS is handed to sendMessage with the same upload
                // info. That method registers it again and subscribes to the upload completion
                // again before calling sendCrisisMessage.
                Completable onUploaded = mediaFileInfo.uploadCompleteObservable()
                        .doOnComplete(new io.reactivex.functions.Action() {
                            @Override
                            public void run() {
                                CrisisManager.sendSdsWithMedia(CrisisManager.this, sds, mediaFileInfo);
                            }
                        });
                // The completion is moved to the main thread, where the pending map and SDS status
                // are handled.
                CompletableObserveOn onUploadedOnMain = new CompletableObserveOn(onUploaded, AndroidSchedulers.mainThread());
                Consumer<Throwable> onError = new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        sds.setStatus(SendingStatus.ERROR);
                        notifySdsChangedFor(CrisisManager.this, sds.getRelativeEventId());
                    }
                };
                // Only the error hook does anything: a failed upload marks the SDS as ERROR and
                // notifies listeners. The SDS stays in the pending map.
                return new CompletablePeek(onUploadedOnMain, Functions.emptyConsumer(), onError, Functions.EMPTY_ACTION, Functions.EMPTY_ACTION, Functions.EMPTY_ACTION, Functions.EMPTY_ACTION);
            }
        };
        SingleFlatMapCompletable<MediaFileUploadInfo> flatMap = new SingleFlatMapCompletable<>(observeOnMain, waitForUpload);

        Scheduler scheduler = AndroidSchedulers.mainThread();
        ObjectHelper.requireNonNull(scheduler, "scheduler is null");
        // subscribeOn makes the callable above run on the main scheduler, whatever thread calls
        // sendMedia.
        Completable completable = new CompletableSubscribeOn(flatMap, scheduler);

        SimpleCompletableObserver observer = new SimpleCompletableObserver();
        completable.subscribe(observer);
        // The observer is kept in the composite so the chain stays referenced until it ends.
        mCompositeDisposable.add(observer);
    }

    public boolean sendMessage(SDS sds) {
        // Sends without media, so the result reflects the local handler's send call directly.
        return sendMessage(sds, null);
    }

    private boolean sendMessage(SDS sds, MediaFileUploadInfo mediaFileUploadInfo) {
        boolean ok = true;

        // The SDS is recorded as pending, keyed by its event local id, before sending.
        // onMsgSDSResp and onSDSNotification find it by that key.
        mPendingSds.put(sds.getEventLocalId(), sds);
        sds.setStatus(SendingStatus.SENDING);

        // With media, the send waits for the upload to complete on the main thread, so ok stays
        // true even though nothing has been sent yet. A failed upload later sets ERROR and
        // notifies listeners.
        if (mediaFileUploadInfo != null) {

            Completable uploadComplete = mediaFileUploadInfo.uploadCompleteObservable();
            Completable onUploaded = new CompletableObserveOn(uploadComplete, AndroidSchedulers.mainThread())
                    .doOnComplete(new io.reactivex.functions.Action() {
                        @Override
                        public void run() {
                            getLocalEventHandler(CrisisManager.this).sendCrisisMessage(sds, mediaFileUploadInfo);
                        }
                    });
            Consumer<Throwable> onError = new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) {
                    sds.setStatus(SendingStatus.ERROR);
                    notifySdsChangedFor(CrisisManager.this, sds.getRelativeEventId());
                }
            };
            Completable completable = new CompletablePeek(onUploaded, Functions.emptyConsumer(), onError, Functions.EMPTY_ACTION, Functions.EMPTY_ACTION, Functions.EMPTY_ACTION, Functions.EMPTY_ACTION);

            SimpleCompletableObserver observer = new SimpleCompletableObserver();
            completable.subscribe(observer);
            mCompositeDisposable.add(observer);
        }
        else {
            // Without media, a failed send marks the SDS as ERROR but leaves it in the pending
            // map, so getPendingSds still returns it.
            ok = mLocalEventHandler.sendCrisisMessage(sds, null);
            if (!ok) {
                sds.setStatus(SendingStatus.ERROR);
            }
        }
        // Listeners are told of the change in every branch, with the relative event id as context.
        notify(CrisisHandler.SecurityPlanEvent.SDS_CHANGED, sds.getRelativeEventId());

        return ok;
    }

    public List<SDS> getPendingSds(long crisisId) {
        // Builds a new list on each call, holding only crisis-relative pending SDS entries for
        // this crisis id.
        ArrayList<SDS> crisisMap = new ArrayList<>();
        for (SDS pending : mPendingSds.values()) {
            if (pending.getRelativeEventType() == RelativeEventType.CRISIS_RELATIVE_EVENT
                    && pending.getRelativeEventId() == crisisId) {
                crisisMap.add(pending);
            }
        }
        return crisisMap;
    }

    public boolean sendSelectionFromAction(long requestedCrisisId, int requestedItemId, ArrayList<Byte> selectedAnswers) {
        // No connection check is made; the result is whether the gateway accepted the message.
        final MsgCrisisSelectActionReq req = new MsgCrisisSelectActionReq();
        req.setCrisisId(requestedCrisisId);
        req.setDateTime(new Date().getTime());
        req.setItemId(requestedItemId);
        req.setSelectedAnswers(selectedAnswers);

        return mGwHandler.sendMessage(req);
    }

    public boolean sendTextInputAction(long requestedCrisisId, int requestedItemId, String message) {
        final MsgCrisisTextInputActionReq req = new MsgCrisisTextInputActionReq();
        req.setCrisisId(requestedCrisisId);
        req.setDateTime(new Date().getTime());
        req.setItemId(requestedItemId);
        req.setValue(message);

        return mGwHandler.sendMessage(req);
    }

    /**
     * Download the bin file associated with the crisis
     * @param crisis
     */
    public void downloadCrisisBinFile(Crisis crisis) {
        VeldaLiaLog.d("downloadCrisisBinFile for Crisis id = " + crisis.id());
        // Download bin file from terminate crisis event
        if (crisis.getTerminateEvent() != null) {
            // The media info for the bin file of the terminate event is passed straight to
            // onLoadingMediaProgress. If the file is already AVAILABLE it is parsed at once;
            // otherwise only progress is sent. A crisis without a terminate event is ignored.
            onLoadingMediaProgress(mMediaHandler.getEventMedia(crisis.getTerminateEvent().getEventId(), crisis.getTerminateEvent().getAttachmentId(MediaType.CRISIS_BIN_FILE_2)));
        }
    }

    //Handler for incoming messages
    @Override
    public void onSDSNotification(SDS event) {
        if (event.getRelativeEventType() == RelativeEventType.CRISIS_RELATIVE_EVENT) {
            // An arriving crisis SDS whose event local id matches a pending one clears that entry.
            // Listeners are notified for every crisis-relative SDS, pending or not.
            SDS pending = mPendingSds.get(event.getEventLocalId());
            if (pending != null) {
                mPendingSds.remove(pending.getEventLocalId());
            }

            notify(CrisisHandler.SecurityPlanEvent.SDS_CHANGED, event.getRelativeEventId());
        }
    }

    @Override
    public void onMsgSDSResp(MsgSDSResp msg) {
        // Responses are matched by the SDS local id, and unknown ids are ignored. Success removes
        // the entry; any other result keeps it with status ERROR.
        SDS pending = mPendingSds.get(msg.sdsLocalId());
        if (pending != null) {
            switch (msg.result()) {
                case SDS_RESULT_SUCCESS:
                    mPendingSds.remove(pending.getEventLocalId());
                    break;
                default:
                    pending.setStatus(SendingStatus.ERROR);
                    break;
            }

            notify(CrisisHandler.SecurityPlanEvent.SDS_CHANGED, pending.getRelativeEventId());
        }
    }

    @Override
    public void onSDSStatusChanged(SDS event) {
        // TODO: Add event status handling
    }


    /*-----------------------------------------------------------
    ---------  START RESPONSE Listeners / Handlers
    -----------------------------------------------------------*/
    private void onMsgCrisisStartResp(MsgCrisisStartResp msg) {
        // Only logs the local id and the result code. No crisis state changes here.
        VeldaLiaLog.e("onMsgCrisisStartResp - Crisis localId " + msg.crisisLocalId() + " [" + (int) msg.result() + "]");
    }

    /**
     * Callback on receiving a CrisisStopResp message.
     * @param msg The message
     */
    private void onMsgCrisisStopResp(MsgCrisisStopResp msg) {
        long crisisId = msg.crisisCtxId();
        Crisis crisis = mCrisisList.getCrisisFromId(crisisId);
        // A stop response for an unknown crisis is logged and dropped without notifying listeners.
        if (crisis == null)
        {
            VeldaLiaLog.e("onMsgCrisisStopResp - Error: could not find crisis " + crisisId);
            return;
        }

        // Result 1 sets status 6. Any other result puts the crisis back to 3, the status it had
        // before stopCrisis set 4.
        if (msg.result() == 1) {
            VeldaLiaLog.v("onMsgCrisisStopResp - Result = Success. Stop Crisis");
            crisis.setStatus((byte) 6);
        }
        else {
            VeldaLiaLog.w("onMsgCrisisStopResp - Result = Crisis stop unauthorized, result : " + (int) msg.result());
            crisis.setStatus((byte) 3);
        }
        notify(CrisisHandler.SecurityPlanEvent.STATUS_CHANGED,
                new Pair(Byte.valueOf(crisis.status()), Long.valueOf(crisis.id())), 0, 0);
    }

    /**
     * Callback on receiving an Action notification message.
     * @param msg The message
     */
    private void onMsgCrisisActionResp(MsgCrisisActionResp msg) {
        // remove both fetches and clears the pending entry, so a repeated response with the same
        // exchange id is dropped with a warning.
        PendingActionRequest<MsgCrisisActionReq> item = mPendingActionUpdateRequests.remove(msg.getExchangeId());
        if (item == null)
        {
            VeldaLiaLog.w("Warning: received a group invite response, but could not find the associated request. Exchange id: " + msg.getExchangeId());
            return;
        }

        // Listeners get Pair(event id, result), with the item id and exchange id as the integer
        // arguments.
        notify(CrisisHandler.SecurityPlanEvent.ACTION_RESP, new Pair(Long.valueOf(msg.eventId()), msg.result()),
                item.getItemId(), msg.getExchangeId());
    }

    /**
     * Callback on receiving a InviteGroupResp message.
     * @param msg The message
     */
    private void onMsgInviteGroupResp(MsgInviteGroupResp msg) {

        Crisis crisis = getCrisis(msg.crisisCtxId());
        // For an unknown crisis nothing is done, and the pending invite entry stays in the map.
        if (crisis != null) {

            PendingActionRequest item = mPendingInviteRequests.remove(msg.getExchangeId());
            if (item == null) {
                VeldaLiaLog.w("Warning: received a group invite response, but could not find the associated request. Exchange id: " + msg.getExchangeId());
                return;
            }

            // Remove the pending invite from the crisis instance
            int actionId = item.getItemId();
            // Passing null clears the crisis's pending invite for this action. No action status is
            // sent, unlike the guests response below.
            crisis.setPendingInvite(actionId, null);

            notify(CrisisHandler.SecurityPlanEvent.INVITE_GROUP_RESP, new Pair(Long.valueOf(msg.crisisCtxId()), msg.result()),
                    actionId, msg.getExchangeId());
        }
    }

    /**
     * Callback on receiving a InviteGuestsResp message.
     * @param msg The message
     */
    private void onMsgInviteGuestsResp(MsgInviteGuestsResp msg) {

        Crisis crisis = getCrisis(msg.crisisCtxId());
        if (crisis != null) {

            PendingActionRequest item = mPendingInviteRequests.remove(msg.getExchangeId());
            if (item == null) {
                VeldaLiaLog.w("Warning: received a guests invite response, but could not find the associated request. Exchange id: " + msg.getExchangeId());
                return;
            }

            // Remove the pending invite from the crisis instance, then report the action result
            int itemId = item.getItemId();
            crisis.setPendingInvite(itemId, null);

            // This turns the ONGOING status set when the guests invite was started into COMPLETED
            // or FAILED, through a new action request.
            if (msg.result() == ActionResult.SUCCESS) {
                sendCrisisAction(crisis.id(), itemId, ActionStatus.COMPLETED, "");

                VeldaLiaLog.v("onMsgInviteGuestsResp - Result = Success.");
            } else {
                sendCrisisAction(crisis.id(), itemId, ActionStatus.FAILED, "");

                VeldaLiaLog.w("onMsgInviteGuestsResp - Result = Invite failed, result : " + msg.result());
            }
        }
    }

    /**
     * Callback on receiving a HttpStartResp message.
     * @param msg The message
     */
    private void onMsgHttpStartResp(MsgHttpStartResp msg) {

        PendingActionRequest<MsgHttpStartReq> item = mPendingHttpCallRequests.remove(msg.getExchangeId());
        if (item == null)
        {
            VeldaLiaLog.w("Warning: received an http call response, but could not find the associated request. Exchange id: " + msg.getExchangeId());
            return;
        }

        // The HTTP result is only reported to listeners. No action status is sent for it.
        notify(CrisisHandler.SecurityPlanEvent.HTTP_CALL_RESP, new Pair(Long.valueOf(msg.crisisCtxId()), msg.result()),
                item.getItemId(), msg.getExchangeId());
    }


    /*-----------------------------------------------------------
    ---------  END RESPONSE Listeners / Handlers
    -----------------------------------------------------------*/

    public static LocalEventHandler getLocalEventHandler(CrisisManager crisisManager) {
        // Used by the callback in sendMessage to reach the event handler of the given manager.
        return crisisManager.mLocalEventHandler;
    }

    public static void sendSdsWithMedia(CrisisManager crisisManager, SDS mediaSds,
                                        MediaFileUploadInfo mediaFileInfo) {
        // Used by the upload callback in sendMedia to go on with the media send.
        crisisManager.sendMessage(mediaSds, mediaFileInfo);
    }

    public static Map getPendingSdsMap(CrisisManager crisisManager) {
        // Returns the live pending map itself, so entries put through it go straight into this
        // manager's map.
        return crisisManager.mPendingSds;
    }

    public static void notifySdsChangedFor(CrisisManager crisisManager, long id) {
        // Used by the callbacks in sendMedia and sendMessage to send SDS_CHANGED for the given id.
        crisisManager.notifySDSChanged(id);
    }
}

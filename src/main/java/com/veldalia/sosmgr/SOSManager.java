/*
 * Keeps this device's view of SOS alerts: the SOS it transmits itself (SOSContext), and the alerts
 * it receives from others (AlertDescriptor, built from stored events, plus AlertContext for the
 * live exchange). Gateway messages arrive in onGtwMessageReceived and are routed by alert id,
 * first to the sent SOS contexts and then to the received-alert contexts. Local event
 * notifications create or update descriptors and contexts, then raise SOSHandler notifications.
 * Crisis plan actions such as email, SMS, reports, invites and action status become gateway
 * requests; action status requests and invites are kept in pending maps until their responses
 * arrive. The singleton from get() runs init() first, because every other method relies on the
 * handlers that init() creates and registers.
 */
package com.veldalia.sosmgr;

import android.content.Context;
import android.content.Intent;

import com.veldalia.base.ManagerBase;
import com.veldalia.callmgr.CallHandler;
import com.veldalia.callmgr.CallManager;
import com.veldalia.callmgr.ICallListener;
import com.veldalia.callmgr.TxStatus;
import com.veldalia.gtwinterface.GatewayClientHandler;
import com.veldalia.gtwinterface.GatewayClientManager;
import com.veldalia.gtwinterface.GatewayClientMessage;
import com.veldalia.gtwinterface.IGatewayClientListener;
import com.veldalia.gtwinterface.MessageIds;
import com.veldalia.gtwinterface.attrs.AttrAudioFrame;
import com.veldalia.gtwinterface.attrs.AttrObjectId;
import com.veldalia.gtwinterface.attrs.AttrSOSEnd;
import com.veldalia.gtwinterface.attrs.AttrSOSFrame;
import com.veldalia.gtwinterface.attrs.AttrSOSReport;
import com.veldalia.gtwinterface.attrs.AttrWString;
import com.veldalia.gtwinterface.enums.AlertEndReason;
import com.veldalia.gtwinterface.messages.ActionResult;
import com.veldalia.gtwinterface.messages.call.MsgTxOnInd2;
import com.veldalia.gtwinterface.messages.crisis.MsgCrisisActionReq;
import com.veldalia.gtwinterface.messages.crisis.MsgCrisisActionResp;
import com.veldalia.gtwinterface.messages.crisis.MsgCrisisBroadcastEmailActionReq;
import com.veldalia.gtwinterface.messages.crisis.MsgCrisisBroadcastSmsActionReq;
import com.veldalia.gtwinterface.messages.crisis.MsgCrisisCallContactReq;
import com.veldalia.gtwinterface.messages.crisis.MsgCrisisSelectActionReq;
import com.veldalia.gtwinterface.messages.crisis.MsgCrisisSendEmailActionReq;
import com.veldalia.gtwinterface.messages.crisis.MsgCrisisSendSmsActionReq;
import com.veldalia.gtwinterface.messages.crisis.MsgCrisisTextInputActionReq;
import com.veldalia.gtwinterface.messages.crisis.MsgInviteGroupReq;
import com.veldalia.gtwinterface.messages.crisis.MsgInviteGroupResp;
import com.veldalia.gtwinterface.messages.crisis.MsgInviteGuestsReq;
import com.veldalia.gtwinterface.messages.crisis.MsgInviteGuestsResp;
import com.veldalia.gtwinterface.messages.event.MsgSDSResp;
import com.veldalia.gtwinterface.messages.sos.MsgSOSFrameInd;
import com.veldalia.gtwinterface.messages.sos.MsgSOSFrameReq;
import com.veldalia.gtwinterface.messages.sos.MsgSOSFrameResp;
import com.veldalia.gtwinterface.messages.sos.MsgSOSJoinReq;
import com.veldalia.gtwinterface.messages.sos.MsgSOSJoinResp;
import com.veldalia.gtwinterface.messages.sos.MsgSOSRegisterReq;
import com.veldalia.gtwinterface.messages.sos.MsgSOSRegisterResp;
import com.veldalia.gtwinterface.messages.sos.MsgSOSReportInd;
import com.veldalia.gtwinterface.messages.sos.MsgSOSSendReportActionReq;
import com.veldalia.gtwinterface.messages.sos.MsgSOSStartResp;
import com.veldalia.localdbmgr.LocalDBHandler;
import com.veldalia.localeventmgr.ActionStatus;
import com.veldalia.localeventmgr.ILocalEventListener;
import com.veldalia.localeventmgr.LocalEventHandler;
import com.veldalia.localeventmgr.events.Event;
import com.veldalia.localeventmgr.events.SDS;
import com.veldalia.mediamgr.IMediaListener;
import com.veldalia.mediamgr.MediaFileInfo;
import com.veldalia.mediamgr.MediaHandler;
import com.veldalia.mediamgr.MediaStatus;
import com.veldalia.security_plan.Guest;
import com.veldalia.security_plan.PendingActionRequest;
import com.veldalia.security_plan.action.ActionBroadcastEmailParams;
import com.veldalia.security_plan.action.ActionBroadcastSmsParams;
import com.veldalia.security_plan.action.ActionInviteGuestsParams;
import com.veldalia.security_plan.action.ActionReportAlertParams;
import com.veldalia.security_plan.action.ActionSendEmailParams;
import com.veldalia.security_plan.action.ActionSendSmsParams;
import com.veldalia.securityrulemgr.SecurityRulesHandler;
import com.veldalia.settings.AppConfiguration;
import com.veldalia.settings.VeldaLiaSettingsProxy;
import com.veldalia.sostriggermgr.TriggerMode;
import com.veldalia.state.state.SystemState;
import com.veldalia.state.statemgr.IStatusListener;
import com.veldalia.state.statemgr.SystemStateHandler;
import com.veldalia.utils.DeviceUtils;
import com.veldalia.utils.VeldaLiaAppContext;
import com.veldalia.utils.VeldaLiaJson;
import com.veldalia.utils.VeldaLiaLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import androidx.collection.LongSparseArray;

/**
 * Singleton manager that registers itself as the callback of the gateway, local event, system
 * state, call and media handlers created in init(), so the listener methods at the end of the
 * class run when those handlers report.
 */
public class SOSManager extends ManagerBase implements
        IGatewayClientListener, ILocalEventListener,
        IStatusListener, ICallListener, IMediaListener {
    /**
     * Set once by instantiate(); get() creates it on the first call, and isInstantiated() reports
     * whether that has already happened.
     */
    private static SOSManager mInstance = null;

    private GatewayClientHandler mGwHandler = null;
    private LocalEventHandler mLocalEventHandler = null;
    private SystemStateHandler mSystemStateHandler = null;
    private LocalDBHandler mLocalDBHandler = null;
    private SecurityRulesHandler mSecurityRulesHandler = null;
    private CallHandler mCallHandler = null;
    private MediaHandler mMediaHandler = null;

    /**
     * SOS contexts this device has started and not yet torn down. Entries leave the list only in
     * stopSOSCtx or after a failed start response. It is a plain list, iterated without any lock.
     */
    private final List<SOSContext> mSOSContextList = new ArrayList<>();
    /**
     * Read by startSOS when it creates an SOS context, and passed to that context as its exercise
     * flag.
     */
    private boolean mIsExerciseModeActivated = false;
    /**
     * The SOS currently being transmitted, or null. At most one exists, because startSOS and
     * initiateSOS refuse to create another while this is set; isSOSActive and getSOSContextId are
     * both derived from it.
     */
    private SOSContext mActiveSOSContext = null;

    /**
     * Alert descriptors keyed by alert (SOS context) id. updateAlertMap rebuilds them from stored
     * events and onEventNotification keeps them current; they are cleared on disconnection and by
     * refreshAlertList.
     */
    private final LongSparseArray<AlertDescriptor> mAlertList = new LongSparseArray<>();
    /**
     * Contexts of received alerts. Every loop over this list is wrapped in synchronized
     * (mAlertContextList), as Collections.synchronizedList requires for iteration.
     * addAlertContextToList prunes finished entries once the list holds five.
     */
    private final List<AlertContext> mAlertContextList = Collections.synchronizedList(new ArrayList<AlertContext>());

    /**
     * Name of the private app directory that holds the per-alert .bin files returned by
     * getSOSFile.
     */
    public static final String SOS_DIR = "SOSFiles";

    // Crisis actions
    private int mActionLocalId = 0;
    /**
     * Action status requests sent by sendAlertActionRequest, keyed by local id and removed when
     * the matching MsgCrisisActionResp arrives. An entry is added only if the send succeeded. The
     * local ids come from mActionLocalId, which sendEmail also pre-increments, so both kinds of
     * request draw from one sequence that starts at 1.
     */
    private HashMap<Integer, PendingActionRequest<MsgCrisisActionReq>> mPendingActionUpdateRequests = new HashMap<>();
    /**
     * Group and guest invite requests keyed by message exchange id. The matching response removes
     * the entry and reports the crisis item as COMPLETED or FAILED through sendAlertAction.
     */
    private HashMap<Integer, PendingActionRequest> mPendingInviteRequests = new HashMap<>();

    /**
     * Builds an email request for crisis item actionId and hands it to the gateway; the return
     * value only says whether the send call succeeded. It takes the next local id from the shared
     * counter but, unlike sendAlertAction, records no pending entry, so the server's answer is not
     * matched here.
     */
    public boolean sendEmail(long alertId, int actionId, ActionSendEmailParams params) {
        MsgCrisisSendEmailActionReq message = new MsgCrisisSendEmailActionReq();
        message.sosCtxId(alertId);
        message.localId(++mActionLocalId);
        message.dateTime(new Date().getTime());
        message.itemId(actionId);
        message.recipients(params.attrContacts());
        message.subject(new AttrWString(params.getSubject()));
        message.body(new AttrWString(params.getContent()));
        message.guests(params.attrGuests());
        return gwHandler().sendMessage(message);
    }

    /**
     * Sends the answers chosen for a selection item of the alert's action plan, stamped with the
     * current time in milliseconds, and returns the gateway send result.
     */
    public boolean sendSelectionFromAction(long alertId, int actionId, ArrayList<Byte> selectedAnswers) {

        MsgCrisisSelectActionReq message = new MsgCrisisSelectActionReq();
        message.setAlertId(alertId);
        message.setDateTime(new Date().getTime());
        message.setItemId(actionId);
        message.setSelectedAnswers(selectedAnswers);

        return gwHandler().sendMessage(message);
    }

    /**
     * Same pattern as sendSelectionFromAction, but carries the free text entered for a text input
     * item.
     */
    public boolean sendTextInputAction(long alertId, int actionId, String value) {
        MsgCrisisTextInputActionReq message = new MsgCrisisTextInputActionReq();
        message.setAlertId(alertId);
        message.setDateTime(new Date().getTime());
        message.setItemId(actionId);
        message.setValue(value);

        return gwHandler().sendMessage(message);
    }

    /**
     * Builds an email broadcast request. Subject and body are always set; sender, reply-to and
     * tags are filled only when the parameters provide them.
     */
    public boolean broadcastEmail(long sosCtxId, int actionId, ActionBroadcastEmailParams params) {
        MsgCrisisBroadcastEmailActionReq message = new MsgCrisisBroadcastEmailActionReq();
        message.sosCtxId(sosCtxId);
        message.dateTime(new Date().getTime());
        message.itemId(actionId);
        message.subject(new AttrWString(params.getSubject()));
        message.body(new AttrWString(params.getContent()));
        // Name and address come from the same contact object, so when there is no sender both
        // fields stay unset, never only one of them.
        if (params.getFrom() != null) {
            message.fromName(new AttrWString(params.getFrom().getName()));
            message.fromAddress(new AttrWString(params.getFrom().getEmail()));
        }
        if (params.getReplyTo() != null) {
            message.replyToName(new AttrWString(params.getReplyTo().getName()));
            message.replyToAddress(new AttrWString(params.getReplyTo().getEmail()));
        }
        // Tags are sent as the text of their toString(), whatever kind of object the parameters
        // hold.
        Object tags = params.getTags();
        if (tags != null) {
            message.tags(new AttrWString(tags.toString()));
        }
        return gwHandler().sendMessage(message);
    }

    /**
     * Sends a report of the alert to the contacts and guests listed in the action parameters, with
     * the user's comment wrapped as a wide string.
     */
    public boolean sendReport(long sosCtxId, int itemId, ActionReportAlertParams params, String comment) {
        MsgSOSSendReportActionReq message = new MsgSOSSendReportActionReq();
        message.sosCtxId(sosCtxId);
        message.dateTime(new Date().getTime());
        message.itemId(itemId);
        message.recipients(params.attrContacts());
        message.guests(params.attrGuests());
        message.comment(new AttrWString(comment));
        return gwHandler().sendMessage(message);
    }

    /**
     * Sends an SMS action to the listed contacts and guests; unlike the other builders, it fills
     * actionId rather than itemId.
     */
    public boolean sendSms(long sosCtxId, int actionId, ActionSendSmsParams params) {
        MsgCrisisSendSmsActionReq message = new MsgCrisisSendSmsActionReq();
        message.sosCtxId(sosCtxId);
        message.dateTime(new Date().getTime());
        message.actionId(actionId);

        message.recipients(params.attrContacts());

        // An empty sender leaves the field unset rather than sending an empty value. getSender()
        // is dereferenced here, so it is expected to be non-null.
        if (!params.getSender().isEmpty()) {
            message.sender(new AttrWString(params.getSender()));
        }

        message.content(new AttrWString(params.getContent()));

        message.guests(params.attrGuests());

        return gwHandler().sendMessage(message);
    }

    /**
     * SMS broadcast request: sender and body are passed as plain strings, and tags, when present,
     * as their toString() text.
     */
    public boolean broadcastSms(long sosCtxId, int actionId, ActionBroadcastSmsParams params) {
        MsgCrisisBroadcastSmsActionReq message = new MsgCrisisBroadcastSmsActionReq();
        message.sosCtxId(sosCtxId);
        message.dateTime(new Date().getTime());
        message.itemId(actionId);

        message.sender(params.getSender());
        message.body(params.getContent());

        Object tags = params.getTags();
        if (tags != null) {
            message.tags(tags.toString());
        }

        return gwHandler().sendMessage(message);
    }

    /**
     * Asks the server to call a contact for a crisis item. There is no return value, so a failed
     * send is only logged.
     */
    public void sendCallContactReq(long alertId, int itemId, String name, String phoneNumber) {
        VeldaLiaLog.d("sendCallContactReq alertId: " + alertId + ", itemId: " + itemId + ", name: " + name + ", phoneNumber: " + phoneNumber);
        MsgCrisisCallContactReq msg = new MsgCrisisCallContactReq();
        msg.setAlertId(alertId);
        msg.setItemId(itemId);
        msg.setName(name);
        msg.setPhoneNumber(phoneNumber);

        // sendMessage returns false when the request could not be handed to the gateway.
        if (!gwHandler().sendMessage(msg)) {
            VeldaLiaLog.e("Send MsgCrisisCallContactReq failed");
        }

    }

    /**
     * Returns whether the PTT button may be shown for this alert, read from its context; an
     * unknown alert id gives false.
     */
    public boolean showPTTButton(long alertId) {
        AlertContext ctx = getAlertContextOrNull(alertId);
        if (null == ctx) {
            VeldaLiaLog.e("SOSManager.stopPlaying - Error : Trying to stop playing unknown alert context. CtxId = " + alertId);
            return false;
        } else {
            return ctx.canShowPTTButton();
        }
    }

    /**
     * Stores the PTT button flag in the alert's context; for an unknown id the call is only
     * logged.
     */
    public void showPTTButton(long alertId, boolean bCanShow) {
        AlertContext ctx = getAlertContextOrNull(alertId);
        if (null == ctx) {
            VeldaLiaLog.e("SOSManager.stopPlaying - Error : Trying to stop playing unknown alert context. CtxId = " + alertId);
        } else {
            ctx.canShowPTTButton(bCanShow);
        }
    }

    /**
     * Collects the guests of every stored "guests invited" event for the alert whose role matches.
     * A guest listed in several events is added once per event, so the result can hold duplicates.
     */
    public List<Guest> getGuestsAlreadyInvited(long alertId, int role) {
        LocalEventHandler evtHandler = new LocalEventHandler();
        List<Guest> guests = new ArrayList<>();
        for (Event event : evtHandler.getSosGuestsInvitedEvents(alertId)) {
            if (event.getActionGuestRole() == role) {
                guests.addAll(event.getGuestList());
            }
        }
        return guests;
    }

    /**
     * This method returns the gateway client handler.
     *
     * @return The instance of the GatewayClientHandler object.
     */
    public GatewayClientHandler gwHandler() {
        return mGwHandler;
    }

    /**
     * Creates the singleton on first use. The method is synchronized so that two threads calling
     * it first do not both run instantiate().
     */
    public static synchronized SOSManager get() {
        if (mInstance == null) {
            instantiate();
        }
        return mInstance;
    }

    /**
     * Builds an id from the user and the time: the user id fills the upper 32 bits, and the low 32
     * bits of the current time fill the lower ones. Example: user id 5 and time bits 0x1234 give 5
     * * 2^32 + 4660 = 21474841140. The notify calls elsewhere split such ids back into (int)(id >>
     * 32) and (int) id.
     */
    public static long generateSosContextId() {
        // The mask keeps only the low 32 bits, so the time part cannot spill into the user half;
        // it wraps every 2^32 ms, about 49.7 days.
        long time = System.currentTimeMillis() & 0xFFFFFFFFL;
        long userId = VeldaLiaSettingsProxy.userId();
        userId <<= 32;
        return userId + time;
    }

    /**
     * Returns the file named after the id with a .bin suffix, for example 21474841140.bin, inside
     * the private SOSFiles directory. It returns null when no application context is set. The file
     * itself is not created here.
     */
    public static File getSOSFile(long sosContextId) {
        final String filename = sosContextId + ".bin";
        Context ctx = VeldaLiaAppContext.getContext();
        if (ctx == null) {
            VeldaLiaLog.e("getSOSFile - Error : VeldaLia application context not defined");
            return null;
        }

        // Context.getDir creates the directory if it does not exist yet, with MODE_PRIVATE access.
        File sosDir = ctx.getDir(SOS_DIR, Context.MODE_PRIVATE);
        return new File(sosDir, filename);
    }

    public boolean isExerciseMode() {
        return mIsExerciseModeActivated;
    }

    /**
     * Only sets the flag; SOS contexts that were already created are not touched.
     */
    public void updateExerciseMode(boolean bEnable) {
        mIsExerciseModeActivated = bEnable;
        VeldaLiaLog.d("Exercise mode is now : " + (mIsExerciseModeActivated ? "activated" : "disabled"));
    }

    /**
     * Creates and registers each handler only while its field is still null, so a second call only
     * logs warnings. The gateway handler subscribes this object to the SOS management and crisis
     * management services. Always returns true.
     */
    private boolean init() {
        VeldaLiaLog.i("SOSManager.init ...");
        if (mGwHandler == null) {
            mGwHandler = new GatewayClientHandler();
            mGwHandler.mapCallbackInterface(this);
            mGwHandler.registerMsgService(MessageIds.Service.SVC_SOS_MNGT);
            mGwHandler.registerMsgService(MessageIds.Service.SVC_CRISIS_MNGT);
            mGwHandler.registerHandler();
        } else {
            VeldaLiaLog.w("SOSManager.init error - Init already done : mGwHandler already instantiated");
        }
        if (mLocalEventHandler == null) {
            mLocalEventHandler = new LocalEventHandler();
            mLocalEventHandler.mapCallbackInterface(this);
            mLocalEventHandler.registerHandler();
        } else {
            VeldaLiaLog.w("SOSManager.init error - Init already done : mEvtHandler already instantiated");
        }
        if (mMediaHandler == null) {
            mMediaHandler = new MediaHandler();
            mMediaHandler.mapCallbackInterface(this);
        }
        if (mSecurityRulesHandler == null) {
            mSecurityRulesHandler = new SecurityRulesHandler();
            mSecurityRulesHandler.registerHandler();
        }
        if (mSystemStateHandler == null) {
            mSystemStateHandler = new SystemStateHandler();
            mSystemStateHandler.registerHandler();
            mSystemStateHandler.mapCallbackInterface(this);
        }
        if (mLocalDBHandler == null) {
            mLocalDBHandler = new LocalDBHandler();
        }
        if (mCallHandler == null) {
            mCallHandler = new CallHandler();
            mCallHandler.registerHandler();
            mCallHandler.mapCallbackInterface(this);
        }
        VeldaLiaLog.i("SOSManager.init done");
        return true;
    }

    /**
     * The instance is stored before init() runs, so isInstantiated() already reports true while
     * the handlers are being created. get() ignores the boolean returned here.
     */
    private static boolean instantiate() {
        if (mInstance == null) {
            VeldaLiaLog.i("Instantiate");
            mInstance = new SOSManager();
            return mInstance.init();
        } else {
            VeldaLiaLog.e("Instantiate : instance already existing");
            return false;
        }
    }

    public static boolean isInstantiated() {
        return (mInstance != null);
    }

    /**
     * Mirrors one descriptor into the context list. A stopped alert only hands its stop event to
     * an existing context. An ongoing alert with no context gets a new one: FULL while fewer than
     * maxNumberOfFullyRegisteredAlerts unfinished FULL contexts exist, otherwise WITHOUT_FRAMES.
     * Example: with a limit of 2 and two unfinished FULL contexts, the new one is WITHOUT_FRAMES;
     * a limit of 0 always gives WITHOUT_FRAMES. Descriptors in any other state add nothing.
     */
    private void addAlertContextFromAlertDescriptor(AlertDescriptor alertDescriptor) {
        AlertContext alertCtx = getAlertContextOrNull(alertDescriptor.sosCtxId());
        if (alertDescriptor.isStopped()) {
            if (null != alertCtx) {
                alertCtx.setAlertStoppedEvent(alertDescriptor.stoppedAlertEvent());
            }
        } else if (alertDescriptor.isOngoing() && (null == alertCtx)) {
            int countFullRegisteredAlerts = 0;
            // Counting is skipped when the limit is 0, because that limit makes every new context
            // WITHOUT_FRAMES anyway.
            if (VeldaLiaSettingsProxy.maxNumberOfFullyRegisteredAlerts() != 0) {
                synchronized (mAlertContextList) {
                    for (AlertContext ctx : mAlertContextList) {
                        if (!ctx.getAlertContextStatus().isOver() && (ctx.getRegisterType() == MsgSOSRegisterReq.RegisterType.FULL)) {
                            countFullRegisteredAlerts++;
                        }
                    }
                }
            }
            if ((VeldaLiaSettingsProxy.maxNumberOfFullyRegisteredAlerts() != 0)
                    && (countFullRegisteredAlerts < VeldaLiaSettingsProxy.maxNumberOfFullyRegisteredAlerts())) {
                alertCtx = new AlertContext(MsgSOSRegisterReq.RegisterType.FULL);
            } else {
                alertCtx = new AlertContext(MsgSOSRegisterReq.RegisterType.WITHOUT_FRAMES);
            }
            // The context is listed only if create() succeeds. A failed creation leaves no entry,
            // so the next call for this descriptor tries again.
            if (alertCtx.create(alertDescriptor)) {
                addAlertContextToList(alertCtx);
            } else {
                VeldaLiaLog.e("addAlertContextFromAlertDescriptor - Error : Unable to create an Alert Context. CtxId = " + alertDescriptor.sosCtxId());
            }
        }
    }

    /**
     * Adds the context after pruning. Finished contexts are closed and removed in list order, but
     * only while the list holds five or more. Example: six entries with three finished lose two of
     * them (6 to 5 to 4), the loop stops at four, and the addition gives five. Unfinished contexts
     * are never pruned, so the list can still grow past five.
     */
    private void addAlertContextToList(AlertContext ctx) {
        VeldaLiaLog.i("addAlertContextToList, id:" + ctx.getAlertId());
        synchronized (mAlertContextList) {
            // Finished entries are gathered first and removed in a second loop, because removing
            // from the list while iterating over it would throw ConcurrentModificationException.
            List<AlertContext> alertContextsToRemove = new ArrayList<AlertContext>();
            for (AlertContext alertContext : mAlertContextList) {
                if (alertContext.getAlertContextStatus().isOver()) {
                    alertContextsToRemove.add(alertContext);
                }
            }
            for (AlertContext alertContext : alertContextsToRemove) {
                if (mAlertContextList.size() >= 5) {    // Drop finished contexts while the list holds 5 or more.
                    alertContext.close();
                    mAlertContextList.remove(alertContext);
                } else {
                    break;
                }
            }
            mAlertContextList.add(ctx);
        }
    }

    /**
     * Only alert-relative events count, and their relative id is the alert id. An existing
     * descriptor is updated from the event; otherwise a new one is filled from the event's fields
     * and stored under that id. The stopping user is read only from ALERT_STOPPED events, and only
     * when the descriptor is created.
     */
    private void addAlertDescriptorToMapFromEvent(Event event) {
        if (event.getRelativeEventType() == Event.RelativeEventType.ALERT_RELATIVE_EVENT) {
            long alertId = event.getRelativeEventId();
            AlertDescriptor actualAlertDescriptor = mAlertList.get(alertId);
            if (actualAlertDescriptor != null) {
                actualAlertDescriptor.Update(event);
            } else {
                AlertDescriptor alertDescriptor = new AlertDescriptor(event);
                alertDescriptor.sosCtxId(alertId);
                alertDescriptor.alertRuleId(event.getAlertRuleId());
                alertDescriptor.triggerModeUsed(event.getAlertTriggerMode());
                alertDescriptor.launchType(event.getAlertLaunchType());
                alertDescriptor.location(event.getAlertLocation());
                alertDescriptor.batteryLevel(event.getAlertBatteryLevel());
                // Location availability precedence: an explicit availability byte wins. Otherwise
                // a permission byte of 0 gives PERMISSION_DENIED and any other value gives
                // AVAILABLE. With neither byte, AVAILABLE is assumed.
                Byte alertLocationAvailability = event.getAlertLocationAvailability();
                Byte locationPermGranted = event.getAlertLocationPermissionGranted();
                if (alertLocationAvailability != null) {
                    alertDescriptor.locationAvailability(LocationAvailability.getFromValue(alertLocationAvailability));
                } else if (locationPermGranted != null) {
                    alertDescriptor.locationAvailability(locationPermGranted == 0 ? LocationAvailability.PERMISSION_DENIED : LocationAvailability.AVAILABLE);
                } else {
                    alertDescriptor.locationAvailability(LocationAvailability.AVAILABLE);
                }
                alertDescriptor.recordAudioPermissionGranted(event.getAlertRecordAudioPermissionGranted());
                if (event.getType() == Event.EventType.ALERT_STOPPED) {
                    alertDescriptor.stopUserId(event.getAlertTerminatingUserId());
                }
                mAlertList.put(alertId, alertDescriptor);
            }
        }
    }

    /**
     * Rebuilds descriptors from stored events in a fixed order. ONGOING events create descriptors
     * first. INVITE events only update descriptors that already exist, so they must follow step 1.
     * TRANSMITTER_LEFT and STOPPED events create or update. Entries already in mAlertList are
     * updated rather than replaced, unless the map was cleared beforehand.
     */
    private void buildAlertDescriptorMap() {
        VeldaLiaLog.d("BEGIN - buildAlertDescriptorMap");
        // We build the alert list from the events
        // 1 - get all events for live alert
        VeldaLiaLog.d("Get events ALERT_ONGOING");
        // The result is copied into a new ArrayList, so the loop works on its own snapshot of the
        // handler's list.
        List<Event> evtList = new ArrayList<Event>(mLocalEventHandler.getEvents(Event.EventType.ALERT_ONGOING));
        VeldaLiaLog.d("Get events ALERT_ONGOING count " + evtList.size());

        // 2 - complete alert description with these events
        for (Event evt : evtList) {
            addAlertDescriptorToMapFromEvent(evt);
            // If a context already holds a report for this alert, it is copied into the descriptor
            // right away through updateAlertEventReport.
            AlertContext alertContext = getAlertContextOrNull(evt.getRelativeEventId());
            if (null != alertContext) {
                AttrSOSReport report = alertContext.getSOSReport();
                if (report != null) {
                    updateAlertEventReport(alertContext.getAlertId(), report);
                }
            }
        }
        // 3 - complete alert description with the invite events
        VeldaLiaLog.d("Get events ALERT_INVITE");
        evtList = new ArrayList<Event>(mLocalEventHandler.getEvents(Event.EventType.ALERT_INVITE));
        VeldaLiaLog.d("Get events ALERT_INVITE count " + evtList.size());

        for (Event evt : evtList) {
            AlertDescriptor alertDescriptor = getAlertDescriptorFromId(evt.getRelativeEventId());
            if (alertDescriptor != null) {
                alertDescriptor.Update(evt);
            }
        }

        // 4 - get all ALERT_TRANSMITTER_LEFT events
        VeldaLiaLog.d("Get events ALERT_TRANSMITTER_LEFT");
        evtList = mLocalEventHandler.getEvents(Event.EventType.ALERT_TRANSMITTER_LEFT);
        VeldaLiaLog.d("Get events ALERT_TRANSMITTER_LEFT count " + evtList.size());

        for (Event evt : evtList) {
            addAlertDescriptorToMapFromEvent(evt);
        }

        // 5 - get all ALERT_STOPPED events
        VeldaLiaLog.d("Get events ALERT_STOPPED");
        evtList = mLocalEventHandler.getEvents(Event.EventType.ALERT_STOPPED);
        VeldaLiaLog.d("Get events ALERT_STOPPED count " + evtList.size());

        for (Event evt : evtList) {
            addAlertDescriptorToMapFromEvent(evt);
        }
        VeldaLiaLog.d("END - buildAlertDescriptorMap");
    }

    /**
     * Synchronized so that two rebuilds cannot interleave. Once descriptors and contexts are in
     * step, listeners receive LIST_UPDATED with zero arguments.
     */
    private synchronized void updateAlertMap() {
        buildAlertDescriptorMap();
        synchronizeAlertContextsWithAlertDescriptorMap();
        notify(SOSHandler.AlertEvent.LIST_UPDATED, null, 0, 0);
    }


    /**
     * Walks every descriptor by index, creating or updating its context, and then attaches action
     * lists from PLAN_BEGIN events. The plan step needs the contexts to exist, so it runs last.
     */
    private void synchronizeAlertContextsWithAlertDescriptorMap() {
        VeldaLiaLog.d("synchronize alert contexts");
        int alertDescriptorMapSize = mAlertList.size();
        for (int idx = 0; idx < alertDescriptorMapSize; idx++) {
            AlertDescriptor alertDescriptor = mAlertList.valueAt(idx);
            if (null != alertDescriptor) {
                addAlertContextFromAlertDescriptor(alertDescriptor);
            }
        }
        synchronizePlanBeginEventsWithAlertContexts();
    }

    /**
     * Each PLAN_BEGIN event for an alert that has a context sets that context's action list. When
     * several events exist for one alert, the last one returned wins.
     */
    private void synchronizePlanBeginEventsWithAlertContexts() {
        List<Event> planBeginEvents = mLocalEventHandler.getEvents(Event.EventType.PLAN_BEGIN);
        for (Event planBeginEvent : planBeginEvents) {
            if (planBeginEvent.getRelativeEventType() == Event.RelativeEventType.ALERT_RELATIVE_EVENT) {
                AlertContext alertContext = getAlertContextOrNull(planBeginEvent.getRelativeEventId());
                if (null != alertContext) {
                    alertContext.setActionList(planBeginEvent.getActions());
                }
            }
        }
    }


    public SOSContext getSOSContext() {
        return mActiveSOSContext;
    }

    /**
     * Returns 0 when no SOS is being transmitted.
     */
    public long getSOSContextId() {
        if (isSOSActive()) {
            return mActiveSOSContext.getAlertId();
        }
        return 0L;
    }


    /**
     * Creates the single active SOS context and persists it as JSON in the sosInProgress setting.
     * onMsgSosFrameResp reads that setting to resume after the context is lost, and the stop and
     * failure paths reset it to an empty string. Listeners receive SOS with START. If an SOS is
     * already active, the method only warns.
     */
    private void initiateSOS(byte triggerMode, long sosCtxId, int areaId, AttrObjectId alertRuleId, boolean isExerciseMode, AlertInteractionMode alertInteractionMode) {
        VeldaLiaLog.d("InitiateSOS ...");
        // Stop if SOS already in progress
        if (mActiveSOSContext != null) {
            VeldaLiaLog.w("InitiateSOS : a SOS context is already active. No need to create a new one");
        } else {
            mActiveSOSContext = new SOSContext();
            mActiveSOSContext.create(triggerMode, sosCtxId, areaId, alertRuleId, isExerciseMode, alertInteractionMode);
            mSOSContextList.add(mActiveSOSContext);
            VeldaLiaSettingsProxy.sosInProgress(VeldaLiaJson.toJson(SOSContext.class, mActiveSOSContext));
            notify(SOSHandler.AlertEvent.SOS, null, SOSHandler.SosEvent.START.ordinal(), 0);
            VeldaLiaLog.d("InitiateSOS done");
        }
    }


    /**
     * Passes the registration answer to the matching alert context. If the context then reports an
     * error, listeners get an ALERT notification carrying the id split into its high and low 32
     * bits.
     */
    private void onMsgSosRegisterResp(MsgSOSRegisterResp msg) {

        AlertContext ctx = getAlertContextOrNull(msg.sosCtxId());
        if (null != ctx) {
            ctx.onMsgSOSRegisterResp(msg);
            if (ctx.isInError()) {
                getAlertDescriptorFromId(ctx.getAlertId());
                notify(SOSHandler.AlertEvent.ALERT, null, (int) (ctx.getAlertId() >> 32), (int) (ctx.getAlertId()));
            }
        } else {
            VeldaLiaLog.w("onMsgSosRegisterResp - Warning : No existing context for this message SOSRegisterResp. CtxId = " + msg.sosCtxId());
        }
    }

    /**
     * Frame answers go first to a sent SOS with the same id, then to a received-alert context.
     * With neither, the alert is treated as lost. If no SOS is persisted, or a partner id is set,
     * an end frame tells the server the context is gone. Otherwise the persisted SOS is restarted
     * under a new id, with the RESUMPTION trigger and its saved interaction mode.
     */
    private void onMsgSosFrameResp(MsgSOSFrameResp msg) {
        for (SOSContext ctx : mSOSContextList) {
            if (msg.sosCtxId() == ctx.getAlertId()) {
                ctx.onMsgSosFrameResp(msg);
                return;
            }
        }
        AlertContext ctx = getAlertContextOrNull(msg.sosCtxId());
        if (null != ctx) {
            ctx.onMsgSOSFrameResp(msg);
        } else {
            VeldaLiaLog.w("onMsgSosFrameResp - Warning : No existing context for this message SosFrameResp. CtxId = " + msg.sosCtxId());
            if ((VeldaLiaSettingsProxy.sosInProgress().isEmpty()) || (VeldaLiaSettingsProxy.partnerId() != 0)) {
                sendSOSEndFrameForLostContext(msg.sosCtxId());
            } else {
                // A null result from fromJson leads to neither an end frame nor a restart.
                SOSContext sosCtx = VeldaLiaJson.fromJson(SOSContext.class, VeldaLiaSettingsProxy.sosInProgress());
                if (null != sosCtx) {
                    // This startSOS overload still requires a current alert rule and no active
                    // SOS, so the resumption can be declined.
                    startSOS(generateSosContextId(), TriggerMode.RESUMPTION.getValue(), sosCtx.getAlertInteractionMode());
                }
            }
        }
    }

    /**
     * Frame indications concern received alerts only, so the sent SOS contexts are not searched.
     */
    private void onMsgSosFrameInd(MsgSOSFrameInd msg) {
        AlertContext ctx = getAlertContextOrNull(msg.sosCtxId());
        if (null != ctx) {
            ctx.onMsgSOSFrameInd(msg);
        } else {
            VeldaLiaLog.w("onMsgSosFrameInd - Warning : No existing context for this message SOSRegisterResp. CtxId = " + msg.sosCtxId());
        }
    }
    /**
     * A report for this device's own SOS goes to that context and stops there. Otherwise it is
     * passed to the alert context, if any, and stored in the alert's descriptor, if one exists.
     */
    private void onMsgSosReportInd(MsgSOSReportInd msg) {
        for (SOSContext ctx : mSOSContextList) {
            if (msg.sosCtxId() == ctx.getAlertId()) {
                ctx.onMsgSosReportInd(msg);
                return;
            }
        }
        AlertContext ctx = getAlertContextOrNull(msg.sosCtxId());
        if (null != ctx) {
            ctx.onMsgSOSReportInd(msg);
        }
        updateAlertEventReport(msg.sosCtxId(), msg.sosReport());
    }

    /**
     * A result of 1 is success; any other value notifies JOINED_KO.
     */
    private void onMsgSOSJoinResp(MsgSOSJoinResp msg) {
        SOSHandler.SosEvent evtId = SOSHandler.SosEvent.JOINED_OK;
        if (msg.result() != 1) {
            evtId = SOSHandler.SosEvent.JOINED_KO;
        }
        notify(SOSHandler.AlertEvent.SOS, null, evtId.ordinal(), 0);
    }


    /**
     * For the matching sent SOS, a result other than 1 closes and removes the context, clears the
     * persisted SOS and the active context, and notifies STOP. A result of 1 passes the answer on
     * and notifies START_RESP. Returning right after the removal keeps the for-each loop from
     * advancing over a list it has just modified.
     */
    private void onMsgSosStartResp(MsgSOSStartResp msg) {
        for (SOSContext ctx : mSOSContextList) {
            if (msg.sosCtxId() == ctx.getAlertId()) {
                if (msg.result() != 1) {
                    VeldaLiaLog.i("Start SOS result form Server :  Not A Success");
                    ctx.onMsgSosStartResp(msg);
                    ctx.close();
                    mSOSContextList.remove(ctx);
                    VeldaLiaSettingsProxy.sosInProgress("");
                    mActiveSOSContext = null;
                    notify(SOSHandler.AlertEvent.SOS, null, SOSHandler.SosEvent.STOP.ordinal(), 0);
                    return;
                }
                ctx.onMsgSosStartResp(msg);
                notify(SOSHandler.AlertEvent.SOS, null, SOSHandler.SosEvent.START_RESP.ordinal(), 0);
                return;
            }
        }
        VeldaLiaLog.w("onMsgSosStartResp - Warning : No existing context for this message SOSStartReq. CtxId = " + msg.sosCtxId());
    }

    /**
     * Removing the pending entry matches the answer to its request and ends its tracking in one
     * step. The outcome is only logged, with the item id taken from the stored request.
     */
    private void onMsgCrisisActionResp(MsgCrisisActionResp msg) {
        int localCmdId = msg.actionLocalId();

        PendingActionRequest<MsgCrisisActionReq> actionReq = mPendingActionUpdateRequests.remove(localCmdId);

        if (actionReq == null) {
            VeldaLiaLog.w("Warning: received an action response, but could not find the associated request. Local id: " + localCmdId);
            return;
        } else {
            int actionId = actionReq.getItemId();

            if (msg.result() == ActionResult.SUCCESS) {
                VeldaLiaLog.v("onMsgCrisisActionResp " + actionId + " - Result = SUCCESS");
            } else {
                VeldaLiaLog.w("onMsgCrisisActionResp " + actionId + " - Result = OTHER");
            }
        }
    }

    /**
     * The alert context must be known before the pending invite is looked up, so the entry is
     * removed only in that case. The result is reported back as the item's status, COMPLETED on
     * SUCCESS and FAILED otherwise; that report is itself a new action request through
     * sendAlertAction.
     */
    private void onMsgInviteGroupResp(MsgInviteGroupResp msg) {

        int exchangeId = msg.getExchangeId();
        AlertContext alertContext = getAlertContextOrNull(msg.sosCtxId());
        if (alertContext != null) {
            PendingActionRequest actionReq = mPendingInviteRequests.remove(exchangeId);
            if (actionReq == null) {
                VeldaLiaLog.w("Warning: received a group invite response, but could not find the associated request. Exchange id: " + exchangeId);
                return;
            } else {
                int actionId = actionReq.getItemId();

                if (msg.result() == ActionResult.SUCCESS) {
                    sendAlertAction(alertContext.getAlertId(), actionId, ActionStatus.COMPLETED, "");
                    VeldaLiaLog.v("onMsgInviteGroupResp - Result = Success.");
                } else {
                    sendAlertAction(alertContext.getAlertId(), actionId, ActionStatus.FAILED, "");
                    VeldaLiaLog.w("onMsgInviteGroupResp - Result = Invite failed, result : " + msg.result());
                }
            }
        }
    }

    /**
     * Same handling as onMsgInviteGroupResp, applied to guest invitations.
     */
    private void onMsgInviteGuestsResp(MsgInviteGuestsResp msg) {
        int exchangeId = msg.getExchangeId();
        AlertContext alertContext = getAlertContextOrNull(msg.sosCtxId());
        if (alertContext != null) {
            PendingActionRequest actionReq = mPendingInviteRequests.remove(exchangeId);
            if (actionReq == null) {
                VeldaLiaLog.w("Warning: received a guests invite response, but could not find the associated request. Exchange id: " + exchangeId);
                return;
            } else {
                int actionId = actionReq.getItemId();
                if (msg.result() == ActionResult.SUCCESS) {
                    sendAlertAction(alertContext.getAlertId(), actionId, ActionStatus.COMPLETED, "");
                    VeldaLiaLog.v("onMsgInviteGuestsResp - Result = Success.");
                } else {
                    sendAlertAction(alertContext.getAlertId(), actionId, ActionStatus.FAILED, "");
                    VeldaLiaLog.w("onMsgInviteGuestsResp - Result = Invite failed, result : " + msg.result());
                }
            }
        }
    }


    /**
     * This method stops the SOS context
     */
    private void stopSOSCtx(long sosCtxId) {
        // Stops the matching sent SOS. If it is the active one, ambience is turned off through the
        // call handler and the active reference is cleared. The context is then confirmed stopped,
        // closed and removed, and the persisted SOS is cleared. The immediate return avoids
        // continuing a for-each loop over the list just modified.
        for (SOSContext ctx : mSOSContextList) {
            if (sosCtxId == ctx.getAlertId()) {
                if ((null != mActiveSOSContext) && (mActiveSOSContext.getAlertId() == sosCtxId)) {
                    mCallHandler.setAmbienceOff();
                    mActiveSOSContext = null;
                }
                ctx.onStopConfirmed();
                ctx.close();
                mSOSContextList.remove(ctx);
                VeldaLiaSettingsProxy.sosInProgress("");
                return;
            }
        }
        VeldaLiaLog.w("SOSManager.stopSOSCtx - Warning : No existing context for this CtxId = " + sosCtxId);
    }


    /**
     * Listeners get STOP even when there is no active SOS. The context is only asked to stop and
     * is detached from mActiveSOSContext. It stays in mSOSContextList until stopSOSCtx removes it,
     * which happens on an ALERT_TRANSMITTER_LEFT event for its id.
     */
    public void leaveSOS() {
        VeldaLiaLog.d("leaveSOS ...");
        notify(SOSHandler.AlertEvent.SOS, null, SOSHandler.SosEvent.STOP.ordinal(), 0);
        if (null == mActiveSOSContext) {
            VeldaLiaLog.e("leaveSOS : No active SOS context. This departure is discarded");
        } else {
            mActiveSOSContext.requestStop();
            mActiveSOSContext = null;
            VeldaLiaLog.d("leaveSOS done");
        }
    }

    /**
     * Asks the server to join a received alert. The outcome arrives as MsgSOSJoinResp and becomes
     * JOINED_OK or JOINED_KO.
     */
    public void joinAlert(long sosCtxId) {
        final MsgSOSJoinReq msg = new MsgSOSJoinReq();
        msg.sosCtxId(sosCtxId);
        gwHandler().sendMessage(msg);
    }

    /**
     * Applies only to this device's own active SOS; without one, the call does nothing.
     */
    public void sendQualification(byte localQualif) {
        if (null != mActiveSOSContext) {
            mActiveSOSContext.sendQualification(localQualif);
        }
    }

    /**
     * getAlertContextFromId returns null for an id that has neither a context nor a stopped
     * descriptor. This method and the next three use that result directly, so they need a known
     * alert id.
     */
    public void sendQualificationFromReceiver(long alertId, byte localQualif) {
        final AlertContext ctx = getAlertContextFromId(alertId);
        ctx.sendQualificationFromReceiver(localQualif);
    }

    public void interruptAlertFromId(long alertId, AlertEndReason reason) {
        final AlertContext ctx = getAlertContextFromId(alertId);
        ctx.interruptSOSAlert(reason);
    }

    public void stopAlertFromId(long alertId) {
        final AlertContext ctx = getAlertContextFromId(alertId);
        ctx.stopSOSAlert();
    }

    /**
     * Marks the user as present, then gives this alert full registration. If the context was not
     * already FULL, the unfinished FULL context with the oldest last full-registration time is
     * demoted to WITHOUT_FRAMES, and this one is promoted. When such a context exists, the number
     * of FULL contexts stays the same.
     */
    public void sendIsPresent(long alertId) {
        final AlertContext ctx = getAlertContextFromId(alertId);
        ctx.sendIsPresent();
        if (ctx.getRegisterType() != MsgSOSRegisterReq.RegisterType.FULL) {
            AlertContext ctxToRemoveHisFullRegistration = null;
            synchronized (mAlertContextList) {
                for (AlertContext iterAlertCtx : mAlertContextList) {
                    if (!iterAlertCtx.getAlertContextStatus().isOver() && (iterAlertCtx.getRegisterType() == MsgSOSRegisterReq.RegisterType.FULL)) {
                        if ((null == ctxToRemoveHisFullRegistration) || (iterAlertCtx.getLastFullRegisterDateTime() < ctxToRemoveHisFullRegistration.getLastFullRegisterDateTime())) {
                            ctxToRemoveHisFullRegistration = iterAlertCtx;
                        }
                    }
                }
            }
            if (null != ctxToRemoveHisFullRegistration) {
                ctxToRemoveHisFullRegistration.setRegisterType(MsgSOSRegisterReq.RegisterType.WITHOUT_FRAMES);
            }
            ctx.setRegisterType(MsgSOSRegisterReq.RegisterType.FULL);
        }
    }

    /**
     * Starts an SOS under a freshly generated context id.
     */
    public void startSOS(byte triggerMode, AlertInteractionMode mode) {
        startSOS(generateSosContextId(), triggerMode, mode);
    }

    /**
     * Starts an SOS only when the security rules hold a current alert rule, using that rule's
     * geographic area and rule id. Otherwise a client log state is sent and nothing starts.
     */
    public void startSOS(long sosCtxId, byte triggerMode, AlertInteractionMode alertInteractionMode) {
        if (mSecurityRulesHandler.hasCurrentAlertRule()) {
            startSOS(triggerMode, sosCtxId, mSecurityRulesHandler.getCurrentAlertGeographicAreaId(), mSecurityRulesHandler.getCurrentAlertRuleId(), alertInteractionMode);
        } else {
            mSecurityRulesHandler.sendClientLogState("SOSManager", "User is Not protected", "Start with triggerMode " + triggerMode + " SOS Canceled");
            VeldaLiaLog.i("startSOS - User is Not protected - Start SOS Canceled");
        }
    }

    /**
     * Returns early while an SOS is active, so the duplicate check in initiateSOS is not reached
     * in that case. After creating the context, it may open the transmitter screen.
     * FLAG_ACTIVITY_NEW_TASK is required when an activity is started from a context that is not an
     * activity.
     */
    public void startSOS(byte triggerMode, long sosCtxId, int geographicAreaId, AttrObjectId alertRuleId, AlertInteractionMode alertInteractionMode) {
        VeldaLiaLog.i("startSOS with triggermode: " + triggerMode + " and sosContextId: " + sosCtxId);
        if (isSOSActive()) {
            VeldaLiaLog.i("cancel - SOS already active");
            return;
        }
        initiateSOS(triggerMode, sosCtxId, geographicAreaId, alertRuleId, mIsExerciseModeActivated, alertInteractionMode);
        if (AppConfiguration.canShowAlertTransmitterScreenAutomatically()) {
            VeldaLiaLog.d("Start SOS : show the transmitting view");
            Class transmitterClass = null;
            try {
                transmitterClass = Class.forName("com.veldalia.appactivities.alert.transmitter.AlertTransmitterActivity");
            } catch (Exception e) {
            }
            Intent intent = new Intent(VeldaLiaAppContext.getContext(), transmitterClass);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            VeldaLiaAppContext.getContext().startActivity(intent);
        }
    }

    public boolean isSOSActive() {
        return (mActiveSOSContext != null);
    }

    /**
     * Stops playback of one alert; an unknown id is only logged.
     */
    public void stopPlaying(long alertId) {
        AlertContext ctx = getAlertContextOrNull(alertId);
        if (null == ctx) {
            VeldaLiaLog.e("SOSManager.stopPlaying - Error : Trying to stop playing unknown alert context. CtxId = " + alertId);
        } else {
            ctx.stopPlaying();
        }
    }

    /**
     * Before one alert plays, its own voice memo reading is stopped, and every other alert context
     * is told to stop playing.
     */
    private void stopPlayingAllAlertContextsAndPTTExcept(AlertContext exceptCtx) {
        stopReadingVoiceMemo(exceptCtx.getAlertId());
        synchronized (mAlertContextList) {
            for (AlertContext ctx : mAlertContextList) {
                if (ctx != exceptCtx) {
                    ctx.stopPlaying();
                }
            }
        }
    }

    /**
     * Stops every other alert's playback first, then starts live playback. Returns false for an
     * unknown id, otherwise the context's own result.
     */
    public boolean startPlayingLive(long alertId) {
        AlertContext ctx = getAlertContextOrNull(alertId);
        if (null == ctx) {
            VeldaLiaLog.e("SOSManager.startPlayingLive - Error : Trying to start playing unknown alert context. CtxId = " + alertId);
            return false;
        } else {
            stopPlayingAllAlertContextsAndPTTExcept(ctx);
            return ctx.startPlayingLive();
        }
    }

    /**
     * Same as startPlayingLive, except that playback starts at the given offset in seconds.
     */
    public boolean startPlaying(long alertId, int offsetSeconds) {
        AlertContext ctx = getAlertContextOrNull(alertId);
        if (null == ctx) {
            VeldaLiaLog.e("SOSManager.startPlaying - Error : Trying to start playing unknown alert context. CtxId = " + alertId);
            return false;
        } else {
            stopPlayingAllAlertContextsAndPTTExcept(ctx);
            return ctx.startPlaying(offsetSeconds);
        }
    }

    /**
     * Stores the report in the alert's descriptor; an unknown id is ignored.
     */
    public void updateAlertEventReport(long sosCtxId, AttrSOSReport report) {
        AlertDescriptor alertDesc = mAlertList.get(sosCtxId);
        if (null != alertDesc) {
            alertDesc.updateReport(report);
        }
    }

    /**
     * Same as the offset variant, but without an offset argument.
     */
    public boolean startPlaying(long alertId) {
        AlertContext ctx = getAlertContextOrNull(alertId);
        if (null == ctx) {
            VeldaLiaLog.e("SOSManager.startPlaying - Error : Trying to start playing unknown alert context. CtxId = " + alertId);
            return false;
        } else {
            stopPlayingAllAlertContextsAndPTTExcept(ctx);
            return ctx.startPlaying();
        }
    }

    /**
     * Returns the existing context. For an alert known only as stopped, it first creates a FULL
     * context from the stop event and lists it. Otherwise it returns null.
     */
    public AlertContext getAlertContextFromId(long alertId) {
        AlertContext ctx = getAlertContextOrNull(alertId);
        AlertDescriptor alertDesc = getAlertDescriptorFromId(alertId);
        // If the alert context is not known and the alert has been stopped, we create one.
        if ((null == ctx) && (null != alertDesc) && alertDesc.isStopped()) {
            ctx = new AlertContext(MsgSOSRegisterReq.RegisterType.FULL);
            ctx.createStopped(alertId, alertDesc.stoppedAlertEvent());
            addAlertContextToList(ctx);
        }
        return ctx;
    }

    /**
     * Linear search under the list lock; returns the first context with the id, or null.
     */
    public AlertContext getAlertContextOrNull(long alertId) {
        synchronized (mAlertContextList) {
            for (AlertContext ctx : mAlertContextList) {
                if (ctx.getAlertId() == alertId) {
                    return ctx;
                }
            }
        }
        return null;
    }

    /**
     * Reserves the next local id, sends the request under it, and returns the id so callers can
     * relate later updates to it. The id is returned even when the send fails.
     */
    public int sendAlertAction(long alertId, int actionId, ActionStatus desiredStatus, String comment) {
        VeldaLiaLog.i("Send alert action - alert " + alertId + " item " + actionId + " comment \"" + comment + "\"");
        mActionLocalId++;    // Generate a new local identifier

        sendAlertActionRequest(alertId, mActionLocalId, actionId, desiredStatus, comment);

        return mActionLocalId;
    }

    /**
     * The request carries how many action events are already stored for this item in the alert.
     * For example, two stored events for item 7 give itemCurrentStateInc 2. Only a successful send
     * records the request as pending for onMsgCrisisActionResp.
     */
    private void sendAlertActionRequest(long alertId, int actionLocalId, int itemId, ActionStatus desiredStatus, String comment) {
        VeldaLiaLog.d("Send crisis action request - alert " + alertId + " action " + actionLocalId + " item " + itemId + " comment \"" + comment + "\"");

        // Request the number of times this item has already been processed
        List<Event> actionEvts = mLocalEventHandler.getAlertActionEvents(alertId);
        int currentItemIterations = 0;
        for (Event actionEvt : actionEvts) {
            if (actionEvt.getActionItemId() == itemId) {
                currentItemIterations++;
            }
        }

        Date date = new Date();
        AttrWString attrComment = new AttrWString(comment);
        MsgCrisisActionReq request = new MsgCrisisActionReq();
        request.actionLocalId(actionLocalId);
        request.actionDateTime(date.getTime());
        request.sosCtxId(alertId);
        request.itemId(itemId);
        request.itemCurrentStateInc(currentItemIterations);
        request.requestedState(desiredStatus.getValue());
        request.comment(attrComment);

        if (gwHandler().sendMessage(request)) {
            mPendingActionUpdateRequests.put(actionLocalId, new PendingActionRequest<MsgCrisisActionReq>(itemId, request));
        } else {
            VeldaLiaLog.e("Error: failed to send the alert action update");
        }
    }

    /**
     * Invites a group with the given role as a byte, setting the optional message only when it is
     * not null. A successful send records the request under its exchange id, so the response can
     * report the item's status.
     */
    public boolean inviteGroup(long alertId, int actionId, int idGroup, int role, String message) {
        VeldaLiaLog.i("Invite group " + idGroup + " to join this sos.");
        MsgInviteGroupReq req = new MsgInviteGroupReq();
        req.sosCtxId(alertId);
        req.groupId(idGroup);
        req.inviteRole((byte) role);
        if (message != null) {
            req.inviteMessage(message);
        }
        if (gwHandler().sendMessage(req)) {
            mPendingInviteRequests.put(req.getExchangeId(), new PendingActionRequest<>(actionId, req));
            return true;
        } else {
            VeldaLiaLog.e("Error: failed to send the invite");
            return false;
        }
    }

    /**
     * Invites the guests from the parameters, with the same pending tracking as inviteGroup.
     */
    public boolean inviteGuests(long alertId, int actionId, ActionInviteGuestsParams params) {
        VeldaLiaLog.i("Invite guests to join this sos.");
        MsgInviteGuestsReq req = new MsgInviteGuestsReq();
        req.sosCtxId(alertId);
        req.role((byte) params.getRole());
        req.message(params.getMessage());
        req.guests(params.attrGuests());
        if (gwHandler().sendMessage(req)) {
            mPendingInviteRequests.put(req.getExchangeId(), new PendingActionRequest<>(actionId, req));
            return true;
        } else {
            VeldaLiaLog.e("Error: failed to send the invite");
            return false;
        }
    }

    /**
     * Builds an end frame with reason CONTEXT_LOST_ORIGIN_SIDE for an alert this device no longer
     * knows, with global and type ids 0. The frame is sent only while the gateway is connected;
     * otherwise it is dropped.
     */
    private void sendSOSEndFrameForLostContext(long alertId) {
        Date date = new Date();

        AttrSOSEnd endAttr = new AttrSOSEnd();
        endAttr.setEndReason(AlertEndReason.CONTEXT_LOST_ORIGIN_SIDE);

        AttrSOSFrame sosFrame = new AttrSOSFrame();
        sosFrame.setAlertId(alertId);
        sosFrame.setSosFrameDateTime(date.getTime());
        sosFrame.setSosFrameGlobalId(0);
        sosFrame.setSosFrameTypeId(0);
        sosFrame.setSosFrameType((byte) 0x1E);   // end
        sosFrame.setSosFrameData(endAttr);

        if (gwHandler().isConnected()) {
            MsgSOSFrameReq message = new MsgSOSFrameReq();
            message.sosCtxId(alertId);
            message.sosFrame(sosFrame);
            gwHandler().sendMessage(message);
        }
    }

    /**
     * Stops the alert's playback before reading its voice memo. The descriptor is used directly,
     * so the alert id must already be in mAlertList.
     */
    public void readVoiceMemo(long alertId) {
        stopPlaying(alertId);
        AlertDescriptor alertDesc = getAlertDescriptorFromId(alertId);
        alertDesc.readVoiceMemo();
    }

    /**
     * Requests the memo's media by event id and attachment id. onLoadingMediaProgress later
     * notifies VOICE_MEMO_DOWNLOADED once the matching file is available.
     */
    public void downloadVoiceMemo(long alertId) {
        AlertDescriptor alertDesc = getAlertDescriptorFromId(alertId);
        if (null != alertDesc) {
            mMediaHandler.getEventMedia(alertDesc.getVoiceMemoEventId(), alertDesc.getVoiceMemoMediaAttachmentId());
        }
    }

    public void stopReadingVoiceMemo(long alertId) {
        AlertDescriptor alertDesc = getAlertDescriptorFromId(alertId);
        if (null != alertDesc) {
            alertDesc.stopReadingVoiceMemo();
        }
    }

    public AlertDescriptor getAlertDescriptorFromId(long alertId) {
        return mAlertList.get(alertId);
    }

    /**
     * Returns the live map itself rather than a copy, so callers see later rebuilds and clears.
     */
    public LongSparseArray<AlertDescriptor> getAlertList() {
        VeldaLiaLog.d("getAlertList");
        return mAlertList;
    }

    /**
     * Counts descriptors that have a live alert event (a non-zero id) and no stop event.
     */
    public int getNumberOfLiveAlerts() {
        int activeAlertCount = 0;
        int alertCount = mAlertList.size();
        for (int idx = 0; idx < alertCount; idx++) {
            AlertDescriptor alert = mAlertList.valueAt(idx);
            if (null != alert) {
                if ((alert.liveAlertEvtId() != 0) && (null == alert.stoppedAlertEvent())) {
                    activeAlertCount++;
                }
            }
        }

        return activeAlertCount;
    }

    /**
     * Clearing first drops descriptors whose events are gone, because updateAlertMap only adds or
     * updates entries.
     */
    public void refreshAlertList() {
        VeldaLiaLog.d("refreshAlertList");
        // Clear the list
        mAlertList.clear();

        // Repopulate the list
        updateAlertMap();
    }

    /**
     * Returns false for an unknown alert as well as when its context reports no connection.
     */
    public boolean getConnectionState(long alertId) {
        boolean connectionOn = false;

        synchronized (mAlertContextList) {
            for (AlertContext ctx : mAlertContextList) {
                if (ctx.getAlertId() == alertId) {
                    connectionOn = ctx.isConnectionOn();
                    break;
                }
            }
        }

        return connectionOn;
    }

    /**
     * Rekeys the descriptors by event time. LongSparseArray keeps its keys sorted, so index order
     * runs oldest first. Two descriptors with the same time share a key, and the one met later
     * replaces the earlier one.
     */
    public LongSparseArray<AlertDescriptor> getTimeOrderedAlertDescriptorMap() {
        LongSparseArray<AlertDescriptor> timeOrderedAlertList;
        timeOrderedAlertList = new LongSparseArray<AlertDescriptor>();

        VeldaLiaLog.d("getTimeOrderedAlertDescriptorMap");
        int alertDescriptorMapSize = mAlertList.size();
        for (int idx = 0; idx < alertDescriptorMapSize; idx++) {
            AlertDescriptor alertDescriptor = mAlertList.valueAt(idx);
            if (null != alertDescriptor) {
                timeOrderedAlertList.put(alertDescriptor.eventDateTime(), alertDescriptor);
            }
        }

        return (timeOrderedAlertList);
    }

    /////////////////////////////////////////////////////////////////
    //
    // INTERFACE: IGatewayClientListener
    //
    /////////////////////////////////////////////////////////////////
    @Override
    public void onGtwMessageReceived(GatewayClientMessage message) {
        // Is this a SOS start response ?
        if (message instanceof MsgSOSStartResp) {
            // Only the first matching message type is handled; messages of any other type are
            // ignored.
            onMsgSosStartResp((MsgSOSStartResp) message);
        } else

        // Is this a SOS frame response ?
        if ((message instanceof MsgSOSFrameResp)) {
            onMsgSosFrameResp((MsgSOSFrameResp) message);
        } else

        // Is this a SOS register response ?
        if ((message instanceof MsgSOSRegisterResp)) {
            onMsgSosRegisterResp((MsgSOSRegisterResp) message);
        } else

        // Is this a SOS frame ind ?
        if ((message instanceof MsgSOSFrameInd)) {
            onMsgSosFrameInd((MsgSOSFrameInd) message);
        } else

        // Is this a SOS report ind ?
        if ((message instanceof MsgSOSReportInd)) {
            onMsgSosReportInd((MsgSOSReportInd) message);
        } else
        if (message instanceof MsgSOSJoinResp) {
            onMsgSOSJoinResp((MsgSOSJoinResp) message);
        }
        else if(message instanceof MsgCrisisActionResp) {
            onMsgCrisisActionResp((MsgCrisisActionResp) message);
        }
        else if(message instanceof MsgInviteGroupResp) {
            onMsgInviteGroupResp((MsgInviteGroupResp) message);
        }
        else if(message instanceof MsgInviteGuestsResp) {
            onMsgInviteGuestsResp((MsgInviteGuestsResp) message);
        }
    }

    /////////////////////////////////////////////////////////////////
    //
    // INTERFACE: IGatewayClientListener
    //
    /////////////////////////////////////////////////////////////////
    @Override
    public void onGtwStatusChanged(GatewayClientManager.GatewayClientStatus newStatus) {

    }

    /////////////////////////////////////////////////////////////////
    //
    // INTERFACE: ILocalEventListener
    //
    /////////////////////////////////////////////////////////////////
    @Override
    public void onEventNotification(Event newEvent) {
        // Only alert-relative events are handled. ONGOING and TRANSMITTER_LEFT raise SOS
        // notifications, and TRANSMITTER_LEFT also stops a matching sent SOS. ONGOING,
        // TRANSMITTER_LEFT and STOPPED then refresh the descriptor, its context, its invites and
        // its plan actions before an ALERT notification. INVITE, PLAN_BEGIN and ACTION have their
        // own branches.
        VeldaLiaLog.v("onEventNotification " + newEvent.getType());
        if (newEvent.getRelativeEventType() == Event.RelativeEventType.ALERT_RELATIVE_EVENT) {
            long alertId = newEvent.getRelativeEventId();

            if (newEvent.getType() == Event.EventType.ALERT_ONGOING) {
                VeldaLiaLog.d("onEventNotification : Alert Ongoing");
                notify(SOSHandler.AlertEvent.SOS, null, SOSHandler.SosEvent.RECEIVED_START.ordinal(), 0);
            } else if (newEvent.getType() == Event.EventType.ALERT_TRANSMITTER_LEFT) {
                VeldaLiaLog.d("onEventNotification : SOS Terminated");
                notify(SOSHandler.AlertEvent.SOS, null, SOSHandler.SosEvent.RECEIVED_STOP.ordinal(), 0);
                stopSOSCtx(alertId);
            }

            // The descriptor is updated before the context is derived from it, and the context
            // must exist before plan actions can be attached to it; hence this order.
            if ((newEvent.getType() == Event.EventType.ALERT_ONGOING)
                    || (newEvent.getType() == Event.EventType.ALERT_TRANSMITTER_LEFT)
                    || (newEvent.getType() == Event.EventType.ALERT_STOPPED)) {
                addAlertDescriptorToMapFromEvent(newEvent);
                AlertDescriptor alertDescriptor = mAlertList.get(alertId);
                if (null != alertDescriptor) {
                    addAlertContextFromAlertDescriptor(alertDescriptor);
                    List<Event> inviteEvents = mLocalEventHandler.getEvents(Event.EventType.ALERT_INVITE, Event.RelativeEventType.ALERT_RELATIVE_EVENT, alertId);
                    for (Event inviteEvent : inviteEvents) {
                        alertDescriptor.Update(inviteEvent);
                    }
                    AlertContext alertContext = getAlertContextOrNull(alertId);
                    if (null != alertContext) {
                        List<Event> planBeginEvents = mLocalEventHandler.getEvents(Event.EventType.PLAN_BEGIN, Event.RelativeEventType.ALERT_RELATIVE_EVENT, alertId);
                        for (Event planBeginEvent : planBeginEvents) {
                            alertContext.setActionList(planBeginEvent.getActions());
                        }
                    }
                }
                // The alert id travels as two ints, its high and low 32 bits.
                notify(SOSHandler.AlertEvent.ALERT, newEvent, (int) (alertId >> 32), (int) alertId);
            }
            if (newEvent.getType() == Event.EventType.ALERT_INVITE) {
                VeldaLiaLog.d("onEventNotification : SOS Invite -> joinSOS");
                // Only invite role 1 triggers an automatic join; other roles are only logged.
                if (newEvent.getAlertInviteRole() == 1) {
                    joinAlert(alertId);
                } else {
                    VeldaLiaLog.d("onEventNotification : SOS Invite -> unknown role");
                }
            } else if (newEvent.getType() == Event.EventType.PLAN_BEGIN) {
                AlertContext alertContext = getAlertContextOrNull(alertId);
                if (null != alertContext) {
                    alertContext.setActionList(newEvent.getActions());
                }
            } else if (newEvent.getType() == Event.EventType.ACTION) {
                AlertDescriptor alertDescriptor = getAlertDescriptorFromId(alertId);
                if (alertDescriptor != null) {
                    alertDescriptor.updateActions(newEvent);
                }
                notify(SOSHandler.AlertEvent.ALERT_ACTION_EVENT, newEvent, (int) (alertId >> 32), (int) alertId);
            }
        }
    }

    /////////////////////////////////////////////////////////////////
    //
    // INTERFACE: ILocalEventListener
    //
    /////////////////////////////////////////////////////////////////

    @Override
    public void onEventListDeleted(List<Long> delEventList) {
        // Finds descriptors that reference a deleted event (voice memo, live, stopped or
        // terminated event), and drops each one only when no alert-relative event for its id
        // remains. A descriptor that matches several deleted ids is listed more than once; the
        // later removals find nothing to remove.
        VeldaLiaLog.d("BEGIN - onEventListDeleted");
        ArrayList<AlertDescriptor> alertsToDelete = new ArrayList<AlertDescriptor>();

            for (Long id : delEventList) {
                VeldaLiaLog.d("onEventListDeleted eventId " + id);
                int alertCount = mAlertList.size();
                for (int idx = 0; idx < alertCount; idx++) {
                    AlertDescriptor alertDescriptor = mAlertList.valueAt(idx);
                    if ((id == alertDescriptor.getVoiceMemoEventId())
                            || (id == alertDescriptor.liveAlertEvtId())
                            || ((alertDescriptor.stoppedAlertEvent() != null) && (id == alertDescriptor.stoppedAlertEvent().getEventId()))
                            || ((alertDescriptor.terminatedAlertEvent() != null) && (id == alertDescriptor.terminatedAlertEvent().getEventId()))) {
                        alertsToDelete.add(alertDescriptor);
                    }
                }
            }

            // Now delete the description of alerts that no longer exist
            for (AlertDescriptor alertDescr : alertsToDelete) {
                // Clean the map only if there is no associated alert event left in the database
                List<Event> alertEvents = mLocalEventHandler.getEvents(null, Event.RelativeEventType.ALERT_RELATIVE_EVENT, alertDescr.sosCtxId());
                // Removal is deferred to this second loop so that the index-based scan above works
                // on a map that is not changing.
                if (alertEvents.isEmpty()) {
                    mAlertList.remove(alertDescr.sosCtxId());
                }
            }
        VeldaLiaLog.d("END - onEventListDeleted");
    }

    /////////////////////////////////////////////////////////////////
    //
    // INTERFACE: ILocalEventListener
    //
    /////////////////////////////////////////////////////////////////
    @Override
    public void onEventFollowup(Event evt) {
    }

    @Override
    public void onEventListDeleted() {
        // The variant without ids rebuilds the whole descriptor map.
        refreshAlertList();
    }

    @Override
    public void onSystemStatusChanged(SystemState sysState) {
        VeldaLiaLog.d("onSystemStatusChanged --> " + sysState);
        // A disconnection empties the descriptor map, and a connecting state rebuilds it. Every
        // sent SOS and then every alert context is told about the change.
        if (sysState == SystemState.Disconnected) {
            mAlertList.clear();
        } else if (sysState == SystemState.Connecting) {
            updateAlertMap();
        }
        for (SOSContext sosCtx : mSOSContextList) {
            sosCtx.onSystemStatusChanged();
        }
        synchronized (mAlertContextList) {
            for (AlertContext alertCtx : mAlertContextList) {
                alertCtx.onSystemStatusChanged(sysState);
            }
        }
    }

    @Override
    public void onSDSNotification(SDS sdsMsg) {
        // Check the event type : allow only alert related events.
        if (sdsMsg.getRelativeEventType() == Event.RelativeEventType.ALERT_RELATIVE_EVENT) {
            // An SDS for the active sent SOS notifies listeners and vibrates the device for
            // vibrationDuration times 1000; a setting of 2 gives 2000. For a known received alert,
            // a message from another user raises its unread count, then listeners are notified. An
            // SDS for any other alert is ignored.
            long alertId = sdsMsg.getRelativeEventId();
            if (mActiveSOSContext != null && alertId == mActiveSOSContext.getAlertId()) {
                VeldaLiaLog.v("Received SDS related to active SOS: SDS event id " + sdsMsg.getEventId() + ", active SOS id " + alertId);
                notify(SOSHandler.AlertEvent.SOS_SDS_RECEIVED, sdsMsg, (int) (mActiveSOSContext.getAlertId() >> 32), (int) (mActiveSOSContext.getAlertId()));
                DeviceUtils.vibrate(VeldaLiaSettingsProxy.vibrationDuration()*1000);
            } else if (getAlertDescriptorFromId(alertId) != null && getAlertDescriptorFromId(alertId).sosCtxId() == alertId) {
                if (sdsMsg.getOriginatorId() != VeldaLiaSettingsProxy.userId()) {
                    getAlertDescriptorFromId(alertId).incrementNumberOfUnreadMessages();
                }
                notify(SOSHandler.AlertEvent.SOS_SDS_RECEIVED, sdsMsg, (int) (alertId >> 32), (int) alertId);
            }
        }
    }

    @Override
    public void onSDSStatusChanged(SDS sdsMsg) {
    }

    @Override
    public void onMsgSDSResp(MsgSDSResp resp) {
    }

    @Override
    public void onNewSurveyAnswersReceived(long id) {
    }

    @Override
    public void onTxFrame(int seqNo, AttrAudioFrame audioFrame) {

    }

    @Override
    public void onTxStatus(TxStatus txStatus) {

    }

    @Override
    public void onRxFrame(AttrAudioFrame audioFrame) {
    }

    @Override
    public void onRxStartPlaying(long sourceId, long eventId, long mediaId) {
        // An event id of 0 is ignored. Otherwise the first descriptor whose live or voice memo
        // event matches gets BIN_FILE_START_READING, and the search stops.
        if (eventId != 0) {
            int alertCount = mAlertList.size();
            for (int idx = 0; idx < alertCount; idx++) {
                AlertDescriptor alertDescriptor = mAlertList.valueAt(idx);
                if ((null != alertDescriptor)
                        && ((eventId == alertDescriptor.liveAlertEvtId()) || (eventId == alertDescriptor.getVoiceMemoEventId()))) {
                    notify(SOSHandler.AlertEvent.BIN_FILE_START_READING, null, (int) (alertDescriptor.sosCtxId() >> 32), (int) (alertDescriptor.sosCtxId()));
                    return;
                }
            }
        }
    }

    @Override
    public void onRxStopPlaying(long sourceId, long eventId, long mediaId) {
        // Mirror of onRxStartPlaying, sending BIN_FILE_STOP_READING instead.
        if (eventId != 0) {
            int alertCount = mAlertList.size();
            for (int idx = 0; idx < alertCount; idx++) {
                AlertDescriptor alertDescriptor = mAlertList.valueAt(idx);
                if ((null != alertDescriptor)
                        && ((eventId == alertDescriptor.liveAlertEvtId()) || (eventId == alertDescriptor.getVoiceMemoEventId()))) {
                    notify(SOSHandler.AlertEvent.BIN_FILE_STOP_READING, null, (int) (alertDescriptor.sosCtxId() >> 32), (int) (alertDescriptor.sosCtxId()));
                    return;
                }
            }
        }
    }

    @Override
    public CallManager.ReadPTTResult playPTT(MsgTxOnInd2 txOnInd) {
        // This listener never asks for the PTT indication to be read.
        return CallManager.ReadPTTResult.DONT_READ;
    }

    @Override
    public void onPlayingError() {
    }

    @Override
    public void onRecordingError(String error) {
    }

    @Override
    public void onMediaListUpdated() {

    }

    @Override
    public void onLoadingMediaProgress(MediaFileInfo mediaFileInfo) {
        VeldaLiaLog.d("onLoadingMediaProgress - info" + mediaFileInfo.toString());
        // Only a finished download with status AVAILABLE counts. Both the event id and the
        // attachment id must match the descriptor's voice memo, and only the first match is
        // notified.
        if ((mediaFileInfo.isTerminated()) && (mediaFileInfo.getMediaStatus() == MediaStatus.AVAILABLE)) {
            int alertCount = mAlertList.size();
            for (int idx = 0; idx < alertCount; idx++) {
                AlertDescriptor alertDescriptor = mAlertList.valueAt(idx);
                if ((mediaFileInfo.getEventId() == alertDescriptor.getVoiceMemoEventId())
                        && (mediaFileInfo.getAttachmentId() == alertDescriptor.getVoiceMemoMediaAttachmentId())
                   ) {
                    notify(SOSHandler.AlertEvent.VOICE_MEMO_DOWNLOADED, null,(int)(alertDescriptor.sosCtxId() >> 32), (int)(alertDescriptor.sosCtxId()));
                    break;
                }
            }
        }
    }
}

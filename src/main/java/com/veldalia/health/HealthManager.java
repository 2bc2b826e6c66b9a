/*
 * Tracks the app's health as a set of named issues and turns them into one status code for
 * listeners. Each issue sits in one of six severity groups. Each listener callback and check
 * method re-evaluates one area, such as connection state, location, panic button, motion,
 * verticality, memos, network loss, checkpoint or permissions. It does this by clearing that
 * area's issues and raising the ones that currently apply. raiseIssue and clearIssue both go
 * through setIssueState, which changes only keys that initIssues registered, recomputes the status
 * code and then emits an issue-change event. A lazily created singleton builds its handlers,
 * registers the issue keys, runs the first checks and only then subscribes to callbacks; destroy
 * unsubscribes and drops everything.
 */
package com.veldalia.health;

import android.bluetooth.le.ScanResult;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Handler;

import com.veldalia.base.ManagerBase;
import com.veldalia.bluetoothmgr.BluetoothDeviceEvent;
import com.veldalia.bluetoothmgr.BluetoothHandler;
import com.veldalia.bluetoothmgr.IBluetoothListener;
import com.veldalia.checkpointmgr.CheckpointHandler;
import com.veldalia.checkpointmgr.CheckpointResult;
import com.veldalia.checkpointmgr.ICheckpointListener;
import com.veldalia.gtwinterface.GatewayClientHandler;
import com.veldalia.gtwinterface.data.FieldConfiguration;
import com.veldalia.gtwinterface.enums.FlowType;
import com.veldalia.gtwinterface.messages.connection.MsgDeleteUserResp;
import com.veldalia.gtwinterface.messages.connection.MsgUpdateUserResp;
import com.veldalia.gtwinterface.messages.event.MsgSDSResp;
import com.veldalia.gtwinterface.messages.miscellaneous.MsgClientLogReq;
import com.veldalia.health.HealthHandler.Issue;
import com.veldalia.identity.IIdentityListener;
import com.veldalia.identity.IdentityHandler;
import com.veldalia.identity.IdentityManager;
import com.veldalia.localdbmgr.LocalDBHandler;
import com.veldalia.localeventmgr.ILocalEventListener;
import com.veldalia.localeventmgr.LocalEventHandler;
import com.veldalia.localeventmgr.events.Event;
import com.veldalia.localeventmgr.events.SDS;
import com.veldalia.locmgr.ILocListener;
import com.veldalia.locmgr.LocHandler;
import com.veldalia.panicbutton.panicbuttonstate.PBBatteryLevelCategory;
import com.veldalia.panicbutton.panicbuttonstate.PBState;
import com.veldalia.panicbutton.pbmanager.IPBListener;
import com.veldalia.panicbutton.pbmanager.PanicButtonHandler;
import com.veldalia.securityrulemgr.ISecurityRulesListener;
import com.veldalia.securityrulemgr.SecurityRulesHandler;
import com.veldalia.securityrulemgr.SecurityRulesManager;
import com.veldalia.settings.AppConfiguration;
import com.veldalia.sostriggermgr.SOSTriggerHandler;
import com.veldalia.sostriggermgr.TriggerMode;
import com.veldalia.sostriggermgr.motiondetection.IMotionListener;
import com.veldalia.sostriggermgr.motiondetection.MotionHandler;
import com.veldalia.sostriggermgr.motiondetection.MotionState;
import com.veldalia.sostriggermgr.networkloss.INetworkLossListener;
import com.veldalia.sostriggermgr.networkloss.NetworkLossHandler;
import com.veldalia.sostriggermgr.networkloss.NetworkLossManager;
import com.veldalia.sostriggermgr.parade.IParadeListener;
import com.veldalia.sostriggermgr.parade.ParadeEvent;
import com.veldalia.sostriggermgr.parade.ParadeHandler;
import com.veldalia.sostriggermgr.parade.ParadeManager;
import com.veldalia.sostriggermgr.verticality.IVerticalityListener;
import com.veldalia.sostriggermgr.verticality.VerticalityHandler;
import com.veldalia.sostriggermgr.verticality.VerticalityState;
import com.veldalia.state.state.SystemState;
import com.veldalia.state.statemgr.AuthenticationFailedError;
import com.veldalia.state.statemgr.IStatusListener;
import com.veldalia.state.statemgr.SystemStateHandler;
import com.veldalia.utils.PermissionUtils;
import com.veldalia.utils.PowerServiceUtils;
import com.veldalia.utils.VeldaLiaAppContext;
import com.veldalia.utils.VeldaLiaLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Manager handling health related status. Health status is computed from the issues raised on
 * system, location, security rules and trigger mode notifications. Possible status are:
 * 0 (disconnected), 1 (authenticating), 2 (critical issues), 3 (minor issues),
 * 5 (normal issues outside protection) and 4 (ok).
 */
public class HealthManager extends ManagerBase implements IStatusListener, ILocListener,
        ISecurityRulesListener, IPBListener, IMotionListener, IVerticalityListener,
        ILocalEventListener, IParadeListener, IBluetoothListener,
        IIdentityListener, INetworkLossListener, ICheckpointListener {

    /**
     * Singleton set by instantiate and cleared by destroy; get creates it on first use when it is
     * still null.
     */
    private static HealthManager mInstance;

    /**
     * Handlers through which the manager reads each subsystem's state and receives its callbacks.
     * createHandlers creates them and deleteHandlers nulls them, so all but mSOSTriggerHandler are
     * null before init and after destroy.
     */
    private SystemStateHandler mSystemStateHandler = null;
    private LocalDBHandler mLocalDBHandler = null;
    private LocHandler mLocHandler = null;
    private BluetoothHandler mBluetoothHandler = null;
    private SecurityRulesHandler mSecurityRulesHandler = null;
    private PanicButtonHandler mPanicButtonHandler = null;
    private MotionHandler mMotionHandler = null;
    private VerticalityHandler mVerticalityHandler = null;
    private LocalEventHandler mLocalEventHandler = null;
    private ParadeHandler mParadeHandler = null;
    /**
     * Unlike the other handlers, this one is created with the object and is never registered,
     * deregistered or nulled. checkParadeIssues only asks it whether a trigger mode is enabled.
     */
    private SOSTriggerHandler mSOSTriggerHandler = new SOSTriggerHandler();
    private IdentityHandler mIdentityHandler = null;
    private NetworkLossHandler mNetworkLossHandler = null;
    private CheckpointHandler mCheckpointHandler = null;

    private long memoEventId = 0; // Id of the last memo event for which a memo issue was raised
    private long mLastLocationLogTime = 0; // Time at which the last location log was scheduled
    /**
     * Last computed status code. It starts at 0, the disconnected value, matching mSystemStatus
     * below, so no status change is reported before a real computation differs from it.
     */
    private int mStatusCode = 0;
    /**
     * Cached system state. checkSystemStatus acts only when the handler's state differs from this
     * value, so an initial Disconnected state causes no work at start-up.
     */
    private SystemState mSystemStatus = SystemState.Disconnected;

    /**
     * Each group maps an issue key to its raised flag. A key belongs to a group only if initIssues
     * put it there, and setIssueState ignores keys absent from a group. Group membership therefore
     * fixes an issue's severity. Of these four groups, only the critical, minor and
     * outside-protection groups affect the status code; normal issues are reported but never
     * counted.
     */
    private EnumMap<HealthIssueKey, Boolean> mNormalIssues = new EnumMap<>(HealthIssueKey.class);
    private EnumMap<HealthIssueKey, Boolean> mNormalIssuesOutsideProtection = new EnumMap<>(HealthIssueKey.class);
    private EnumMap<HealthIssueKey, Boolean> mMinorIssues = new EnumMap<>(HealthIssueKey.class);
    private EnumMap<HealthIssueKey, Boolean> mCriticalIssues = new EnumMap<>(HealthIssueKey.class);

    /**
     * Warning groups are listed by getHealthIssues with their own severities but are never counted
     * by computeHealthStatus, so raising a warning never changes the status code.
     */
    private EnumMap<HealthIssueKey, Boolean> mSimpleWarnings = new EnumMap<>(HealthIssueKey.class);
    private EnumMap<HealthIssueKey, Boolean> mCriticalWarnings = new EnumMap<>(HealthIssueKey.class);

    /**
     * Adds one Issue for each entry whose flag is true, tagged with the severity given for that
     * group. EnumMap iterates in enum declaration order, so within a group the output order is
     * stable across calls.
     */
    private static void appendIssuesFromList(List<Issue> listToAppend, Map<HealthIssueKey, Boolean> list, Issue.Severity severity) {
        for (Map.Entry<HealthIssueKey, Boolean> entry : list.entrySet()) {
            if (entry.getValue()) {
                listToAppend.add(new Issue(entry.getKey(), severity));
            }
        }
    }

    /**
     * Clears all four location-mode issues first, so a condition that no longer holds is dropped,
     * then raises at most one of them. Nothing is raised while location updates are off or the
     * configuration hides this warning. Example: network off and GPS on, with alert rules present,
     * gives the critical WRONG_LOCATION_MODE. Network on and GPS off gives
     * WRONG_LOCATION_MODE_MINOR. Both on gives nothing.
     */
    private void checkLocationProviders() {
        clearIssue(HealthIssueKey.LOCATION_DISABLED);
        clearIssue(HealthIssueKey.LOCATION_DISABLED_MINOR);
        clearIssue(HealthIssueKey.WRONG_LOCATION_MODE);
        clearIssue(HealthIssueKey.WRONG_LOCATION_MODE_MINOR);
        if (mLocHandler.isLocationUpdateEnabled() && AppConfiguration.canShowWrongLocationModeWarning()) {
            if (!mLocHandler.isGpsEnabled() && !mLocHandler.isNetworkEnabled()) {
                // Raise this issue when neither the NETWORK_LOC or GPS_LOC modes are enabled

                // Minor issue when a current alert rule exists, critical issue otherwise
                if (mSecurityRulesHandler.hasCurrentAlertRule()) {
                    raiseIssue(HealthIssueKey.LOCATION_DISABLED_MINOR);
                } else {
                    raiseIssue(HealthIssueKey.LOCATION_DISABLED);
                }
            } else if (mSecurityRulesHandler.hasAlertRules()) {
                // Raise this issue when at least one location mode is enabled,
                // but the network location service is disabled
                if (!mLocHandler.isNetworkEnabled()) {
                    raiseIssue(HealthIssueKey.WRONG_LOCATION_MODE);
                } else if (!mLocHandler.isGpsEnabled()) {
                    raiseIssue(HealthIssueKey.WRONG_LOCATION_MODE_MINOR);
                }
            }
        }
    }

    private void checkMemos() {
        // Rebuilds the memo issues from the stored events rather than from notifications, so memos
        // already stored when this runs at start-up or after a system state change are reflected.
        List<Event> voiceMemos = mLocalEventHandler.getEvents(Event.EventType.VOICE_MEMO);
        if (voiceMemos.isEmpty()) {
            clearIssue(HealthIssueKey.VOICE_MEMO_RECORDED);
        } else {
            raiseIssue(HealthIssueKey.VOICE_MEMO_RECORDED);
            // When both memo kinds exist, the text memo id set below overwrites this one, so
            // memoEventId then follows the text memo.
            memoEventId = voiceMemos.get(0).getEventId(); //Supposing there is only one voice memo
        }

        List<Event> textMemos = mLocalEventHandler.getEvents(Event.EventType.TEXT_MEMO);
        if (textMemos.isEmpty()) {
            clearIssue(HealthIssueKey.TEXT_MEMO_RECORDED);
        } else {
            raiseIssue(HealthIssueKey.TEXT_MEMO_RECORDED);
            memoEventId = textMemos.get(0).getEventId(); //Supposing there is only one text memo
        }
    }

    /**
     * Clears every panic button issue, then raises at most one state issue plus the low-battery
     * issue. Without a panic button handler, which happens when the panic button manager is
     * disabled in configuration, all of them stay cleared.
     */
    private void checkPanicButtonStatus() {
        clearAllPanicButtonIssues();
        if (mPanicButtonHandler != null) {
            PBState pbStatus = mPanicButtonHandler.getPBStatus();
            // When multiple panic buttons are allowed, only the Bluetooth-disabled state is
            // reported. Any other state returns here, which also skips the low-battery check
            // below.
            if (AppConfiguration.canUseMultiplePanicButtons() && pbStatus != PBState.BluetoothDisabled) {
                return;
            }
            switch (pbStatus) {
                case DeviceNotFound:
                    raiseIssue(HealthIssueKey.TRIGGER_MODE_PANIC_BUTTON_NOT_FOUND);
                    break;
                case ConnectionFailed:
                    raiseIssue(HealthIssueKey.TRIGGER_MODE_PANIC_BUTTON_CONNECTION_FAILED);
                    break;
                case DeviceLost:
                    raiseIssue(HealthIssueKey.TRIGGER_MODE_PANIC_BUTTON_LOST);
                    break;
                case InitializingMode:
                    raiseIssue(HealthIssueKey.TRIGGER_MODE_PANIC_BUTTON_INITIALIZING);
                    break;
                case DiscoveringServices:
                    raiseIssue(HealthIssueKey.TRIGGER_MODE_PANIC_BUTTON_DISCOVERING_SERVICES);
                    break;
                case Disconnecting:
                    raiseIssue(HealthIssueKey.TRIGGER_MODE_PANIC_BUTTON_DISCONNECTING);
                    break;
                case BluetoothDisabled:
                    raiseIssue(HealthIssueKey.TRIGGER_MODE_PANIC_BUTTON_DISABLEDBT);
                    break;
                case Scanning:
                    raiseIssue(HealthIssueKey.TRIGGER_MODE_PANIC_BUTTON_SCAN);
                    break;
                case Connecting:
                    raiseIssue(HealthIssueKey.TRIGGER_MODE_PANIC_BUTTON_CONNECTING);
                    break;
                // A connected button still raises TEMPO, which is registered in the normal group
                // and so does not change the status code.
                case Connected:
                    raiseIssue(HealthIssueKey.TRIGGER_MODE_PANIC_BUTTON_TEMPO);
                    break;
                // States without a case raise nothing, leaving every panic button state issue
                // cleared.
                default:
                    break;
            }
            // Checked separately from the state switch, so a low battery can be raised together
            // with a state issue such as DeviceLost.
            if (mPanicButtonHandler.getBatteryLevelCategory() == PBBatteryLevelCategory.LOW) {
                raiseIssue(HealthIssueKey.TRIGGER_MODE_PANIC_BUTTON_LOW_BATTERY);
            }
        }
    }

    /**
     * Parade issues exist only while the connected-shoe fall trigger mode is enabled; otherwise
     * both stay cleared. Low battery is registered as a normal issue and Bluetooth off as a minor
     * one, so only the latter can move the status code to 3.
     */
    private void checkParadeIssues() {
        clearParadeIssues();
        if (mSOSTriggerHandler.isTriggerModeEnabled(TriggerMode.CONNECTED_SHOE_FALL)) {
            if (mParadeHandler.getParadeBattery() == ParadeManager.ParadeBatteryLevel.LOW) {
                raiseIssue(HealthIssueKey.TRIGGER_MODE_PARADE_LOW_BATTERY);
            }
            if (!mBluetoothHandler.isBluetoothOn()) {
                raiseIssue(HealthIssueKey.TRIGGER_MODE_PARADE_BLUETOOTH_DISABLED);
            }
        }
    }

    /**
     * Clears the three zone issues, then raises at most one of them. Nothing is raised when there
     * are no alert rules, when location updates are off or when the location permission is
     * missing.
     */
    private void checkProtectedZone() {
        clearIssue(HealthIssueKey.OUTSIDE_AREA);
        clearIssue(HealthIssueKey.WRONG_POSITION);
        clearIssue(HealthIssueKey.INEXACT_LOCATION);
        if (!mSecurityRulesHandler.hasAlertRules()) {
            // No security rule : no protected zone
            return;
        }
        if (mLocHandler.isLocationUpdateEnabled() && PermissionUtils.isLocationPermissionGranted(VeldaLiaAppContext.getContext())) {
            // A fix at exactly (0, 0) is treated as no location at all, both here and in the
            // delayed check below.
            if (mLocHandler.getLocation().getLongitude() == 0 && mLocHandler.getLocation().getLatitude() == 0 && mLocHandler.isNetworkEnabled()) {
                // No location is available with network location on : raise warning
                raiseIssue(HealthIssueKey.WRONG_POSITION);
                // If the location is still unavailable 5 seconds later, send a log to the support
                final long FIFTEEN_MINUTES_DURATION = 900000;
                // The support log is scheduled at most once per FIFTEEN_MINUTES_DURATION. The time
                // is stored when the log is scheduled, not when it is sent. Even if the delayed
                // check then finds a location, the next log cannot be scheduled until 900000 ms
                // have passed.
                final Date currentTime = new Date();
                if (currentTime.getTime() - mLastLocationLogTime > FIFTEEN_MINUTES_DURATION) {
                    mLastLocationLogTime = currentTime.getTime();
                    // The no-argument Handler binds to the calling thread's Looper, so this path
                    // needs to run on a thread that has one.
                    final Handler h = new Handler();
                    final MsgClientLogReq msg = new MsgClientLogReq();
                    msg.tag1("Location Problem");
                    msg.tag2("HealthManager");
                    msg.tag3("NLP01 - Network Location Problem 01 - Unable to retrieve user's location, network location is enabled");
                    h.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Re-reads the location when the delay expires, so the log goes out
                            // only if the fix is still (0, 0); a new GatewayClientHandler is
                            // created for the send.
                            if (mLocHandler.getLocation().getLongitude() == 0 && mLocHandler.getLocation().getLatitude() == 0) {
                                new GatewayClientHandler().sendMessage(msg);
                            }
                        }}, 5000);
                }
            } else {
                // Compute accuracy to degree using latitude
                double accuracy = mLocHandler.getLocation().getAccuracy() / (111110 * Math.cos(Math.toRadians(mLocHandler.getLocation().getLatitude())));
                // Dividing the accuracy in metres by the metres in one degree of longitude at this
                // latitude (111110 times the cosine) gives degrees. Example: 150000 m at latitude
                // 0 gives about 1.35, which is above 1, so INEXACT_LOCATION is raised when network
                // location is on. 60000 m at latitude 60 gives 60000 / 55555, about 1.08, which is
                // also raised.
                if (accuracy > 1 && mLocHandler.isNetworkEnabled()) {
                    // Location accuracy is too big : raise warning
                    raiseIssue(HealthIssueKey.INEXACT_LOCATION);
                } else if (mLocHandler.getLocation().getLongitude() != 0 || mLocHandler.getLocation().getLatitude() != 0) {
                    // Reached with a real fix whose accuracy is acceptable or whose network
                    // location is off. OUTSIDE_AREA is an outside-protection issue, which gives
                    // status 5 when nothing more severe is raised.
                    if (!mSecurityRulesHandler.hasCurrentAlertRule()) {
                        // Outside any protected area (with alert rules) : raise info
                        raiseIssue(HealthIssueKey.OUTSIDE_AREA);
                    }
                }
            }
        }
    }

    /**
     * Does work only on a real state change. It clears all connection-state issues, raises one for
     * the new state, re-derives the version issues, recomputes the status and rechecks memos. Each
     * clear and raise recomputes the status on its own, so listeners can receive intermediate
     * status codes within one call.
     */
    private void checkSystemStatus() {
        SystemState systemState = mSystemStateHandler.getSystemState();
        if (systemState != mSystemStatus) {
            mSystemStatus = systemState;

            clearSystemStateIssues();

            switch (systemState) {
                case Connecting:
                    raiseIssue(HealthIssueKey.CONNECTING);
                    break;
                case Authenticating:
                    raiseIssue(HealthIssueKey.AUTHENTICATING);
                    break;
                case SessionRequest:
                    raiseIssue(HealthIssueKey.SESSION_REQUEST);
                    break;
                case AuthenticationFailed:
                    // Raise a specific issue when the reason of authentication fail is an incompatible app
                    if (mSystemStateHandler.getAuthenticationFailedError() == AuthenticationFailedError.INCOMPATIBLE_APP) {
                        raiseIssue(HealthIssueKey.UNAUTHORIZED_ACCOUNT);
                    } else {
                        raiseIssue(HealthIssueKey.AUTHENTICATION_ERROR);
                    }
                    break;
                case CreationFailed:
                    raiseIssue(HealthIssueKey.CRITICAL_ERROR);
                    break;
                case DownloadingSecurityRules:
                    raiseIssue(HealthIssueKey.DOWNLOADING_SECURITY_RULES);
                    break;
                case DownloadingEvents:
                    raiseIssue(HealthIssueKey.DOWNLOADING_EVENTS);
                    break;
                case ConnectionLost:
                    raiseIssue(HealthIssueKey.CONNECTION_ERROR);
                    break;
                case NoInternet:
                    raiseIssue(HealthIssueKey.NO_INTERNET);
                    break;
                // Any other state, Disconnected included, leaves no connection-state issue raised.
                default:
                    break;
            }

            // Get current version code
            int currentVersionCode = 0;

            // If the package lookup fails, currentVersionCode stays 0, so any positive minimum
            // supported version raises NEW_APP_VERSION_AVAILABLE.
            try {
                PackageInfo pInfo = VeldaLiaAppContext.getContext().getPackageManager().getPackageInfo(VeldaLiaAppContext.getContext().getPackageName(), 0);
                currentVersionCode = pInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                VeldaLiaLog.e(e.getMessage(), e);
            }

            // Check if a new version is available
            if (mSystemStateHandler.getMinSupportedVersion() > currentVersionCode) {
                // Example: a minimum supported version of 120 with 118 installed raises this
                // simple warning; 120 or more installed does not.
                raiseIssue(HealthIssueKey.NEW_APP_VERSION_AVAILABLE);
            }

            // Check if the app is obsolete
            if (mSystemStateHandler.getAuthenticationFailedError() == AuthenticationFailedError.UNSUPPORTED_VERSION) {
                // Raised after the switch, so it can appear together with whichever
                // connection-state issue the new state produced.
                raiseIssue(HealthIssueKey.APP_VERSION_OBSOLETE);
            }

            // Needed because the code also depends on mSystemStatus itself. Moving to Disconnected
            // or Authenticating may change no issue at all, yet must still turn the code into 0 or
            // 1.
            computeHealthStatus();

            // Check if a Memo has been taken if the user has just been connected, on connection to VeldaLia
            checkMemos();
        }
    }

    /**
     * These clear helpers let each area be re-evaluated from scratch. Clearing a key that is not
     * raised changes nothing and fires no event, so calling them on every update stays cheap in
     * events.
     */
    private void clearAllMotionIssues() {
        clearIssue(HealthIssueKey.PANIC_BUTTON_IMMOBILITY_SUSPICION);
        clearIssue(HealthIssueKey.PANIC_BUTTON_IMMOBILITY_MONITORING);
        clearIssue(HealthIssueKey.PHONE_IMMOBILITY_SUSPICION);
        clearIssue(HealthIssueKey.PHONE_IMMOBILITY_MONITORING);
        clearIssue(HealthIssueKey.PHONE_AND_PANIC_BUTTON_IMMOBILITY_MONITORING);
        clearIssue(HealthIssueKey.PHONE_AND_PANIC_BUTTON_IMMOBILITY_MONITORING2);
        clearIssue(HealthIssueKey.IMMOBILITY_OCCURRED);
        clearIssue(HealthIssueKey.PHONE_IMMOBILITY_ON_DESKTOP_SUSPICION);
    }

    private void clearAllNetworkLossIssues() {
        clearIssue(HealthIssueKey.TRIGGER_MODE_NETWORK_LOSS_DEACTIVATION);
        clearIssue(HealthIssueKey.TRIGGER_MODE_NETWORK_LOSS_DEACTIVATION_FAILED);
        clearIssue(HealthIssueKey.TRIGGER_MODE_NETWORK_LOSS_ACTIVATION);
        clearIssue(HealthIssueKey.TRIGGER_MODE_NETWORK_LOSS_ACTIVATION_FAILED);
        clearIssue(HealthIssueKey.TRIGGER_MODE_NETWORK_LOSS_NETWORK_LOST);
        clearIssue(HealthIssueKey.TRIGGER_MODE_NETWORK_LOSS_PRE_ALERT);
    }

    private void clearAllPanicButtonIssues() {
        clearIssue(HealthIssueKey.TRIGGER_MODE_PANIC_BUTTON_NO_DEVICE);
        clearIssue(HealthIssueKey.TRIGGER_MODE_PANIC_BUTTON_LOST);
        clearIssue(HealthIssueKey.TRIGGER_MODE_PANIC_BUTTON_NOT_FOUND);
        clearIssue(HealthIssueKey.TRIGGER_MODE_PANIC_BUTTON_ERROR);
        clearIssue(HealthIssueKey.TRIGGER_MODE_PANIC_BUTTON_LOW_BATTERY);
        clearIssue(HealthIssueKey.TRIGGER_MODE_PANIC_BUTTON_DISABLEDBT);
        clearIssue(HealthIssueKey.TRIGGER_MODE_PANIC_BUTTON_SCAN);
        clearIssue(HealthIssueKey.TRIGGER_MODE_PANIC_BUTTON_CONNECTING);
        clearIssue(HealthIssueKey.TRIGGER_MODE_PANIC_BUTTON_INITIALIZING);
        clearIssue(HealthIssueKey.TRIGGER_MODE_PANIC_BUTTON_DISCOVERING_SERVICES);
        clearIssue(HealthIssueKey.TRIGGER_MODE_PANIC_BUTTON_DISCONNECTING);
        clearIssue(HealthIssueKey.TRIGGER_MODE_PANIC_BUTTON_TEMPO);
        clearIssue(HealthIssueKey.TRIGGER_MODE_PANIC_BUTTON_CONNECTION_FAILED);
    }

    private void clearAllVerticalityIssues() {
        clearIssue(HealthIssueKey.PHONE_VERTICALITY_LOSS_MONITORING);
        clearIssue(HealthIssueKey.PHONE_VERTICALITY_LOSS_SUSPICION);
        clearIssue(HealthIssueKey.VERTICALITY_LOSS_OCCURRED);
    }

    private void clearParadeIssues() {
        clearIssue(HealthIssueKey.TRIGGER_MODE_PARADE_LOW_BATTERY);
        clearIssue(HealthIssueKey.TRIGGER_MODE_PARADE_BLUETOOTH_DISABLED);
    }

    /**
     * Covers every issue checkSystemStatus can raise, including both version issues, so each state
     * change starts from none of them.
     */
    private void clearSystemStateIssues() {
        clearIssue(HealthIssueKey.NEW_APP_VERSION_AVAILABLE);
        clearIssue(HealthIssueKey.APP_VERSION_OBSOLETE);

        clearIssue(HealthIssueKey.AUTHENTICATION_ERROR);
        clearIssue(HealthIssueKey.UNAUTHORIZED_ACCOUNT);
        clearIssue(HealthIssueKey.CRITICAL_ERROR);
        clearIssue(HealthIssueKey.CONNECTION_ERROR);
        clearIssue(HealthIssueKey.CONNECTING);
        clearIssue(HealthIssueKey.AUTHENTICATING);
        clearIssue(HealthIssueKey.SESSION_REQUEST);

        clearIssue(HealthIssueKey.NO_INTERNET);

        clearIssue(HealthIssueKey.DOWNLOADING_SECURITY_RULES);
        clearIssue(HealthIssueKey.DOWNLOADING_EVENTS);
    }

    /**
     * Takes the first rule that matches, in priority order. Disconnected gives 0 and
     * Authenticating gives 1, whatever issues are raised. Otherwise any raised critical issue
     * gives 2, any minor issue gives 3, any outside-protection issue gives 5, and anything else
     * gives 4. Example: a connected state with one minor issue and OUTSIDE_AREA raised gives 3.
     * STATUS_CHANGED is sent only when the code differs from the stored one.
     */
    private void computeHealthStatus() {
        int newStatusCode;
        if (mSystemStatus == SystemState.Disconnected) {
            newStatusCode = 0; // disconnected
        }
        else if (mSystemStatus == SystemState.Authenticating) {
            newStatusCode = 1; // authenticating
        }
        else if (countCriticalIssues() != 0) {
            newStatusCode = 2; // critical issues
        }
        else if (countMinorIssues() != 0) {
            newStatusCode = 3; // minor issues
        }
        else if (countNormalOutsideProtectionIssues() != 0) {
            newStatusCode = 5; // normal issues outside protection
        }
        else
        {
            newStatusCode = 4; // ok
        }
        VeldaLiaLog.i("Computed health status: " + newStatusCode);
        if (newStatusCode != mStatusCode) {
            VeldaLiaLog.i("New health status: " + newStatusCode + " (previous: " + mStatusCode + ")");
            mStatusCode = newStatusCode;
            notify(HealthHandler.HealthEvent.STATUS_CHANGED, null, newStatusCode, 0);
        }
    }

    private int countCriticalIssues() {
        return countRaisedIssuesFromList(mCriticalIssues);
    }

    private int countMinorIssues() {
        return countRaisedIssuesFromList(mMinorIssues);
    }

    private int countNormalOutsideProtectionIssues() {
        return countRaisedIssuesFromList(mNormalIssuesOutsideProtection);
    }

    /**
     * Counts entries whose flag is true; an empty group gives 0.
     */
    private int countRaisedIssuesFromList(Map<HealthIssueKey, Boolean> list) {
        int count = 0;
        for (Map.Entry<HealthIssueKey, Boolean> entry : list.entrySet()) {
            if (entry.getValue()) {
                count++;
            }
        }
        return count;
    }

    /**
     * The panic button and parade handlers are created only when the panic button manager is
     * enabled, and the motion handler only when the motion manager is. These fields otherwise stay
     * null, which the later null checks rely on.
     */
    private void createHandlers() {
        mLocHandler = new LocHandler();
        mSystemStateHandler = new SystemStateHandler();
        mSecurityRulesHandler = new SecurityRulesHandler();
        mLocalDBHandler = new LocalDBHandler();
        mVerticalityHandler = new VerticalityHandler();
        mLocalEventHandler = new LocalEventHandler();
        mBluetoothHandler = new BluetoothHandler();
        mIdentityHandler = new IdentityHandler();
        mNetworkLossHandler = new NetworkLossHandler();
        mCheckpointHandler = new CheckpointHandler();

        if (AppConfiguration.canUsePanicButtonManager()) {
            mPanicButtonHandler = new PanicButtonHandler();
            mParadeHandler = new ParadeHandler();
        }

        if (AppConfiguration.canUseMotionManager()) {
            mMotionHandler = new MotionHandler();
        }
    }

    /**
     * Only drops references; deregisterHandlers has to run first, as term does.
     */
    private void deleteHandlers() {
        mSystemStateHandler = null;
        mLocHandler = null;
        mBluetoothHandler = null;
        mSecurityRulesHandler = null;
        mLocalDBHandler = null;
        mPanicButtonHandler = null;
        mMotionHandler = null;
        mVerticalityHandler = null;
        mLocalEventHandler = null;
        mParadeHandler = null;
        mIdentityHandler = null;
        mNetworkLossHandler = null;
        mCheckpointHandler = null;
    }

    /**
     * Each handler is null-checked because the optional ones may never have been created.
     */
    private void deregisterHandlers() {
        if (mSystemStateHandler != null) {
            mSystemStateHandler.deregisterHandler();
        }
        if (mLocHandler != null) {
            mLocHandler.deregisterHandler();
        }
        if (mBluetoothHandler != null) {
            mBluetoothHandler.deregisterHandler();
        }
        if (mSecurityRulesHandler != null) {
            mSecurityRulesHandler.deregisterHandler();
        }
        if (mLocalDBHandler != null) {
            mLocalDBHandler.deregisterHandler();
        }
        if (mVerticalityHandler != null) {
            mVerticalityHandler.deregisterHandler();
        }
        if (mLocalEventHandler != null) {
            mLocalEventHandler.deregisterHandler();
        }
        if (mParadeHandler != null) {
            mParadeHandler.deregisterHandler();
        }
        if (mIdentityHandler != null) {
            mIdentityHandler.deregisterHandler();
        }
        if (mNetworkLossHandler != null) {
            mNetworkLossHandler.deregisterHandler();
        }
        if (mPanicButtonHandler != null) {
            mPanicButtonHandler.deregisterHandler();
        }
        if (mMotionHandler != null) {
            mMotionHandler.deregisterHandler();
        }
        if (mCheckpointHandler != null) {
            mCheckpointHandler.deregisterHandler();
        }
    }

    /**
     * Destroys the Singleton Instance.
     */
    public static void destroy() {
        // term unsubscribes every handler before the reference is dropped, so a later get builds a
        // fresh instance with fresh issue groups.
        if (mInstance != null) {
            VeldaLiaLog.w("Destroy HealthHandler");
            mInstance.term();
            mInstance = null;
        }
    }

    /**
     * Creates the singleton on the first call; later calls return the existing one.
     */
    public static HealthManager get() {
        if (mInstance == null) {
            instantiate();
        }

        return mInstance;
    }

    /**
     * The order matters. Handlers must exist before initIssues reads the security rules state.
     * Keys must be registered before the checks run, because setIssueState ignores unknown keys.
     * Callbacks are subscribed last, so none arrive before the groups are filled. Always returns
     * true.
     */
    private synchronized boolean init() {
        createHandlers();

        initIssues();

        // Make a first check of system in case info is already available
        checkSystemStatus();

        checkLocationProviders();

        checkPanicButtonStatus();

        checkProtectedZone();

        checkMemos();

        checkParadeIssues();

        registerHandlers();

        return true;
    }

    /**
     * Places each listed key in one group with its starting flag, and that placement decides the
     * issue's severity. Every flag starts cleared except SECURITY_RULES_NEVER_RECEIVED, which
     * starts raised unless the security rules are already ready.
     */
    private void initIssues() {
        mNormalIssues.put(HealthIssueKey.DOWNLOADING_SECURITY_RULES, false);
        mNormalIssues.put(HealthIssueKey.DOWNLOADING_EVENTS, false);

        mNormalIssues.put(HealthIssueKey.TRIGGER_MODES_DEACTIVATION_WHEN_CHARGING, false);

        mNormalIssues.put(HealthIssueKey.TRIGGER_MODE_PANIC_BUTTON_NO_DEVICE, false);
        mNormalIssues.put(HealthIssueKey.TRIGGER_MODE_PANIC_BUTTON_SCAN, false);
        mNormalIssues.put(HealthIssueKey.TRIGGER_MODE_PANIC_BUTTON_CONNECTING, false);
        mNormalIssues.put(HealthIssueKey.TRIGGER_MODE_PANIC_BUTTON_INITIALIZING, false);
        mNormalIssues.put(HealthIssueKey.TRIGGER_MODE_PANIC_BUTTON_DISCOVERING_SERVICES, false);
        mNormalIssues.put(HealthIssueKey.TRIGGER_MODE_PANIC_BUTTON_TEMPO, false);
        mNormalIssues.put(HealthIssueKey.TRIGGER_MODE_PANIC_BUTTON_DISCONNECTING, false);
        mNormalIssues.put(HealthIssueKey.IMMOBILITY_OCCURRED, false);
        mNormalIssues.put(HealthIssueKey.VERTICALITY_LOSS_OCCURRED, false);

        mNormalIssues.put(HealthIssueKey.VOICE_MEMO_RECORDED, false);
        mNormalIssues.put(HealthIssueKey.TEXT_MEMO_RECORDED, false);

        mNormalIssues.put(HealthIssueKey.TRIGGER_MODE_PARADE_LOW_BATTERY, false);

        mNormalIssues.put(HealthIssueKey.COMMUNITY_REQUEST, false);

        mNormalIssues.put(HealthIssueKey.TRIGGER_MODE_NETWORK_LOSS_DEACTIVATION, false);
        mNormalIssues.put(HealthIssueKey.TRIGGER_MODE_NETWORK_LOSS_DEACTIVATION_FAILED, false);
        mNormalIssues.put(HealthIssueKey.TRIGGER_MODE_NETWORK_LOSS_ACTIVATION, false);
        mNormalIssues.put(HealthIssueKey.TRIGGER_MODE_NETWORK_LOSS_ACTIVATION_FAILED, false);

        mNormalIssues.put(HealthIssueKey.CHECKPOINT_DATA_REQUEST, false);

        mNormalIssuesOutsideProtection.put(HealthIssueKey.NO_SECURITY_RULE, false);
        mNormalIssuesOutsideProtection.put(HealthIssueKey.OUTSIDE_AREA, false);
        
        mMinorIssues.put(HealthIssueKey.BLUETOOTH_DISABLED, false);
        mMinorIssues.put(HealthIssueKey.LOW_BATTERY, false);
        mMinorIssues.put(HealthIssueKey.TRIGGER_MODE_ISSUE, false);
        mMinorIssues.put(HealthIssueKey.MISSING_PERMISSIONS, false);
        mMinorIssues.put(HealthIssueKey.TRIGGER_MODE_SERVICE_RESTRICTED, false);

        mMinorIssues.put(HealthIssueKey.TRIGGER_MODE_PANIC_BUTTON_LOST, false);
        mMinorIssues.put(HealthIssueKey.TRIGGER_MODE_PANIC_BUTTON_NOT_FOUND, false);
        mMinorIssues.put(HealthIssueKey.TRIGGER_MODE_PANIC_BUTTON_ERROR, false);
        mMinorIssues.put(HealthIssueKey.TRIGGER_MODE_PANIC_BUTTON_LOW_BATTERY, false);
        mMinorIssues.put(HealthIssueKey.TRIGGER_MODE_PANIC_BUTTON_DISABLEDBT, false);
        mMinorIssues.put(HealthIssueKey.TRIGGER_MODE_PANIC_BUTTON_CONNECTION_FAILED, false);

        mMinorIssues.put(HealthIssueKey.WRONG_LOCATION_MODE_MINOR, false);
        mMinorIssues.put(HealthIssueKey.CONNECTING, false);
        mMinorIssues.put(HealthIssueKey.AUTHENTICATING, false);
        mMinorIssues.put(HealthIssueKey.SESSION_REQUEST, false);
        mMinorIssues.put(HealthIssueKey.LOCATION_DISABLED_MINOR, false);

        mMinorIssues.put(HealthIssueKey.TRIGGER_MODE_PARADE_BLUETOOTH_DISABLED, false);

        mCriticalIssues.put(HealthIssueKey.AUTHENTICATION_ERROR, false);
        mCriticalIssues.put(HealthIssueKey.UNAUTHORIZED_ACCOUNT, false);
        mCriticalIssues.put(HealthIssueKey.CRITICAL_ERROR, false);
        mCriticalIssues.put(HealthIssueKey.CONNECTION_ERROR, false);
        mCriticalIssues.put(HealthIssueKey.NO_INTERNET, false);
        mCriticalIssues.put(HealthIssueKey.LOCALIZATION_UNAVAILABLE, false);
        // The security rule issue is raised as long as the security rules are not ready
        mCriticalIssues.put(
                HealthIssueKey.SECURITY_RULES_NEVER_RECEIVED,
                (mSecurityRulesHandler.getState() != SecurityRulesManager.State.SECURITY_RULE_STATE_READY));
        // APP_VERSION_OBSOLETE issue has the same severity as any critical error (user can't
        // use his account)
        mCriticalIssues.put(HealthIssueKey.APP_VERSION_OBSOLETE, false);
        mCriticalIssues.put(HealthIssueKey.WRONG_POSITION, false);
        mCriticalIssues.put(HealthIssueKey.WRONG_LOCATION_MODE, false);
        mCriticalIssues.put(HealthIssueKey.LOCATION_DISABLED, false);
        mCriticalIssues.put(HealthIssueKey.INEXACT_LOCATION, false);

        mSimpleWarnings.put(HealthIssueKey.PANIC_BUTTON_IMMOBILITY_MONITORING, false);
        mSimpleWarnings.put(HealthIssueKey.PHONE_IMMOBILITY_MONITORING, false);
        mSimpleWarnings.put(HealthIssueKey.PHONE_IMMOBILITY_ON_DESKTOP_SUSPICION, false);
        mSimpleWarnings.put(HealthIssueKey.PHONE_AND_PANIC_BUTTON_IMMOBILITY_MONITORING, false);
        mSimpleWarnings.put(HealthIssueKey.PHONE_AND_PANIC_BUTTON_IMMOBILITY_MONITORING2, false);

        mSimpleWarnings.put(HealthIssueKey.PHONE_VERTICALITY_LOSS_MONITORING, false);

        mSimpleWarnings.put(HealthIssueKey.SCHEDULED_ALERT_MONITORING, false);
        mSimpleWarnings.put(HealthIssueKey.NEW_APP_VERSION_AVAILABLE, false);

        mSimpleWarnings.put(HealthIssueKey.TRIGGER_MODE_NETWORK_LOSS_NETWORK_LOST, false);

        mCriticalWarnings.put(HealthIssueKey.PANIC_BUTTON_IMMOBILITY_SUSPICION, false);
        mCriticalWarnings.put(HealthIssueKey.PHONE_IMMOBILITY_SUSPICION, false);
        mCriticalWarnings.put(HealthIssueKey.PHONE_VERTICALITY_LOSS_SUSPICION, false);
        mCriticalWarnings.put(HealthIssueKey.SCHEDULED_ALERT_SUSPICION, false);
        mCriticalWarnings.put(HealthIssueKey.TRIGGER_MODE_NETWORK_LOSS_PRE_ALERT, false);
    }

    /**
     * Returns false and leaves the existing instance untouched when one already exists; otherwise
     * it returns the result of init.
     */
    public static boolean instantiate() {
        if (mInstance == null) {
            VeldaLiaLog.w("Instantiate HealthHandler");
            mInstance = new HealthManager();
            return mInstance.init();
        } else {
            VeldaLiaLog.e("HealthHandler.instantiate : instance already existing");
            return false;
        }
    }

    public static boolean isInstantiated() {
        return mInstance != null;
    }

    /**
     * Each handler is subscribed and then given this object as its callback. Optional handlers are
     * skipped when null.
     */
    private void registerHandlers() {
        mSystemStateHandler.registerHandler();
        mSystemStateHandler.mapCallbackInterface(this);
        mLocHandler.registerHandler();
        mLocHandler.mapCallbackInterface(this);
        if (mBluetoothHandler != null) {
            mBluetoothHandler.registerHandler();
            mBluetoothHandler.mapCallbackInterface(this);
        }
        mSecurityRulesHandler.registerHandler();
        mSecurityRulesHandler.mapCallbackInterface(this);
        if (mPanicButtonHandler != null) {
            mPanicButtonHandler.registerHandler();
            mPanicButtonHandler.mapCallbackInterface(this);
        }
        if (mMotionHandler != null) {
            mMotionHandler.registerHandler();
            mMotionHandler.mapCallbackInterface(this);
        }
        mVerticalityHandler.registerHandler();
        mVerticalityHandler.mapCallbackInterface(this);
        mLocalEventHandler.registerHandler();
        mLocalEventHandler.mapCallbackInterface(this);
        if (mParadeHandler != null) {
            mParadeHandler.registerHandler();
            mParadeHandler.mapCallbackInterface(this);
        }
        mIdentityHandler.registerHandler();
        mIdentityHandler.mapCallbackInterface(this);
        mNetworkLossHandler.registerHandler();
        mNetworkLossHandler.mapCallbackInterface(this);
        mCheckpointHandler.registerHandler();
        mCheckpointHandler.mapCallbackInterface(this);
    }

    // Update an issue and notify the state change. The issue is searched in each group of issues
    private void setIssueState(Map<HealthIssueKey, Boolean> list, HealthIssueKey id, boolean state) {
        // A null result means the key is not registered in this group, which is expected for every
        // group it does not belong to.
        Boolean currentState = list.get(id);

        // If we couldn't find this issue id in the list, don't do anything
        if (currentState == null) {
            return;
        }

        // Acts only on an actual change, so repeated raises or clears fire no events. The status
        // is recomputed before ISSUE_CHANGED is sent, so listeners of that event already see the
        // updated status code.
        if (currentState != state) {
            VeldaLiaLog.i("" + (state ? "Raising" : "Clearing") + " issue " + id.name());
            list.put(id, state);
            computeHealthStatus();
            notify(HealthHandler.HealthEvent.ISSUE_CHANGED, id, 0, 0);
        }
    }

    /**
     * Synchronized on the instance, like init, so teardown cannot interleave with initialization
     * on the same object.
     */
    private synchronized void term() {
        VeldaLiaLog.d("term");

        deregisterHandlers();
        deleteHandlers();

        VeldaLiaLog.d("term done");
    }

    /**
     * Tests each permission in a fixed order and raises MISSING_PERMISSIONS at the first one that
     * fails. The issue is cleared only when every test passes. The zone and location-mode checks
     * rerun afterwards, because checkProtectedZone depends on the location permission.
     */
    public void checkPermissions() {
        // Check system permissions
        if (!PowerServiceUtils.isIgnoringBatteryOptimizations(VeldaLiaAppContext.getContext())) {
            raiseIssue(HealthIssueKey.MISSING_PERMISSIONS);
        } else if (PermissionUtils.isSendSmsPermissionRecommended() && !PermissionUtils.isSendSmsPermissionGranted(VeldaLiaAppContext.getContext())) {
            raiseIssue(HealthIssueKey.MISSING_PERMISSIONS);
        } else if (PermissionUtils.isLocationPermissionRecommended() && !PermissionUtils.isLocationPermissionGranted(VeldaLiaAppContext.getContext())) {
            raiseIssue(HealthIssueKey.MISSING_PERMISSIONS);
        } else if (PermissionUtils.isLocationPermissionRecommended() && !PermissionUtils.getPlayServicesLocationEnabled()) {
            raiseIssue(HealthIssueKey.MISSING_PERMISSIONS);
        } else if (PermissionUtils.isPhonePermissionRecommended() && !PermissionUtils.isPhonePermissionGranted(VeldaLiaAppContext.getContext())) {
            raiseIssue(HealthIssueKey.MISSING_PERMISSIONS);
        } else if (PermissionUtils.isRecordAudioPermissionRecommended() && !PermissionUtils.isRecordAudioPermissionGranted(VeldaLiaAppContext.getContext())) {
            raiseIssue(HealthIssueKey.MISSING_PERMISSIONS);
        } else if (PermissionUtils.isBluetoothPermissionRecommended() && !PermissionUtils.isBluetoothPermissionGranted(VeldaLiaAppContext.getContext())) {
            raiseIssue(HealthIssueKey.MISSING_PERMISSIONS);
        } else if (!PermissionUtils.isNotificationPermissionGranted(VeldaLiaAppContext.getContext())) {
            raiseIssue(HealthIssueKey.MISSING_PERMISSIONS);
        } else {
            clearIssue(HealthIssueKey.MISSING_PERMISSIONS);
        }

        checkProtectedZone();
        checkLocationProviders();
    }

    // Clear an issue in any group of issues
    public void clearIssue(HealthIssueKey id) {
        // Tries all six groups; only a group that holds the key and has it raised actually
        // changes.
        setIssueState(mCriticalIssues, id, false);
        setIssueState(mMinorIssues, id, false);
        setIssueState(mNormalIssuesOutsideProtection, id, false);
        setIssueState(mNormalIssues, id, false);
        setIssueState(mSimpleWarnings, id, false);
        setIssueState(mCriticalWarnings, id, false);
    }

    /**
     * Lists only raised issues, with the issue groups from most to least severe followed by the
     * two warning groups. Callers receive them in this order.
     */
    public List<Issue> getHealthIssues() {
        ArrayList<Issue> list = new ArrayList<>();
        appendIssuesFromList(list, mCriticalIssues, Issue.Severity.SEVERITY_CRITICAL);
        appendIssuesFromList(list, mMinorIssues, Issue.Severity.SEVERITY_MINOR);
        appendIssuesFromList(list, mNormalIssuesOutsideProtection, Issue.Severity.SEVERITY_NORMAL_OUTSIDE_PROTECTION);
        appendIssuesFromList(list, mNormalIssues, Issue.Severity.SEVERITY_NORMAL);
        appendIssuesFromList(list, mSimpleWarnings, Issue.Severity.SIMPLE_WARNING);
        appendIssuesFromList(list, mCriticalWarnings, Issue.Severity.CRITICAL_WARNING);
        return list;
    }

    /**
     * Returns the code cached by the last computeHealthStatus call without recomputing it.
     */
    public int getHealthStatus() {
        return mStatusCode;
    }

    /**
     * True only while TRIGGER_MODE_SERVICE_RESTRICTED is raised, since getHealthIssues returns
     * raised entries only. The loop stops at the first match.
     */
    public boolean isTriggerModeServiceRestricted() {
        List<Issue> issues = getHealthIssues();
        boolean issueFound = false;

        for (int i = 0; i < issues.size() && !issueFound; ++i) {
            Issue iterator = issues.get(i);

            if (iterator.getIssueId() == HealthIssueKey.TRIGGER_MODE_SERVICE_RESTRICTED) {
                issueFound = true;
            }
        }

        return issueFound;
    }

    /**
     * Scan results and device events do not feed any issue here, so these callbacks are left
     * empty.
     */
    @Override
    public void onBLEScanResult(ScanResult scanResult) {

    }

    @Override
    public void onBluetoothDeviceEvent(BluetoothDeviceEvent btDeviceEvent) {

    }

    @Override
    public void onBluetoothStatusChanged() {
        // If the Bluetooth is deactivated by the user check if this phone requires the Bluetooth
        if (!mBluetoothHandler.isBluetoothOn() && PermissionUtils.isBluetoothPermissionRecommended()) {
            raiseIssue(HealthIssueKey.BLUETOOTH_DISABLED);
        } else {
            clearIssue(HealthIssueKey.BLUETOOTH_DISABLED);
        }

        // Check Parade devices to adjust the currently raised issues
        checkParadeIssues();
    }

    @Override
    public void onChangePasswordResponse() {

    }

    @Override
    public void onChangePasswordTimeout() {

    }

    @Override
    public void onCheckInvitationCodeRequest() {
        // The community request issue stays raised until a sign-up code result arrives, whatever
        // that result is.
        raiseIssue(HealthIssueKey.COMMUNITY_REQUEST);
    }

    @Override
    public void onCheckSignUpCodeResult(IdentityManager.CheckSignUpCodeResult result, String redirectWebReference, String redirectWebUrl, String redirectCustomField, Integer initialSOSCustomSettingsId, List<FieldConfiguration> ruleFields) {
        clearIssue(HealthIssueKey.COMMUNITY_REQUEST);
    }

    @Override
    public void onCheckpointDataRequest() {
        // Raise issue to inform user he needs to pursue the checkpoint flow
        raiseIssue(HealthIssueKey.CHECKPOINT_DATA_REQUEST);
    }

    @Override
    public void onCheckpointDone(CheckpointResult result) {
        // Checkpoint flow done, clear the issue
        clearIssue(HealthIssueKey.CHECKPOINT_DATA_REQUEST);
    }

    @Override
    public void onCommunityInvitationResult(IdentityManager.CommunityInvitationResult communityInvitationResult) {

    }

    @Override
    public void onCurrentAlertRuleChanged(int ruleId) {
        VeldaLiaLog.i("onCurrentAlertRuleChanged " + ruleId);
        // The zone and location-mode checks both depend on whether a current alert rule exists, so
        // both rerun when it changes.
        checkProtectedZone();
        checkLocationProviders();
    }

    @Override
    public void onDeleteUserResponse(MsgDeleteUserResp.Result result) {

    }

    @Override
    public void onEventFollowup(Event event) {
    }

    // ILocalEventListener impl
    // Clear memo issues when the last memo event is deleted
    @Override
    public void onEventListDeleted(List<Long> idList) {
        // memoEventId holds a single id, so deleting that memo clears both memo issues; the id
        // itself is not reset afterwards.
        if (idList.contains(memoEventId)) {
            clearIssue(HealthIssueKey.VOICE_MEMO_RECORDED);
            clearIssue(HealthIssueKey.TEXT_MEMO_RECORDED);
        }
    }

    @Override
    public void onEventListDeleted() {
        // Clear the memo issues whatever the deleted events
        clearIssue(HealthIssueKey.VOICE_MEMO_RECORDED);
        clearIssue(HealthIssueKey.TEXT_MEMO_RECORDED);
    }

    @Override
    public void onEventNotification(Event event) {
        // Raise memo issues as new events are received
        if (event.getType() == Event.EventType.VOICE_MEMO) {
            raiseIssue(HealthIssueKey.VOICE_MEMO_RECORDED);
            // Tracks the newest memo, so that deleting it later clears the issue in
            // onEventListDeleted.
            memoEventId = event.getEventId();
        } else if (event.getType() == Event.EventType.TEXT_MEMO) {
            raiseIssue(HealthIssueKey.TEXT_MEMO_RECORDED);
            memoEventId = event.getEventId();
        }
    }

    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onLoginFlowResponse(IdentityManager.LoginResult result, FlowType flowType, byte decoratorType, List<?> decoratorDescriptions, byte minFieldsToComplete) {

    }

    // IMotionListener impl
    @Override
    public void onMotionStateChanged() {
        // All motion issues are cleared, then at most one is raised from the current state; a null
        // state leaves them all cleared.
        MotionState currentMotionState = mMotionHandler.getStatus();
        byte currentModeIndex = mMotionHandler.getMode();
        clearAllMotionIssues();

        if (currentMotionState != null) {
            switch (currentMotionState) {
                case PANIC_BUTTON_SUSPICION:
                    raiseIssue(HealthIssueKey.PANIC_BUTTON_IMMOBILITY_SUSPICION);
                    break;
                case PHONE_IMMOBILITY_SUSPICION:
                    raiseIssue(HealthIssueKey.PHONE_IMMOBILITY_SUSPICION);
                    break;
                case IMMOBILITY:
                    raiseIssue(HealthIssueKey.IMMOBILITY_OCCURRED);
                    break;
                case PANIC_BUTTON_MONITORING:
                    // Monitoring warns only in the last 30 seconds before the next state. Example:
                    // with 12 seconds left, mode index 2 raises
                    // PHONE_AND_PANIC_BUTTON_IMMOBILITY_MONITORING2, while mode index 1 raises
                    // nothing in this state.
                    if (mMotionHandler.getSecondsBeforeNextState() < 30) {
                        if (currentModeIndex == 3) {
                            raiseIssue(HealthIssueKey.PANIC_BUTTON_IMMOBILITY_MONITORING);
                        } else if (currentModeIndex == 2) {
                            raiseIssue(HealthIssueKey.PHONE_AND_PANIC_BUTTON_IMMOBILITY_MONITORING2);
                        }
                    }
                    break;
                case PHONE_MONITORING:
                    if (mMotionHandler.getSecondsBeforeNextState() < 30) { // To have the simple warning when the timer is under 30 seconds
                        // The desktop test comes before the mode index, so it wins whatever the
                        // mode.
                        if (mMotionHandler.isOnDesktopWithDesktopModeActivated()) {
                            raiseIssue(HealthIssueKey.PHONE_IMMOBILITY_ON_DESKTOP_SUSPICION);
                        } else if (currentModeIndex == 1) {
                            raiseIssue(HealthIssueKey.PHONE_IMMOBILITY_MONITORING);
                        } else if (currentModeIndex == 2) {
                            raiseIssue(HealthIssueKey.PHONE_AND_PANIC_BUTTON_IMMOBILITY_MONITORING);
                        }
                    }
                    break;
                // This state raises the desktop suspicion with no timer condition.
                case PHONE_DESKTOP_SUSPICION :
                    raiseIssue(HealthIssueKey.PHONE_IMMOBILITY_ON_DESKTOP_SUSPICION);
                    break;
            }
        }
    }

    @Override
    public void onMsgSDSResp(MsgSDSResp sdsAck) {
    }

    @Override
    public void onNetworkLossStateChanged(NetworkLossManager.NetworkLossState state) {
        // At most one network-loss issue is raised. A state without a case below leaves them all
        // cleared.
        clearAllNetworkLossIssues();
        switch(state){
            case ACTIVATION:
                raiseIssue(HealthIssueKey.TRIGGER_MODE_NETWORK_LOSS_ACTIVATION);
                break;
            case DEACTIVATION:
                raiseIssue(HealthIssueKey.TRIGGER_MODE_NETWORK_LOSS_DEACTIVATION);
                break;

            // A timeout and an error on start share one failure issue; the stop cases below are
            // grouped the same way.
            case START_FAILED_SERVER_RESPONSE_TIMEOUT:
            case START_FAILED_SERVER_RESPONSE_ERROR:
                raiseIssue(HealthIssueKey.TRIGGER_MODE_NETWORK_LOSS_ACTIVATION_FAILED);
                break;

            case STOP_FAILED_SERVER_RESPONSE_TIMEOUT:
            case STOP_FAILED_SERVER_RESPONSE_ERROR:
                raiseIssue(HealthIssueKey.TRIGGER_MODE_NETWORK_LOSS_DEACTIVATION_FAILED);
                break;

            case NETWORK_LOST:
                // NETWORK_LOST is a simple warning and PRE_ALERT a critical warning, so neither
                // changes the status code.
                raiseIssue(HealthIssueKey.TRIGGER_MODE_NETWORK_LOSS_NETWORK_LOST);
                break;

            case PRE_ALERT:
                raiseIssue(HealthIssueKey.TRIGGER_MODE_NETWORK_LOSS_PRE_ALERT);
                break;
        }
    }

    @Override
    public void onNewParadeEvent(ParadeEvent paradeEvent) {
        // Any parade event re-evaluates both parade issues from the handlers' current state
        // instead of reading the event.
        checkParadeIssues();
    }

    @Override
    public void onNewSurveyAnswersReceived(long surveyId) {
    }

    @Override
    public void onPBStatusChanged(String deviceAddress, PBState status) {
        // The address and status passed in are ignored; the handler's own status is read again in
        // checkPanicButtonStatus.
        checkPanicButtonStatus();
    }

    @Override
    public void onParadeTriggerModeActivation(boolean enabled) {
        checkParadeIssues();
    }

    @Override
    public void onPasswordCodeResponse(IdentityManager.PasswordResult result, byte resultCode, List<?> decoratorDescriptions, byte minFieldsToComplete) {
    }

    @Override
    public void onPersonalAngelSetListResponse(int numResults, byte angelPresent) {

    }

    @Override
    public void onProtectionStatusChanged(boolean protectionStatus) {

    }

    @Override
    public void onSDSNotification(SDS sds) {
    }

    @Override
    public void onSDSStatusChanged(SDS sds) {
    }

    @Override
    public void onSecurityStatusChanged(SecurityRulesManager.State status) {
        VeldaLiaLog.i("onSecurityStatusChanged " + status);
        // SECURITY_RULES_NEVER_RECEIVED is cleared once the rules are ready, and nothing in this
        // class raises it again after initIssues.
        if (status == SecurityRulesManager.State.SECURITY_RULE_STATE_READY) {
            clearIssue(HealthIssueKey.SECURITY_RULES_NEVER_RECEIVED);
        }

        // Zone, location-mode, Bluetooth and parade issues all depend on the rules, so each one is
        // re-evaluated here.
        checkProtectedZone();
        checkLocationProviders();
        onBluetoothStatusChanged();
    }

    @Override
    public void onSignUpResult(IdentityManager.SignUpResult result, FlowType flowType, byte decoratorType, List<?> decoratorDescriptions, byte minFieldsToComplete) {

    }

    @Override
    public void onSystemStatusChanged(SystemState status) {
        VeldaLiaLog.d("HealthHandler onSystemStatusChanged");
        // checkSystemStatus reads the state from the handler, not from the value passed in.
        checkSystemStatus();
    }

    @Override
    public void onUpdateUserResponse(MsgUpdateUserResp.Result result, String oldPhoneNumber, String oldEmailAddress, String badgeNumber) {

    }

    // IVerticalityListener impl
    @Override
    public void onVerticalityStateChanged() {
        // All verticality issues are cleared, then at most one is raised from the current state.
        VerticalityState verticalityStatus = mVerticalityHandler.getStatus();

        clearAllVerticalityIssues();

        switch (verticalityStatus) {
            case SUSPICION:
                raiseIssue(HealthIssueKey.PHONE_VERTICALITY_LOSS_SUSPICION);
                break;
            case VERTICALITY_LOST:
                raiseIssue(HealthIssueKey.VERTICALITY_LOSS_OCCURRED);
                break;
            // Example: with 29 seconds left the warning is raised, while with 30 it is not,
            // because the comparison is strict.
            case MONITORING:
                if (mVerticalityHandler.getSecondsBeforeNextState() < 30) { // Raise the simple warning when the timer is lower than 30 seconds
                    raiseIssue(HealthIssueKey.PHONE_VERTICALITY_LOSS_MONITORING);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Tries all six groups, like clearIssue does. A key registered in no group is ignored without
     * any event.
     */
    public void raiseIssue(HealthIssueKey id) {
        setIssueState(mCriticalIssues, id, true);
        setIssueState(mMinorIssues, id, true);
        setIssueState(mNormalIssuesOutsideProtection, id, true);
        setIssueState(mNormalIssues, id, true);
        setIssueState(mSimpleWarnings, id, true);
        setIssueState(mCriticalWarnings, id, true);
    }
}

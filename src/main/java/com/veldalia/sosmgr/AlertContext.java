/*
 * Tracks one SOS alert on the receiving side: it registers with the gateway, stores incoming SOS
 * frames in a local bin file, and drives an ambience player that replays those frames. A live
 * alert starts with create, which opens a writable bin file, sends a register request and runs a
 * 5-second register watchdog and a 1-second connection check. Gateway messages (register
 * responses, frame indications, reports) update the shared AlertStatus, which carries status
 * codes, first, latest and playing frames, and change flags. Each change is published through
 * SOSManager with the alert id split into two ints. Once the alert is stopped, the final bin file
 * is fetched through MediaHandler and swapped in read-only; close releases the timers, file and
 * player.
 */
package com.veldalia.sosmgr;

import io.reactivex.Observable;

import io.reactivex.subjects.BehaviorSubject;

import kotlin.Pair;

import android.content.Context;
import android.os.AsyncTask;

import com.veldalia.callmgr.CallHandler;
import com.veldalia.callmgr.IRxContextAmbienceListener;
import com.veldalia.callmgr.RxContextAmbience;
import com.veldalia.callmgr.TxStatus;
import com.veldalia.gtwinterface.GatewayClientHandler;
import com.veldalia.gtwinterface.attrs.Attr;
import com.veldalia.gtwinterface.attrs.AttrReceiverPlayerEvent;
import com.veldalia.gtwinterface.attrs.AttrSOSError;
import com.veldalia.gtwinterface.attrs.AttrSOSFrame;
import com.veldalia.gtwinterface.attrs.AttrSOSInterrupt;
import com.veldalia.gtwinterface.attrs.AttrSOSPresence;
import com.veldalia.gtwinterface.attrs.AttrSOSQualify;
import com.veldalia.gtwinterface.attrs.AttrSOSReport;
import com.veldalia.gtwinterface.attrs.AttrSOSStop;
import com.veldalia.gtwinterface.enums.AlertEndReason;
import com.veldalia.gtwinterface.enums.PlayerEventType;
import com.veldalia.gtwinterface.messages.sos.MsgSOSFrameConf;
import com.veldalia.gtwinterface.messages.sos.MsgSOSFrameInd;
import com.veldalia.gtwinterface.messages.sos.MsgSOSFrameReq;
import com.veldalia.gtwinterface.messages.sos.MsgSOSFrameResp;
import com.veldalia.gtwinterface.messages.sos.MsgSOSRegisterReq;
import com.veldalia.gtwinterface.messages.sos.MsgSOSRegisterResp;
import com.veldalia.gtwinterface.messages.sos.MsgSOSReportInd;
import com.veldalia.localdbmgr.LocalDBHandler;
import com.veldalia.localdbmgr.dbObjects.AlertRule;
import com.veldalia.localeventmgr.events.Event;
import com.veldalia.mediamgr.IMediaListener;
import com.veldalia.mediamgr.MediaFileInfo;
import com.veldalia.mediamgr.MediaHandler;
import com.veldalia.mediamgr.MediaStatus;
import com.veldalia.mediamgr.media.MediaType;
import com.veldalia.security_plan.Action;
import com.veldalia.securityrulemgr.PredefinedMessage;
import com.veldalia.settings.VeldaLiaSettingsProxy;
import com.veldalia.state.state.SystemState;
import com.veldalia.state.statemgr.SystemStateHandler;
import com.veldalia.utils.LightweightTimer;
import com.veldalia.utils.VeldaLiaAppContext;
import com.veldalia.utils.VeldaLiaLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AlertContext implements IRxContextAmbienceListener, IMediaListener {

    /**
     * Frame-id margin kept behind the newest stored frame when playing live, and, multiplied by
     * 10, the lag that makes a frame request jump forward while a call is transmitting.
     */
    private static final int SAFETY_FRAME_DELAY = 5;
    /**
     * Directory name passed to Context.getDir, under which each alert's frames are stored as
     * <alertId>.bin.
     */
    public static final String ALERT_DIR = "LiveAlertFiles";

    /**
     * Reset to 0 by close; split into high and low 32-bit halves for every SOSManager
     * notification.
     */
    private long alertId = 0L;

    /**
     * Id of the event that ended the alert; media progress callbacks are only accepted when their
     * event id matches it.
     */
    private long terminatedAlertEvtId = 0L;

    /**
     * Stays 0 unless the stop event carries an ALERT_BIN_FILE_2 attachment.
     */
    private long mediaId = 0L; // binAlertFile media Id

    /**
     * Time in milliseconds of the last register request sent as FULL, or Long.MAX_VALUE when the
     * last request used another type.
     */
    private long lastFullRegisterDateTime = Long.MAX_VALUE;

    /**
     * Incremented before each register request, so the first request carries 1; frame
     * confirmations echo the current value.
     */
    private int registerContextId = 0;
    /**
     * Incremented per outgoing frame, giving ids 1, 2, 3 and so on; frames dropped because the
     * alert is over do not consume an id.
     */
    private int localFrameId = 0;

    private int incidentId = 0;
    /**
     * Latest stored frame id seen by the previous connection check; starts at 0.
     */
    private int lastCheckedFrameId = 0;

    private boolean canShowPTTButton = false;
    private boolean isBinFileLoaded = false;

    /**
     * True while the bin file gained at least one frame since the previous one-second check.
     */
    private boolean isConnectionOn = true;

    /**
     * True only until the first successful start of the ambience player, so only that first start
     * asks for maximum volume.
     */
    private boolean useMaxVolume = true;

    private MediaHandler mediaHandler = new MediaHandler();
    private CallHandler callHandler = new CallHandler();

    private GatewayClientHandler gatewayClientHandler = new GatewayClientHandler();
    private SystemStateHandler systemStateHandler = new SystemStateHandler();
    private LocalDBHandler localDBHandler = new LocalDBHandler();

    private AlertStatus alertContextStatus = new AlertStatus();
    private SOSAlertBinFile alertBinFile = null;
    private RxContextAmbience ambiencePlayer = null;

    private LightweightTimer registerRequestTimer = null;
    private AttrSOSReport attrSOSReport = null;

    private List<Action> actionList = new ArrayList<>();

    /**
     * Being a BehaviorSubject, it replays the most recent call state to each new subscriber.
     */
    private BehaviorSubject<Integer> callStateSubject = BehaviorSubject.create();

    private LightweightTimer connectionTimer = null;

    private MsgSOSRegisterReq.RegisterType registerType = MsgSOSRegisterReq.RegisterType.UNDEFINED;

    private PredefinedMessage currentPredefinedMessage = null;
    private ArrayList<Integer> openPredefinedMessageSection = new ArrayList<>();

    /**
     * The media handler callback is mapped at construction, so progress events can arrive before
     * create or createStopped is called.
     */
    public AlertContext(MsgSOSRegisterReq.RegisterType registerType) {
        mediaHandler.mapCallbackInterface(this);
        this.registerType = registerType;
    }

    public void canShowPTTButton(boolean canShowPTTButton) {
        this.canShowPTTButton = canShowPTTButton;
    }

    public boolean isInError() { return alertContextStatus.isInError(); }

    public boolean isEnded() {
        return alertContextStatus.isEnded();
    }

    public boolean isTerminated() { return alertContextStatus.isTerminated(); }

    public boolean canShowPTTButton() {
        return canShowPTTButton;
    }

    public long getAlertId() {
        return alertId;
    }

    public AlertStatus getAlertContextStatus() {
        return this.alertContextStatus;
    }

    public boolean isActive() {
        return this.alertContextStatus.isActive();
    }

    /**
     * Builds a context for an alert that has already ended: no bin file is opened and no timers
     * start, so data only becomes available once the stopped flow downloads the media. The media
     * id is kept only if the event carries an ALERT_BIN_FILE_2 attachment.
     */
    public void createStopped(long alertCtxId, Event alertEvent) {
        alertId = alertCtxId;
        terminatedAlertEvtId = alertEvent.getEventId();
        if (alertEvent.getAttachmentId(MediaType.ALERT_BIN_FILE_2) != null) {
            mediaId = alertEvent.getAttachmentId(MediaType.ALERT_BIN_FILE_2);
        }

        VeldaLiaLog.d("AlertContext.createTerminated ...");

        alertContextStatus.status((byte) 6);
    }

    /**
     * Starts a live alert. It seeds AlertStatus and the action list from the newly opened file,
     * then sends the first register request, which also sets status 2, and starts the watchdog and
     * connection timers. Returns false, with no timers started, when the file cannot be opened.
     */
    public boolean create(AlertDescriptor alertDescriptor) {

        VeldaLiaLog.d("AlertContext.create ...");

        alertId = alertDescriptor.sosCtxId();
        incidentId = alertDescriptor.alertRuleId();

        alertBinFile = new SOSAlertBinFile();

        alertContextStatus.user(alertDescriptor.user());

        if (!alertBinFile.openFileWriteMode(getAlertFile(alertId))) {
            VeldaLiaLog.e("AlertContext.create" + " - Error : Unable to create a BIN file for incoming SOS frames");
            return false;
        }

        alertContextStatus.latestSOSFrame(alertBinFile.getLatestSOSFrame());
        alertContextStatus.firstSOSFrame(alertBinFile.getFirstSOSFrame());
        alertContextStatus.playingSOSLocationFrame(alertBinFile.getFirstSOSLocationFrame());
        alertContextStatus.playingSOSBeaconFrame(alertBinFile.getFirstSOSBeaconFrame());
        alertContextStatus.lastSOSLocationFrame(alertBinFile.getLastSOSLocationFrame());
        alertContextStatus.lastSOSBeaconFrame(alertBinFile.getLastSOSBeaconFrame());
        alertContextStatus.markerFrameList(alertBinFile.getMarkerList());
        alertContextStatus.hasAudioFrame(alertBinFile.hasAudioFrame());

        actionList = Action.getActionsFromJson(alertBinFile.getPlanBegin().getActionPlan().string());

        // Reuses an existing watchdog; its callback resends the register request while status is
        // still 2.
        if (registerRequestTimer == null) {
            registerRequestTimer = new LightweightTimer(1000 * 5, this::onWatchdogTimeout);
        }

        sendSOSRegisterReq(true);
        registerRequestTimer.start();

        VeldaLiaLog.d("AlertContext.create done ok");

        connectionTimer = new LightweightTimer(1000, this::checkConnectionState);
        connectionTimer.start();

        // Runs one check at once so the connection flag is set from the file's current content
        // instead of waiting one second.
        checkConnectionState();

        return true;
    }

    /**
     * Stops both timers before closing the file and player, so a pending tick does not act on
     * released resources; the media handler callback is deregistered too.
     */
    public void close() {
        if (registerRequestTimer != null) {
            registerRequestTimer.stop();
            registerRequestTimer = null;
        }

        if (connectionTimer != null) {
            connectionTimer.stop();
            connectionTimer = null;
        }

        if (alertBinFile != null) {
            alertBinFile.close();
        }

        if (ambiencePlayer != null) {
            ambiencePlayer.close();
        }

        mediaHandler.deregisterHandler();

        alertBinFile = null;
        ambiencePlayer = null;

        alertId = 0;
    }

    /**
     * Connection is judged by file growth alone: with lastCheckedFrameId 10 and the newest stored
     * id 12 it is on; if the next tick still sees 12, it turns off and observers are notified.
     */
    private void checkConnectionState() {
        // Setting the flag to true once the alert is over means the comparison below reports a
        // change whenever no new frame arrived, giving observers a final update after the timer
        // stops.
        if (alertContextStatus.isOver()){ // Force an Update
            connectionTimer.stop();
            connectionTimer = null;
            isConnectionOn = true;
        }

        boolean newConnectionState = alertBinFile.getLatestSOSFrameId() > this.lastCheckedFrameId;
        if (newConnectionState != isConnectionOn) {
            isConnectionOn = newConnectionState;

            notifyConnectionStateChanged();
        }

        this.lastCheckedFrameId = alertBinFile.getLatestSOSFrameId();
    }

    /**
     * Ignores repeated stop events once status is 6 or 7, only logging when the event id differs.
     * Otherwise it records the event and attachment, stops the register watchdog and sets status
     * 6; the notification that follows can start the media download.
     */
    public void setAlertStoppedEvent(Event terminatedAlertEvent) {
        if (alertContextStatus.status() == 6 || alertContextStatus.status() == 7) {
            if (terminatedAlertEvtId != terminatedAlertEvent.getEventId()) {
                VeldaLiaLog.e("terminatedAlert - Alert Context Already terminated, but incoherent terminatedAlertEvtId");
            }
            return ;
        }

        VeldaLiaLog.i("terminatedAlert - Set alert status to terminated");

        terminatedAlertEvtId = terminatedAlertEvent.getEventId();
        if (terminatedAlertEvent.getAttachmentId(MediaType.ALERT_BIN_FILE_2) != null) {
            mediaId = terminatedAlertEvent.getAttachmentId(MediaType.ALERT_BIN_FILE_2);
        }


        if (registerRequestTimer != null) {
            // Stop the registerRequest Timer
            registerRequestTimer.stop();
        }

        alertContextStatus.status((byte) 6);

        notifyStatusChanged();
    }

    public Observable<Integer> getCallStateSubject() {
        return callStateSubject;
    }

    @Override
    public void onLoadingMediaProgress(MediaFileInfo mediaFileInfo) {
        // Progress for other events or attachments is ignored, since the media handler reports on
        // all media it loads.
        if (mediaFileInfo.getEventId() == terminatedAlertEvtId && mediaFileInfo.getAttachmentId() == mediaId) {
            alertContextStatus.mediaFileInfo(mediaFileInfo);

            if (alertContextStatus.status() != 7) {
                alertContextStatus.status((byte) 7);
            }

            // An available file is loaded synchronously on this callback, unlike
            // downloadSOSAlertDBFile, which defers loading.
            if (mediaFileInfo.getMediaStatus() == MediaStatus.AVAILABLE) {
                downloadAlertBinFile(mediaFileInfo.getMediaPath());
            }

            notifyStatusChanged();
        }
    }

    public static File getAlertFile(long alertCtxId) {
        Context context = VeldaLiaAppContext.getContext();
        if (context == null) {
            VeldaLiaLog.e("AlertContext.getAlertFile - Error : VeldaLia application context not defined");
            return null;
        }
        return new File(context.getDir(ALERT_DIR, Context.MODE_PRIVATE), Long.toString(alertCtxId) + ".bin");
    }

    /**
     * Returns false only when the gateway reports no media for the event. Any other status,
     * including one still loading, returns true, and the load then arrives through
     * onLoadingMediaProgress.
     */
    public boolean downloadSOSAlertDBFile() {
        alertContextStatus.mediaFileInfo(mediaHandler.getEventMedia(terminatedAlertEvtId, mediaId));

        if (alertContextStatus.mediaFileInfo().getMediaStatus() == MediaStatus.AVAILABLE) {

            // The file is swapped in back on the main thread, where frames, player callbacks and
            // timers use this context, and observers are notified there once loading ends.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... nothingToDo) {
                    return null;
                }

                @Override
                protected void onPostExecute(Void nothing) {
                    downloadAlertBinFile(alertContextStatus.mediaFileInfo().getMediaPath());
                    notifyStatusChanged();
                }
            }.execute();

        } else if (alertContextStatus.mediaFileInfo().getMediaStatus() == MediaStatus.NO_MEDIA_FOR_EVENT) {
            return false;
        }

        return true;
    }

    /**
     * Opens the new file read-only before touching the current one, so a failed open keeps the
     * existing file and state.
     */
    private boolean downloadAlertBinFile(String alertBinFilePath) {

        VeldaLiaLog.d("AlertContext.activateMediaFile ...");

        if (alertBinFilePath == null) {
            VeldaLiaLog.e("AlertContext.activateMediaFile" + " - Error : mediaFilePath is null");
            return false;
        }

        SOSAlertBinFile newAlertBinFile = new SOSAlertBinFile();

        if (!newAlertBinFile.openFileReadMode(alertBinFilePath)) {
            VeldaLiaLog.e("AlertContext.activateMediaFile" + " - Error : Unable to open the SOS Media File");
            return false;
        }

        // The reference is swapped before the player stops and the old file closes, so a frame
        // request made from here on reads the new file and never the closed one.
        SOSAlertBinFile oldAlertBinFile = alertBinFile;
        alertBinFile = newAlertBinFile;

        stopPlaying();
        if (oldAlertBinFile != null) {
            oldAlertBinFile.close();
        }
        alertContextStatus.latestSOSFrame(alertBinFile.getLatestSOSFrame());
        alertContextStatus.firstSOSFrame(alertBinFile.getFirstSOSFrame());
        // Unlike create, the playing location and beacon frames start at the last ones, showing
        // the final positions of the finished alert.
        alertContextStatus.playingSOSLocationFrame(alertBinFile.getLastSOSLocationFrame());
        alertContextStatus.playingSOSBeaconFrame(alertBinFile.getLastSOSBeaconFrame());
        alertContextStatus.lastSOSLocationFrame(alertBinFile.getLastSOSLocationFrame());
        alertContextStatus.lastSOSBeaconFrame(alertBinFile.getLastSOSBeaconFrame());
        alertContextStatus.playingSOSFrame(null);
        alertContextStatus.status((byte) 7);
        alertContextStatus.markerFrameList(alertBinFile.getMarkerList());
        alertContextStatus.hasAudioFrame(alertBinFile.hasAudioFrame());
        actionList = Action.getActionsFromJson(alertBinFile.getPlanBegin().getActionPlan().string());

        isBinFileLoaded = true;

        VeldaLiaLog.d("AlertContext.activateMediaFile done ok");

        return true;
    }

    /**
     * Resends only while status is 2; in any other status the timeout just logs and the timer is
     * not restarted.
     */
    private void onWatchdogTimeout() {

        VeldaLiaLog.w("AlertContext" + " - WARNING : Watchdog Timeout");

        if (alertContextStatus.status() == 2) {
            // the registerRequest or the registerResponse is lost so re-send a new registerRequest Message until receive the message

            sendSOSRegisterReq(false);
            registerRequestTimer.start();
        }
    }

    private void notifyConnectionStateChanged() {
        // The 64-bit id travels as two ints: for alertId 0x100000002 the high half is 1 and the
        // low half is 2.
        SOSManager.get().notify(SOSHandler.AlertEvent.CONNECTION_STATE_CHANGED, null, (int) (alertId >> 32), (int) alertId);
    }

    /**
     * Status and progress flags are checked and reset separately, so one call can send two
     * notifications or none.
     */
    private void notifyStatusChanged() {

        if (alertContextStatus.hasStatusChanged()) {

            SOSManager.get().notify(SOSHandler.AlertEvent.ALERT_STATUS_CHANGED,
                    alertContextStatus, (int) (alertId >> 32), (int) alertId);

            // The stopped status triggers the media download, so any path that sets it and
            // notifies fetches the final bin file.
            if (alertContextStatus.isStopped()) {
                downloadSOSAlertDBFile(); // Download the updated binAudio file
            }
            alertContextStatus.resetStatusChangeFlag();
        }

        if ( alertContextStatus.hasProgressChanged()) {
            SOSManager.get().notify(SOSHandler.AlertEvent.ALERT_PROGRESS, alertContextStatus, (int) (alertId >> 32), (int) alertId);
            alertContextStatus.resetProgressChangeFlag();
        }
    }

    // -------------------------------------------------------------------------------------------
    // Sending Attr
    // -------------------------------------------------------------------------------------------

    private void sendFrame(Attr attr, byte frameType) {

        // Once the alert is over, nothing more is sent and localFrameId does not advance.
        if (alertContextStatus.isOver()) {
            return;
        }
        localFrameId++;

        AttrSOSFrame sosFrame = new AttrSOSFrame();
        sosFrame.setAlertId(alertId);
        // Timestamp in milliseconds since the epoch, taken when the frame is built.
        sosFrame.setSosFrameDateTime((new Date()).getTime());
        sosFrame.setSosFrameGlobalId(localFrameId);
        sosFrame.setSosFrameType(frameType);
        sosFrame.setSosFrameData(attr);

        MsgSOSFrameReq msgSOSFrameReq = new MsgSOSFrameReq();
        msgSOSFrameReq.sosFrame(sosFrame);
        msgSOSFrameReq.sosCtxId(alertId);

        gatewayClientHandler.sendMessage(msgSOSFrameReq);
    }

    public void sendQualificationFromReceiver(byte qualifier) {
        AttrSOSQualify attrQuality = new AttrSOSQualify();

        attrQuality.sOSQualifier(qualifier);
        attrQuality.userId(VeldaLiaSettingsProxy.userId());

        sendFrame(attrQuality, (byte) 60);
    }

    /**
     * The request carries the latest stored frame id from AlertStatus and a fresh
     * registerContextId. Status moves to 2 only when setAlertRequested is true, so resends from
     * the watchdog or a system change keep the current status.
     */
    private void sendSOSRegisterReq(boolean setAlertRequested) {
        registerContextId++;

        MsgSOSRegisterReq msgSOSRegisterReq = new MsgSOSRegisterReq();
        msgSOSRegisterReq.setSosContextId(alertId);
        msgSOSRegisterReq.setLastSOSFrameGlobalId(alertContextStatus.latestSOSFrameGlobalId());
        msgSOSRegisterReq.setRegisterContextId(registerContextId);
        msgSOSRegisterReq.setRegisterType(registerType);

        gatewayClientHandler.sendMessage(msgSOSRegisterReq);

        if (setAlertRequested) {
            alertContextStatus.status((byte) 2);
        }

        // A FULL request records its send time; any other type resets it to Long.MAX_VALUE.
        if (registerType == MsgSOSRegisterReq.RegisterType.FULL) {
            lastFullRegisterDateTime = (new Date()).getTime();
        } else {
            lastFullRegisterDateTime = Long.MAX_VALUE;
        }

        notifyStatusChanged();
    }

    public void stopSOSAlert() {
        AttrSOSStop attrStop = new AttrSOSStop();

        attrStop.userId(VeldaLiaSettingsProxy.userId());

        sendFrame(attrStop, (byte) 90);
    }

    public void sendErrorFrame(String errorText, AttrSOSError.Code errorCode) {
        AttrSOSError attrSOSError = new AttrSOSError();

        attrSOSError.setUserId(VeldaLiaSettingsProxy.userId());
        attrSOSError.setCode(errorCode.getValue());
        attrSOSError.setIdentifier(errorText);

        sendFrame(attrSOSError, (byte) 121);
    }

    public void sendIsPresent() {
        AttrSOSPresence attrSOSPresence = new AttrSOSPresence();

        attrSOSPresence.userId(VeldaLiaSettingsProxy.userId());

        sendFrame(attrSOSPresence, (byte) 70);
    }

    public void interruptSOSAlert(AlertEndReason reason) {
        AttrSOSInterrupt attrStop = new AttrSOSInterrupt();

        attrStop.userId(VeldaLiaSettingsProxy.userId());
        attrStop.sosInterruptReason(reason);

        sendFrame(attrStop, (byte) 50);
    }

    private void sendPlayerEvent(PlayerEventType playerEventType, int sosFrameGlobalId) {

        AttrReceiverPlayerEvent attrReceiverPlayerEvent = new AttrReceiverPlayerEvent();
        attrReceiverPlayerEvent.setUserId(VeldaLiaSettingsProxy.userId());
        attrReceiverPlayerEvent.setPlayerEventType(playerEventType);
        attrReceiverPlayerEvent.setFrameId(sosFrameGlobalId);

        sendFrame(attrReceiverPlayerEvent, (byte) 72);
    }

    // -------------------------------------------------------------------------------------------
    // Receiving Messages
    // -------------------------------------------------------------------------------------------

    public void onMsgSOSRegisterResp(MsgSOSRegisterResp msgSOSRegisterResp){
        // Stops the watchdog whatever the result; this method expects create to have created the
        // timer.
        registerRequestTimer.stop();

        // A result of 1 moves the status to 3 and notifies only if it was not already 3; any other
        // result sets status 8.
        if (msgSOSRegisterResp.result() == 1) {

            if (alertContextStatus.status() != 3) {
                alertContextStatus.status((byte) 3);
                notifyStatusChanged();
            }
        } else {

            VeldaLiaLog.e("AlertContext.onMsgSosRegisterResp" + " - Error : Unable to register for the Alert context. SOSCtxId = " + alertId);

            alertContextStatus.status((byte) 8);
            notifyStatusChanged();
        }
    }

    /**
     * Stores each new frame, updates the tracked frames in AlertStatus, and confirms the
     * indication to the gateway when asked. It needs create to have run, because it uses the bin
     * file and the watchdog.
     */
    public void onMsgSOSFrameInd(MsgSOSFrameInd msgSosFrameInd) {

        // A frame arriving while in error forces status 3 back on, without a notification of its
        // own.
        if (alertContextStatus.isInError()) {
            VeldaLiaLog.e("Receiving a Frame : should be in status ALERT_CTX_ST_ACTIVE for SOSCtxId = " + alertId);

            alertContextStatus.status((byte) 3);
        }

        // Frames already in the file are not stored or notified again, but are still confirmed
        // below.
        if (!alertBinFile.hasFrame(msgSosFrameInd.sosFrame().getSosFrameGlobalId())) {

            // Restarts the watchdog on each new frame, so while status is still 2 a resend happens
            // only after 5 seconds without new frames.
            registerRequestTimer.start(); // timer that check the register request.

            alertBinFile.insertSOSFrame(msgSosFrameInd.sosFrame());

            if (msgSosFrameInd.sosFrame().isAudioFrame() || msgSosFrameInd.sosFrame().isMuxedAudioFrame()) {
                alertBinFile.insertAudioShortValue(msgSosFrameInd.sosFrame());
            }

            // the updated frame as is the first, the last or the playing frame.
            if (alertContextStatus.firstSOSFrame() == null || msgSosFrameInd.sosFrame().getSosFrameGlobalId() < alertContextStatus.firstSOSFrame().getSosFrameGlobalId()) {
                alertContextStatus.firstSOSFrame(msgSosFrameInd.sosFrame());
            }

            if (msgSosFrameInd.sosFrame().isLocation()) {
                if (alertContextStatus.lastSOSLocationFrame() == null) {
                    alertContextStatus.lastSOSLocationFrame(msgSosFrameInd.sosFrame());
                } else if (msgSosFrameInd.sosFrame().getSosFrameGlobalId() > alertContextStatus.lastSOSLocationFrame().getSosFrameGlobalId()) {
                    alertContextStatus.lastSOSLocationFrame(msgSosFrameInd.sosFrame());
                }
            }

            if (msgSosFrameInd.sosFrame().isIndoorLocation()) {
                if (alertContextStatus.lastSOSBeaconFrame() == null) {
                    alertContextStatus.lastSOSBeaconFrame(msgSosFrameInd.sosFrame());
                } else if (msgSosFrameInd.sosFrame().getSosFrameGlobalId() > alertContextStatus.lastSOSBeaconFrame().getSosFrameGlobalId()) {
                    alertContextStatus.lastSOSBeaconFrame(msgSosFrameInd.sosFrame());
                }
            }

            // Only frames for the progress bar can become the latest frame, and only if their id
            // is higher.
            if (msgSosFrameInd.sosFrame().isFrameToPutInProgressBar()) {
                if (alertContextStatus.latestSOSFrame() == null || msgSosFrameInd.sosFrame().getSosFrameGlobalId() > alertContextStatus.latestSOSFrame().getSosFrameGlobalId()) {
                    alertContextStatus.latestSOSFrame(msgSosFrameInd.sosFrame());
                }
            }

            if (msgSosFrameInd.sosFrame().getSosFrameType() == 100) {
                // Type-100 frames at or after the frame shown by the player are announced; older
                // ones received during playback are only stored.
                if (alertContextStatus.playingSOSImageFrame() == null || msgSosFrameInd.sosFrame().getSosFrameGlobalId() >= alertContextStatus.playingSOSImageFrame().getSosFrameGlobalId()) {
                    SOSManager.get().notify(SOSHandler.AlertEvent.NEW_IMAGE_RECEIVED,
                            msgSosFrameInd.sosFrame().getSosFrameSOSImage(), (int) (alertId >> 32), (int) (alertId));
                }
            }

            // A type-30 frame sets status 4 and is kept as the end frame.
            if (msgSosFrameInd.sosFrame().getSosFrameType() == 30) {
                alertContextStatus.status((byte) 4);
                alertContextStatus.sosEndFrame(msgSosFrameInd.sosFrame());
            }

            notifyStatusChanged();
        }

        // Confirmation is skipped while disconnected; it carries the exchange id, the current
        // register context and the indication's transmit frame id.
        if (msgSosFrameInd.confirmExpected() && gatewayClientHandler.isConnected()) {
            MsgSOSFrameConf msgSOSFrameConf = new MsgSOSFrameConf(msgSosFrameInd.getExchangeId());
            msgSOSFrameConf.setExchangeId(msgSosFrameInd.getExchangeId());
            msgSOSFrameConf.sosCtxId(alertId);
            msgSOSFrameConf.registerCtxId(registerContextId);
            msgSOSFrameConf.lastTXFrameId(msgSosFrameInd.txFrameId());

            gatewayClientHandler.sendMessage(msgSOSFrameConf);
        }

    }

    public void onMsgSOSFrameResp(MsgSOSFrameResp msgSosFrameResp) {
    }

    /**
     * A report equal to the previous one only replaces the stored reference; only a changed report
     * pushes the call state, when defined, and notifies ALERT.
     */
    public void onMsgSOSReportInd(MsgSOSReportInd msgSOSReportInd){

        if (attrSOSReport != null && attrSOSReport.equals(msgSOSReportInd.sosReport())) {
            attrSOSReport = msgSOSReportInd.sosReport();

        } else {

            attrSOSReport = msgSOSReportInd.sosReport();

            /* it's a alert report */
            if (attrSOSReport.sosCallState() != AttrSOSReport.Companion.getCALL_STATE_UNDEFINED()) {
                callStateSubject.onNext(attrSOSReport.sosCallState());
            }

            /* notify all observer for reportAlert */
            SOSManager.get().notify(SOSHandler.AlertEvent.ALERT, null, (int) (alertId >> 32), (int) alertId);
        }
    }

    /**
     * After authentication, an alert still in status 1 is registered again and the watchdog
     * restarted.
     */
    public void onSystemStatusChanged(SystemState systemState){

        if (systemStateHandler.isUserAuthenticated()) {
            if (alertContextStatus.status() == 1) {
                sendSOSRegisterReq(false);
                registerRequestTimer.start();
            }
        }
    }

    // -------------------------------------------------------------------------------------------
    // PLAYER
    // -------------------------------------------------------------------------------------------

    @Override
    public AttrSOSFrame onSOSAudioFrameRequested(int sosFrameGlobalId) {

        if (alertBinFile == null) {
            stopPlaying();
            return null;
        }

        int frameId = sosFrameGlobalId;

        // While a call is transmitting and the request lags more than 50 frames, playback jumps
        // near live: with newest id 200 and request 120, the lag is 80, so the search starts at
        // 195.
        if (callHandler.getTxStatus() != TxStatus.OFF && alertBinFile.getLatestSOSFrameId() - sosFrameGlobalId > SAFETY_FRAME_DELAY * 10) {
            frameId = alertBinFile.getLatestSOSFrameId() - SAFETY_FRAME_DELAY;
        }

        // When playback goes back before the shown image, that image is cleared so a later one on
        // the way forward can replace it.
        if (alertContextStatus.playingSOSImageFrame() != null && alertContextStatus.playingSOSImageFrame().getSosFrameGlobalId() > sosFrameGlobalId) {
            alertContextStatus.playingSOSImageFrame(null);
        }

        for (; alertContextStatus.isValidFrameId(frameId); frameId++) {
            AttrSOSFrame nextSOSFrame = alertBinFile.getNextSOSFrame(frameId);

            // A missing next frame returns null without stopping the player, unlike leaving the
            // valid id range below.
            if (nextSOSFrame == null) {
                return null;
            }

            if (nextSOSFrame.isAudioFrame()) {
                alertContextStatus.playingSOSFrame(nextSOSFrame);
                notifyStatusChanged();
                return nextSOSFrame;
            }

            if (nextSOSFrame.isMuxedAudioFrame()) {
                // Both streams of a muxed frame are played only while nothing is being
                // transmitted.
                ambiencePlayer.setPlayBothFrames(callHandler.getTxStatus() == TxStatus.OFF);
                alertContextStatus.playingSOSFrame(nextSOSFrame);
                notifyStatusChanged();

                return nextSOSFrame;
            }

            if (nextSOSFrame.isLocation()) {
                alertContextStatus.playingSOSLocationFrame(nextSOSFrame);
                notifyStatusChanged();
            } else if (nextSOSFrame.isIndoorLocation()) {
                alertContextStatus.playingSOSBeaconFrame(nextSOSFrame);
                notifyStatusChanged();
            } else if (nextSOSFrame.isImageFrame()) {
                alertContextStatus.playingSOSImageFrame(nextSOSFrame);
                notifyStatusChanged();
            } else if (nextSOSFrame.isSOSEnd() || nextSOSFrame.getSosFrameType() == 50) {
                stopPlaying();

                alertContextStatus.sosEndFrame(nextSOSFrame);
                notifyStatusChanged();

                return null;
            } else if (nextSOSFrame.getSosFrameType() == 1){
                return nextSOSFrame;
            }

        }

        stopPlaying();
        return null;
    }

    /**
     * Starts from frame 1 when no player exists or no frame was played yet; otherwise resumes at
     * the last played frame. Returns true at once if the player is already playing.
     */
    public boolean startPlaying() {
        if (ambiencePlayer == null) {
            return startPlaying(1);
        }
        else if (ambiencePlayer.isPlaying()) {
            return true;
        }

        AttrSOSFrame restartFrame = alertContextStatus.playingSOSFrame();
        if (restartFrame == null) {
            return startPlaying(1);
        }

        return startPlaying(restartFrame.getSosFrameGlobalId());
    }

    /**
     * Creates the player on first use and maps this context as its frame source. Success sets
     * playerPlaying, notifies and reports START_PLAYING with the starting frame id to the gateway.
     */
    public boolean startPlaying(int startingPlayFrame) {

        if (ambiencePlayer == null) {
            ambiencePlayer = new RxContextAmbience();
            ambiencePlayer.mapCallbackInterface(this);

            if(!ambiencePlayer.create(alertId)) {
                VeldaLiaLog.e("AlertContext.startPlaying" + " - Error : Unable to create the ambience player. SOSCtxId = " + alertId);
                return false;
            }
        }

        if (!ambiencePlayer.startPlaying(startingPlayFrame, true, true, useMaxVolume)) {
            VeldaLiaLog.e("AlertContext.startPlaying" + " - Error : Unable to start playing the ambience player. SOSCtxId = " + alertId);
            alertContextStatus.playerPlaying(false);
            notifyStatusChanged();
            return false;
        }

        useMaxVolume = false;

        alertContextStatus.playerPlaying(true);
        notifyStatusChanged();

        sendPlayerEvent(PlayerEventType.START_PLAYING, startingPlayFrame);

        return true;
    }

    /**
     * Starts a few frames behind the newest progress-bar frame: id 42 starts at 37, while id 3
     * stays 3 because subtracting would go below 1.
     */
    public boolean startPlayingLive() {

        AttrSOSFrame restartFrame = alertContextStatus.latestSOSFrame();

        if (restartFrame == null) {
            VeldaLiaLog.e("AlertContext.startPlayingLive" + " - Error : Unable to start playing live : " + alertId);
            return false;
        }

        int startingFrameId = restartFrame.getSosFrameGlobalId();

        if (startingFrameId > SAFETY_FRAME_DELAY) {
            startingFrameId -= SAFETY_FRAME_DELAY;
        }

        return startPlaying(startingFrameId);
    }

    /**
     * Does nothing without a player. Otherwise it reports STOP_PLAYING at the current frame, when
     * one is set, before stopping, so the gateway sees where playback ended.
     */
    public void stopPlaying() {

        if (ambiencePlayer != null) {

            AttrSOSFrame restartFrame = alertContextStatus.playingSOSFrame();

            if ( restartFrame != null) {
                sendPlayerEvent(PlayerEventType.STOP_PLAYING, restartFrame.getSosFrameGlobalId());
            }

            ambiencePlayer.stopPlaying();
            alertContextStatus.playerPlaying(false);
            notifyStatusChanged();
        }
    }

    public boolean isBinFileLoaded() {
        return isBinFileLoaded;
    }

    public List<Pair<Short, Integer>> getAudioRMSList() {

        if (alertBinFile!=null) {
            return alertBinFile.getAudioRMSList();
        }
        // Without a file, a new empty list is returned rather than null.
        return new ArrayList<>();
    }

    public int getOriginalSampleCount() {
        if (alertBinFile!=null) {
            return alertBinFile.getOriginalSampleCount();
        }
        return 0;
    }

    public short getMinRMS() {
        if (alertBinFile != null) {
            return alertBinFile.getMinRMS();
        }
        // Without a file, min is Short.MAX_VALUE and max Short.MIN_VALUE, so the range is empty
        // with min above max.
        return Short.MAX_VALUE;
    }

    public short getMaxRMS() {
        if (alertBinFile != null) {
            return alertBinFile.getMaxRMS();
        }
        return Short.MIN_VALUE;
    }

    public boolean isConnectionOn() {
        return isConnectionOn;
    }

    public List<Action> getActionList() {
        return actionList;
    }

    /**
     * Replaces the list parsed from the bin file's action plan; a later file load parses the plan
     * again and overwrites it.
     */
    public void setActionList(List<Action> actions) {
        this.actionList = actions;
    }

    public AttrSOSReport getSOSReport() {
        return attrSOSReport;
    }

    @Override
    public void onMediaListUpdated() {
    }

    public long getLastFullRegisterDateTime() {
        return lastFullRegisterDateTime;
    }

    /**
     * Sends a register request with the new type at once, keeping the current status and leaving
     * the watchdog untouched.
     */
    public void setRegisterType(MsgSOSRegisterReq.RegisterType registerType) {
        this.registerType = registerType;
        sendSOSRegisterReq(false);
    }

    public AlertRule getAlertRule() {
        // Looks up the rule by the alertRuleId taken from the descriptor in create; it stays 0 for
        // contexts built with createStopped.
        return localDBHandler.getAlertRule(incidentId, 0);
    }

    public MsgSOSRegisterReq.RegisterType getRegisterType() {
        return registerType;
    }

    public PredefinedMessage getCurrentPredefinedMessage() {
        return currentPredefinedMessage;
    }

    public void setCurrentPredefinedMessage(PredefinedMessage currentPredefinedMessage) {
        this.currentPredefinedMessage = currentPredefinedMessage;
    }

    public ArrayList<Integer> getOpenPredefinedMessageSection() {
        return openPredefinedMessageSection;
    }

    /**
     * Stores the given list itself, so later changes made by the caller show through the getter.
     */
    public void setOpenedPredefinedMessageSection(ArrayList<Integer> sectionOpen) {
        this.openPredefinedMessageSection = sectionOpen;
    }
}

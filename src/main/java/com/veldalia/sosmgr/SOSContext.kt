/*
 * Runs one SOS alert from creation to termination. It sends a start request to the gateway, then
 * streams location, beacon, audio, image, marker, qualification and error data as numbered SOS
 * frames, and finishes with an end frame. Each frame built by the Byte-typed sendFrame is written
 * to the alert's bin file first, so a frame the server reports missing can be re-sent by its
 * global id. The State value gates everything: once the alert is no longer ongoing, every frame
 * except the end frame is dropped. Start, frame-response and report messages move the state
 * forward; create must run before any other call, and close releases what it set up.
 */
package com.veldalia.sosmgr

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.os.Handler
import android.os.Looper
import android.telecom.TelecomManager
import android.telephony.SmsManager
import android.util.Base64

import com.veldalia.beacon.Beacon
import com.veldalia.beacon.BeaconHandler
import com.veldalia.beacon.IBeaconListener
import com.veldalia.callmgr.CallHandler
import com.veldalia.callmgr.CallManager
import com.veldalia.callmgr.ICallListener
import com.veldalia.callmgr.TxContext
import com.veldalia.callmgr.TxStatus
import com.veldalia.gtwinterface.GatewayClientHandler
import com.veldalia.gtwinterface.attrs.Attr
import com.veldalia.gtwinterface.attrs.AttrAudioFrame
import com.veldalia.gtwinterface.attrs.AttrBeacon
import com.veldalia.gtwinterface.attrs.AttrDBAlertRuleV4
import com.veldalia.gtwinterface.attrs.AttrImageFrame
import com.veldalia.gtwinterface.attrs.AttrIndoorLocation
import com.veldalia.gtwinterface.attrs.AttrList
import com.veldalia.gtwinterface.attrs.AttrLocation
import com.veldalia.gtwinterface.attrs.AttrMarker
import com.veldalia.gtwinterface.attrs.AttrMuxedAudioFragmentFrame
import com.veldalia.gtwinterface.attrs.AttrMuxedAudioFrame
import com.veldalia.gtwinterface.attrs.AttrObjectId
import com.veldalia.gtwinterface.attrs.AttrResponder
import com.veldalia.gtwinterface.attrs.AttrSOSEnd
import com.veldalia.gtwinterface.attrs.AttrSOSError
import com.veldalia.gtwinterface.attrs.AttrSOSFrame
import com.veldalia.gtwinterface.attrs.AttrSOSQualify
import com.veldalia.gtwinterface.attrs.AttrSOSReport
import com.veldalia.gtwinterface.attrs.AttrUnknown
import com.veldalia.gtwinterface.enums.AlertEndReason
import com.veldalia.gtwinterface.messages.call.MsgTxOnInd2
import com.veldalia.gtwinterface.messages.sos.MsgSOSFrameReq
import com.veldalia.gtwinterface.messages.sos.MsgSOSFrameResp
import com.veldalia.gtwinterface.messages.sos.MsgSOSReportInd
import com.veldalia.gtwinterface.messages.sos.MsgSOSStartReq2
import com.veldalia.gtwinterface.messages.sos.MsgSOSStartResp
import com.veldalia.health.HealthHandler
import com.veldalia.localdbmgr.LocalDBHandler
import com.veldalia.localdbmgr.dbObjects.AlertRule
import com.veldalia.locmgr.ILocListener
import com.veldalia.locmgr.LocHandler
import com.veldalia.securityrulemgr.SecurityRulesHandler
import com.veldalia.settings.AppConfiguration
import com.veldalia.settings.VeldaLiaSettingsProxy
import com.veldalia.sostriggermgr.TriggerMode
import com.veldalia.state.statemgr.SystemStateHandler
import com.veldalia.utils.DeviceUtils
import com.veldalia.utils.LightweightTimer
import com.veldalia.utils.PermissionUtils
import com.veldalia.utils.VeldaLiaAppContext
import com.veldalia.utils.VeldaLiaLog
import com.veldalia.utils.VeldaLiaServiceEnum
import com.veldalia.utils.VeldaLiaServiceHandler
import com.veldalia.utils.VeldaLiaSoundPlayer

import java.nio.ByteBuffer
import java.util.Collections
import java.util.Date

import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds

/**
 * The SOSContext reference an single SOS.
 *
 */
class SOSContext: ILocListener, ICallListener, IBeaconListener {

    /**
     * Starts at WAIT_FOR_SEND_SOS_START_REQ and moves to WAIT_FOR_SOS_START_RESP once the start
     * request is sent. A positive start response then sets ACTIVE, and a refusal sets TERMINATED.
     * requestStop sets STOP_REQUESTED, the frame response naming the end frame sets
     * STOP_ACKNOWLEDGED, and onStopConfirmed sets TERMINATED.
     */
    private var state: State = State.WAIT_FOR_SEND_SOS_START_REQ

    /**
     * create registers the location, beacon and call handlers with this object as their callback,
     * and close deregisters them.
     */
    private val locHandler: LocHandler = LocHandler()
    private val callHandler: CallHandler = CallHandler()
    private val localDBHandler: LocalDBHandler = LocalDBHandler()
    private val beaconHandler: BeaconHandler = BeaconHandler()
    private val systemStateHandler: SystemStateHandler = SystemStateHandler()
    private val healthHandler: HealthHandler = HealthHandler()
    private val gatewayClientHandler: GatewayClientHandler = GatewayClientHandler()


    /**
     * Read from the alert rule in create, and WALKIE_TALKIE when no rule is found. It decides
     * whether received PTT audio is forwarded at once or queued and muxed with ambience (PHONE),
     * and which speaker mode playPTT returns.
     */
    private var interactionMode = AttrDBAlertRuleV4.InteractionModeEnum.WALKIE_TALKIE


    //Ongoing SOS variables
    /**
     * The SOS triggerMode
     */
    var triggerMode: Byte = 0

    /**
     * The SOS unique identifier
     */
    var alertId: Long = 0
        private set


    /**
     * SOS reference alertId of a shared Alert Rule
     */
    var alertRuleId: AttrObjectId = AttrObjectId()
        private set

    /**
     * SOS Date-Time trigger (milliseconds since 00:00:00 UTC, January 1, 1970.)
     */
    var dateTime: Long = 0
        private set

    /**
     * Last SOS report
     */
    @Transient
    var lastReport: AttrSOSReport? = AttrSOSReport()
        private set

    /**
     * Last SOS AlertInteractionMode
     */
    var alertInteractionMode = AlertInteractionMode.FULL
        /**
         * Every report indication overwrites this value, so after the first report it holds the
         * server's mode rather than the one passed to create.
         */
        private set

    /**
     * Taken from every PTT indication, whatever its event. It is stamped on forwarded
     * walkie-talkie frames and used as the second fragment's user id in muxed frames.
     */
    private var lastPTTOriginatorId: Int = 0

    /**
     * Maps a received PTT context id to the id of the begin marker sent for it, so the matching
     * end marker can reference it through beginMarkerId.
     */
    private val rxContextBeginMarkerMap: MutableMap<Long,Int> = HashMap()


    /**
     * An unique call session number
     */
    private var rxCtxId: Long = 0L

    /**
     * true: a rx call session is on ; False: No rx call session
     */
    private var isRxSessionOn : Boolean = false

    /**
     * the call session timer is created to tempo a Rx session after a disconnected session
     */
    @Transient
    private var rxSessionTimer: LightweightTimer? = null
    /**
     * Milliseconds after the last received frame or matching PTT indication before rxSessionTimer
     * ends the receive session.
     */
    private val RX_SESSION_TIMEOUT = 3000


    //SOS Frame variables

    private val frameIdMap: MutableMap<Byte,Int> = HashMap()
    /**
     * Opened in write mode in create. sendFrame(Int) reads frames back from it by global id to
     * answer missing-frame reports.
     */
    @Transient
    private var alertBinFile: SOSAlertBinFile? = null

    /**
     *  The timer of end sos waiting timeout
     */
    @Transient
    private var sendSOSEndFrameTimer: LightweightTimer? = null

    /**
     *  delay before sending the backup SMS (in milliseconds)
     */
    private val START_SMS_DELAY = 10000L

    /**
     *  is SOS Exercise?
     */
    var isExercise: Boolean = false
        private set




    /**
     * Built once by createMsgStartMessage and kept. A deferred send from onSystemStatusChanged and
     * the backup SMS both reuse its alert id, time, initial location and area.
     */
    private val msgSOSStartReq2: MsgSOSStartReq2 = MsgSOSStartReq2()
    /**
     * onRxFrame adds received PTT frames here in PHONE mode, and sendAudioFrame removes them
     * oldest first, one per outgoing audio frame.
     */
    private val pttAttrAudioFrameList : MutableList<AttrAudioFrame> = Collections.synchronizedList(ArrayList<AttrAudioFrame>())

    /**
     * Set to ON in create for automatic triggers. managePeriodicSound ends its chain when it finds
     * STOPPED_BY_USER, and sets OFF once the SOS is no longer ongoing.
     */
    var periodSoundState : PeriodSoundState = PeriodSoundState.OFF

    /**
     * What is currently happening on this SOS
     */
    enum class State {
        /**
         * Initial State, SOSStartReq is waiting to be sent.
         */
        WAIT_FOR_SEND_SOS_START_REQ,

        /**
         * SOSStartReq Sent, waiting for response.
         */
        WAIT_FOR_SOS_START_RESP,

        /**
         * Latest SOSStartReq Acknowledged, SOS is active.
         */
        ACTIVE,

        /**
         * Stop is requested and we are waiting for last frame's delivery acknowledgement
         */
        STOP_REQUESTED,

        /**
         * the SOSEnd latest frame is acknowledged, waiting for server acknowledgement
         */
        STOP_ACKNOWLEDGED,

        /**
         * SOS has been terminated.
         */
        TERMINATED
    }

    enum class PeriodSoundState {
        /**
         * Initial State or alert is terminated
         */
        OFF,

        /**
         * PeriodSoundState is on.
         */
        ON,

        /**
         * PeriodSoundState is stopped by user (press STOP button).
         */
        STOPPED_BY_USER
    }

    companion object {

        /**
         * Milliseconds after create before checkLocationErrors looks at the current fix.
         */
        private const val LOCATION_ERROR_TIMEOUT = 5000
        /**
         * Ten minutes, in milliseconds, before the first no-responder vibration.
         */
        private const val NO_RESPONDER_VIBRATION_TIMEOUT = 600000
        private val AUTOMATIC_SOS_SOUND_DELAY: Duration = 10.seconds

        /**
         * Keys of the parameter map passed to startMainActivity; the unauthorized entry carries
         * the start response's result byte.
         */
        const val EXTRA_SOS_UNAUTHORIZED : String = "EXTRA_SOS_UNAUTHORIZED"
        const val EXTRA_SOS_EXERCISE : String = "EXTRA_SOS_EXERCISE"
        const val EXTRA_SOS_END_DATE : String = "EXTRA_SOS_END_DATE"
    }

    /**
     * This method close the SOSAlertBinFile
     */
    fun close()
    {
        // Undoes create: it deregisters the three handlers, closes the bin file, stops every timer
        // and stops the transmitter service.
        locHandler.deregisterHandler()
        beaconHandler.deregisterHandler()
        callHandler.deregisterHandler()


        alertBinFile?.close()
        alertBinFile = null

        rxSessionTimer?.stop()
        rxSessionTimer = null

        sendSOSEndFrameTimer?.stop()
        sendSOSEndFrameTimer = null

        locationErrorTimer?.stop()
        locationErrorTimer = null

        VeldaLiaServiceHandler.stopService(VeldaLiaServiceEnum.SOS_TRANSMITTER_SERVICE)
    }


    /**
     * One-shot: its own callback stops it after the first run.
     */
    @Transient
    private var locationErrorTimer : LightweightTimer? = null

    /**
     *
     * @param triggerMode The SOS triggerMode
     * @param alertId The SOS unique Alert Id
     * @param currentGeoAreaId The SOS geographicAreaId
     * @param currentAlertRuleId A shared Alert Rule or 0 for automatic
     * @param isExercise The SOS is tagged as Exercise
     */
    fun create(triggerMode: Byte, alertId: Long, currentGeoAreaId: Int, currentAlertRuleId: AttrObjectId, isExercise: Boolean, alertInteractionMode: AlertInteractionMode?) {
        // These fields must be set before createMsgStartMessage, which copies them into the start
        // request.
        this.triggerMode = triggerMode
        this.alertRuleId = currentAlertRuleId
        this.alertId = alertId
        dateTime =  Date().time

        this.isExercise = isExercise
        this.alertInteractionMode = alertInteractionMode ?: AlertInteractionMode.FULL

        locHandler.mapCallbackInterface(this)
        locHandler.registerHandler()
        beaconHandler.mapCallbackInterface(this)
        beaconHandler.registerHandler()

        //init call manager
        callHandler.mapCallbackInterface(this)
        callHandler.requestTxFrames(true)
        callHandler.registerHandler()



        // Null when the rule is not found locally; the interaction mode then falls back to
        // WALKIE_TALKIE and no beacon scan starts.
        val alertRule = localDBHandler.getAlertRule(currentAlertRuleId.objectDbId(),currentAlertRuleId.objectChangeInc())

        interactionMode = alertRule?.interactionMode ?: AttrDBAlertRuleV4.InteractionModeEnum.WALKIE_TALKIE

        if(alertRule?.beaconFilterActivationMode == AlertRule.BeaconFilterActivationMode.ALERT) {
            //Start Beacon Scan if needed
            beaconHandler.startScanning(alertRule.beaconFilterList)
        }

        //If Automatic mode
        if(TriggerMode.fromValue(triggerMode).isAutomaticMode && VeldaLiaSettingsProxy.partnerId() == 0) {
            // The periodic sound runs only for automatic trigger modes, and only when partnerId is
            // 0.
            periodSoundState = PeriodSoundState.ON
            managePeriodicSound()
        }


        //start alert binFile
        alertBinFile = SOSAlertBinFile()
        alertBinFile!!.openFileWriteMode(SOSManager.getSOSFile(alertId))


        // The message is built before it is sent, and sendSMS later reads its initial location and
        // geographic area.
        createMsgStartMessage(currentGeoAreaId)
        sendSOSStartReq()
        sendSMS()


        //Activating high accuracy location update mode
        locHandler.activateHighAccuracyLocationUpdate()

        //Activating PTT or ambience.
        callHandler.setAmbienceOn(if(interactionMode == AttrDBAlertRuleV4.InteractionModeEnum.PHONE) 7 else 1)

        VeldaLiaServiceHandler.startService(VeldaLiaServiceEnum.SOS_TRANSMITTER_SERVICE)

        // The single 500 ms vibration marks the start; the second call schedules the no-responder
        // reminders 10 minutes later.
        DeviceUtils.vibrate(500)
        vibrate(NO_RESPONDER_VIBRATION_TIMEOUT, true)



        // Timer to manage the end of received frame session
        rxSessionTimer = LightweightTimer(RX_SESSION_TIMEOUT,  Runnable {
            // Runs when neither a frame nor a PTT indication restarts the timer within 3000 ms. It
            // ends the receive session and stops reading rx audio for this alert.
            rxSessionTimer?.stop()
            isRxSessionOn = false
            callHandler.stopReadingRx(alertId) })

        // Paired with the true passed in stop, which restores the mode.
        VeldaLiaSettingsProxy.voicePlayerChangeAudioManagerMode(false)

        //Check location errors
        checkLocationErrors()
        checkCallState()
    }

    /**
     *  Stop the alert
     *
     */
    fun requestStop(){
        // stop runs first, so the state is already STOP_REQUESTED when the end frame goes out.
        // sendFrame still lets type 30 through, while later frames of any other type are dropped.
        stop(State.STOP_REQUESTED)
        sendSOSEndFrame()
        showMainActivity()
    }

    /**
     * Stop the alert after having received server confirmation
     */
    fun onStopConfirmed(){
        // Captured before stop overwrites it. requestStop has already opened the main activity, so
        // it opens here only when the stop was not user-requested and SOSManager reports no active
        // SOS.
        val previousState = state
        stop(State.TERMINATED)
        if (previousState != State.STOP_REQUESTED && previousState != State.STOP_ACKNOWLEDGED && !SOSManager.get().isSOSActive){
            showMainActivity()
        }
    }
    @SuppressLint("MissingPermission")
    private fun checkCallState(){
        val ctx:Context = VeldaLiaAppContext.context ?: return
        val tm = ctx.getSystemService(Context.TELECOM_SERVICE) as TelecomManager
        // isInCall is read only when phone permission is granted; an ongoing call yields one
        // ISSUER_IS_IN_CALL error frame.
        if (PermissionUtils.isPhonePermissionGranted(ctx) && tm.isInCall) {
            sendErrorFrame("User is in a call", AttrSOSError.Code.ISSUER_IS_IN_CALL)
        }
    }

    private fun checkLocationErrors(){
        locationErrorTimer = LightweightTimer(LOCATION_ERROR_TIMEOUT, Runnable {
            locationErrorTimer?.stop()
            VeldaLiaAppContext.context?.let { context ->
                val location = locHandler.location
                // A fix still at exactly 0.0, 0.0 while a network or GPS provider is enabled and
                // fine-location permission is granted is reported as a LOCATION error. With no
                // provider or no permission, nothing is sent.
                if ((locHandler.isNetworkEnabled || locHandler.isGpsEnabled) &&
                    PermissionUtils.isFineLocationPermissionGranted(context) &&
                            location.latitude == 0.0 &&
                            location.longitude == 0.0){
                    sendErrorFrame("location error",AttrSOSError.Code.LOCATION)
                }
            }
        })
        locationErrorTimer?.start()
    }

    private fun showMainActivity(){
        if(AppConfiguration.canOpenMainActivityWhenAlertStartsOrStops()){
            val params: MutableMap<String, Any> = HashMap()
            params[EXTRA_SOS_EXERCISE] = isExercise
            params[EXTRA_SOS_END_DATE] = Date().time
            if(!VeldaLiaAppContext.startMainActivity.invoke(params)){
                VeldaLiaLog.e("Unable to start the application main activity")
            }
        }
    }

    /**
     * Plays the automatic alert sound periodically while the SOS is ongoing
     */
    private fun managePeriodicSound(){
        // Without a Looper on the calling thread, nothing is scheduled. Each run posts the next
        // one 10 seconds later. While a receive session is on, the sound is skipped but the chain
        // continues.
        Looper.myLooper()?.let { looper ->
            Handler(looper).postDelayed({
                VeldaLiaLog.d("managePeriodicSound : isOngoing "+ isOngoing() + " - isRxSessionOn " + isRxSessionOn + " - periodSoundState " + periodSoundState)
                if (!isOngoing()) {
                    //SOS Terminated
                    periodSoundState = PeriodSoundState.OFF
                } else if (periodSoundState == PeriodSoundState.STOPPED_BY_USER) {
                    // stopped by user: no more sound
                } else {
                    VeldaLiaLog.d("Play automatic trigger mode sound")
                    if (!isRxSessionOn ) {
                        VeldaLiaSoundPlayer.playSound(
                            VeldaLiaSoundPlayer.SoundType.AUTOMATIC_ALERT_SOUND,
                            100,
                            DeviceUtils.VIBRATION_DURATION,
                            false,
                            0
                        )
                    }
                    // Rescheduling happens only in this branch, so both a terminated SOS and a
                    // user stop end the chain.
                    managePeriodicSound()
                }
            }, AUTOMATIC_SOS_SOUND_DELAY.inWholeMilliseconds)
        }
    }

    private fun vibrate(deadLineInMilliSeconds : Int,repeat : Boolean){
        // Nothing is scheduled when the calling thread has no Looper.
        val handler = Looper.myLooper()?.let { Handler(it) } ?: return
        handler.postDelayed({
            val responderList: List<AttrResponder>? = lastReport?.responderList()
            // Vibrates only while the SOS is ongoing and the last report lists no responder.
            if(responderList.isNullOrEmpty() && isOngoing()){
                DeviceUtils.vibrate(DeviceUtils.VIBRATION_DURATION)
                // A repeating call schedules two single reminders and one more repeating call.
                // From create, vibrations fall at 600 s, 602 s, 604 s and 660 s, then 662 s, 664
                // s, 720 s and so on, until a responder appears or the SOS ends.
                if(repeat) {
                    vibrate(2000, false)
                    vibrate(4000, false)
                    vibrate(60000, true)
                }
            }
        }, deadLineInMilliSeconds.toLong())

    }

    fun  getLastQualificationEvent(): QualificationEvent? {
        return lastReport?.getLastQualificationEvent()
    }

    fun getMostRecentlyPresentResponder(): Responder? {
        // Picks the responder with the latest presence time; null when there is no report or its
        // responder list is empty.
        val responder: AttrResponder? = lastReport?.responderList()?.maxByOrNull { it.lastPresenceDateTime() }
        return responder?.let { Responder(it.isResponderPresent,it.userId(),it.lastPresenceDateTime()) }
    }

    fun getPresentResponderNumber():Int{
        return lastReport?.presentResponderNumber() ?: 0
    }

    fun incrementNumberOfNotSentImages(){
        imageNotSend++
    }

    fun getNumberOfImagesNotAcknowledged() : Int{
        // Example: after 3 sendImageFrame calls and 1 acknowledgement, this returns 2.
        return imageSentCount - imageAcknowledgedCount
    }

    fun isOngoing() : Boolean {
        // Only the three states before a stop count as ongoing; sendFrame relies on this to block
        // every frame type except the end frame.
        return state == State.WAIT_FOR_SEND_SOS_START_REQ || state == State.WAIT_FOR_SOS_START_RESP || state == State.ACTIVE
    }

    fun isWaitingServerResponse() : Boolean {
        // True until the start response arrives; the backup SMS checks it after its delay.
        return state == State.WAIT_FOR_SOS_START_RESP || state == State.WAIT_FOR_SEND_SOS_START_REQ
    }

    /**
     * Global id of the last image frame awaiting acknowledgement, or 0 for none. Only one id is
     * held, so a newer image frame replaces an older pending one.
     */
    private var pendingImageId: Int = 0
    var imageAcknowledgedCount: Int = 0
        private set
    private var imageSentCount: Int = 0
    var imageNotSend: Int = 0
        private set

    fun allImagesSent() : Boolean{
        return pendingImageId == 0
    }



    /**
     * Send the SOS qualification
     */
    fun sendQualification(qualification: Byte){
        val attrSOSQualify = AttrSOSQualify()
        attrSOSQualify.sOSQualifier(qualification)
        attrSOSQualify.userId(VeldaLiaSettingsProxy.userId())
        sendFrame(60,attrSOSQualify)
    }

    /**
     * Called when a new location is detected
     * @param loc location
     */
    override fun onLocationChanged(loc: Location) {
        VeldaLiaLog.v("SOSContext.onLocationChanged - Location = $loc")
        sendLocationFrame(loc)
    }

    private fun createMsgStartMessage(geographicAreaId : Int){
        msgSOSStartReq2.sosCtxId(alertId)
        msgSOSStartReq2.sosDateTime(dateTime)
        msgSOSStartReq2.triggerMode(triggerMode)
        msgSOSStartReq2.geographicArea(geographicAreaId)
        msgSOSStartReq2.alertRuleId(alertRuleId.objectDbId())
        val attrLocation = AttrLocation()
        attrLocation.setLocation(locHandler.location)
        msgSOSStartReq2.initialLocation(attrLocation)
        msgSOSStartReq2.exercise(isExercise)
        msgSOSStartReq2.alertInteractionMode(alertInteractionMode)
        // Record-audio permission is reported as 0 only when the trigger-mode service is
        // restricted; otherwise the field is left as built.
        if(healthHandler.isTriggerModeServiceRestricted()){
            msgSOSStartReq2.recordAudioPermissionGranted(0)
        }
    }

    /**
     * Called by SOSManager on each system state change: a start request that could not be sent
     * while the user was neither authenticated nor sleeping goes out once the user is.
     */
    fun onSystemStatusChanged() {
        // The state check makes this do nothing once the request has gone out or the SOS has
        // ended.
        if (state == State.WAIT_FOR_SEND_SOS_START_REQ && systemStateHandler.isUserAuthenticatedOrSleeping()) {
            sendSOSStartReq()
        }
    }

    private fun sendSOSStartReq(){
        // While the user is neither authenticated nor sleeping, the request is held back and the
        // state stays at WAIT_FOR_SEND_SOS_START_REQ for onSystemStatusChanged to retry.
        state = if(systemStateHandler.isUserAuthenticatedOrSleeping()) {
            gatewayClientHandler.sendMessage(msgSOSStartReq2)
            State.WAIT_FOR_SOS_START_RESP
        } else {
            State.WAIT_FOR_SEND_SOS_START_REQ
        }
    }

    private fun sendSMS(){
        //If not an exercise, send the alert by backup SMS after START_SMS_DELAY if the server has not answered yet
        if (!isExercise) {
            val handler = Looper.myLooper()?.let { Handler(it) } ?: return
            handler.postDelayed({
                // Runs after 10000 ms and sends only if the start response has still not arrived
                // and the security rules enable backup SMS.
                if (isWaitingServerResponse()) {
                    val securityRulesHandler = SecurityRulesHandler()
                    if (securityRulesHandler.backupSMSEnabled()) {
                        sendSOSbySMS(msgSOSStartReq2.getInitialLocation(), msgSOSStartReq2.getGeographicAreaId())
                    }
                }
            },START_SMS_DELAY)
        }
    }

    /**
     *  called when an error occurs on the capability "Recording".
     * @param error the error
     */
    override fun onRecordingError(error: String) {
        // The error is reported only when record-audio permission is granted.
        VeldaLiaAppContext.context?.let{ context ->
            if (PermissionUtils.isRecordAudioPermissionGranted(context)) {
                sendErrorFrame(error, AttrSOSError.Code.SOUND_RECORDER)
            }
        }
    }
    /**
     *  called when an error occurs on the capability "playing"
     */
    override fun onPlayingError() {
        sendErrorFrame("Error while start playing a PTT",AttrSOSError.Code.SOUND_PLAYER)
    }

    private fun  sendErrorFrame(identifier : String, code : AttrSOSError.Code)
    {
        // Error frames go out as type 121.
        val sosError = AttrSOSError()
        sosError.userId = VeldaLiaSettingsProxy.userId()
        sosError.identifier = identifier
        sosError.code = code.value
        sendFrame(121,sosError)
    }

    /**
     * called when an outgoing audio frame is available
     * @param txContextType the transmission context type
     * @param frame the audio frame
     */
    override fun onTxFrame(txContextType: Int, frame: AttrAudioFrame) {
        // Only ambience-context frames are forwarded. In walkie-talkie mode they are suppressed
        // while a receive session is on; in PHONE mode they always go out, so queued PTT frames
        // can be muxed into them.
        if(txContextType == TxContext.Type.AMBIENCE.value && (!isRxSessionOn || interactionMode == AttrDBAlertRuleV4.InteractionModeEnum.PHONE)) {
            val audioFrame = frame.audioFrame
            VeldaLiaLog.v("SOSContext.onTxFrame - Ambience Audio Frame. Frame length = " + audioFrame?.size + " bytes")
            sendAudioFrame(frame)
        }
    }

    /**
     * called when the transmission status changes
     * @param status .
     */
    override fun onTxStatus(status: TxStatus) {
        super.onTxStatus(status)
    }

    /**
     * called when server send a PTT
     * @param msg
     */
    override fun playPTT(msg: MsgTxOnInd2): CallManager.ReadPTTResult {
        // Originator and context are recorded for every indication. Only an indication whose event
        // id equals alertId starts a receive session and is read: speaker on for walkie-talkie,
        // off otherwise.
        lastPTTOriginatorId = msg.originator
        rxCtxId = msg.contextId()
        if (msg.eventId() == alertId) {
            isRxSessionOn = true
            rxSessionTimer?.start()
            return if(interactionMode == AttrDBAlertRuleV4.InteractionModeEnum.WALKIE_TALKIE) CallManager.ReadPTTResult.READ_SPEAKER_ON else CallManager.ReadPTTResult.READ_SPEAKER_OFF

        }
        return CallManager.ReadPTTResult.DONT_READ
    }

    /**
     * called when a packet is received by Alert Issuer
     * @param frame received
     */
    override fun onRxFrame(frame: AttrAudioFrame) {
        // Only frames of the current rx context count, and only while the session is on.
        if (rxCtxId == frame.ctxId && isRxSessionOn) {
            val audioFrame = frame.audioFrame
            VeldaLiaLog.v("SOSContext.onTxFrame - Rx Audio Frame. Frame length = " + audioFrame?.size + " bytes")
            // In walkie-talkie mode, the received frame is sent at once as type 20 under the PTT
            // originator's id. In PHONE mode, it is queued for sendAudioFrame.
            if(interactionMode == AttrDBAlertRuleV4.InteractionModeEnum.WALKIE_TALKIE) {
                frame.originatorId = lastPTTOriginatorId
                sendAudioFrame(frame)
            }else{
                pttAttrAudioFrameList.add(frame)
            }
            // Restarting the timer on each frame keeps the session alive until 3000 ms after the
            // last one.
            rxSessionTimer?.start()

        }
    }

    override fun onBeaconDiscovered(beacon: Beacon) {
        sendBeaconFrame(beacon)
    }

    override fun onRxStartPlaying(rxCtxId : Long, eventId : Long, mediaAttachmentId : Long) {
        sendPTTMarkerFrame(pttCtxId = rxCtxId, isBeginPTT = true)
    }

    override fun onRxStopPlaying(rxCtxId : Long, eventId : Long, mediaAttachmentId : Long) {
        // Ends the receive session at once, without waiting for the timer, then sends the end
        // marker.
        isRxSessionOn = false
        sendPTTMarkerFrame(pttCtxId = rxCtxId, isBeginPTT = false)
    }

    private fun sendSOSbySMS(loc : AttrLocation, geographicAreaId: Int){
        val securityRulesHandler = SecurityRulesHandler()

        // The 30 fixed bytes are 1 + 4 (user id) + 8 (alert id) + 8 (time) + 1 (trigger mode) + 4
        // (area) + 4 (rule id). The location adds loc.length() more.
        val buf =
            ByteBuffer.allocate(30 + loc.length())
        buf.put(1.toByte())
        buf.putInt(VeldaLiaSettingsProxy.userId())
        buf.putLong(alertId)
        buf.putLong(VeldaLiaAppContext.convertTimeFromLinuxToWindows(dateTime))
        buf.put(triggerMode)
        buf.putInt(geographicAreaId)
        buf.putInt(alertRuleId.objectDbId())
        loc.writeBuffer(buf)
        val sms = "VeldaLia Alert - Backup SMS = " + Base64.encodeToString(buf.array(), Base64.DEFAULT)
        // A failed send is only logged.
        try {
            SmsManager.getDefault().sendTextMessage(
                securityRulesHandler.backUpSMSPhoneNumber(),
                null,
                sms,
                null,
                null
            )
            VeldaLiaLog.v("SMS Sent : \"$sms\"")
        } catch (e: Exception) {
            VeldaLiaLog.e("Cant send an SMS : " + e.message, e)
        }
    }

    fun onMsgSosStartResp(msg : MsgSOSStartResp){
        // Result 1 activates the SOS and immediately sends the current location and, if one has
        // been seen, the last beacon.
        if(msg.result() == 1.toByte()){
            state = State.ACTIVE
            val currentLocation = locHandler.location
            VeldaLiaLog.v("SOSContext.onMsgSosStartResp - Current Location = $currentLocation")
            sendLocationFrame(currentLocation)
            beaconHandler.getLastBeacon()?.let {
                sendBeaconFrame(it)

            }


        }
        else
        {
            // Any other result opens the main activity with that result byte, notifies
            // UNAUTHORIZED and terminates the SOS.
            if(AppConfiguration.canOpenMainActivityWhenAlertStartsOrStops()){
                val params: MutableMap<String, Any> = HashMap()
                params[EXTRA_SOS_UNAUTHORIZED] = msg.result()
                if(!VeldaLiaAppContext.startMainActivity.invoke(params)){
                    VeldaLiaLog.e("Error : Unable to start the application main activity")
                }
            }
            SOSManager.get().notify(SOSHandler.AlertEvent.SOS, null, SOSHandler.SosEvent.UNAUTHORIZED.ordinal, 0)
            stop(State.TERMINATED)
        }
    }
    fun onMsgSosReportInd(msg: MsgSOSReportInd){
        val report = msg.sosReport()
        report.responderList().forEach { responder ->
            localDBHandler.getUser(responder.userId().objectDbId(),responder.userId().objectChangeInc())
        }
        // Compared with the previous report, so FIRST_LISTENER fires only when responders go from
        // none, or no report, to at least one. lastReport must be replaced after this check.
        val responderSetEmpty: Boolean = lastReport?.responderList().isNullOrEmpty()
        if(responderSetEmpty && report.responderList().isNotEmpty())
        {
            SOSManager.get().notify(SOSHandler.AlertEvent.SOS, null, SOSHandler.SosEvent.FIRST_LISTENER.ordinal, 0)
        }
        //Notify UI for new report
        SOSManager.get().notify(SOSHandler.AlertEvent.SOS, null, SOSHandler.SosEvent.NEW_REPORT.ordinal, 0)

        //Change the alert interaction mode on the fly
        alertInteractionMode = msg.sosReport().alertInteractionMode()

        //Memorize last report
        lastReport = report
    }

    fun onMsgSosFrameResp(msg : MsgSOSFrameResp){
        // Only the response naming the end frame's global id moves the state to STOP_ACKNOWLEDGED.
        if(msg.lastSosFrameGlobalId() == endFrameId){
            state = State.STOP_ACKNOWLEDGED
        }
        // Example: an image sent as frame 7 sets pendingImageId to 7. A response with last id 8
        // and no missing frame then counts one acknowledgement and clears the pending id.
        if(msg.lastSosFrameGlobalId() >= pendingImageId && msg.missingFrameGlobalId() == 0 && pendingImageId != 0){
            //image receipt confirmation
            imageAcknowledgedCount++
            pendingImageId = 0
        }
        // A missing id is re-sent from the bin file, or replaced by an unknown frame when it is
        // not stored there.
        if(msg.missingFrameGlobalId() != 0){
            //Send Backup
            sendFrame(msg.missingFrameGlobalId())
        }
    }


    /**
     * Pre-incremented before use, so the first frame gets global id 1, and 0 can stand for none in
     * endFrameId and pendingImageId.
     */
    private var lastFrameGlobalId = 0
    private fun createFrame(frameType: Byte, frameData: Attr?, frameGlobalId: Int) : AttrSOSFrame
    {
        // frameIdMap counts frames per type. Example: location, location, beacon frames get global
        // ids 1, 2, 3 and per-type ids 1, 2, 1. Frames re-read from the file skip this step, but
        // unknown replacement frames pass through it.
        frameIdMap[frameType] = (frameIdMap[frameType] ?: 0) + 1
        val frame = AttrSOSFrame()
        frame.alertId = alertId
        frame.sosFrameDateTime = Date().time
        frame.sosFrameGlobalId = frameGlobalId                    //Unique frame Identifier for whole SOS Context
        frame.sosFrameTypeId = frameIdMap[frameType] ?: 0         //Unique Frame Identifier by frameType for whole SOS Context
        frame.sosFrameType = frameType
        frame.sosFrameData = frameData
        return frame
    }

    private fun sendFrame(frame: AttrSOSFrame)
    {
        // Nothing goes out while the user is neither authenticated nor sleeping. Frames from the
        // Byte overload are still in the bin file and can be re-sent on a missing-frame report.
        if(systemStateHandler.isUserAuthenticatedOrSleeping()) {
            val msgSOSFrameReq = MsgSOSFrameReq()
            msgSOSFrameReq.sosCtxId(alertId)
            msgSOSFrameReq.sosFrame(frame)
            gatewayClientHandler.sendMessage(msgSOSFrameReq)
        }
    }
    /**
     * The lock makes the global id increment, file insert and the endFrameId or pendingImageId
     * update one step for concurrent callers.
     */
    @Synchronized
    private fun sendFrame(frameType : Byte, frameData : Attr)
    {
        if(!isOngoing() && frameType != 30.toByte()) {
            return
        }
        val frame = createFrame(frameType,frameData, ++lastFrameGlobalId)
        alertBinFile?.insertSOSFrame(frame)
        sendFrame(frame = frame)


        // Remembered so onMsgSosFrameResp can detect its acknowledgement and the backup timer can
        // re-send it by id.
        if(frameType == 30.toByte())
        {
            endFrameId = lastFrameGlobalId
        }
        if(frameType == 100.toByte())
        {
            pendingImageId = lastFrameGlobalId      //Waiting acknowledge to increment imageAcknowledgedCount
        }
    }
    private fun sendFrame(frameGlobalId : Int)
    {
        // Null before create and after close, which also leads to the unknown-frame branch.
        val frame : AttrSOSFrame? = alertBinFile?.getSOSFrame(frameGlobalId)
        if(frame != null)
        {
            sendFrame(frame = frame)
        }
        else
        {
            VeldaLiaLog.w("SOSContext.sendFrame - Frame requested : $frameGlobalId not found, send unknownFrame")
            // The replacement keeps the requested global id and is sent as type 120 with an
            // AttrUnknown payload.
            sendFrame(createFrame(120,AttrUnknown(),frameGlobalId))
        }
    }


    private fun sendAudioFrame(audio : AttrAudioFrame){
        // Each outgoing audio frame takes at most one queued PTT frame. The pair goes out as a
        // type 25 muxed frame, local user first and PTT originator second; with an empty queue,
        // the frame goes out alone as type 20.
        if(pttAttrAudioFrameList.isNotEmpty()){
            val pttFrame = pttAttrAudioFrameList[0]
            pttAttrAudioFrameList.removeAt(0)
            val attrMuxedAudioFragmentList: MutableList<AttrMuxedAudioFragmentFrame> = ArrayList()
            attrMuxedAudioFragmentList.add(AttrMuxedAudioFragmentFrame(audio, VeldaLiaSettingsProxy.userId()))
            attrMuxedAudioFragmentList.add(AttrMuxedAudioFragmentFrame(pttFrame, lastPTTOriginatorId))
            val attrMuxedAudioFragmentFrameList = AttrList(AttrMuxedAudioFragmentFrame::class.java)
            attrMuxedAudioFragmentFrameList.set(attrMuxedAudioFragmentList)
            val attrMuxedAudioFrame = AttrMuxedAudioFrame()
            attrMuxedAudioFrame.attrMuxedAudioFragmentFrameList = attrMuxedAudioFragmentFrameList
            sendFrame(25,attrMuxedAudioFrame)
        }
        else{
            sendFrame(20,audio)
        }
    }

    private var endFrameId = 0
    private fun sendSOSEndFrame(){
        val sosEnd = AttrSOSEnd()
        sosEnd.setEndReason(AlertEndReason.USER_TERMINATED)
        sendFrame(30,sosEnd)

        // Fires after 10000 ms. While the state is still STOP_REQUESTED, it re-sends the stored
        // end frame by id; once the state has moved on, it stops and clears itself.
        sendSOSEndFrameTimer = LightweightTimer(10000, Runnable {
            if(state == State.STOP_REQUESTED) {
                //Backup timer to be sure the last frame (sosEnd) is delivered
                sendFrame(endFrameId)
            } else {
                sendSOSEndFrameTimer?.stop()
                sendSOSEndFrameTimer = null
            }
        })
        sendSOSEndFrameTimer?.start()
    }

    private fun sendBeaconFrame(beacon : Beacon){
        val attrIndoorLocation = AttrIndoorLocation()
        // Only the detection time and the device id reach the type 11 frame.
        attrIndoorLocation.detectionDateTime = beacon.detectionDateTime
        val attrBeacon = AttrBeacon()
        attrBeacon.deviceId = beacon.deviceId
        attrIndoorLocation.attrBeacon = attrBeacon
        sendFrame(11,attrIndoorLocation)
    }

    private fun sendLocationFrame(location : Location){
        val attrLocation = AttrLocation()
        attrLocation.setLocation(location)
        sendFrame(10, attrLocation)
    }

    private fun sendPTTMarkerFrame(isBeginPTT : Boolean, pttCtxId : Long){
        val marker = AttrMarker()
        // The marker id is the next per-type count for type 111. createFrame then raises that
        // count to the same value, so after 2 markers the next gets id 3 and sosFrameTypeId 3.
        marker.id((frameIdMap[111] ?: 0) + 1)
        marker.dateTime(Date().time)
        if(isBeginPTT){
            marker.type(2)
            marker.eventType(12)
            rxContextBeginMarkerMap[pttCtxId] = marker.id()
        }
        else{
            marker.type(3)
            marker.eventType(13)
            // An end marker with no recorded begin for this context is sent without beginMarkerId.
            rxContextBeginMarkerMap[pttCtxId]?.let{ marker.beginMarkerId(it) }

        }
        sendMarkerFrame(marker)
    }

    /**
     * Every call advances the type 111 count that sendPTTMarkerFrame uses for its ids.
     */
    fun sendMarkerFrame(marker: AttrMarker){
        sendFrame(111,marker)
    }
    fun sendImageFrame(image : AttrImageFrame){
        imageSentCount++
        sendFrame(100,image)
    }

    private fun stop(state: State) {
        // Shared by requestStop, onStopConfirmed and a refused start. It stops location updates,
        // ambience and beacon scanning, and notifies STOP. The call and beacon handlers stay
        // registered, and the timers are stopped only by close.
        this.state = state

        //Stop GPS refreshing
        locHandler.deregisterHandler()

        //Stop ambience
        callHandler.setAmbienceOff()

        SOSManager.get().notify(SOSHandler.AlertEvent.SOS, null, SOSHandler.SosEvent.STOP.ordinal, 0)


        // Restores the audio manager mode that create set to false.
        VeldaLiaSettingsProxy.voicePlayerChangeAudioManagerMode(true)
        //Stop beacon scan
        beaconHandler.stopScanning()
    }
}

/*
 * Acts as the single entry point through which a host Android app drives the alert services.
 * activate stores partner and server settings, registers a set of handlers and hands this instance
 * to each as its callback target; deactivate undoes that in a fixed order. Public methods forward
 * requests to those handlers, many of them only while the activated flag is set. Handler callbacks
 * come back through the overridden listener methods, which translate internal states and message
 * results into public enums and fan them out to several listener lists. Alert summaries are cached
 * in alertSummaryList and rebuilt from sosHandler when alert events arrive. During an alert,
 * startCamera runs an RxJava timer pipeline that grabs, rotates, downsamples and sends JPEG frames
 * through the SOS context until stopCamera ends it, while scheduled alerts are saved through
 * ScheduledAlertManager and turned into up to two exact alarms that onAlarm handles.
 */
package com.veldalia.warymexternlib

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.Paint
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CameraMetadata
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.params.StreamConfigurationMap
import android.location.Location
import android.media.Image
import android.media.ImageReader
import android.os.BatteryManager
import android.os.Build
import android.util.Size
import com.veldalia.alarmmgr.AlarmManager
import com.veldalia.alarmmgr.IAlarmListener
import com.veldalia.callmgr.CallHandler
import com.veldalia.callmgr.ICallListener
import com.veldalia.callmgr.TxContextPTT
import com.veldalia.callmgr.ptt.IPttListener
import com.veldalia.callmgr.ptt.PttHandler
import com.veldalia.callmgr.ptt.PttState
import com.veldalia.gtwinterface.GatewayClientHandler
import com.veldalia.gtwinterface.GatewayClientMessage
import com.veldalia.gtwinterface.IGatewayClientListener
import com.veldalia.gtwinterface.MessageIds
import com.veldalia.gtwinterface.attrs.AttrImageFrame
import com.veldalia.gtwinterface.attrs.AttrLocation
import com.veldalia.gtwinterface.attrs.AttrMarker
import com.veldalia.gtwinterface.attrs.AttrObjectId
import com.veldalia.gtwinterface.attrs.AttrPasswordCode
import com.veldalia.gtwinterface.attrs.AttrPasswordCodeChannel
import com.veldalia.gtwinterface.enums.FlowType
import com.veldalia.gtwinterface.messages.call.MsgTxOffResp
import com.veldalia.gtwinterface.messages.connection.MsgCreateUserResp2
import com.veldalia.gtwinterface.messages.connection.MsgDeleteUserResp
import com.veldalia.gtwinterface.messages.connection.MsgUpdateUserResp
import com.veldalia.gtwinterface.messages.event.MsgRegKeyReq
import com.veldalia.gtwinterface.messages.event.MsgRegKeyResp
import com.veldalia.gtwinterface.messages.miscellaneous.MsgClientLogReq
import com.veldalia.gtwinterface.messages.sos.MsgSOSSendAlertAudioByEMailReq
import com.veldalia.gtwinterface.messages.sos.MsgSOSSendAlertAudioByEMailResp
import com.veldalia.gtwinterface.messages.team.MsgPersonalAngelSetListResp
import com.veldalia.health.HealthHandler
import com.veldalia.identity.IIdentityListener
import com.veldalia.identity.IdentityHandler
import com.veldalia.identity.IdentityManager
import com.veldalia.localdbmgr.LocalDBHandler
import com.veldalia.localdbmgr.dbObjects.AlertRule
import com.veldalia.localeventmgr.ILocalEventListener
import com.veldalia.localeventmgr.LocalEventHandler
import com.veldalia.localeventmgr.events.Event
import com.veldalia.localeventmgr.events.SDS
import com.veldalia.locmgr.ILocListener
import com.veldalia.locmgr.LocHandler
import com.veldalia.mediamgr.MediaHandler
import com.veldalia.mediamgr.media.EventMedia
import com.veldalia.mediamgr.media.MediaType
import com.veldalia.securityrulemgr.ISecurityRulesListener
import com.veldalia.securityrulemgr.SecurityRulesHandler
import com.veldalia.securityrulemgr.SecurityRulesManager
import com.veldalia.settings.AppConfiguration
import com.veldalia.settings.VeldaLiaSettingsProxy
import com.veldalia.sosmgr.AlertInteractionMode
import com.veldalia.sosmgr.AlertStatus
import com.veldalia.sosmgr.ISOSListener
import com.veldalia.sosmgr.SOSContext
import com.veldalia.sosmgr.SOSHandler
import com.veldalia.sosmgr.SOSManager
import com.veldalia.sostriggermgr.ISOSTriggerListener
import com.veldalia.sostriggermgr.SOSTriggerHandler
import com.veldalia.sostriggermgr.TriggerMode
import com.veldalia.sostriggermgr.receivers.SOSHardwareButtonReceiver
import com.veldalia.sostriggermgr.heartrate.HeartRateHandler
import com.veldalia.sostriggermgr.heartrate.HeartRateState
import com.veldalia.sostriggermgr.heartrate.IHeartRateListener
import com.veldalia.sostriggermgr.motiondetection.IMotionListener
import com.veldalia.sostriggermgr.motiondetection.MotionHandler
import com.veldalia.sostriggermgr.motiondetection.MotionState
import com.veldalia.sostriggermgr.scheduled.ScheduledAlert
import com.veldalia.sostriggermgr.scheduled.ScheduledAlertManager
import com.veldalia.state.state.SystemState
import com.veldalia.state.statemgr.AuthenticationFailedError
import com.veldalia.state.statemgr.IStatusListener
import com.veldalia.state.statemgr.SystemStateHandler
import com.veldalia.utils.AppModelEnum
import com.veldalia.utils.ClientLogCollectionUtils
import com.veldalia.utils.DeviceModelEnum
import com.veldalia.utils.Language
import com.veldalia.utils.PermissionUtils
import com.veldalia.utils.SimpleCompletableObserver
import com.veldalia.utils.SimpleResourceSubscriber
import com.veldalia.utils.VeldaLiaAppContext
import com.veldalia.utils.VeldaLiaLog
import com.veldalia.warymexternlib.authentication.ChannelType
import com.veldalia.warymexternlib.authentication.CharactersType
import com.veldalia.warymexternlib.authentication.LoginFlowResult
import com.veldalia.warymexternlib.authentication.LoginFlowType
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate
import io.reactivex.schedulers.Schedulers
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.util.Collections
import java.util.Date
import java.util.WeakHashMap
import java.util.concurrent.TimeUnit

/**
 * Implements every listener interface its handlers call back into, so activate can pass this one
 * instance to each handler's mapCallbackInterface. The activated flag, set at the end of activate
 * and cleared at the end of deactivate, gates many public methods; such a call made while inactive
 * does nothing or returns a neutral value such as 0, false, null or an empty list.
 */
class VeldaLiaCore(private val applicationContext: Context)  : IStatusListener, ISOSListener, IIdentityListener, ISecurityRulesListener, ILocalEventListener, IGatewayClientListener, IPttListener, ICallListener, ISOSTriggerListener, IAlarmListener, ILocListener, IMotionListener, IHeartRateListener
{
    // The three METHOD_LOG_TYPE values become the first field of the third log tag in
    // sendLogToServer.
    companion object
    {
        const val METHOD_LOG_TYPE_INPUT = "Input"
        const val METHOD_LOG_TYPE_OUTPUT = "Output"
        const val METHOD_LOG_TYPE_ERROR = "Error"
        private const val LOG_VOICE_MEMO = "Voice memo"
        private const val LOG_TRIGGER_MODE = "Trigger mode"
        // Counted in camera timer ticks, not milliseconds: cameraSkipFilter stops holding frames
        // back once 100 ticks pass without a sent frame. At 2 images per second that is 100 × 500
        // ms = 50 seconds.
        private const val TIMEOUT_ACK_IMAGE = 100
    }

    // Handlers
    private val systemStateHandler = SystemStateHandler()
    // Each handler is created once with this instance and kept for its whole life. activate
    // registers many of them and deactivate deregisters them; heartRateHandler and motionHandler
    // are registered only when their monitoring starts, and pttHandler is only read for its
    // transmit context id in onGtwMessageReceived.
    private val sosHandler = SOSHandler()
    private val identityHandler = IdentityHandler()
    private val securityRulesHandler = SecurityRulesHandler()
    private val gatewayClientHandler = GatewayClientHandler()
    private val localEventHandler = LocalEventHandler()
    private val mediaHandler = MediaHandler()
    private val sosTriggerHandler = SOSTriggerHandler()
    // Created in activate only when AppConfiguration allows trigger modes, so it stays null
    // otherwise; deactivate unregisters it through VeldaLiaAppContext's context only when it is
    // non-null.
    private var sosHardwareButtonReceiver: SOSHardwareButtonReceiver? = null
    private val motionHandler = MotionHandler()
    private val heartRateHandler = HeartRateHandler()
    // A separate PttHandler from pttHandler below; this one is set up in activate with the voice
    // memo type and context id 0 and drives recording through startVoiceMemo and stopVoiceMemo.
    private val voiceMemoHandler = PttHandler()
    private val callHandler = CallHandler()
    private val locHandler = LocHandler()
    // Registered in activate without a callback interface, unlike locHandler, which reports
    // positions to onLocationChanged and serves getLocationAccuracy.
    private val startupLocHandler = LocHandler()
    // Never registered here; it is used only for direct reads of users and alert rules.
    private val localDBHandler = LocalDBHandler()
    private val pttHandler = PttHandler()
    private val healthHandler = HealthHandler()

    // Listener
    private var veldaLiaCoreListeners: MutableList<IVeldaLiaCore> = mutableListOf()
    private var alertSummaryListListeners: MutableList<IAlertSummaryListListener> = mutableListOf()
    private var alertListeners: MutableList<ISDKAlertListener> = mutableListOf()
    private var alertInTransmissionListeners: MutableList<ISDKAlertInTransmissionListener> = mutableListOf()
    private var alertRulesListeners: MutableList<IAlertRulesListener> = mutableListOf()

    // Cache of alert summaries built by refreshAlertSummaryList; deleteAlert and the list getter
    // fill it lazily when it is empty, and onAlertEvent and deleteAlert rebuild it after changes.
    private var alertSummaryList: MutableList<AlertSummary> = mutableListOf()
    // Set from the SOS context on the START event; the STOP event reports this stored id instead
    // of reading sosHandler.sosContext.
    private var lastSOSContextId: Long = 0
    // Starts as a Location with provider "No Loc" and zero coordinates. One value is shared by all
    // alerts, and only onAlertCtxStatusChangedEvent stores a new one.
    private var lastCheckedAlertLocation: Location = Location("No Loc")
    // Last live-alert count reported to listeners; onAlertEvent and onSystemStatusChanged notify
    // only when sosHandler's count differs from it.
    private var lastNumberOfAlertEvents = 0
    // Incremented on every sendMessage call while activated, even when no alert is ongoing and
    // nothing is sent, so the local ids of sent messages can skip values.
    private var sentSDSLocalId = 0
    // Incremented before each log message is sent; the same value becomes the message's localId
    // and the first field of its second tag.
    private var logSequence: Int = 0
    private var activated = false
    // connectWithPassword, password, deviceCode and forceLogin keep what the last connect call
    // used so onSystemStatusChanged can log in again after a WRONG_TOKEN failure.
    private var connectWithPassword = false
    private var password: String = ""
    private var deviceCode: String = ""
    private var forceLogin = false

    // Voice Memo
    private var voiceMemoListeners: MutableList<IVoiceMemoListener> = mutableListOf()
    // Set true when a voice memo event with a binary media file is found at activation or a new
    // memo is saved, and false when none is found or the memo is deleted.
    private var voiceMemoAvailable = false

    // Image & Camera
    private var cameraDimension: Size? = null
    // cameraDimension, cameraDevice and cameraReader are set by initCamera and its open callback
    // and cleared by stopCamera; while cameraDimension is null, placeholders and the white closing
    // picture fall back to 36×64.
    private var cameraDevice: CameraDevice? = null
    private var cameraReader: ImageReader? = null
    // Holds the picture timer subscription; stopCamera clears it, which ends the tick stream.
    private val cameraCompositeDisposable : CompositeDisposable = CompositeDisposable()
    // Set by cameraGetBitmap to true when the latest grab yielded no decodable image and to false
    // when it did.
    private var isCurrentBitmapNull: Boolean = true
    // Weak, synchronized set of the placeholder bitmaps cameraGetBitmap produces. Weak keys let an
    // entry vanish once its bitmap is no longer referenced, and the grab and send steps that touch
    // it run on computation threads.
    private val placeholderBitmaps: MutableSet<Bitmap> = Collections.synchronizedSet(Collections.newSetFromMap(WeakHashMap<Bitmap, Boolean>()))
    // Ticks since the last frame was sent: incremented for each tick that reaches the counter,
    // reset to 0 when cameraSendPicture sends a frame, and compared with TIMEOUT_ACK_IMAGE in
    // cameraSkipFilter.
    private var countImageTaken = 0
    // True from the first frame sent until stopCamera; it makes the opening marker go out once and
    // lets stopCamera send the white picture and closing marker only when something was sent.
    private var atLeastOneImageFrameSent: Boolean = false

    //Trigger mode
    private var triggerModeListeners = mutableListOf<ITriggerModeListener>()
    // Fallback values reported until the host calls setVersionCode and setVersionName; versionName
    // is the second field of the second log tag.
    private var versionCode: Int = 76
    private var versionName: String = "76"
    // Battery percentage placed in log tags; it stays 100 until the battery receiver gets its
    // first broadcast.
    private var baterryLevel: Int = 100

    // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering this receiver in activate
    // delivers the current level at once; deactivate unregisters it.
    private val batteryLevelReceiver: BroadcastReceiver = object : BroadcastReceiver()
    {
        override fun onReceive(context: Context?, intent: Intent?)
        {
            context?.let{
                intent?.apply{
                    val level: Int = getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
                    val scale: Int = getIntExtra(BatteryManager.EXTRA_SCALE, -1)
                    // Extras missing from the intent come back as -1 and leave the previous value.
                    // Integer arithmetic: level 45 with scale 50 gives 45 × 100 / 50 = 90.
                    if (level > -1 && scale > -1)
                    {
                        baterryLevel = level * 100 / scale
                    }
                }
            }
        }
    }

    // Scheduled Alert
    private val scheduledAlertCompositeDisposable = CompositeDisposable()
    // scheduledAlertCompositeDisposable holds the pending save or cancel subscription, and each
    // completion or error handler clears it. Scheduled alert listeners are added only while
    // activated and while scheduled alerts are allowed.
    private val scheduledAlertListeners = mutableListOf<IScheduledAlertListener>()

    // Returns at once if already activated, reporting only whether a login and access token are
    // stored. Otherwise it writes settings, registers handlers in order and sets activated last.
    // An unknown partner name throws before any handler or receiver is registered.
    fun activate(listener: IVeldaLiaCore, serverAddress: String, serverPort: Int, deviceModel: DeviceModelEnum, partner: String): VeldaLiaCoreActivateResult
    {
        VeldaLiaLog.i("Activate")

        // Verify if SDK is already activated
        if (activated)
        {
            VeldaLiaLog.w("Already activated : return true")
            return if (isUserAccountAvailable())
            {
                VeldaLiaCoreActivateResult.ACCOUNT_AVAILABLE
            }
            else
            {
                VeldaLiaCoreActivateResult.ACCOUNT_UNAVAILABLE
            }
        }

        // Init application context
        if (VeldaLiaAppContext.getContext() == null) {
            // An existing global context is kept; this instance's context is used only when none
            // was set.
            VeldaLiaAppContext.setContext(applicationContext)
        }

        // get partner
        val partm = Partner.from(partner) ?: throw Exception("Unknown partner")

        // Init log level
        VeldaLiaLog.setMinLogLevel(5)

        // Migration
        migrateAppFromPreviousVrsion()

        // Partner
        when (partm)
        {
            // The app model is written for each partner regardless of device model; the partner id
            // below is written only for the mobile SDK model.
            Partner.NO_PARTNER -> VeldaLiaSettingsProxy.appModel(AppModelEnum.VELDALIA)
            Partner.APP_ELLES -> VeldaLiaSettingsProxy.appModel(AppModelEnum.APPELLES)
            Partner.RTM -> VeldaLiaSettingsProxy.appModel(AppModelEnum.RTM)
        }

        if (deviceModel == DeviceModelEnum.DEVICE_MODEL_MOBILE_SDK)
        {
            // For other device models the previously stored partner id stays, and
            // activateOnOffMode compares against that stored value.
            VeldaLiaSettingsProxy.partnerId(partm.partnerId)
        }

        // Init settings
        VeldaLiaSettingsProxy.autoLogin(false)
        VeldaLiaSettingsProxy.serverAddress(serverAddress)
        VeldaLiaSettingsProxy.serverPort(serverPort.toString())
        VeldaLiaSettingsProxy.forceOnlineMode(true)
        VeldaLiaSettingsProxy.deviceModel(deviceModel.value)

        // refresh app configuration
        AppConfiguration.refreshAppConfiguration()

        // Init gateway
        gatewayClientHandler.registerHandler()
        // The callback is mapped before any message service is registered; responses for these
        // services reach onGtwMessageReceived.
        gatewayClientHandler.mapCallbackInterface(this)

        // register services
        gatewayClientHandler.registerMsgService(MessageIds.Service.SVC_CONNECTION)
        gatewayClientHandler.registerMsgService(MessageIds.Service.SVC_EVENT_MNGT)
        gatewayClientHandler.registerMsgService(MessageIds.Service.SVC_MISCELLANEOUS)
        gatewayClientHandler.registerMsgService(MessageIds.Service.SVC_SOS_MNGT)

        // Init Local Event Handler
        localEventHandler.registerHandler()
        localEventHandler.mapCallbackInterface(this)

        startupLocHandler.registerHandler()

        //call
        callHandler.registerHandler()

        // callHandler is registered in every case but receives this instance as callback only
        // here, so playback events reach onRxStartPlaying and onRxStopPlaying only when voice
        // memos are allowed.
        if (AppConfiguration.canCreateVoiceMemo()) {
            callHandler.mapCallbackInterface(this)


            // voice memo
            val eventCtxId : Long = 0
            val promotionCode = 0
            val pttType = TxContextPTT.PttType.TX_TYPE_VOICE_MEMO
            // The memo transmit context uses event context id 0 and code 0, passed before the
            // handler is mapped and registered.
            voiceMemoHandler.initPttEventCtxId(eventCtxId, promotionCode, pttType)
            voiceMemoHandler.mapCallbackInterface(this)
            voiceMemoHandler.registerHandler()
            voiceMemoHandler.onConfirmPttButton()

            // A memo saved before activation is looked up among local events: if it has a binary
            // media attachment, its file is downloaded (with event id 0 when the event lookup
            // returns null) and the memo is marked available.
            getVoiceMemoEventMedia()?.apply {
                callHandler.downloadBinFile(getVoiceMemoEvent()?.eventId ?: 0L, id)
                voiceMemoAvailable = true
            } ?: run {
                voiceMemoAvailable = false
            }
        }


        // Register Trigger Handler
        if (AppConfiguration.canUseTriggerModes())
        {
            sosTriggerHandler.mapCallbackInterface(this)
            sosTriggerHandler.registerHandler()
            // Trigger handling starts here with argument false; only the hardware button receiver
            // object is created, and nothing in this method registers it.
            sosTriggerHandler.start(false)
            sosHardwareButtonReceiver = SOSHardwareButtonReceiver()
        }

        // Register sos handler
        sosHandler.registerHandler()
        sosHandler.mapCallbackInterface(this)

        //Init System State Handler
        systemStateHandler.registerHandler()
        systemStateHandler.mapCallbackInterface(this)

        //Init Security Rules Handler
        securityRulesHandler.registerHandler()
        securityRulesHandler.mapCallbackInterface(this)

        // Init identity handler
        identityHandler.registerHandler()
        identityHandler.mapCallbackInterface(this)

        //Loc Handler
        locHandler.registerHandler()
        locHandler.mapCallbackInterface(this)

        // Registered on the application context, the same context deactivate unregisters it from.
        applicationContext.registerReceiver(batteryLevelReceiver, IntentFilter(Intent.ACTION_BATTERY_CHANGED));


        //Alarm Manager
        if (AppConfiguration.canStartScheduledAlert())
            // Alarms tagged for scheduled alerts reach onAlarm only while this listener is
            // registered.
            AlarmManager.get().registerListener(this)

        //notify the app init status
        veldaLiaCoreListeners.add(listener)
        // activated is still false here, so getConnectionEnumStateFromIntState returns UNDEFINED
        // and getLastAuthentFailedError returns NO_ERROR: this first notification always carries
        // UNDEFINED with NO_ERROR, followed by protection status false.
        notifyUserConnectionStateChanged(getConnectionEnumStateFromIntState(systemStateHandler.getSystemState()), getLastAuthentFailedError())
        notifyUserProtectionStatusChanged(false)

        // Set last, so every activated check made during the steps above still sees false.
        activated = true

        // ACCOUNT_AVAILABLE needs both a stored login and a stored access token, whatever the
        // connection state.
        return if (isUserAccountAvailable())
        {
            VeldaLiaCoreActivateResult.ACCOUNT_AVAILABLE
        }
        else
        {
            VeldaLiaCoreActivateResult.ACCOUNT_UNAVAILABLE
        }
    }

    /**
     * Activate or deactivate the tracking mode of the private life
     * `true` : Deactivate the tracking mode
     * `false`  : Start the tracking mode
     */
    fun activateOnOffMode(activateOnMode: Boolean)
    {
        // Need to be activated to process this call
        if (activated)
        {
            // Allowed only when the stored partner id equals NO_PARTNER's id 0; other partners
            // only get an error log. true calls stopPrivateLife and false calls startPrivateLife,
            // and onSystemStatusChanged skips auto login while private life is on.
            if (VeldaLiaSettingsProxy.partnerId() == Partner.NO_PARTNER.partnerId)
            {
                if (activateOnMode)
                {
                    systemStateHandler.stopPrivateLife()
                }
                else
                {
                    systemStateHandler.startPrivateLife()
                }
            }
            else
            {
                VeldaLiaLog.e("Method not allowed for this partner")
            }
        }
    }

    /**
     * Remove a pending sent message from the message queue.
     * @param localId Id of the local file to remove.
     */
    fun cancelMessage(localId: Int)
    {
        if (activated)
        {
            localEventHandler.cancelMessage(localId)
        }
    }

    /**
     * Change the user password. The result will be sent in onUserChangePasswordResult callback.
     * @param oldPassword Current user password.
     * @param newPassword New user password.
     */
    fun changeUserPassword(oldPassword: String, newPassword: String)
    {
        if (activated)
        {
            // Only sends the request; the outcome comes back through onChangePasswordResponse or
            // onChangePasswordTimeout, which notify listeners with true or false.
            identityHandler.sendChangePasswordReq(oldPassword, newPassword)
        }
    }

    /**
     * Request a user session to the platform.
     * The result is sent through onUserConnectionStateChanged callback.
     * @param login the user ID
     * @param password the user session password
     * @param pushNotificationKey Token for notifications
     * @param passwordCode password code
     * @param forceLogin if true, will force the user to be connected on the server. If another user is connected, he will be logged out.
     */
    fun connect(login: String, password: String, pushNotificationKey: String, passwordCode: String = "", forceLogin: Boolean = false)
    {
        VeldaLiaLog.i("connect with login $login")
        if (activated)
        {
            // The login is trimmed before storage but the password is used as given. The password,
            // forceLogin and connectWithPassword are kept so onSystemStatusChanged can repeat the
            // login after a WRONG_TOKEN failure, and autoLogin is enabled for later Disconnected
            // states.
            VeldaLiaSettingsProxy.autoLogin(true)
            VeldaLiaSettingsProxy.login(login.trim())
            VeldaLiaSettingsProxy.firebaseToken(pushNotificationKey)
            this.password = password
            this.forceLogin = forceLogin
            connectWithPassword = true
            // The result arrives asynchronously through onSystemStatusChanged, not as a return
            // value.
            systemStateHandler.login(forceLogin, password, passwordCode)
        }
        else
        {
            VeldaLiaLog.w("Deactivated : Can't connect user")
        }
    }

    /**
     * Request a user session to the platform.
     * The result is sent through onUserConnectionStateChanged callback.
     * @param login the user ID
     * @param password the user session password
     * @param pushNotificationKey Token for notifications
     * @param forceLogin if true, will force the user to be connected on the server. If another user is connected, he will be logged out.
     */
    fun connectUserWithMD5(login: String, password: String, pushNotificationKey: String, forceLogin: Boolean = false)
    {
        // Passes the password through unchanged, so no hashing happens here; the activated check
        // is made only inside connect.
        connect(login, password, pushNotificationKey, "", forceLogin)
    }

    /**
     * Request a user session to the platform.
     * The result is sent through onUserConnectionStateChanged callback.
     * @param login the user ID
     * @param password the user session password
     * @param pushNotificationKey Token for notifications
     * @param forceLogin if true, will force the user to be connected on the server. If another user is connected, he will be logged out.
     */
    fun connectUserWithoutMD5(login: String, password: String, pushNotificationKey: String, forceLogin: Boolean = false)
    {
        if (activated)
        {
            // connect repeats the same activated check and warning.
            connect(login, password, pushNotificationKey, "", forceLogin)
        }
        else
        {
            VeldaLiaLog.w("Deactivated : Can't connect user")
        }
    }

    /**
     * Request a user session to the platform with a device code
     */
    fun connectWithDeviceCode(deviceCode: String, forceLogin: Boolean = false)
    {
        VeldaLiaLog.w("connect with device code")
        if (activated)
        {
            VeldaLiaLog.w("Activated, so let's connect with device code")
            VeldaLiaSettingsProxy.autoLogin(true)
            // connectWithPassword is set true here too, so a WRONG_TOKEN failure is retried, and
            // since deviceCode is now non-empty the retry uses loginWithDeviceCode. This path
            // stores no login.
            this.deviceCode = deviceCode
            this.forceLogin = forceLogin
            connectWithPassword = true
            systemStateHandler.loginWithDeviceCode(forceLogin, deviceCode)
        }
        else
        {
            VeldaLiaLog.w("Deactivated : Can't connect user")
        }
    }

    /**
     * Create a new user on the platform. The operation result is given through onUserCreationResult callback.
     * @param login New user ID.
     * @param password User password to create.
     * @param phoneNumber phone number.
     * @param mailAddress email address.
     * @param displayName
     * @param pushNotificationKey new user token for push notifications
     */
    fun createUser(login: String, password: String, phoneNumber: String, mailAddress: String, displayName: String, pushNotificationKey: String)
    {
        if (activated)
        {
            // The push token is stored before the request; the result comes back as
            // MsgCreateUserResp2 in onGtwMessageReceived. No login or password is kept for a later
            // connection.
            VeldaLiaSettingsProxy.firebaseToken(pushNotificationKey)
            systemStateHandler.createUser(login, password, phoneNumber, mailAddress, displayName)
        }
    }

    /**
     * Deactivate SDK. Disconnect the user session and deregister the handlers and listeners.
     * @return always true
     */
    fun deactivate(): Boolean
    {
        VeldaLiaLog.i("Deactivate")

        // Verify if SDK is already deactivated
        if (!activated)
        {
            VeldaLiaLog.w("Already deactivated : return true")
            return true
        }

        // Stop voice memo
        if (AppConfiguration.canCreateVoiceMemo()) {
            // Recording is stopped and its handler deregistered before the session ends.
            voiceMemoHandler.onStopPtt()
            voiceMemoHandler.deregisterHandler()
        }

        // Must run while activated is still true and systemStateHandler is still registered:
        // disconnectUser does nothing when inactive and logs out through that handler. It also
        // turns autoLogin off first, so the Disconnected state that follows does not start a new
        // login.
        disconnectUser()

        // Deregister System State Handler first
        systemStateHandler.deregisterHandler()

        // Deregister manager
        sosHandler.deregisterHandler()
        identityHandler.deregisterHandler()
        securityRulesHandler.deregisterHandler()
        gatewayClientHandler.deregisterHandler()
        localEventHandler.deregisterHandler()
        // callHandler is deregistered whether or not voice memos were enabled, matching its
        // unconditional registration in activate.
        callHandler.deregisterHandler()

        // Deregister triggers
        if (AppConfiguration.canUseTriggerModes())
        {
            sosTriggerHandler.deregisterHandler()
            // motionHandler is deregistered here even if immobility monitoring never started;
            // heartRateHandler is not touched by deactivate.
            motionHandler.deregisterHandler()
            sosHardwareButtonReceiver?.let { VeldaLiaAppContext.getContext()?.unregisterReceiver(it) }
        }

        // deregister alarm
        if (AppConfiguration.canStartScheduledAlert())
            AlarmManager.get().deregisterListener(this)

        //Loc Handler
        locHandler.deregisterHandler()
        startupLocHandler.deregisterHandler()

        applicationContext.unregisterReceiver(batteryLevelReceiver)

        //Clear listeners
        veldaLiaCoreListeners.clear()

        // Set boolean to false
        activated = false

        return true
    }

    /**
     * Delete a terminated alert and its related data from local storage.
     * @param alertId Id of the alert.
     */
    fun deleteAlert(alertId: Long)
    {
        // Only an alert whose descriptor exists and is not ongoing is deleted; unknown ids and
        // live alerts are ignored silently.
        if (activated && sosHandler.getAlertDescriptorFromId(alertId) != null && sosHandler.getAlertDescriptorFromId(alertId)?.isOngoing == false)
        {
            // Filling an empty cache first lets the summary of the deleted alert be found before
            // deletion.
            if (alertSummaryList.isEmpty())
            {
                refreshAlertSummaryList()
            }
            // The summary is taken before deletion because it is gone from the rebuilt list;
            // listeners receive this captured entry with ALERT_DELETED.
            val summary = alertSummaryList.firstOrNull { it.alertId.equals(alertId) }

            localEventHandler.deleteSOSEvent(alertId)
            // sosHandler's alert list is refreshed before the summaries are rebuilt from it.
            sosHandler.refreshAlertList()
            refreshAlertSummaryList()
            if (summary != null)
            {
                notifyAlertSummaryListChanged(summary, AlertSummaryChangeType.ALERT_DELETED)
            }
        }
    }

    // Stops any playback first, then deletes the first voice memo event locally, passing 1 and
    // true as they stand. DELETED is notified and availability cleared only when such an event
    // existed.
    fun deleteVoiceMemo() {
        if (activated && AppConfiguration.canCreateVoiceMemo()) {
            replayVoiceMemo(false)
            getVoiceMemoEvent()?.apply {
                localEventHandler.deleteEvent(eventId, 1, true)
                notifyVoiceMemoStateChanged(VoiceMemoState.DELETED)
                voiceMemoAvailable = false
            }
        }
    }

    /**
     * Deregister a previously registered alert in transmission listener.
     * @param listener alert in transmission listener interface.
     */
    fun deregisterAlertInTransmissionListener(listener: ISDKAlertInTransmissionListener)
    {
        // Removal, like registration, happens only while activated; a call made after deactivate
        // leaves the listener in its list.
        if (activated)
        {
            alertInTransmissionListeners.remove(listener)
        }
    }

    /**
     * Deregister a previously registered alert rule listener.
     * @param listener alert rule listener interface.
     */
    fun deregisterAlertRulesListener(listener: IAlertRulesListener)
    {
        if (activated)
        {
            alertRulesListeners.remove(listener)
        }
    }

    /**
     * Deregister a previously registered alert summary list listener.
     * @param listener alert summary list listener interface.
     */
    fun deregisterAlertSummaryListListener(listener: IAlertSummaryListListener)
    {
        if (activated)
        {
            alertSummaryListListeners.remove(listener)
        }
    }

    /**
     * Deregister a previously registered alert listener.
     * @param listener alert listener interface.
     */
    fun deregisterSDKAlertListener(listener: ISDKAlertListener)
    {
        if (activated)
        {
            alertListeners.remove(listener)
        }
    }

    // Needs both activation and the scheduled alert configuration, matching
    // registerScheduledAlertListener.
    fun deregisterScheduledAlertListener(listener : IScheduledAlertListener)
    {
        if (activated && AppConfiguration.canStartScheduledAlert())
            scheduledAlertListeners.remove(listener)
    }

    fun deregisterTriggerModeListener(listener: ITriggerModeListener)
    {
        if (activated && AppConfiguration.canUseTriggerModes())
            triggerModeListeners.remove(listener)
    }

    fun deregisterVoiceMemoListener(listener: IVoiceMemoListener) {
        if (activated && AppConfiguration.canCreateVoiceMemo()) {
            voiceMemoListeners.remove(listener)
        }
    }

    /**
     * Disconnect current user from the platform.
     */
    fun disconnectUser()
    {
        // autoLogin is switched off before logout so the Disconnected state that follows does not
        // trigger systemStateHandler.autoLogin in onSystemStatusChanged.
        if (activated)
        {
            VeldaLiaSettingsProxy.autoLogin(false)
            // Stored authentication data is cleared before the logout request is sent.
            systemStateHandler.clearUserAuthenticationData(false)
            systemStateHandler.logout()
        }
    }


    /**
     * Allow or not to hear Roger Beep after a PTT.
     * @param enable set to true for rogerbeep otherwise false.
     */
    fun enableRogerBeep(enable: Boolean)
    {
        // Works without activation; the value is only written to settings.
        VeldaLiaSettingsProxy.isRogerBeepEnabled(enable)
    }

    /**
     * Enable or disable a trigger mode
     * @param triggerMode the trigger mode to active or deactive
     * @param enable true to enable, false to disable the TriggerMode
     * @return 0 if enabling or disablking was succesful, 1 if trigger mode unauthorized, 2 if trigger mode always on
     */
    fun enableTriggerMode(triggerMode: TriggerMode, enable: Boolean): Int
    {
        // No activation or configuration check here. The return codes come from
        // sosTriggerHandler.enableMode: 0 success, 1 unauthorized, 2 always on, as the start and
        // stop monitoring methods interpret them.
        return sosTriggerHandler.enableMode(triggerMode, enable)
    }

    /**
     * Get the number of users listening to the ongoing transmitted alert.
     * @return number of users listening to the ongoing transmitted alert. Return 0 if no alert is ongoing.
     */
    fun getAlertInTransmissionNumberOfUsersListening(): Int
    {
        // Counts present responders of the alert this device transmits, taken from
        // sosHandler.sosContext; 0 when inactive or with no context.
        if (activated)
        {
            val sosContext = sosHandler.sosContext
            if (sosContext != null)
            {
                return sosContext.getPresentResponderNumber()
            }
        }

        return 0
    }

    /**
     * Get the position of an alert.
     * @param alertId Id of the alert.
     * @return a location object initialised with the alert position.
     */
    fun getAlertLocation(alertId: Long): Location
    {
        // Starts as the "No Loc" placeholder, which is returned when inactive, when the alert id
        // has no context or status, or when no frame exists.
        var location: Location = Location("No Loc")
        if (activated)
        {
            val alertContext = sosHandler.getAlertContextFromId(alertId)
            if (alertContext != null)
            {
                val alertStatus = alertContext.alertContextStatus

                if (alertStatus != null)
                {
                    // A frame being played takes priority over the last received frame; a chosen
                    // frame without a location returns a fresh placeholder instead of falling back
                    // to the other frame.
                    if (alertStatus.playingSOSLocationFrame() == null)
                    {
                        if (alertStatus.lastSOSLocationFrame() == null)
                        {
                            return location
                        }
                        else
                        {
                            location =
                                alertStatus.lastSOSLocationFrame().sosFrameLocation?.location ?: return Location(
                                    "No Loc"
                                )
                        }
                    }
                    else
                    {
                        location = alertStatus.playingSOSLocationFrame().sosFrameLocation?.location ?: return Location(
                            "No Loc"
                        )
                    }
                }
            }

        }
        return location
    }

    /**
     * Get the qualification list of an alert.
     * @param alertId Id of the alert.
     * @return The AlertQualification list.
     */
    fun getAlertQualificationList(alertId: Long): List<AlertQualification>
    {
        // When this device has an alert in transmission, its rule is used and alertId is ignored;
        // otherwise the descriptor of alertId supplies the rule. No activation check is made.
        val sosCtx = sosHandler.sosContext
        if (sosCtx != null)
        {
            return getAlertQualificationListFromAlertRule(sosCtx.alertRuleId.objectDbId())
        }
        else
        {
            val alertContext = sosHandler.getAlertDescriptorFromId(alertId)
            if (alertContext != null)
            {
                return getAlertQualificationListFromAlertRule(alertContext.alertRuleId())
            }
        }
        return mutableListOf()
    }

    /**
     * Get the alert rule list.
     * @return the list of all the related alert rules.
     */
    fun getAlertRules(): List<VeldaLiaAlertRule>
    {

        // Converts the issuer's rules, flagging the one that matches the current alert rule id; no
        // activation check is made.
        return toVeldaLiaAlertRules(securityRulesHandler.getIssuerAlertRuleList())
    }

    /**
     * Get the state of the ongoing alert transmission.
     * @return the alert state object. Return ALERT_TERMINATED if no alert is ongoing.
     */
    fun getAlertState(): AlertState
    {
        // Order matters: a context still waiting for the server reports ROUTING, then any present
        // responder gives MONITORED even if the context is no longer ongoing, then a stopped
        // context gives TERMINATED, else RECEIVED. Example: not waiting, 2 responders, not ongoing
        // gives MONITORED.
        val sosCtx = sosHandler.sosContext
        if (!activated || sosCtx == null)
        {
            return AlertState.ALERT_TERMINATED
        }
        else
        {
            return if (sosCtx.isWaitingServerResponse())
            {
                AlertState.ALERT_ROUTING
            }
            else if (sosCtx.getPresentResponderNumber() != 0)
            {
                AlertState.ALERT_MONITORED
            }
            else if (!sosCtx.isOngoing())
            {
                AlertState.ALERT_TERMINATED
            }
            else
            {
                AlertState.ALERT_RECEIVED
            }
        }
    }

    /**
     * Get an alert summary according to an alert id.
     * @param alertId Id of the alert.
     * @return an alert summary object.
     */
    fun getAlertSummary(alertId: Long): AlertSummary?
    {
        // Reads only the cache without refreshing it, so an id returns null until the cache holds
        // it; a match is returned through copy().
        if (activated)
        {
            return alertSummaryList.firstOrNull { it.alertId.equals(alertId) }?.copy()
        }
        return null
    }


    /**
     * Get the alert summary list.
     * @return a list of alert summary.
     */
    fun getAlertSummaryList(): List<AlertSummary>
    {
        if (activated)
        {
            // An empty cache is rebuilt before mapping, so the first call after activation builds
            // it.
            if (alertSummaryList.isEmpty())
            {
                refreshAlertSummaryList()
            }
            return alertSummaryList.map { v -> v.copy() }
        }
        else
        {
            return mutableListOf()
        }
    }

    /**
     * Get the current transmitted alert summary.
     * @return an alert summary object. Return null if no alert is ongoing.
     */
    fun getCurrentAlertInTransmission() : AlertSummary?
    {
        // Builds a fresh summary from the live SOS context instead of the cache, and only while
        // sosHandler reports an active SOS.
        if (activated && sosHandler.isSOSActive)
        {
            val sosCtx = sosHandler.sosContext
            if (sosCtx != null)
            {
                // Responders come from the last report; no report yields an empty list and a
                // responder count of 0.
                val responders : List<AlertResponder> = sosCtx.lastReport?.responderList()?.map{
                    return@map AlertResponder(it.userId().objectDbId(),
                        it.isResponderPresent)
                } ?: listOf()

                // The two fields that refreshAlertSummaryList fills with interrupt and stop times
                // are 0 here, the end reason and message are null, the owner is the current user
                // and the ongoing flag is true.
                return AlertSummary(sosHandler.sosContextId,
                    getCurrentUserId(),
                    true,
                    sosCtx.dateTime,
                    0,
                    0,
                    sosCtx.lastReport?.sosCurrentQualifier() ?: 0,
                    responders,
                    responders.size,
                    sosCtx.alertInteractionMode, null, null,
                    sosCtx.periodSoundState,
                    TriggerMode.fromValue(sosCtx.triggerMode)
                    )
            }
        }
        return null
    }

    /**
     * Get the id of the current transmitted alert.
     * @return the id of the current transmitted alert. Return null if no alert is ongoing.
     */
    fun getCurrentAlertInTransmissionId() : Long?
    {
        // A context id of 0 means no alert in transmission and maps to null.
        if (!activated || sosHandler.sosContextId == 0.toLong())
        {
            return null
        }
        else
        {
            return sosHandler.sosContextId
        }
    }

    // Same responder mapping as getCurrentAlertInTransmission but without the activation or
    // active-SOS checks; a missing context, report or list gives an empty list.
    fun getCurrentAlertInTransmissionResponderList() : List<AlertResponder>
    {
        val sosCtx = sosHandler.sosContext
        if(sosCtx != null) {
            val lastReport = sosCtx.lastReport
            if (lastReport != null) {
                val responder = lastReport.responderList()
                if (responder != null) {
                    return responder.map { v ->
                        return@map AlertResponder(v.userId().objectDbId(), v.isResponderPresent)
                    }
                }
            }
        }
        return mutableListOf()
    }

    // Translates internal modes to public ones: ON_OFF becomes WATCH_ON_OFF, PHONE_IMMOBILITY
    // becomes WATCH_IMMOBILITY, HEART_RATE and SCHEDULED stay, and any other authorized mode is
    // left out. Duplicates collapse in the set.
    fun getCurrentAllowedTriggerModeList(): Set<TriggerMode> {

        val mutableSet = mutableSetOf<TriggerMode>()

        for (triggerMode in sosTriggerHandler.getTriggerModesAuthorizationList()){
            when (triggerMode) {
                TriggerMode.HEART_RATE -> mutableSet.add(TriggerMode.HEART_RATE)
                TriggerMode.ON_OFF -> mutableSet.add(TriggerMode.WATCH_ON_OFF)
                TriggerMode.PHONE_IMMOBILITY -> mutableSet.add(TriggerMode.WATCH_IMMOBILITY)
                TriggerMode.SCHEDULED -> mutableSet.add(TriggerMode.SCHEDULED)
                else -> {}
            }
        }
        return mutableSet
    }

    // Same translation as the allowed list, except that SCHEDULED is not copied even if the
    // handler lists it as always on.
    fun getCurrentAlwaysOnTriggerModeList(): Set<TriggerMode> {
        val mutableSet = mutableSetOf<TriggerMode>()

        for (triggerMode in sosTriggerHandler.getAlwaysOnTriggerModeList()){
            when (triggerMode) {
                TriggerMode.HEART_RATE -> mutableSet.add(TriggerMode.HEART_RATE)
                TriggerMode.ON_OFF -> mutableSet.add(TriggerMode.WATCH_ON_OFF)
                TriggerMode.PHONE_IMMOBILITY -> mutableSet.add(TriggerMode.WATCH_IMMOBILITY)
                else -> {}
            }
        }
        return mutableSet
    }

    fun getCurrentBpm(): Int
    {
        return heartRateHandler.currentBpm
    }

    fun getCurrentUserDisplayName(): String
    {
        // Looks up the current user in the local database with change increment 0; an unknown user
        // gives an empty name.
        return localDBHandler.getUser(getCurrentUserId(), 0)?.displayName ?: ""
    }

    fun getCurrentUserId(): Int
    {
        // 0 when inactive, even if a user id is stored.
        return if (activated)
            VeldaLiaSettingsProxy.userId()
        else
            0
    }

    fun getCurrentUserLogin(): String
    {
        // Reads the stored login without an activation check, so it can still return a login after
        // deactivate.
        return VeldaLiaSettingsProxy.login()
    }

    fun getCurrentWatchStatus(): Int
    {
        return heartRateHandler.currentWatchStatus
    }

    fun getHeartRateOK(): Boolean
    {
        return heartRateHandler.heartRateOK
    }

    fun getHeartRatePreAlertTime(): Int
    {
        // Both pre-alert time getters return 0 when trigger modes are not allowed, without asking
        // sosTriggerHandler.
        if (AppConfiguration.canUseTriggerModes())
            return sosTriggerHandler.getTriggerModeMonitoringPreAlertTime(TriggerMode.HEART_RATE)
        else
            return 0

    }

    fun getImmobilityPreAlertTime(): Int
    {
        if (AppConfiguration.canUseTriggerModes())
            return sosTriggerHandler.getTriggerModeMonitoringPreAlertTime(TriggerMode.PHONE_IMMOBILITY)
        else
            return 0
    }



    /**
     * Get the last alert qualification.
     * @return the last alert qualification byte. Return 0 if no alert is ongoing.
     */

    fun getLastAlertInTransmissionQualificationId(): Byte
    {
        // 0 when inactive, with no context, or before any qualification event.
        if (activated)
        {
            val sosCtx = sosHandler.sosContext
            if (sosCtx != null)
            {
                val lastQualificationEvent = sosCtx.getLastQualificationEvent()
                if (lastQualificationEvent != null)
                {
                    return lastQualificationEvent.id
                }
            }
        }

        return 0
    }

    /**
     * Get the authentication error from the last login attempt. When the authentication fails, this function returns the reason of the fail.
     * @return the authentication failed error.
     */
    fun getLastAuthentFailedError(): AuthenticationFailedError
    {
        // An error is reported only while the state is AuthenticationFailed; any later state
        // returns NO_ERROR even after a failed attempt.
        return if (activated && systemStateHandler.getSystemState() == SystemState.AuthenticationFailed)
        {
            systemStateHandler.getAuthenticationFailedError()
        }
        else
        {
            AuthenticationFailedError.NO_ERROR
        }
    }

    /**
     * Get the number of live alert.
     * @return number of live alert. Return 0 if the SDK is not activated.
     */
    fun getLiveAlertNumber(): Int
    {
        return if (activated)
        {
            sosHandler.numberOfLiveAlerts
        }
        else
            0
    }

    /**
     * Get the location accuracy.
     * @return location accuracy. Return -1 if the SDK is not activated.
     */
    fun getLocationAccuracy(): Float
    {
        return if (activated)
        {
            // Reads the current location held by locHandler; -1 marks the inactive case.
            locHandler.location.accuracy
        }
        else
        {
            -1f
        }
    }

    /**
     * Get the login flow type
     */
    fun getLoginFlow(login: String)
    {
        // The login is written to settings, replacing any stored login, before the request, which
        // takes no argument; the answer arrives through onLoginFlowResponse.
        if (activated)
        {
            VeldaLiaSettingsProxy.login(login)
            identityHandler.getLoginFlow()
        }
    }

    fun getMaxHeartRate(): Int
    {
        return VeldaLiaSettingsProxy.getMaxHeartRateValue()
    }

    fun getMinHeartRate(): Int
    {
        return VeldaLiaSettingsProxy.getMinHeartRateValue()
    }

    fun getScheduledAlert() : ScheduledAlert?
    {
        // null when scheduled alerts are not allowed, whatever ScheduledAlertManager holds.
        return if (AppConfiguration.canStartScheduledAlert())
            ScheduledAlertManager.scheduledAlert
        else
            null
    }


    fun getTimeSinceImmobility(): Int
    {
        return motionHandler.timeSinceImmobility
    }

    fun getTriggerModesOn(): List<TriggerMode>
    {
        return sosTriggerHandler.deactivatedTriggerModes()
    }

    /**
     * Get the user account. Get the user account information. null if no account saved.
     * @return the user account object.
     */
    fun getUserAccount() : UserAccount?
    {
        // Built only when both login and access token are stored; the two validity values are
        // converted with toLong().
        return if (isUserAccountAvailable())
        {
            UserAccount(
                VeldaLiaSettingsProxy.login(),
                VeldaLiaSettingsProxy.tokenValidityDateTime().toLong(),
                VeldaLiaSettingsProxy.passwordValidityDateTime().toLong()
            )
        }
        else
        {
            null
        }
    }

    /**
     * Get connection state.
     * @return the connection state of the SDK.
     */
    fun getUserConnectionState(): ConnectionState
    {
        return if (activated)
        {
            getConnectionEnumStateFromIntState(systemStateHandler.getSystemState())
        }
        else
        {
            ConnectionState.UNDEFINED
        }
    }

    /**
     * Get the user protection status.
     * @return the current user protection status.
     */
    fun getUserProtectionStatus(): Boolean
    {
        if (activated)
        {
            // A user counts as protected only with a non-blank login, a state other than
            // Disconnected, and a current alert rule in securityRulesHandler.
            val user = VeldaLiaSettingsProxy.login()
            if (user.isNotBlank() && systemStateHandler.getSystemState() != SystemState.Disconnected)
            {
                return securityRulesHandler.hasCurrentAlertRule()
            }
        }
        return false
    }

    fun getVersionCode(): Int
    {
        return versionCode
    }

    fun getVersionName(): String
    {
        return versionName
    }

    fun getVoiceMemoEventDateTime(): Long?
    {
        // Both memo dates are null when no voice memo event is stored.
        return getVoiceMemoEvent()?.eventDateTime
    }

    fun getVoiceMemoValidityDateTime(): Long?
    {
        return getVoiceMemoEvent()?.validityDateTime
    }

    /**
     * Get the message list of an alert.
     * @param alertId Id of the alert.
     * @return the list of VeldaLia message objects attached to the alert.
     */
    fun getVeldaLiaMessageList(alertId: Long): MutableList<VeldaLiaMessage>
    {
        // Wraps each stored message of the alert in a VeldaLiaMessage; the list is empty when
        // inactive.
        val sdsMessageList = ArrayList<VeldaLiaMessage>()

        if (activated)
        {
            val alertMessageList = localEventHandler.getCurrentAlertMessages(alertId)

            for (mes in alertMessageList)
            {
                sdsMessageList.add(VeldaLiaMessage(mes))
            }
        }

        return sdsMessageList
    }

    /**
     * Grant or ungrant an alert rule. Call it to authorize or not an alert to be sent from an alert rule.
     * @param alertRuleId the grant or un-grant alert id.
     * @param granted set it to true to grant an alert rule and to false to ungrant an alert rule.
     */
    fun grantAlertRule(alertRuleId: Int, granted: Boolean)
    {
        // Forwarded without an activation check.
        securityRulesHandler.grantAlertRule(alertRuleId, granted)
    }

    fun heartRatePreAlertCancelled() {
        // These watch-wear and pre-alert calls forward straight to heartRateHandler or
        // motionHandler with no activation or configuration check.
        heartRateHandler.onPreAlertCancelled()
    }

    fun heartRateWatchNotWorn() {
        heartRateHandler.onWatchNotWorn()
    }

    fun heartRateWatchWorn() {
        heartRateHandler.onWatchWorn()
    }

    fun heartrateGetTimeSinceAbnormal(): Int
    {
        return heartRateHandler.timeSinceAbnormal
    }


    fun immobilityWatchNotWorn() {
        motionHandler.onWatchNotWorn()
    }

    fun immobilityWatchWorn() {
        motionHandler.onWatchWorn()
    }


    /**
     * Indicate if SDK is activated.
     */
    fun isActivated(): Boolean
    {
        return activated
    }

    /**
     * Indicate if an alert is offline or online.
     * @param alertId Id of the alert monitored.
     * @return true if the alert is connected to the server, else false.
     */

    fun isAlertConnectionOn(alertId: Long): Boolean
    {
        return if (activated)
        {
            sosHandler.getConnectionState(alertId)
        }
        else
            false
    }

    fun isAlertScheduled(): Boolean {
        // Reads the stored flag that onAlarm clears after starting the scheduled alert; no
        // configuration check.
        return VeldaLiaSettingsProxy.triggerModesOptionScheduledAlert()
    }

    /**
     * Check if the current alert is video authorized.
     * @return true if the alert is video authorized, else false.
     */

    fun isAlertVideoAuthorized(): Boolean
    {
        val sosCtx = sosHandler.sosContext
        if (sosCtx != null)
        {
            // Unlike getAlertQualificationListFromAlertRule, which always asks for change
            // increment 0, this reads the rule at the increment stored in the SOS context.
            val alertRule = localDBHandler.getAlertRule(
                sosCtx.alertRuleId.objectDbId(),
                sosCtx.alertRuleId.objectChangeInc()
            )
            if (alertRule != null)
            {
                // Video counts as authorized only when the rule's ALERT_VIDEO_AUTHORIZED metadata
                // is exactly 1; a missing entry, another value, a missing rule or no transmitted
                // alert give false.
                alertRule.getMetaDataLongValue("ALERT_VIDEO_AUTHORIZED")?.let {
                    return it == 1L
                }
            }
        }
        return false
    }

    /**
     * Check if the trigger mode is on the main activity
     * @return false if this trigger mode is not on the main activity
     */
    fun isModeOnMainActivity(triggerMode :  TriggerMode):Boolean{
        return sosTriggerHandler.isModeOnMainActivity(triggerMode)
    }

    fun isTriggerModeEnabled(mode: TriggerMode) : Boolean
    {
        return sosTriggerHandler.isTriggerModeEnabled(mode)
    }

    fun isVoiceMemoAvailable() : Boolean {
        return this.voiceMemoAvailable
    }

    /**
     * Join a transmitted alert.
     * @param alertContextId Id of the alert to join.
     */

    fun joinAlert(alertContextId: Long)
    {
        if (activated)
        {
            VeldaLiaLog.i("Join Alert")
            // The outcome arrives as JOINED_OK or JOINED_KO in onSOSEvt, which calls
            // notifyJoinAlertResult.
            sosHandler.joinSOS(alertContextId)
        }
    }

    /**
     * Signal the GUI presence to leave the SLEEPING state.
     */
    fun leaveSleepingState() {
        // Calls guiPresence without the activation check that pushNotificationReceived applies.
        systemStateHandler.guiPresence()
    }

    /**
     * Callback called when user activates the location permission.
     */
    fun locationPermissionEnabled()
    {
        if (activated)
        {
            locHandler.refreshLocationMode()
        }
    }

    //SCHEDULED ALERT

    override fun onAlarm(tag: String) {
        // The two tags must match the strings setupScheduledAlarm sets and cancelScheduledAlarm
        // cancels. Any other tag is ignored, as is either tag when no scheduled alert is
        // available.
        if (tag == "ScheduledAlarmReminder") {
            VeldaLiaLog.d("Scheduled alert reminder expired")
            getScheduledAlert()?.apply {
                notifyScheduledAlertReminderExpired(reminderSound, reminderVibration)
            }
        } else if (tag == "ScheduledAlarmExpired") {
            VeldaLiaLog.d("Scheduled alert expired")
            getScheduledAlert()?.apply {
                // Expiry is notified before the activation check, so listeners hear of it even
                // when no alert can be started.
                notifyScheduledAlertExpired()
                //start alert
                VeldaLiaLog.i("Start Alert")
                if (!activated)
                {
                    VeldaLiaLog.e("Not activated")
                    // apply's block is inlined, so this return leaves onAlarm itself.
                    return
                }
                // The alert reuses the context id, geographic area and rule id stored when the
                // schedule was made, with change increment 0 and FULL interaction; the stored flag
                // is then cleared so isAlertScheduled reports false.
                sosHandler.startSOS(TriggerMode.SCHEDULED.value, sosContextId, geographicArea, AttrObjectId(alertRuleId, 0), AlertInteractionMode.FULL)
                VeldaLiaSettingsProxy.triggerModesOptionScheduledAlert(false)
            }

        }
    }

    // Compares with the shared last checked location but does not store the new one, so repeated
    // progress events at the same new position keep notifying until a status change event stores
    // it.
    override fun onAlertCtxProgressEvent(sosCtxId: Long, status: AlertStatus) {
        getAlertLocation(sosCtxId).apply {
            if (longitude != lastCheckedAlertLocation.longitude ||
                latitude != lastCheckedAlertLocation.latitude ||
                accuracy != lastCheckedAlertLocation.accuracy
            ) {
                notifyAlertLocationChanged(sosCtxId, this)
            }
        }

    }

    // Stores the position before notifying, so a later event with the same longitude, latitude and
    // accuracy is not reported again.
    override fun onAlertCtxStatusChangedEvent(sosCtxId: Long, status: AlertStatus) {
        getAlertLocation(sosCtxId).apply {
            if (longitude != lastCheckedAlertLocation.longitude ||
                latitude != lastCheckedAlertLocation.latitude ||
                accuracy != lastCheckedAlertLocation.accuracy
            ) {
                lastCheckedAlertLocation = this
                notifyAlertLocationChanged(sosCtxId, this)
            }
        }
    }

    override fun onAlertEvent(sosCtxId: Long, event: Event?) {
        // Whether the alert was already cached decides the change type, so it has to be read
        // before the cache is rebuilt.
        val hasBeenUpdated = alertSummaryList.any { it.alertId.equals(sosCtxId) }

        refreshAlertSummaryList()

        val summary = alertSummaryList.firstOrNull { it.alertId.equals(sosCtxId) }
        if (summary != null) {
            notifyAlertSummaryListChanged(
                summary,
                if (hasBeenUpdated) AlertSummaryChangeType.ALERT_MODIFIED else AlertSummaryChangeType.ALERT_ADDED_TO_LIST
            )
        }

        // Compared after the refresh; listeners hear only of actual count changes, for example 1
        // to 2, not of a repeated 2.
        if (sosHandler.numberOfLiveAlerts != lastNumberOfAlertEvents) {
            lastNumberOfAlertEvents = sosHandler.numberOfLiveAlerts
            notifyLiveAlertNumberChanged(lastNumberOfAlertEvents)
        }
    }

    override fun onChangePasswordResponse() {
        // A result of 0 is treated as success; any other value is reported as false.
        if (identityHandler.getChangePasswordResult() == 0) {
            notifyUserChangePasswordResult(true)
        } else {
            notifyUserChangePasswordResult(false)
        }
    }

    override fun onChangePasswordTimeout() {
        notifyUserChangePasswordResult(false)
    }

    override fun onConnectionStateChanged(sosCtxId: Long) {
        // The connection state is read again from sosHandler rather than carried by the callback.
        notifyAlertConnectionStateChanged(sosCtxId, sosHandler.getConnectionState(sosCtxId))
    }

    // Protection status is recomputed with getUserProtectionStatus, and the whole rule list is
    // resent so listeners see the new current-rule flag.
    override fun onCurrentAlertRuleChanged(currentAlertRuleId: Int) {
        notifyUserProtectionStatusChanged(getUserProtectionStatus())
        notifyAlertRulesUpdated(getAlertRules())
    }

    override fun onDeleteUserResponse(result: MsgDeleteUserResp.Result) {
        // The when covers every result without an else branch; each internal value maps to the
        // public value of the same name.
        val deleteUserResult : DeleteUserResult = when(result){
            MsgDeleteUserResp.Result.UNKNOWN -> DeleteUserResult.UNKNOWN;
            MsgDeleteUserResp.Result.SUCCESS -> DeleteUserResult.SUCCESS;
            MsgDeleteUserResp.Result.UNAUTHORIZED -> DeleteUserResult.UNAUTHORIZED;
            MsgDeleteUserResp.Result.DB_ERROR -> DeleteUserResult.DB_ERROR;
            MsgDeleteUserResp.Result.DB_UNAVAILABLE -> DeleteUserResult.DB_UNAVAILABLE;
        }

        notifyDeleteUserResponse(deleteUserResult)
    }

    override fun onEventNotification(event: Event) {
        when {
            // A log collection event sends the client logs to the e-mail address carried by the
            // event.
            event.type == Event.EventType.LOG_COLLECTION -> {
                VeldaLiaLog.i("LogCollectionEvent received, try to send logs")
                val destinationEmailAddress: String = event.logCollectionDestinationEmail
                ClientLogCollectionUtils.sendClientLogCollection(destinationEmailAddress)
            }
            event.type == Event.EventType.REGISTER_KEY_REKNEW -> {
                // A key renewal event resends the push token already stored in settings.
                val regKey: String = VeldaLiaSettingsProxy.firebaseToken()
                sendRegistrationToServer(regKey)
            }
            event.type == Event.EventType.VOICE_MEMO -> {
                // SUCCESS is notified before the new memo's binary file is downloaded, and
                // availability is set true even when no binary media is attached.
                notifyVoiceMemoStateChanged(VoiceMemoState.SUCCESS)
                getVoiceMemoEventMedia()?.apply {
                    callHandler.downloadBinFile(getVoiceMemoEvent()?.eventId ?: 0L, id)
                }
                voiceMemoAvailable = true
                sendLogToServer(METHOD_LOG_TYPE_OUTPUT, LOG_VOICE_MEMO, "saved")
            }
            else -> {
                VeldaLiaLog.w("onEventNotification " + event.type + " not implemented")
            }
        }
    }

    override fun onGtwMessageReceived(msg: GatewayClientMessage) {
        // Only four message types are handled here; any other message is ignored silently.
        if (msg is MsgCreateUserResp2) {
            when (msg.result) {
                MsgCreateUserResp2.Result.ALREADY_EXIST -> notifyUserCreationResult(UserCreationResult.LOGIN_ALREADY_EXISTING, 0)
                // Only SUCCESS carries the created user id; every other result reports user id 0.
                MsgCreateUserResp2.Result.SUCCESS -> notifyUserCreationResult(UserCreationResult.USER_CREATED, msg.userId)
                MsgCreateUserResp2.Result.BAD_REQUEST -> notifyUserCreationResult(UserCreationResult.BAD_REQUEST, 0)
                MsgCreateUserResp2.Result.INTERNAL_ERROR -> notifyUserCreationResult(UserCreationResult.INTERNAL_ERROR, 0)
                MsgCreateUserResp2.Result.REDIRECT -> notifyUserCreationResult(UserCreationResult.REDIRECT, 0)
                MsgCreateUserResp2.Result.UNAUTHORIZED -> notifyUserCreationResult(UserCreationResult.UNAUTHORIZED, 0)
                MsgCreateUserResp2.Result.UNSUPPORTED_VERSION -> notifyUserCreationResult(UserCreationResult.UNSUPPORTED_VERSION, 0)
                else -> notifyUserCreationResult(UserCreationResult.UNKNOWN_ERROR, 0)
            }
        } else if (msg is MsgRegKeyResp)
            // Any registration key response is reported as SUCCESS, whatever it contains.
            notifyUpdatePushNotifKey()
        else if (msg is MsgSOSSendAlertAudioByEMailResp) {
            notifySendAlertAudioByEMailResult(msg)
        }
        else if (msg is MsgTxOffResp)
        {
            // Any result other than 1 counts as rejection, but only for the context id currently
            // held by pttHandler; responses for other contexts are ignored.
            if (msg.result() != 1.toByte() && msg.contextId() == pttHandler.getTxContextIdV2())
            {
                notifyVoiceMemoStateChanged(VoiceMemoState.REJECTED_BY_SERVER)
                sendLogToServer(METHOD_LOG_TYPE_ERROR, LOG_VOICE_MEMO, "rejected by server")
            }
        }
    }

    override fun onHeartRateStateChanged(heartRateState: HeartRateState) {
        var newState: TriggerModeEvent? = null
        // Only the monitoring, pre-alert and alert states reach trigger mode listeners; other
        // states are only logged.
        when (heartRateState) {
            HeartRateState.HEART_RATE_MONITORING -> {
                newState = TriggerModeEvent.HEART_RATE_MONITORING
            }
            HeartRateState.HEART_RATE_PREALERT -> {
                newState = TriggerModeEvent.HEART_RATE_PREALERT
            }
            HeartRateState.HEART_RATE_ALERT -> {
                newState = TriggerModeEvent.HEART_RATE_ALERT
            }
            else -> {
                VeldaLiaLog.d("$heartRateState is not notified by SDK")
            }
        }

        if (newState != null) {
            notifyTriggerModeEvent(newState)
        }
    }

    override fun onLocationChanged(loc: Location) {
        // Only the accuracy is forwarded; the position itself stays with locHandler.
        notifyLocationAccuracyChanged(loc.accuracy)
    }

    override fun onLoginFlowResponse(result: IdentityManager.LoginResult, flowType: FlowType, type: Byte, channelList: List<*>, characterLength: Byte) {
        // The when covers every LoginResult without an else branch, so a new result value needs a
        // branch here.
        val resultPublic = when (result) {
            IdentityManager.LoginResult.SUCCESS -> LoginFlowResult.SUCCESS
            IdentityManager.LoginResult.BAD_REQUEST -> LoginFlowResult.BAD_REQUEST
            IdentityManager.LoginResult.UNKNOWN_LOGIN -> LoginFlowResult.UNKNOWN_LOGIN
            IdentityManager.LoginResult.UNSUPPORTED_VERSION -> LoginFlowResult.UNSUPPORTED_VERSION
            IdentityManager.LoginResult.INCOMPATIBLE_APP -> LoginFlowResult.INCOMPATIBLE_APP
            IdentityManager.LoginResult.INTERNAL_ERROR -> LoginFlowResult.INTERNAL_ERROR
            IdentityManager.LoginResult.TIMEOUT -> LoginFlowResult.TIMEOUT
            IdentityManager.LoginResult.CONNECTION_LOST -> LoginFlowResult.CONNECTION_LOST
            IdentityManager.LoginResult.UNKNOWN_ERROR -> LoginFlowResult.UNKNOWN_ERROR
        }

        val flowTypePublic = when (flowType) {
            FlowType.AUTO_GENERATE_PASSWORD -> LoginFlowType.AUTO_GENERATE_PASSWORD
            FlowType.ENTER_PASSWORD -> LoginFlowType.ENTER_PASSWORD
            FlowType.UNKNOWN -> LoginFlowType.UNKNOWN
            // CREATE_PASSWORD has no public counterpart and is reported as AUTO_GENERATE_PASSWORD.
            FlowType.CREATE_PASSWORD -> LoginFlowType.AUTO_GENERATE_PASSWORD
        }

        // Any type byte other than the DIGITAL value, unknown ones included, becomes ALPHANUMERIC.
        val characterTypePublic = if (type == AttrPasswordCode.CharactersType.DIGITAL.value) {
            CharactersType.DIGITAL
        } else {
            CharactersType.ALPHANUMERIC
        }

        val channelListPublic = mutableListOf<kotlin.Pair<ChannelType, String>>()

        // Each element is read as a Pair of a Byte and a String. Anything else still adds an
        // entry: a first value that is not the SMS byte gives MAIL, and a second value that is not
        // a String gives an empty address, so a non-Pair element yields (MAIL, "").
        channelList.forEach {
            val channel = it as? Pair<*, *>
            val channelTypeByte = channel?.first as? Byte
            val channelTypePublic = if (channelTypeByte == AttrPasswordCodeChannel.ChannelType.SMS.value) ChannelType.SMS else ChannelType.MAIL
            channelListPublic.add(kotlin.Pair(channelTypePublic, channel?.second as? String ?: ""))
        }

        notifyLoginFlowResponse(resultPublic, flowTypePublic, characterTypePublic, channelListPublic, characterLength)
    }

    // Reads motionHandler.status itself instead of a callback argument; a null status or a state
    // other than the three mapped ones sends nothing.
    override fun onMotionStateChanged() {
        val status = motionHandler.status
        var newState: TriggerModeEvent? = null
        if (status != null) {
            when (status) {
                MotionState.PHONE_MONITORING -> {
                    newState = TriggerModeEvent.IMMOBILITY_MONITORING
                }
                MotionState.PHONE_IMMOBILITY_SUSPICION -> {
                    newState = TriggerModeEvent.IMMOBILITY_SUSPECTED
                }
                MotionState.IMMOBILITY -> {
                    newState = TriggerModeEvent.IMMOBILITY_DETECTED
                }
                else -> {
                    VeldaLiaLog.d("$status is not notified by SDK")
                }
            }
        }

        if (newState != null) {
            notifyTriggerModeEvent(newState)
        }
    }

    override fun onPersonalAngelSetListResponse(userId: Int, result: Byte) {
        // Result bytes are matched against the response constants; any unknown value becomes
        // UNDEFINED.
        notifyPersonalAngelSet(
            userId,
            when (result)
            {
            MsgPersonalAngelSetListResp.PERSONALANGEL_SETLIST_RESULT_SUCCESS ->
                PersonalAngelSetResult.SUCCESS
            MsgPersonalAngelSetListResp.PERSONALANGEL_SETLIST_RESULT_UNAUTHORIZED ->
                PersonalAngelSetResult.UNAUTHORIZED
            MsgPersonalAngelSetListResp.PERSONALANGEL_SETLIST_RESULT_UNKNOWNUSER ->
                PersonalAngelSetResult.UNKNOWNUSER
            MsgPersonalAngelSetListResp.PERSONALANGEL_SETLIST_RESULT_DBERROR ->
                PersonalAngelSetResult.DBERROR
            MsgPersonalAngelSetListResp.PERSONALANGEL_SETLIST_RESULT_DBUNAVAILABLE ->
                PersonalAngelSetResult.DBUNAVAILABLE
            MsgPersonalAngelSetListResp.PERSONALANGEL_SETLIST_RESULT_TOOMANYANGELS ->
                PersonalAngelSetResult.TOOMANYANGELS
            else ->
              PersonalAngelSetResult.UNDEFINED
            }
            )
    }

    override fun onProtectionStatusChanged(isProtected: Boolean) {
        // The interface's default implementation runs before the listeners are told.
        super<ISecurityRulesListener>.onProtectionStatusChanged(isProtected)
        notifyUserProtectionStatusChanged(isProtected)
    }

    override fun onPttTxStatusChanged(st: PttState) {
        when (st) {
            // TOO_SHORT and NETWORK_PROBLEM are also sent to the server as error logs; Terminated
            // maps to AVAILABLE, and other states are ignored.
            PttState.MinPressDurationUnreached -> {
                notifyVoiceMemoStateChanged(VoiceMemoState.TOO_SHORT)
                sendLogToServer(METHOD_LOG_TYPE_ERROR, LOG_VOICE_MEMO, "too short")
            }
            PttState.StopByServer, PttState.NotResponseServer -> {
                notifyVoiceMemoStateChanged(VoiceMemoState.NETWORK_PROBLEM)
                sendLogToServer(METHOD_LOG_TYPE_ERROR, LOG_VOICE_MEMO, "server issue")
            }
            PttState.Terminated -> notifyVoiceMemoStateChanged(VoiceMemoState.AVAILABLE)
            else -> {
            } //Nothing to do
        }
    }

    override fun onRxStartPlaying(rxCtxId: Long, eventId: Long, mediaAttachmentId: Long) {
        // A playback counts for the memo only when both the event id and the media attachment id
        // match the stored memo; the stop callback below applies the same test.
        getVoiceMemoEvent()?.apply {
            if (eventId == this.eventId) {
                getVoiceMemoEventMedia()?.apply {
                    if (this.id == mediaAttachmentId) {
                        notifyVoiceMemoStateChanged(VoiceMemoState.START_PLAYING)
                    }
                }
            }
        }
    }

    override fun onRxStopPlaying(rxCtxId: Long, eventId: Long, mediaAttachmentId: Long) {
        getVoiceMemoEvent()?.apply {
            if (eventId == this.eventId) {
                getVoiceMemoEventMedia()?.apply {
                    if (this.id == mediaAttachmentId) {
                        notifyVoiceMemoStateChanged(VoiceMemoState.STOP_PLAYING)
                    }
                }
            }
        }
    }

    // Only messages tied to an alert are passed on as new messages; other SDS notifications are
    // dropped.
    override fun onSDSNotification(sds: SDS) {

        // notify for alert
        if (sds.relativeEventType == Event.RelativeEventType.ALERT_RELATIVE_EVENT)
        {
            // Notify new message
            notifyVeldaLiaMessageReceived(VeldaLiaMessage(sds))
        }
    }

    override fun onSDSStatusChanged(sds: SDS) {
        // The default implementation runs first; status changes are forwarded for every SDS, with
        // no alert filter.
        super<ILocalEventListener>.onSDSStatusChanged(sds)
        // Notify status info
        notifyOnVeldaLiaMessageStatusChanged(VeldaLiaMessage(sds))
    }

    override fun onSOSEvt(sosEvt: Int) {
        // sosEvt is an ordinal of SOSHandler.SosEvent, so these comparisons depend on that enum's
        // order; unmatched events are ignored.
        if (sosEvt == SOSHandler.SosEvent.JOINED_OK.ordinal)
        {
            notifyJoinAlertResult(true)
        }
        else if (sosEvt == SOSHandler.SosEvent.JOINED_KO.ordinal)
        {
            notifyJoinAlertResult(false)
        }
        else if (sosEvt == SOSHandler.SosEvent.START.ordinal)
        {
            sosHandler.sosContext?.apply {
                // The id is stored so the later STOP event can report it; ROUTING is sent only if
                // a context exists.
                lastSOSContextId = alertId
                notifyAlertStateChanged(alertId, AlertState.ALERT_ROUTING)
            }
        }
        else if (sosEvt == SOSHandler.SosEvent.STOP.ordinal)
        {
            // Camera streaming is stopped before TERMINATED is reported, using the id saved at
            // START rather than the current context.
            stopCamera()
            notifyAlertStateChanged(lastSOSContextId, AlertState.ALERT_TERMINATED)
        }
        else if (sosEvt == SOSHandler.SosEvent.START_RESP.ordinal)
        {
            sosHandler.sosContext?.apply {
                notifyAlertStateChanged(alertId, AlertState.ALERT_RECEIVED)
            }
        }
        else if (sosEvt == SOSHandler.SosEvent.FIRST_LISTENER.ordinal)
        {
            sosHandler.sosContext?.apply {
                notifyAlertStateChanged(alertId, AlertState.ALERT_MONITORED)
            }
        }
        else if (sosEvt == SOSHandler.SosEvent.NEW_REPORT.ordinal)
        {
            // A new report updates both the qualification (0 when there is none) and the responder
            // list of the outgoing alert.
            sosHandler.sosContext?.apply {
                notifyAlertOutQualificationChanged(getLastQualificationEvent()?.id ?: 0)
                notifyAlertOutResponderListChanged(lastReport?.responderList()?.map{ v ->
                    v.let {
                        return@map AlertResponder(it.userId().objectDbId(), it.isResponderPresent)
                    }
                } ?: listOf())
            }
        }
    }

    override fun onSecurityStatusChanged(newState: SecurityRulesManager.State) {
        notifyUserProtectionStatusChanged(getUserProtectionStatus())
        // The handler's current state is checked instead of newState; rules are resent only once
        // it is READY.
        if (securityRulesHandler.getState() == SecurityRulesManager.State.SECURITY_RULE_STATE_READY)
        {
            notifyAlertRulesUpdated(getAlertRules())
        }
    }

    override fun onSystemStatusChanged(systemState: SystemState) {
        VeldaLiaLog.w("onSystemStatusChanged systemState : $systemState")

        // A WRONG_TOKEN failure after a credential connect clears stored authentication and logs
        // in again with the kept values, without telling listeners of the failure.
        // connect(pushNotificationKey) sets connectWithPassword false, so session-only connects
        // report the failure instead.
        if (systemState == SystemState.AuthenticationFailed &&
                systemStateHandler.getAuthenticationFailedError() == AuthenticationFailedError.WRONG_TOKEN &&
                connectWithPassword)
        {
            systemStateHandler.clearUserAuthenticationData(false)
            // A kept device code takes precedence over a password.
            if (deviceCode.isNotEmpty())
            {
                systemStateHandler.loginWithDeviceCode(forceLogin, deviceCode)
            }
            else
            {
                // This retry calls login without a password code.
                systemStateHandler.login(forceLogin, password)
            }
        }
        else
        {
            if(systemState == SystemState.DownloadingSecurityRules)
            {
                // Clear the credentials kept for the re-login
                password = ""
                deviceCode = ""
            }

            // Every other state is forwarded after mapping, together with the authentication error
            // when the state is AuthenticationFailed.
            notifyUserConnectionStateChanged(getConnectionEnumStateFromIntState(systemState),
                getLastAuthentFailedError())

            // On Ready the alert list is refreshed and a changed live count is reported.
            if (systemState == SystemState.Ready) {
                sosHandler.refreshAlertList()
                if (sosHandler.numberOfLiveAlerts != lastNumberOfAlertEvents) {
                    lastNumberOfAlertEvents = sosHandler.numberOfLiveAlerts
                    notifyLiveAlertNumberChanged(lastNumberOfAlertEvents)
                }
            }

            if (systemState == SystemState.Disconnected)
            {
                VeldaLiaLog.d("onSystemStatusChanged with OFF state")

                // Automatic login restarts on Disconnected only when private life is off and
                // autoLogin is on; disconnectUser and activate turn autoLogin off to stop this.
                if (!VeldaLiaSettingsProxy.privateLifeOn() && VeldaLiaSettingsProxy.autoLogin())
                {
                    systemStateHandler.autoLogin()
                }
            }
        }
    }

    override fun onTriggerModesUpdate() {
        // The translated allowed set is recomputed on each update from the handler.
        notifyCurrentAllowedTriggerModeListChanged(getCurrentAllowedTriggerModeList())
    }

    override fun onUpdateUserResponse(result: MsgUpdateUserResp.Result, displayName: String, phoneNumber: String, mailAddress: String) {
        // The when covers every result without an else branch; the display name, phone number and
        // mail address are not passed on.
        val userUpdateResult : UserUpdateResult = when(result){
            MsgUpdateUserResp.Result.UNDEFINED -> UserUpdateResult.UNDEFINED;
            MsgUpdateUserResp.Result.SUCCESS -> UserUpdateResult.SUCCESS;
            MsgUpdateUserResp.Result.UNKNOWN_USER -> UserUpdateResult.UNKNOWN_USER;
            MsgUpdateUserResp.Result.BAD_REQUEST -> UserUpdateResult.BAD_REQUEST;
            MsgUpdateUserResp.Result.DB_ERROR -> UserUpdateResult.DB_ERROR;
        }

        notifyUpdateUserResponse(userUpdateResult)
    }



    /**
     * Send a push notification received signal. Signals the GUI presence to leave the SLEEPING state.
     */
    fun pushNotificationReceived()
    {
        if (activated)
        {
            systemStateHandler.guiPresence()
        }
    }

    /**
     * Qualify an alert from the monitorer part.
     * @param alertId Id of the alert to qualify.
     * @param qualificationId the new qualification Id.
     */
    fun qualifyAlertFromReceiver(alertId: Long, qualificationId: Byte)
    {
        if (activated)
        {
            sosHandler.sendQualificationFromReceiver(alertId, qualificationId)
        }
    }

    /**
     * Qualify the ongoing transmitted alert. Only if an alert is currently transmitted.
     * @param qualificationId the new qualification Id.
     */
    fun qualifyAlertFromTransmitter(qualificationId: Byte)
    {
        if (activated && sosHandler.isSOSActive)
        {
            // Qualification is sent only while sosHandler reports an active SOS; otherwise the
            // call is dropped.
            sosHandler.sendQualification(qualificationId)
        }
    }

    /**
     * Register a listener to catch the alert in transmission events.
     * @param listener alert in transmission listener interface.
     */
    fun registerAlertInTransmissionListener(listener: ISDKAlertInTransmissionListener)
    {
        // Registration happens only while activated; the list allows duplicates, so a listener
        // added twice is called twice per event.
        if (activated)
        {
            alertInTransmissionListeners.add(listener)
        }
    }

    /**
     * Register a listener to catch the alert rules events.
     * @param listener alert rule listener interface.
     */
    fun registerAlertRulesListener(listener: IAlertRulesListener)
    {
        if (activated)
        {
            alertRulesListeners.add(listener)
        }
    }

    /**
     * Register a listener to catch the alert summary list events.
     * @param listener alert summary list listener interface.
     */
    fun registerAlertSummaryListListener(listener: IAlertSummaryListListener)
    {
        if (activated)
        {
            alertSummaryListListeners.add(listener)
        }
    }

    /**
     * Register a listener to catch the alert events.
     * @param listener alert listener interface.
     */
    fun registerSDKAlertListener(listener: ISDKAlertListener)
    {
        if (activated)
        {
            alertListeners.add(listener)
        }
    }

    fun registerScheduledAlertListener(listener : IScheduledAlertListener)
    {
        if (activated && AppConfiguration.canStartScheduledAlert())
            scheduledAlertListeners.add(listener)
    }

    fun registerTriggerModeListener(listener: ITriggerModeListener)
    {
        if (activated && AppConfiguration.canUseTriggerModes())
            triggerModeListeners.add(listener)
    }

    fun registerVoiceMemoListener(listener: IVoiceMemoListener) {
        if (activated && AppConfiguration.canCreateVoiceMemo()) {
            voiceMemoListeners.add(listener)
        }
    }

    fun replayVoiceMemo() {
        if (activated && AppConfiguration.canCreateVoiceMemo()) {
            // Toggles: starts playback when the memo file is not being read and stops it when it
            // is.
            replayVoiceMemo(!isReplayingMemo())
        }
    }

    /**
     * Restart the scheduling of a Trigger Mode (if enabled)
     *
     */
    fun restartTriggerMode(triggerMode: TriggerMode){
        sosTriggerHandler.restartTriggerMode(triggerMode)
    }

    /**
     * Request the audio of an alert to be sent by email. The result is notified through sendAlertAudioByEMailResult.
     * @param alertId Id of the alert.
     * @param mailAddress recipient email address.
     * @param mailLanguage the destination email language.
     */
    fun sendAlertAudioByEMail(alertId: Long, mailAddress: String, mailLanguage: Language)
    {
        if (activated)
        {
            // check if user is protected user
            if (sosHandler.getAlertDescriptorFromId(alertId) != null && sosHandler.getAlertDescriptorFromId(alertId)?.user()?.objectDbId() == VeldaLiaSettingsProxy.userId())
            {
                val msg = MsgSOSSendAlertAudioByEMailReq()
                msg.alertId = alertId
                msg.mailAddress.string(mailAddress)
                msg.mailLanguage = mailLanguage.byte
                gatewayClientHandler.sendMessage(msg)
            }
            else
            {
                notifySendAlertAudioByEMailResult(alertId, SendAudioByEMailResult.UNAUTHORIZED)
            }
        }
    }

    /**
     * Send logs to server.
     * @param methodLogType log type.
     * @param methodName method name. ex: voice memo, alert...
     * @param log log message.
     */
    fun sendLogToServer(methodLogType: String, methodName: String, log: String)
    {
        // Requires both the configuration and activation; otherwise only an error is logged and
        // the sequence does not advance.
        if (AppConfiguration.canSendLogToServer() && activated)
        {
            logSequence++

            val msg = MsgClientLogReq()
            msg.tag1("${DeviceModelEnum.getFromValue(VeldaLiaSettingsProxy.deviceModel())} : " + Build.MODEL)
            // Tags are semicolon-joined. Example: sequence 3, version name "76" and battery 90
            // give "3;76;90", and the log for a short memo gives "Error;Voice memo;too short" as
            // third tag.
            msg.tag2("$logSequence;$versionName;$baterryLevel")
            msg.tag3("$methodLogType;$methodName;$log")
            msg.localId(logSequence)
            gatewayClientHandler.sendMessage(msg)
        }
        else
        {
            VeldaLiaLog.e("device not authorized to send log, make sure the sdk is activated and if it is see AppConfiguration.canSendLogToServer()")
        }
    }

    /**
     * Send message to the transmitter part.
     * @param text message to send.
     */
    fun sendMessage(text: String)
    {
        if (activated)
        {
            sentSDSLocalId++
            // check if current alert is ongoing
            val alertContextId = sosHandler.sosContextId
            // Sent only while this device transmits an alert (a non-zero context id); the message
            // is stamped with the current time.
            if (alertContextId != 0.toLong())
            {
                var sds = SDS()
                sds.relativeEventId = alertContextId
                sds.message = text
                sds.eventLocalId = sentSDSLocalId
                sds.eventDateTime = Date().time
                localEventHandler.sendAlertMessage(sds)
            }
        }
    }

    /**
     * Set the audio boost.
     * @param audioBoost boost value.
     */
    fun setAudioBoost(audioBoost: Float)
    {
        VeldaLiaSettingsProxy.audioBoostMultiplier(audioBoost)
    }

    /**
     * Set the current bpm.
     * @param bpm
     */
    fun setCurrentBpm(bpm: Int)
    {
        heartRateHandler.currentBpm = bpm
    }

    /**
     * Set the new device sensibility
     * @param limit immobility detection limit
     */
    fun setImmobilitySensibility(limit : Double){
        // These threshold setters write settings directly, with no activation or configuration
        // check.
        VeldaLiaSettingsProxy.setMotionDetectorLimit(limit)
    }

    /**
     * Set the max heart rate value in mode HEART_RATE
     *
     */
    fun setMaxHeartRate(max: Int) {
        VeldaLiaSettingsProxy.setMaxHeartRateValue(max)
    }

    /**
     * Set the min heart rate value in mode HEART_RATE
     *
     */
    fun setMinHeartRate(min: Int) {
        VeldaLiaSettingsProxy.setMinHeartRateValue(min)
    }

    /**
     * Edit the personal angels. The result is sent on onPersonalAngelsSet callback.
     * @param protectedUserId
     * @param personalAngelIds personal angels list to be in the new list.
     */
    fun setPersonalAngels(protectedUserId: Int, personalAngelIds: List<Int>)
    {
        if (activated)
        {
            identityHandler.setPersonalAngelList(protectedUserId, personalAngelIds.toList())
        }
    }

    /**
     * Set the application version code
     *
     */
    fun setVersionCode(versionCode: Int) {
        this.versionCode = versionCode
    }

    /**
     * Set the application version name
     *
     */
    fun setVersionName(versionName: String) {
        this.versionName = versionName
    }

    /**
     * Send a new alert.
     * @param triggerMode Trigger mode used to launch alert.
     * @param alertInteractionMode interaction mode of the alert.
     * @return true if the alert has been started.
     */
    fun startAlert(triggerMode: TriggerMode, alertInteractionMode: AlertInteractionMode): Boolean
    {
        // false when inactive or Disconnected; true only means the start request was handed to
        // sosHandler, and progress is reported through onSOSEvt.
        if (!activated || systemStateHandler.getSystemState() == SystemState.Disconnected)
        {
            return false
        }

        VeldaLiaLog.i("Start Alert")
        if (!activated)
        {
            VeldaLiaLog.e("Not activated")
            return false
        }

        // No rule or geographic area is passed here, unlike the scheduled start in onAlarm.
        sosHandler.startSOS(
            triggerMode.value,
            alertInteractionMode
        )

        return true
    }


    /**
     * Start the camera and periodically send pictures through the SOS channel.
     * @return true if the camera starts.
     */
    fun startCamera(): Boolean
    {
        // Needs camera permission and configuration. The camera opens asynchronously, so the timer
        // started by takePicture can tick before any image exists; those ticks produce
        // placeholders that cameraSendPicture does not send.
        if (isCameraPermissionGranted() && AppConfiguration.canUseCameraInAlert())
        {
            initCamera()
            takePicture()
            return true
        }

        return false
    }

    /**
     * Start heart rate monitoring and send it to server if can
     *
     */
    fun startHeartRateMonitoring(): Boolean{
        // The heart rate handler is mapped and registered before the mode is enabled and stays
        // registered even if enabling returns 1 or 2; only code 0 returns true.
        var ok = false

        if (AppConfiguration.canUseTriggerModes()) {
            heartRateHandler.mapCallbackInterface(this)
            heartRateHandler.registerHandler()

            VeldaLiaLog.w("activate heart rate")
            sendLogToServer(METHOD_LOG_TYPE_INPUT, LOG_TRIGGER_MODE, "activate heart rate")
            val canActiveHeart = sosTriggerHandler.enableMode(TriggerMode.HEART_RATE, true)
            if (canActiveHeart == 0) {
                sendLogToServer(METHOD_LOG_TYPE_OUTPUT,
                        LOG_TRIGGER_MODE,
                        "heart rate start")
            } else if (canActiveHeart == 1) {
                VeldaLiaLog.e("heart rate monitoring unauthorized")
                notifyTriggerModeError(TriggerModeError.HEART_RATE_UNAUTHORIZED)
                sendLogToServer(METHOD_LOG_TYPE_ERROR,
                        LOG_TRIGGER_MODE,
                        "heart rate activate failed:  unauthorized")
            } else if (canActiveHeart == 2) {
                VeldaLiaLog.e("heart rate monitoring always on")
                notifyTriggerModeError(TriggerModeError.HEART_RATE_ALWAYS_ON)
                sendLogToServer(METHOD_LOG_TYPE_ERROR,
                        LOG_TRIGGER_MODE,
                        "heart rate activate failed: always on")
            }
            ok = canActiveHeart == 0
        }
        return ok
    }

    /**
     * Start Immo detection and send it to server if can
     *
     */
    fun startImmobilityMonitoring(): Boolean
    {
        // Same steps as startHeartRateMonitoring for PHONE_IMMOBILITY, with the immobility error
        // values.
        var ok = false
        if (AppConfiguration.canUseTriggerModes()) {
            motionHandler.mapCallbackInterface(this)
            motionHandler.registerHandler()

            sendLogToServer(METHOD_LOG_TYPE_INPUT, LOG_TRIGGER_MODE, "activate immo")
            val canActiveImmo = sosTriggerHandler.enableMode(TriggerMode.PHONE_IMMOBILITY, true)
            if (canActiveImmo == 0) {
                sendLogToServer(METHOD_LOG_TYPE_OUTPUT,
                        LOG_TRIGGER_MODE,
                        "immo start")
            } else if (canActiveImmo == 1) {
                VeldaLiaLog.e("immobility monitoring unauthorized")
                notifyTriggerModeError(TriggerModeError.IMMOBILITY_UNAUTHORIZED)
                sendLogToServer(METHOD_LOG_TYPE_ERROR,
                        LOG_TRIGGER_MODE,
                        "immo activate failed:  unauthorized")
            } else if (canActiveImmo == 2) {
                VeldaLiaLog.e("immobility monitoring always on")
                notifyTriggerModeError(TriggerModeError.IMMOBILITY_ALWAYS_ON)
                sendLogToServer(METHOD_LOG_TYPE_ERROR,
                        LOG_TRIGGER_MODE,
                        "immo activate failed: always on")
            }
            ok = canActiveImmo == 0
        }
        return ok
    }

    /**
     * Start On Off triggering
     *
     */
    fun startOnOffTriggering(): Boolean
    {
        var ok = false
        if (AppConfiguration.canUseTriggerModes()) {
            // No listener error or server log for ON_OFF; only code 0 returns true.
            ok = sosTriggerHandler.enableMode(TriggerMode.ON_OFF, true) == 0
        }
        return ok
    }

    /**
     * Start the timer of a alert
     *
     */
    fun startScheduledAlert(expirationDuration: Int, reminderDuration: Int, reminderSound: Boolean, reminderVibration: Boolean) {
        if (AppConfiguration.canStartScheduledAlert()) {
            // Strictly greater: equal durations report REMINDER_TOO_LONG.
            if (expirationDuration > reminderDuration) {

                // A new SOS context id is generated now and stored with the schedule; onAlarm
                // later starts the alert under this id.
                val sosContextId = SOSManager.generateSosContextId()

                // Determine rule and geographic area to use
                val alertRuleId = securityRulesHandler.getCurrentAlertRuleId()
                val geographicAreaId = securityRulesHandler.getCurrentAlertGeographicAreaId()

                // Both durations are multiplied by 60 before storage, so 30 and 10 become 1800 and
                // 600. A missing current rule stores -1, and false plus the current time in
                // milliseconds complete the record.
                val scheduledAlert = ScheduledAlert(
                    sosContextId,
                    alertRuleId?.objectDbId() ?: -1,
                    geographicAreaId,
                    expirationDuration * 60L,
                    60L * reminderDuration,
                    reminderSound,
                    reminderVibration,
                    false,
                    System.currentTimeMillis()
                )

                // Empty location
                val location = AttrLocation()

                // Save the schedule, then set up the alarms
                val saveSchedule = ScheduledAlertManager.saveSchedule(scheduledAlert, location)
                // Completion runs on the main thread: alarms are set from the saved schedule,
                // listeners are told, and the disposable is cleared.
                val onScheduleSaved = saveSchedule.observeOn(AndroidSchedulers.mainThread()).doOnComplete {
                    setupScheduledAlarm()
                    notifyScheduleAlertComplete()
                    scheduledAlertCompositeDisposable.clear()
                }
                // Errors are classified only by whether the gateway is connected at that moment;
                // this path calls onScheduleAlertError, while stopScheduledAlert's errors go to
                // onScheduledAlertError.
                val onScheduleError = Consumer<Throwable> { e ->
                    var errorType: ScheduledAlertError
                    if (!gatewayClientHandler.isConnected()) {
                        errorType = ScheduledAlertError.NO_CONNECTION
                    } else {
                        errorType = ScheduledAlertError.UNDEFINED
                    }
                    notifyScheduleAlertError(errorType)
                    scheduledAlertCompositeDisposable.clear()
                }
                val observer = SimpleCompletableObserver()
                // The observer is kept in the composite so the handlers' clear can dispose it;
                // that clear also disposes any earlier pending subscription.
                onScheduleSaved.doOnError(onScheduleError).subscribe(observer)
                scheduledAlertCompositeDisposable.add(observer)

            } else {
                notifyScheduleAlertError(ScheduledAlertError.REMINDER_TOO_LONG)
            }
        }
    }



    /**
     * Start the voice memo.
     * @return true if voice memo ongoing
     */
    fun startVoiceMemo(): Boolean {

        // Logs first, then presses the memo button; true means only that the press was issued, and
        // problems arrive later through onPttTxStatusChanged or onGtwMessageReceived.
        if (activated && AppConfiguration.canCreateVoiceMemo()) {
            sendLogToServer(METHOD_LOG_TYPE_INPUT, LOG_VOICE_MEMO, "start recording")
            voiceMemoHandler.onButtonPress(true)
            return true
        }
        return false
    }

    /**
     * Stop the ongoing alert transmission.
     */

    fun stopAlert()
    {
        if (activated)
        {
            VeldaLiaLog.i("Stop Alert")
            if (!activated)
            {
                VeldaLiaLog.e("Not activated")
                return
            }

            // Logs the stop, then leaves the SOS; the STOP event in onSOSEvt then stops the camera
            // and reports TERMINATED.
            sendLogToServer(METHOD_LOG_TYPE_INPUT, "Alert", "stop")
            sosHandler.leaveSOS()
        }
    }

    /**
     * Stop the camera and the sending of pictures.
     */

    fun stopCamera(): Boolean
    {
        // All teardown is skipped when camera use in alerts is not configured; the method returns
        // true either way.
        if (AppConfiguration.canUseCameraInAlert())
        {
            // Closing the device and clearing the disposable end both capture and the timer before
            // the closing frames are sent.
            cameraDevice?.close()
            cameraDevice = null
            cameraCompositeDisposable.clear()
            if (atLeastOneImageFrameSent)
            {
                // When at least one frame went out, a white picture and a marker with type 1 and
                // event type 4 follow, pairing with the type 1, event type 3 marker sent before
                // the first frame.
                sendWhitePicture()
                val attrMarker = AttrMarker()
                attrMarker.type(1.toByte())
                attrMarker.eventType(4)
                attrMarker.dateTime(Date().time)
                sosHandler.sosContext?.sendMarkerFrame(attrMarker)
                atLeastOneImageFrameSent = false
            }
            // The reader and cameraDimension are reset after the device, so the next initCamera
            // reads the sizes anew.
            cameraReader?.close()
            cameraReader = null
            cameraDimension = null
        }

        return true
    }


    /**
     * Allow to stop sending periodics sounds to the alert transmitter.
     */
    fun stopCurrentAlertPeriodicSound() {
        if (activated && sosHandler.isSOSActive) {
            // Marks the periodic sound of the active context as stopped by the user; no message is
            // sent here.
            sosHandler.sosContext?.periodSoundState = SOSContext.PeriodSoundState.STOPPED_BY_USER
        }
    }



    /**
     * Stop heart rate monitoring and send it to server if can
     *
     * */
    fun stopHeartRateMonitoring(): Boolean
    {
        var ok = false
        if (AppConfiguration.canUseTriggerModes()) {
            // The handler is deregistered before the mode is disabled, even if disabling then
            // returns 1 or 2.
            heartRateHandler.deregisterHandler()
            sendLogToServer(METHOD_LOG_TYPE_INPUT, LOG_TRIGGER_MODE, "deactivate heart rate")
            val canActiveHeart = sosTriggerHandler.enableMode(TriggerMode.HEART_RATE, false)
            if (canActiveHeart == 0) {
                sendLogToServer(METHOD_LOG_TYPE_OUTPUT, LOG_TRIGGER_MODE, "heart rate stop")
            } else if (canActiveHeart == 1) {
                VeldaLiaLog.e("heart rate monitoring unauthorized")
                notifyTriggerModeError(TriggerModeError.HEART_RATE_UNAUTHORIZED)
                sendLogToServer(
                    METHOD_LOG_TYPE_ERROR,
                    LOG_TRIGGER_MODE,
                    "heart rate deactivate failed:  unauthorized"
                )
            } else if (canActiveHeart == 2) {
                VeldaLiaLog.e("heart monitoring always on")
                notifyTriggerModeError(TriggerModeError.HEART_RATE_ALWAYS_ON)
                sendLogToServer(
                    METHOD_LOG_TYPE_ERROR,
                    LOG_TRIGGER_MODE,
                    "heart rate deactivate failed:  on"
                )
            }
            ok = canActiveHeart == 0
        }
        return ok
    }

    /**
     * Stop Immo detection and send it to server if can
     *
     */
    fun stopImmobilityMonitoring(): Boolean {
        var ok = false
        if (AppConfiguration.canUseTriggerModes()) {
            // Same order as stopHeartRateMonitoring, applied to PHONE_IMMOBILITY.
            motionHandler.deregisterHandler()

            sendLogToServer(METHOD_LOG_TYPE_INPUT, LOG_TRIGGER_MODE, "deactivate immo")
            val canActiveImmo = sosTriggerHandler.enableMode(TriggerMode.PHONE_IMMOBILITY, false)
            if (canActiveImmo == 0) {
                sendLogToServer(METHOD_LOG_TYPE_OUTPUT, LOG_TRIGGER_MODE, "immo stop")
            } else if (canActiveImmo == 1) {
                VeldaLiaLog.e("immobility monitoring unauthorized")
                notifyTriggerModeError(TriggerModeError.IMMOBILITY_UNAUTHORIZED)
                sendLogToServer(
                    METHOD_LOG_TYPE_ERROR,
                    LOG_TRIGGER_MODE,
                    "immo deactivate failed:  unauthorized"
                )
            } else if (canActiveImmo == 2) {
                VeldaLiaLog.e("immobility monitoring always on")
                notifyTriggerModeError(TriggerModeError.IMMOBILITY_ALWAYS_ON)
                sendLogToServer(
                    METHOD_LOG_TYPE_ERROR,
                    LOG_TRIGGER_MODE,
                    "immo deactivate failed:  on"
                )
            }
            ok = canActiveImmo == 0
        }
        return ok
    }

    /**
     * Stop On Off triggering
     *
     */
    fun stopOnOffTriggering(): Boolean
    {
        var ok = false
        if (AppConfiguration.canUseTriggerModes()) {
            ok = sosTriggerHandler.enableMode(TriggerMode.ON_OFF, false) == 0
        }
        return ok
    }

    /**
     * Stop the timer of a alert
     *
     */
    fun stopScheduledAlert() {
        if (AppConfiguration.canStartScheduledAlert()) {

            // Cancel the schedule, then remove the alarms
            val cancelSchedule = ScheduledAlertManager.cancelSchedule()
            // On success, on the main thread, both alarms are cancelled before listeners hear of
            // the stop.
            val onScheduleCancelled = cancelSchedule.observeOn(AndroidSchedulers.mainThread()).doOnComplete {
                cancelScheduledAlarm()
                notifyScheduledAlertStopped()
                scheduledAlertCompositeDisposable.clear()
            }
            // Error classification matches startScheduledAlert, but goes through
            // notifyScheduledAlertError.
            val onCancelError = Consumer<Throwable> { e ->
                var errorType: ScheduledAlertError
                if (!gatewayClientHandler.isConnected()) {
                    errorType = ScheduledAlertError.NO_CONNECTION
                } else {
                    errorType = ScheduledAlertError.UNDEFINED
                }
                notifyScheduledAlertError(errorType)
                scheduledAlertCompositeDisposable.clear()
            }
            val observer = SimpleCompletableObserver()
            onScheduleCancelled.doOnError(onCancelError).subscribe(observer)
            scheduledAlertCompositeDisposable.add(observer)
        }
    }

    /**
     * Stop the voice memo.
     * @return true if the voice memo stops properly
     */
    fun stopVoiceMemo(): Boolean {

        if (activated && AppConfiguration.canCreateVoiceMemo()) {
            sendLogToServer(METHOD_LOG_TYPE_OUTPUT, LOG_VOICE_MEMO, "stop recording")

            // Releasing the button ends recording; a saved memo is confirmed later by a VOICE_MEMO
            // event in onEventNotification.
            voiceMemoHandler.onButtonRelease()
            return true
        }
        return false
    }

    /**
     * Update the push notification key for the ongoing user. Event notifyUpdatePushNotifKey().
     * @param pushNotificationKey new push notification key.
     */
    fun updatePushNotificationKey(pushNotificationKey: String)
    {
        if (activated)
        {
            VeldaLiaSettingsProxy.firebaseToken(pushNotificationKey)
            // Stores the key, then sends the value read back from settings; the reply arrives as
            // MsgRegKeyResp and is reported as SUCCESS.
            sendRegistrationToServer(VeldaLiaSettingsProxy.firebaseToken())
        }
    }

    /**
     * Update the ongoing user account.
     * @param displayName User name display.
     * @param phoneNumber phone number.
     * @param mailAddress user email address.
     */
    fun updateUser(displayName: String, phoneNumber: String, mailAddress: String)
    {
        if (activated)
        {
            // The result comes back through onUpdateUserResponse.
            identityHandler.updateUser(displayName, phoneNumber, mailAddress)
        }
    }

    /**
     * Request a user session with the stored account.
     * @param pushNotificationKey Token for notifications
     * @param forceLogin if true, will force the user to be connected on the server.
     */
    fun connect(pushNotificationKey: String, forceLogin: Boolean = false)
    {
        VeldaLiaLog.i("connect")
        if (activated)
        {
            VeldaLiaSettingsProxy.autoLogin(true)
            VeldaLiaSettingsProxy.firebaseToken(pushNotificationKey)
            // Session-only connect: no login or password is stored, and connectWithPassword false
            // turns off the WRONG_TOKEN retry in onSystemStatusChanged.
            connectWithPassword = false
            this.forceLogin = forceLogin
            systemStateHandler.requestSession(forceLogin)
        }
        else
        {
            VeldaLiaLog.w("Deactivated : Can't connect user")
        }
    }

    /******* PRIVATE METHODS *******/

    @SuppressLint("MissingPermission")
    private fun initCamera() = try
    {
        // Expression-bodied try: only CameraAccessException is caught and logged, so other
        // exceptions, such as from an empty camera list or a missing configuration map, reach
        // startCamera's caller.
        val manager: CameraManager = applicationContext.getSystemService(Context.CAMERA_SERVICE) as CameraManager;

        val cameraId : String
        // With exactly two cameras the second id is used; with one, or three or more, the first.
        if (manager.getCameraIdList().size == 2)
        {
            cameraId = manager.getCameraIdList()[1]
        } else
        {
            cameraId = manager.getCameraIdList()[0]
        }

        val cameraCharacteristics : CameraCharacteristics = manager.getCameraCharacteristics(cameraId)
        val streamConfigurationMap : StreamConfigurationMap = cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)!!

        // The first size listed for JPEG output is used, and it also sets the placeholder
        // size.
        cameraDimension = streamConfigurationMap.getOutputSizes(ImageFormat.JPEG)[0]

        // The reader holds up to 10 images. Its format is JPEG, so each image decodes as one
        // compressed picture.
        cameraReader = ImageReader.newInstance(cameraDimension!!.getWidth(),
                cameraDimension!!.getHeight(),
                ImageFormat.JPEG, 10)

        // Opening is asynchronous; with a null handler, cameraStateCallback runs on the calling
        // thread's looper.
        manager.openCamera(cameraId, cameraStateCallback, null)
    }
    catch (e: CameraAccessException)
    {
        VeldaLiaLog.e(e.message, e)
    }

    // Disconnect and error close the device but leave cameraDevice set; onOpened stores the device
    // and starts the repeating capture.
    private val cameraStateCallback : CameraDevice.StateCallback = object : CameraDevice.StateCallback(){
        override fun onDisconnected(camera: CameraDevice) {
            camera.close();
        }

        override fun onError(camera: CameraDevice, error: Int) {
            camera.close();
        }

        override fun onOpened(camera: CameraDevice) {
            cameraDevice = camera;
            createCameraPreview();
        }
    }


    private fun createCameraPreview()
    {
        try
        {
            // The reader is read once into a local so the later uses see the same reader; without
            // a reader nothing is started.
            val reader = cameraReader
            if (reader != null)
            {
                val captureRequestBuilder : CaptureRequest.Builder? = cameraDevice?.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW)
                captureRequestBuilder?.addTarget(reader.surface)
                // The session outputs only to the reader's surface; a failed configuration is
                // ignored.
                cameraDevice?.createCaptureSession(listOf(reader.surface), object : CameraCaptureSession.StateCallback(){

                    override fun onConfigured(cameraCaptureSession: CameraCaptureSession)
                    {
                        if (cameraDevice != null)
                            // Skipped if stopCamera cleared the device before configuration
                            // completed.
                            updateCameraPreview(captureRequestBuilder!!, cameraCaptureSession)
                    }

                    override fun onConfigureFailed(p0: CameraCaptureSession)
                    {
                        //Nothing to do
                    }

                }, null)
            }
        }
        catch (e: Exception)
        {
            VeldaLiaLog.e(e.message, e)
        }

    }

    private fun updateCameraPreview(captureRequestBuilder: CaptureRequest.Builder, cameraCaptureSession : CameraCaptureSession)
    {
        if (cameraDevice == null)
            return

        // Auto control and continuous-picture autofocus are set on the preview template before the
        // repeating request starts.
        captureRequestBuilder.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO)
        captureRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE)

        try
        {
            // The repeating request keeps filling the reader; the timer pipeline takes only the
            // latest image on each tick.
            cameraCaptureSession.setRepeatingRequest(captureRequestBuilder.build(), null, null)
        }
        catch (e: CameraAccessException)
        {
            VeldaLiaLog.e("Failed to start camera preview because it couldn't access camera", e)
        }
        catch (e: IllegalStateException)
        {
            VeldaLiaLog.e("Failed to start camera preview.", e)
        }

    }


    private fun takePicture()
    {
        // 1000 divided by the configured images per second, so 2 gives 500 ms; the max keeps the
        // delay non-negative.
        val period = (1000 / VeldaLiaSettingsProxy.numberImagePerSeconds()).toLong()
        val computationScheduler = Schedulers.computation()

        // Tick at the configured rate, count the pictures, then grab, filter and send them
        val interval = Flowable.interval(Math.max(0L, period), Math.max(0L, period), TimeUnit.MILLISECONDS, computationScheduler)
        // Ticks that arrive while downstream is busy are dropped; the counter runs on the main
        // thread, then work moves back to the computation scheduler.
        val countedTicks = interval.onBackpressureDrop().observeOn(AndroidSchedulers.mainThread()).doOnNext(Consumer<Long> {
            countImageTaken++
        }).observeOn(computationScheduler)
        // Filter, grab and send run in that order, so skipped ticks never touch the reader.
        val bitmaps = countedTicks.filter(cameraSkipFilter).map(cameraGetBitmap).observeOn(computationScheduler)
        val sentSizes = bitmaps.map(cameraSendPicture).observeOn(AndroidSchedulers.mainThread())
        // The subscriber is kept in cameraCompositeDisposable so stopCamera can end the stream;
        // the emitted sizes are not used.
        val subscriber = SimpleResourceSubscriber<Int>()
        sentSizes.doOnNext(Consumer<Int> { }).subscribe(subscriber)
        cameraCompositeDisposable.add(subscriber)
    }

    // Sends a blank frame when streaming stops. Without a known size the 36×64 fallback is used,
    // and the -90° rotation turns it into 64×36; JPEG quality is fixed at 20 and no downsampling
    // happens.
    private fun sendWhitePicture() {
        val width = cameraDimension?.getWidth() ?: 36
        val height = cameraDimension?.getHeight() ?: 64
        val bitmap = rotateBitmap(createImage(width, height, Color.WHITE))
        val imageFrame = bitmap
        val stream = ByteArrayOutputStream()
        imageFrame.compress(Bitmap.CompressFormat.JPEG, 20, stream)
        val frameBytes = stream.toByteArray()
        val frame = AttrImageFrame()
        frame.format(1)
        frame.width(imageFrame.width)
        frame.height(imageFrame.height)
        frame.imageFrame(frameBytes)
        sosHandler.sosContext?.sendImageFrame(frame)
    }

    // Fills the whole bitmap with one color; color 0 gives a fully transparent image.
    private fun createImage(width: Int, height: Int, color: Int): Bitmap {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val paint = Paint()
        paint.setColor(color)
        canvas.drawRect(0F, 0F, width.toFloat(), height.toFloat(), paint)
        return bitmap
    }


    // Drop the picture while the previous images are still waiting for their acknowledgement
    private val cameraSkipFilter : Predicate<Long> = Predicate<Long> {
        val sosContext = sosHandler.sosContext
        // A tick is held back only while an SOS context exists, earlier images are not all sent,
        // and fewer than 100 ticks have passed since the last sent frame. Example: ticks 1 to 99
        // without a send are skipped, the 100th passes; with no context, every tick passes.
        val waitingForAck = sosContext != null && !sosContext.allImagesSent() && countImageTaken < TIMEOUT_ACK_IMAGE
        if (waitingForAck)
        {
            // Each held-back tick is counted on the context as an image not sent.
            sosHandler.sosContext?.incrementNumberOfNotSentImages()
        }
        !waitingForAck
    }

    private val cameraGetBitmap : Function<Long, Bitmap> = Function<Long, Bitmap> {
        var bitmap: Bitmap? = null
        try
        {
            // acquireLatestImage hands over the newest image and drops older ones; closing the
            // image frees one of the 10 slots the reader holds.
            val image: Image? = cameraReader?.acquireLatestImage()
            if (image != null)
            {
                // For JPEG the first plane holds the compressed picture, which BitmapFactory
                // decodes as a whole file.
                val buffer: ByteBuffer = image.planes[0].buffer
                val capacity = buffer.capacity()
                val bytes = ByteArray(capacity)
                buffer.get(bytes, 0, capacity)
                bitmap = BitmapFactory.decodeByteArray(bytes, 0, capacity)
                image.close()
            }
        }
        catch (e: Exception)
        {
            VeldaLiaLog.w(e.message)
        }
        if (bitmap == null)
        {
            isCurrentBitmapNull = true
            // A color 0 (transparent) placeholder of the camera size, or 36x64, stands in for a
            // missing image. placeholderBitmaps marks it so cameraSendPicture does not send it.
            createImage(cameraDimension?.getWidth() ?: 36, cameraDimension?.getHeight() ?: 64, 0).also { placeholderBitmaps.add(it) }
        }
        else
        {
            isCurrentBitmapNull = false
            // A real image is rotated -90°, which swaps its width and height.
            rotateBitmap(bitmap)
        }
    }

    // cameraGetBitmap put each placeholder it produced in placeholderBitmaps. The
    // placeholder is not null, so this set is what keeps it from being sent.
    private val cameraSendPicture : Function<Bitmap?, Int> = Function<Bitmap?, Int> { bitmap ->
        if (bitmap != null && !placeholderBitmaps.remove(bitmap))
        {
            // Runs only for real bitmaps; null and placeholder bitmaps return 0. The placeholder
            // test removes the entry, so each placeholder is matched once.
            val width = bitmap.width
            val height = bitmap.height
            val options = BitmapFactory.Options()
            // Decoding with sample size 4 shrinks each side by 4: a 1080×1920 frame becomes
            // 270×480 before it is compressed again at the configured quality.
            options.inSampleSize = 4
            val stream = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, VeldaLiaSettingsProxy.compressionImageQualityLevel(), stream)
            val length = stream.toByteArray().size
            val sampledBitmap = BitmapFactory.decodeByteArray(stream.toByteArray(), 0, stream.toByteArray().size, options)
            val sampledHeight = sampledBitmap.height
            val sampledWidth = sampledBitmap.width
            val compressedStream = ByteArrayOutputStream()
            sampledBitmap.compress(Bitmap.CompressFormat.JPEG, VeldaLiaSettingsProxy.compressionImageQualityLevel(), compressedStream)
            VeldaLiaLog.d("Original   dimensions: $width $height $length")
            val compressedLength = compressedStream.toByteArray().size
            VeldaLiaLog.d("Compressed dimensions: $sampledHeight $sampledWidth $compressedLength")
            val frame = AttrImageFrame()
            frame.format(1)
            frame.width(sampledWidth)
            frame.height(sampledHeight)
            frame.imageFrame(compressedStream.toByteArray())
            val sosContext = sosHandler.sosContext
            if (sosContext != null)
            {
                sosContext.sendImageFrame(frame)
                // Sending resets the tick counter, which restarts the skip filter's 100-tick
                // window.
                countImageTaken = 0
                // The opening marker goes out once, after the first frame sent; stopCamera resets
                // the flag.
                if (!atLeastOneImageFrameSent)
                {
                    val attrMarker = AttrMarker()
                    attrMarker.type(1.toByte())
                    attrMarker.eventType(3)
                    attrMarker.dateTime(Date().time)
                    sosContext.sendMarkerFrame(attrMarker)
                    atLeastOneImageFrameSent = true
                }
            }
            // Without a context the bitmap is still compressed, nothing is sent, and the size is
            // returned anyway.
            compressedStream.toByteArray().size
        }
        else
        {
            0
        }
    }


    // Rotates -90° and copies with filtering; width and height swap, for example 1920×1080 becomes
    // 1080×1920.
    private fun rotateBitmap(bm: Bitmap): Bitmap {
        val matrix = Matrix()
        matrix.postRotate(-90F)
        val resizedBitmap = Bitmap.createBitmap(bm, 0, 0, bm.width, bm.height, matrix, true)
        return resizedBitmap
    }


    private fun isCameraPermissionGranted() = PermissionUtils.isCameraPermissionGranted(applicationContext)

    // Each alarm is set only if the stored schedule says its moment has not yet passed; the tags
    // must match onAlarm and cancelScheduledAlarm.
    private fun setupScheduledAlarm() {
        val alert = getScheduledAlert()
        if (alert != null) {
            val alarmManager = AlarmManager.get()
            if (!alert.reminderExpired) {
                VeldaLiaLog.d("setupAlarms : schedule reminder at " + alert.reminderAt)
                alarmManager.setExact(alert.reminderAt.time, "ScheduledAlarmReminder")
            }

            if (!alert.expired) {
                VeldaLiaLog.d("setupAlarms : schedule alarm at " + alert.expiredAt)
                alarmManager.setExact(alert.expiredAt.time, "ScheduledAlarmExpired")
            }
        } else {
            VeldaLiaLog.w("setupAlarms : no scheduledAlert")
        }
    }

    private fun refreshAlertSummaryList() {
        // Rebuilds from scratch: the cache is emptied, then filled in sosHandler's time order.
        alertSummaryList.clear()

        val orderedAlertList = sosHandler.timeOrderedAlertDescriptorMap

        // Iterates by index over size() and valueAt; null entries are skipped.
        for (i in 0 until orderedAlertList.size()) {
            orderedAlertList.valueAt(i)?.apply {
                // Responders come from the live alert context's report when that context exists;
                // otherwise the list is empty while the responder count still comes from the
                // descriptor.
                val alertContext = sosHandler.getAlertContextOrNull(sosCtxId())

                //Get the responders from the alert context report
                val responders: List<AlertResponder> = alertContext?.sosReport?.let { report ->
                    report.responderList().map { v ->
                        return@map AlertResponder(v.userId().objectDbId(), v.isResponderPresent)
                    }
                } ?: mutableListOf()


                val summary = AlertSummary(
                    sosCtxId(),
                    user().objectDbId(),
                    isOngoing,
                    eventDateTime(),
                    interruptDateTime(),
                    stoppedDateTime(),
                    lastQualificationEvent?.id ?: 0,
                    responders,
                    responderNumber(),
                    alertInteractionMode(),
                    alertEndReason,
                    alertEndMessage
                )
                alertSummaryList.add(summary)
            }
        }
    }

    private fun cancelScheduledAlarm() {
        val alarmManager = AlarmManager.get()

        // Cancels both tags unconditionally, including any never set.
        alarmManager.cancel("ScheduledAlarmReminder")
        alarmManager.cancel("ScheduledAlarmExpired")
    }

    private fun getAlertQualificationListFromAlertRule(alertRuleId: Int): List<AlertQualification>
    {
        // The rule lookup always uses change increment 0; an unknown rule gives an empty list.
        val rule = localDBHandler.getAlertRule(alertRuleId, 0)
        return rule?.qualificationList?.map { v ->
            return@map AlertQualification(v.id.toByte(), v.label)
        } ?: mutableListOf()
    }

    private fun getConnectionEnumStateFromIntState(state: SystemState): ConnectionState
    {
        // Any state maps to UNDEFINED while inactive, including during activate before the flag is
        // set.
        if (!activated)
            return ConnectionState.UNDEFINED

        // Several internal states share a public value: DownloadingSecurityRules reports
        // AUTHENTICATING, DownloadingEvents and Ready report AUTHENTICATED, and Disconnecting
        // reports DISCONNECTED.
        return when (state)
        {
            SystemState.Disconnected -> ConnectionState.DISCONNECTED
            SystemState.CreatingUser -> ConnectionState.CREATING_USER
            SystemState.Connecting -> ConnectionState.CONNECTING
            SystemState.Authenticating -> ConnectionState.AUTHENTICATING
            SystemState.SessionRequest -> ConnectionState.SESSION_REQUEST
            SystemState.AuthenticationFailed -> ConnectionState.AUTHENT_FAILED
            SystemState.DownloadingSecurityRules -> ConnectionState.AUTHENTICATING
            SystemState.DownloadingEvents -> ConnectionState.AUTHENTICATED
            SystemState.ConnectionLost -> ConnectionState.CONNEXION_LOST
            SystemState.Sleeping -> ConnectionState.SLEEPING
            SystemState.NoInternet -> ConnectionState.NO_INTERNET
            SystemState.Disconnecting -> ConnectionState.DISCONNECTED
            SystemState.CreationFailed -> ConnectionState.CREATE_FAILED
            SystemState.Ready -> ConnectionState.AUTHENTICATED
            SystemState.Redirect -> ConnectionState.REDIRECT
        }
    }

    private fun isUserAccountAvailable(): Boolean
    {
        val currentUser = VeldaLiaSettingsProxy.login()
        // Both the stored login and the access token must be non-empty; no server check is made.
        if (currentUser.isNotEmpty() && VeldaLiaSettingsProxy.accessToken().isNotEmpty())
        {
            return true
        }
        return  false
    }

    private fun getVoiceMemoEvent(): Event? {
        // The first stored VOICE_MEMO event is taken as the memo; null when there is none.
        return localEventHandler.getEvents(Event.EventType.VOICE_MEMO).firstOrNull()
    }

    private fun isReplayingMemo(): Boolean {

        // false when no memo media exists; otherwise callHandler reports whether that file is
        // being read.
        getVoiceMemoEventMedia()?.apply {
            return callHandler.isReadingBinFile(getVoiceMemoEvent()?.eventId ?: 0L, id)
        }

        return false
    }

    private fun getVoiceMemoEventMedia(): EventMedia? {
        // Returns the first media of type VOICE_MEMO_BIN_FILE in the memo event, or null.
        getVoiceMemoEvent()?.mediaList?.apply {
            for (media in this) {
                if (media.type == MediaType.VOICE_MEMO_BIN_FILE) {
                    return media
                }
            }
        }

        return null
    }

    private fun replayVoiceMemo(replay: Boolean) {
            if (activated && AppConfiguration.canCreateVoiceMemo()) {
                // Event id 0 is passed if the repeated event lookup returns null.
                getVoiceMemoEventMedia()?.apply {
                    if (replay) {
                        callHandler.readBinFile(getVoiceMemoEvent()?.eventId ?: 0L, id, false)
                    } else {
                        callHandler.stopReadingBinFile(getVoiceMemoEvent()?.eventId ?: 0L, id)
                    }
                }
            }
    }

    private fun sendRegistrationToServer(token: String)
    {
        if (activated)
        {
            // Sends the token with the platform and result fields both set to 0.
            val msg = MsgRegKeyReq()
            msg.regKeyPlatform(0)
            msg.regKeyResult(0)
            msg.regKey(token)
            gatewayClientHandler.sendMessage(msg)
        }
    }

    private fun toVeldaLiaAlertRules(thisToVeldaLiaAlertRules: List<AlertRule>): List<VeldaLiaAlertRule> {
        val currentAlertRuleId = securityRulesHandler.getCurrentAlertRuleId()

        // A null current rule id means no rule is flagged current; each rule also gets its
        // geographic area at the rule's own change increment.
        val currentId : Int? = currentAlertRuleId?.objectDbId()

        return thisToVeldaLiaAlertRules.map{ v ->
            val id: Int = v.id
            return@map VeldaLiaAlertRule.fromAlertRule(
                v,
                currentId != null && id == currentId,
                securityRulesHandler.getAlertGeographicArea(
                    v.geographicAreaId,
                    v.geographicAreaChangeInc
                )
            )
        }
    }

    private fun migrateAppFromPreviousVrsion()
    {
        // Each step checks the version the previous step may just have written, so one call
        // carries a fresh install from 0 to 5; the steps must stay in ascending order.
        if (VeldaLiaSettingsProxy.lastMigrationVersion() == 0)
        {
            VeldaLiaSettingsProxy.setLastMigrationVersion(1)
        }

        if (VeldaLiaSettingsProxy.lastMigrationVersion() == 1)
        {
            VeldaLiaSettingsProxy.setLastMigrationVersion(2)
        }

        if (VeldaLiaSettingsProxy.lastMigrationVersion() == 2)
        {
            VeldaLiaSettingsProxy.setLastMigrationVersion(3)
        }

        if (VeldaLiaSettingsProxy.lastMigrationVersion() == 3)
        {
            // Moving from 3 to 4 deletes the old media directory; the version is written only
            // after the work, so an exception leaves this step to run again on the next activate.
            mediaHandler.deleteOldMediaDir(applicationContext)
            VeldaLiaSettingsProxy.setLastMigrationVersion(4)
        }

        if (VeldaLiaSettingsProxy.lastMigrationVersion() == 4)
        {
            VeldaLiaSettingsProxy.accessTokenMigration()
            VeldaLiaSettingsProxy.setLastMigrationVersion(5)
        }
    }

    /**
     * Enum representing partners and their internal IDs
     */
    enum class Partner(val partnerName: String, val partnerId: Int)
    {
        /**
         * partnerId is what activate stores for the mobile SDK model and what activateOnOffMode
         * compares with NO_PARTNER's 0.
         */
        NO_PARTNER("NoPartner", 0),
        APP_ELLES("AppElles", 3),
        RTM("RTM", 4);

        companion object
        {
            // Exact, case-sensitive match on partnerName; null for any other name.
            fun from(partnerName: String) = values().firstOrNull { it.partnerName == partnerName }
        }
    }

    /**
     * Send a sdk alert state changed event.
     * @param alertState the new alert state
     */
    private fun notifyAlertStateChanged(alertContextId: Long, alertState: AlertState) {
        // The notify methods call listeners synchronously, on the thread that delivered the event.
        VeldaLiaLog.i("notifyAlertStateChanged - alertContextId: $alertContextId alertState: $alertState")
        veldaLiaCoreListeners.forEach {
            it.onAlertStateChanged(alertContextId, alertState)
        }
    }

    private fun notifyAlertConnectionStateChanged(
        alertId: Long,
        isConnectionOn: Boolean
    ) {
        VeldaLiaLog.i("notifyAlertConnectionStateChanged")

        // Alert connection and location changes go to alertListeners, not to the core listeners.
        alertListeners.forEach {
            it.alertConnectionStateChanged(alertId, isConnectionOn)
        }
    }

    private fun notifyAlertLocationChanged(
        alertId: Long,
        location: Location
    ) {
        VeldaLiaLog.i("notifyAlertLocationChanged - alertContextId: $alertId location: $location")
        alertListeners.forEach {
            it.alertTransmitterLocationChanged(alertId, location)
        }
    }

    private fun notifyAlertOutQualificationChanged(qualificationId: Byte) {
        VeldaLiaLog.i("notifyAlertOutQualificationChanged")
        // Only listeners registered for the alert in transmission hear qualification and responder
        // changes of the outgoing alert.
        alertInTransmissionListeners.forEach {
            it.alertQualificationChanged(qualificationId)
        }
    }

    /**
     * Send a alert in transmission outgoing responder list changed
     * @param responderList the new AlertResponder list (id and status) of the outgoing alert
     */
    private fun notifyAlertOutResponderListChanged(responderList: List<AlertResponder>) {
        VeldaLiaLog.i("notifyAlertOutResponderListChanged")
        alertInTransmissionListeners.forEach {
            it.alertResponderListChanged(responderList)
        }
    }

    private fun notifyAlertRulesUpdated(alertRules: List<VeldaLiaAlertRule>) {
        alertRulesListeners.forEach {
            it.onAlertRulesUpdated(alertRules)
        }
    }

    /**
     * Send an alert summary list changed event (i.e. new alert, alert deleted)
     * @param alertSummary the new alert summary matching the change
     * @param alertSummaryChangeType the type of change that occurred
     */
    private fun notifyAlertSummaryListChanged(
        alertSummary: AlertSummary,
        alertSummaryChangeType: AlertSummaryChangeType
    ) {
        VeldaLiaLog.i("notifyAlertSummaryListChanged")
        alertSummaryListListeners.forEach {
            it.alertSummaryListChanged(alertSummary, alertSummaryChangeType)
        }
    }

    private fun notifyCurrentAllowedTriggerModeListChanged(newAllowedTriggerModeList: Set<TriggerMode>) {
        VeldaLiaLog.i("notifyCurrentAllowedTriggerModeListChanged")
        veldaLiaCoreListeners.forEach {
            it.onCurrentAllowedTriggerModeListChanged(newAllowedTriggerModeList)
        }
    }


    private fun notifyDeleteUserResponse(result: DeleteUserResult) {

    }

    /**
     * Send a join alert result event.
     * @param result true if the user has joined the alert.
     */
    private fun notifyJoinAlertResult(result: Boolean) {
        VeldaLiaLog.i("notifyJoinAlertResult - result: $result")
        veldaLiaCoreListeners.forEach {
            it.onJoinAlertResult(result)
        }
    }

    /**
     * Send a live alert number update event.
     * @param alertNb the new live alert number.
     */
    private fun notifyLiveAlertNumberChanged(alertNb: Int) {
        VeldaLiaLog.i("notifyLiveAlertNumberChanged - liveAlertNumber: $alertNb")
        veldaLiaCoreListeners.forEach {
            it.onLiveAlertNumberChanged(alertNb)
        }
    }

    private fun notifyLocationAccuracyChanged(accuracy: Float) {
        veldaLiaCoreListeners.forEach {
            it.onLocationAccuracyChanged(accuracy)
        }
    }

    private fun notifyLoginFlowResponse(
        result: LoginFlowResult,
        loginFlowType: LoginFlowType,
        charactersType: CharactersType,
        channelList: List<Pair<ChannelType, String>>,
        characterLength: Byte
    ) {
        VeldaLiaLog.i("notifyLoginFlowResponse - result: $result")

        // Returns the Unit result of forEach; nothing else is returned.
        return veldaLiaCoreListeners.forEach {
            it.onLoginFlowResponse(
                result,
                loginFlowType,
                charactersType,
                channelList,
                characterLength
            )
        }
    }

    private fun notifyOnVeldaLiaMessageStatusChanged(message: com.veldalia.warymexternlib.VeldaLiaMessage) {
        alertInTransmissionListeners.forEach {
            it.onVeldaLiaMessageStatusChanged(message)
        }
    }

    private fun notifyPersonalAngelSet(userId: Int, result: PersonalAngelSetResult) {

        VeldaLiaLog.i("notifyPersonalAngelSet - protectedUserId: $userId result: $result")
        veldaLiaCoreListeners.forEach {
            it.onPersonalAngelsSet(userId, result)
        }
    }

    private fun notifyScheduleAlertComplete() {
        // notifyScheduleAlertError and notifyScheduledAlertError call two different listener
        // methods: the first is used for start failures, the second for stop failures.
        scheduledAlertListeners.forEach { it.onScheduleAlertComplete() }
    }

    private fun notifyScheduleAlertError(error: ScheduledAlertError) {
        scheduledAlertListeners.forEach { it.onScheduleAlertError(error) }
    }

    private fun notifyScheduledAlertError(error: ScheduledAlertError) {
        scheduledAlertListeners.forEach { it.onScheduledAlertError(error) }
    }

    private fun notifyScheduledAlertExpired() {
        scheduledAlertListeners.forEach { it.onScheduledAlertExpired() }
    }

    private fun notifyScheduledAlertReminderExpired(sound: Boolean, vibration: Boolean) {
        scheduledAlertListeners.forEach { it.onScheduledAlertReminderExpired(sound, vibration) }
    }

    private fun notifyScheduledAlertStopped() {
        scheduledAlertListeners.forEach { it.onScheduledAlertStopped() }
    }

    private fun notifySendAlertAudioByEMailResult(alertId: Long, result: SendAudioByEMailResult) {
        VeldaLiaLog.i("notifySendAlertAudioByEMailResult")
        alertListeners.forEach {
            it.sendAlertAudioByEMailResult(alertId, result)
        }
    }

    private fun notifySendAlertAudioByEMailResult(msg: MsgSOSSendAlertAudioByEMailResp)
    {
        VeldaLiaLog.i("notifySendAlertAudioByEMailResult")
        // UNAVIABLE maps to DBUNAVAILABLE; any other unknown code gives UNDEFINED.
        val result : SendAudioByEMailResult = when (msg.result)
        {
            MsgSOSSendAlertAudioByEMailResp.SEND_ALERT_AUDIO_BY_EMAIL_RESULT_SUCCESS ->
                SendAudioByEMailResult.SUCCESS
            MsgSOSSendAlertAudioByEMailResp.SEND_ALERT_AUDIO_BY_EMAIL_RESULT_UNAUTHORIZED ->
                SendAudioByEMailResult.UNAUTHORIZED
            MsgSOSSendAlertAudioByEMailResp.SEND_ALERT_AUDIO_BY_EMAIL_RESULT_UNKNOWNCTX ->
                SendAudioByEMailResult.UNKNOWNCTX
            MsgSOSSendAlertAudioByEMailResp.SEND_ALERT_AUDIO_BY_EMAIL_RESULT_DBERROR ->
                SendAudioByEMailResult.DBERROR
            MsgSOSSendAlertAudioByEMailResp.SEND_ALERT_AUDIO_BY_EMAIL_RESULT_UNAVIABLE ->
                SendAudioByEMailResult.DBUNAVAILABLE
            else ->
                SendAudioByEMailResult.UNDEFINED
        }
        notifySendAlertAudioByEMailResult(msg.alertId, result)
    }

    private fun notifyTriggerModeError(error: TriggerModeError) {
        triggerModeListeners.forEach {
            it.onTriggerModeError(error)
        }
    }

    private fun notifyTriggerModeEvent(event: TriggerModeEvent) {
        triggerModeListeners.forEach {
            it.onTriggerModeEvent(event)
        }
    }

    /**
     * Send an update push notification key result event.
     */
    private fun notifyUpdatePushNotifKey() {
        VeldaLiaLog.i("notifyUpdatePushNotifKey")
        veldaLiaCoreListeners.forEach {
            it.onUpdatePushNotifKey(UpdatePushNotifKeyResult.SUCCESS)
        }
    }

    private fun notifyUpdateUserResponse(result: UserUpdateResult) {
        VeldaLiaLog.i("notifyUpdateUserResponse - result: $result")

        veldaLiaCoreListeners.forEach {
            it.onUpdateUserResponse(result)
        }
    }

    /**
     * Send a user change password result event.
     * @param result result of the change password request.
     */
    private fun notifyUserChangePasswordResult(result: Boolean) {
        VeldaLiaLog.i("notifyUserChangePasswordResult - result: $result")
        veldaLiaCoreListeners.forEach {
            it.onUserChangePasswordResult(result)
        }
    }

    /**
     * Send a user connection event.
     * @param connectionState SDK connection state.
     * @param authentFailedError authentication failed error information.
     */
    private fun notifyUserConnectionStateChanged(connectionState: ConnectionState, authentFailedError : AuthenticationFailedError) {
        VeldaLiaLog.i("notifyUserConnectionStateChanged - connectionState: $connectionState, authentFailedError: $authentFailedError")
        // Called from activate and from every state change that does not take the retry path.
        veldaLiaCoreListeners.forEach {
            it.onUserConnectionStateChanged(connectionState, authentFailedError)
        }
    }

    /**
     * Send a user creation result event.
     * @param result result of the user creation request.
     * @param userId the created user ID.
     */
    private fun notifyUserCreationResult(result: UserCreationResult, userId: Int) {
        VeldaLiaLog.i("notifyUserCreationResult - result: $result userId: $userId")
        veldaLiaCoreListeners.forEach {
            it.onUserCreationResult(result, userId)
        }
    }

    /**
     * Send a user protection status changed event.
     * @param userProtected the new protection status of the user.
     */
    private fun notifyUserProtectionStatusChanged(userProtected: Boolean) {
        VeldaLiaLog.i("notifyUserProtectionStatusChanged - userProtected: $userProtected")
        veldaLiaCoreListeners.forEach {
            it.onUserProtectionStatusChanged(userProtected)
        }
    }

    /**
     * Send a sdk voice memo state changed event.
     * @param state the new voice memo state.
     */
    private fun notifyVoiceMemoStateChanged(state: VoiceMemoState)
    {
        // Voice memo listeners are added only when memos are allowed, so these notifications reach
        // no one otherwise.
        voiceMemoListeners.forEach {
            it.voiceMemoStateChanged(state)
        }
    }

    private fun notifyVeldaLiaMessageReceived(message: com.veldalia.warymexternlib.VeldaLiaMessage) {
        // New alert messages go to the alert-in-transmission listeners, the same list that
        // receives message status changes.
        alertInTransmissionListeners.forEach {
            it.veldaLiaMessageReceived(message)
        }
    }
}

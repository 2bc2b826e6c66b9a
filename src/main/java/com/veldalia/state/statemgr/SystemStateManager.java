/*
 * Drives the client's connection and login lifecycle as a state machine, one SystemBaseState
 * object at a time, held in mSystemState. Gateway status changes, gateway responses, network
 * changes, timers and public calls from the app are each turned into a call on the current state
 * object. The states call back into goToState and the send*Request methods, so the order is: a
 * public entry point stores credentials or flags, the state sends a request, and the matching
 * response handler routes the result back to the state. The instance is a lazily created singleton
 * whose handlers post to the looper of the thread that first calls get().
 */
package com.veldalia.state.statemgr;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.veldalia.base.ManagerBase;
import com.veldalia.connectivity.IWMConnectivityListener;
import com.veldalia.connectivity.WMConnectivityHandler;
import com.veldalia.gtwinterface.GatewayClientHandler;
import com.veldalia.gtwinterface.GatewayClientManager;
import com.veldalia.gtwinterface.GatewayClientMessage;
import com.veldalia.gtwinterface.IGatewayClientListener;
import com.veldalia.gtwinterface.MessageIds;
import com.veldalia.gtwinterface.messages.connection.MsgAuthenticationReq;
import com.veldalia.gtwinterface.messages.connection.MsgAuthenticationResp;
import com.veldalia.gtwinterface.messages.connection.MsgCreateUserReq2;
import com.veldalia.gtwinterface.messages.connection.MsgCreateUserResp2;
import com.veldalia.gtwinterface.messages.connection.MsgDeviceCodeReq;
import com.veldalia.gtwinterface.messages.connection.MsgDeviceCodeResp;
import com.veldalia.gtwinterface.messages.connection.MsgLoginReq2;
import com.veldalia.gtwinterface.messages.connection.MsgLoginResp2;
import com.veldalia.gtwinterface.messages.connection.MsgLogoutReq;
import com.veldalia.gtwinterface.messages.connection.MsgLogoutResp;
import com.veldalia.gtwinterface.messages.event.MsgRegKeyReq;
import com.veldalia.localeventmgr.LocalEventHandler;
import com.veldalia.protection_tracking.ProtectionTrackingUpdateManager;
import com.veldalia.settings.AppConfiguration;
import com.veldalia.settings.VeldaLiaSettingsProxy;
import com.veldalia.state.state.CreatingUserSystemState;
import com.veldalia.state.state.SystemAuthenticatingState;
import com.veldalia.state.state.SystemAuthenticationFailedState;
import com.veldalia.state.state.SystemBaseState;
import com.veldalia.state.state.SystemConnectingState;
import com.veldalia.state.state.SystemConnectionLostState;
import com.veldalia.state.state.SystemCreationFailedState;
import com.veldalia.state.state.SystemDisconnectedState;
import com.veldalia.state.state.SystemDisconnectingState;
import com.veldalia.state.state.SystemDownloadingEventsState;
import com.veldalia.state.state.SystemDownloadingSecurityRulesState;
import com.veldalia.state.state.SystemNoInternetState;
import com.veldalia.state.state.SystemReadyState;
import com.veldalia.state.state.SystemRedirectState;
import com.veldalia.state.state.SystemSessionRequestState;
import com.veldalia.state.state.SystemSleepingState;
import com.veldalia.state.state.SystemState;
import com.veldalia.utils.AppModelEnum;
import com.veldalia.utils.WakeUpWorker;
import com.veldalia.utils.VeldaLiaLog;

import java.util.Calendar;
import java.util.Date;

public class SystemStateManager extends ManagerBase implements IGatewayClientListener, IWMConnectivityListener 
{
	/**
	 * Set once by instantiate(); get() is synchronized, so concurrent first calls create only one
	 * instance.
	 */
	private static SystemStateManager mInstance = null;
	/**
	 * Message codes for mStateMgrHandler; any other value is ignored by handleMessage.
	 */
	private static final int REQ_LOGOUT = 1;
	private static final int REQ_GUIPRESENCE = 2;

	private final GatewayClientHandler mGtwHandler;
	private final LocalEventHandler mLocalEventHandler;
    private final WMConnectivityHandler wmConnectivityHandler;

	/**
	 * Used only for the single state timer, so stopTimer can clear every pending callback on it
	 * without dropping queued logout or wake-up requests on mStateMgrHandler.
	 */
	private final Handler mHandler;
	/**
	 * Current state object, replaced only by goToState; starts as SystemDisconnectedState.
	 */
	private SystemBaseState mSystemState;
	private int mDownloadingEventRetryNumber;

	/**
	 * Credentials and sign-up details kept between the public call that supplies them and the
	 * moment the state sends the request.
	 */
	private String password;
	private String passwordCode;
	private String deviceCode;
	private String createUserPhoneNumber;
	private String createUserMailAddress;
	private String createUserDisplayName;


	/**
	 * Public mutable flags read and written from outside this class; forceLogin is sent as
	 * useCurrentAppInstance or disconnectOtherDevices.
	 */
	public boolean forceLogin;
	public AuthenticationFailedError authenticationFailedError;
	public int minSupportedVersion;
	public Long lastEventToDownload;
	public String fcmToken;
	public boolean isCreatingNewUser;

	// Dispatches asynchronous requests to the current state
	private final Handler mStateMgrHandler = new Handler(Looper.myLooper()) {

		@Override
		public void handleMessage(Message msg) {
			// Runs on the constructing thread's looper, so logoutAsync and guiPresenceAsync return
			// before the state reacts.
			switch (msg.what) {
			case REQ_LOGOUT:
				mSystemState.onLogout();
				break;
			case REQ_GUIPRESENCE:
				mSystemState.onWakeUp();
				break;
			}
		}
	};


	@Override
	public void onNetworkChanged(boolean isAvailable) {
		VeldaLiaLog.d(""+isAvailable);
		if (isAvailable) {
			// Network is available
			this.mSystemState.onInternetRetrieved();
		} else {
			this.mSystemState.onInternetLost();
		}
	}

	public SystemState getSystemState()
	{
		return mSystemState.getState();
	}

	public static synchronized SystemStateManager get() {
		if (mInstance == null) {
			instantiate();
		}
		return mInstance;
	}

	/**
	 * Combines two settings into one of four modes; for example, forceOnlineMode false and
	 * privateLifeOn false gives AUTO_ON, while forceOnlineMode true and privateLifeOn true gives
	 * OFF.
	 */
	private MsgLoginReq2.GtwAppProtectionMode getProtectionMode() {
		if (isAutoModeEnabled()) {
			return isPrivateLifeOn() ?
					MsgLoginReq2.GtwAppProtectionMode.GTW_APP_PROTECTION_MODE_AUTO_OFF :
					MsgLoginReq2.GtwAppProtectionMode.GTW_APP_PROTECTION_MODE_AUTO_ON;
		}
		else {
			return isPrivateLifeOn() ?
					MsgLoginReq2.GtwAppProtectionMode.GTW_APP_PROTECTION_MODE_OFF :
					MsgLoginReq2.GtwAppProtectionMode.GTW_APP_PROTECTION_MODE_ON;
		}
	}

	private static void instantiate() {
		if (mInstance == null) {
			VeldaLiaLog.w("Instantiate StateManager");
			mInstance = new SystemStateManager();
			// The callback must be mapped before the handlers register, so that events arriving
			// afterwards reach this instance.
			mInstance.mGtwHandler.mapCallbackInterface(mInstance);
			mInstance.mGtwHandler.registerMsgService(MessageIds.Service.SVC_CONNECTION);
			mInstance.mGtwHandler.registerHandler();
			mInstance.wmConnectivityHandler.registerHandler();
			mInstance.wmConnectivityHandler.mapCallbackInterface(mInstance);
			mInstance.wmConnectivityHandler.registerNetworkCallback();
			OfflineController.resetTimers();
			// Feeds the gateway's current status in at once, so the state machine matches a
			// connection that may already exist; a disconnected status causes no reconnect here,
			// because the state is still Disconnected.
			mInstance.onGtwStatusChanged(mInstance.mGtwHandler.getStatus());
		} else {
			VeldaLiaLog.e("StatusManager.instantiate : instance already existing");
		}
	}

	public static boolean isInstantiated() {
		return mInstance != null;
	}

	public SystemStateManager() {
		mGtwHandler = new GatewayClientHandler();
		mLocalEventHandler = new LocalEventHandler();
		wmConnectivityHandler = new WMConnectivityHandler();
		mHandler = new Handler(Looper.myLooper());
		mSystemState = new SystemDisconnectedState();

		mDownloadingEventRetryNumber = 0;

		password = "";
		passwordCode = "";
		deviceCode = "";
		createUserPhoneNumber = "";
		createUserMailAddress = "";
		createUserDisplayName = "";

		forceLogin = false;
		authenticationFailedError = AuthenticationFailedError.NO_ERROR;
		minSupportedVersion = 0;
		lastEventToDownload = 0L;
		fcmToken = "";
		isCreatingNewUser = false;
	}

	private void onMsgAuthenticationResp(MsgAuthenticationResp m2c) {
		// On REDIRECT the password is kept so it can be sent again to the new server; any other
		// result wipes it from memory.
		if (m2c.getResult() != MsgAuthenticationResp.Result.REDIRECT) {
			this.password = "";
		}

		switch (m2c.getResult()) {
		case SUCCESS:
			mSystemState.onAuthenticationSuccess(m2c);
			break;

		case REDIRECT:
			mSystemState.onRedirect(m2c.getRedirectUrl(), m2c.getRedirectPort());
			break;

		default:
			mSystemState.onAuthenticationFailed(m2c.getResult());
			break;
		}
	}

	private void onMsgCreateUserResp(MsgCreateUserResp2 m2c) {
		switch (m2c.getResult()) {
		case SUCCESS:
			mSystemState.onCreationSuccess(m2c);
			break;
		case REDIRECT:
			mSystemState.onRedirect(m2c.getRedirectUrl(), m2c.getRedirectPort());
			break;
		default:
			mSystemState.onCreationFailed(m2c.getResult());
			break;
		}
	}

	private void onMsgDeviceCodeResp(MsgDeviceCodeResp m2c) {
		if (m2c.getResult() != MsgDeviceCodeResp.Result.REDIRECT) {
			this.deviceCode = "";
		}

		switch (m2c.getResult()) {
		case SUCCESS:
			mSystemState.onAuthenticationSuccess(m2c);
			break;

		case REDIRECT:
			mSystemState.onRedirect(m2c.getRedirectUrl(), m2c.getRedirectPort());
			break;

		default:
			mSystemState.onAuthenticationFailed(m2c.getResult());
			break;

		}
	}

	/**
	 * ALREADY_CONNECTED is handled exactly like SUCCESS; every result other than REDIRECT counts
	 * as a token error.
	 */
	private void onMsgLoginResp2(MsgLoginResp2 m2c) {
		switch (m2c.getLoginResult()) {
		case ALREADY_CONNECTED:
		case SUCCESS:
			mSystemState.onAccessTokenSuccess(m2c);
			break;
		case REDIRECT:
			mSystemState.onRedirect(m2c.getRedirectURL(), m2c.getRedirectPort());
			break;
		default:
			mSystemState.onAccessTokenError(m2c);
			break;
		}
	}

	/**
	 * Posted by startTimer; it runs on mHandler's looper and forwards to whichever state is
	 * current when it fires.
	 */
	private void onTimerFired() {
		mSystemState.onTimerFired();
	}

	// ================================================================================================================
	// Public methods
	// ================================================================================================================

	public boolean autoLogin()
	{
		VeldaLiaLog.i("let's start autologin");
		// Only a stored, unexpired token allows an automatic login; forceLogin is reset so this
		// path never asks to take over another device's session.
		if (this.isAccessTokenValid()) {
			this.forceLogin = false;
			this.mSystemState.onStart();
			return true;
		} else {
			VeldaLiaLog.i("no login or password : dont autolog");
		}
		return false;
	}

	public void checkOffLineControllerState()
	{
		OfflineController.checkState();
	}

	public void clearUserAuthenticationData(boolean clearLogin) {
		// With clearLogin false the login name is kept, and only the token, its two validity dates
		// and the app model are reset.
		if (clearLogin) {
			VeldaLiaSettingsProxy.login("");
		}
		VeldaLiaSettingsProxy.appModel(AppModelEnum.VELDALIA);
		VeldaLiaSettingsProxy.accessToken("");
		VeldaLiaSettingsProxy.passwordValidityDateTime(0L);
		VeldaLiaSettingsProxy.tokenValidityDateTime(0L);
	}

	public void clearUserCreationData() {
		this.isCreatingNewUser = false;
		this.password = "";
		this.passwordCode = "";
		this.deviceCode = "";
		this.createUserPhoneNumber = "";
		this.createUserMailAddress = "";
		this.createUserDisplayName = "";
	}

	public void connectGateway() {
		VeldaLiaLog.i("Connect to server address : "+VeldaLiaSettingsProxy.serverAddress()+", port : "+VeldaLiaSettingsProxy.serverPort());
		this.mGtwHandler.connect(VeldaLiaSettingsProxy.serverAddress(), VeldaLiaSettingsProxy.serverPort());
	}

	public void createUser(String pLogin, String pPassword, String pPhoneNumber, String pMailAddress, String pDisplayName) {
		// The login is trimmed and stored in settings, and uniqueId is cleared before the state
		// starts, so the request goes out under the new account.
		this.isCreatingNewUser = true;
		this.password = pPassword;
		this.createUserMailAddress = pMailAddress;
		this.createUserPhoneNumber = pPhoneNumber;
		this.createUserDisplayName = pDisplayName;

		VeldaLiaSettingsProxy.autoLogin(true);
		VeldaLiaSettingsProxy.login(pLogin.trim());
		VeldaLiaSettingsProxy.uniqueId("");
		this.mSystemState.onStart();
	}

	public int getDownloadingEventRetryNumber() {
		return mDownloadingEventRetryNumber;
	}

	public Date getNextStartDate()
	{
		return OfflineController.getNextStartDate();
	}

	public Date getNextStopDate()
	{
		return OfflineController.getNextStopDate();
	}

	public void goToState(SystemState pState)
	{
		// The old state gets leavingState before it is replaced, and the new one gets initState
		// before STATUS_CHANGED is raised, so observers see a state that is already initialised.
		mSystemState.leavingState();
		VeldaLiaLog.d("Going to "+pState.name()+" state");

		switch(pState)
		{
		case Disconnected:
			mSystemState = new SystemDisconnectedState();
			break;
		case CreatingUser:
			mSystemState = new CreatingUserSystemState();
			break;
		case Connecting:
			mSystemState = new SystemConnectingState();
			break;
		case AuthenticationFailed:
			mSystemState = new SystemAuthenticationFailedState();
			break;
		case CreationFailed:
			mSystemState = new SystemCreationFailedState();
			break;
		case Authenticating:
			mSystemState = new SystemAuthenticatingState();
			break;
		case SessionRequest:
			mSystemState = new SystemSessionRequestState();
			break;
		case DownloadingSecurityRules:
			mSystemState = new SystemDownloadingSecurityRulesState();
			break;
		case DownloadingEvents:
			mSystemState = new SystemDownloadingEventsState();
			break;
		case Ready:
			mSystemState = new SystemReadyState();
			break;
		case ConnectionLost:
			mSystemState = new SystemConnectionLostState();
			break;
		case Sleeping:
			mSystemState = new SystemSleepingState();
			break;
		case NoInternet:
			mSystemState = new SystemNoInternetState();
			break;
		case Redirect:
			mSystemState = new SystemRedirectState();
			break;
		case Disconnecting:
			mSystemState = new SystemDisconnectingState();
			break;
		// A SystemState value not listed keeps the current object, which then gets initState and
		// the notification again.
		default:
			break;
		}

		mSystemState.initState();

		notify(SystemStateHandler.SystemStateEvent.STATUS_CHANGED, mSystemState.getState(), 0, 0);

	}



	public void guiPresenceAsync() {
		// Queued rather than called directly, so the wake-up reaches mSystemState on the handler's
		// thread.
		Message lMessage = mStateMgrHandler.obtainMessage();
		lMessage.what = REQ_GUIPRESENCE;
		mStateMgrHandler.sendMessage(lMessage);
	}

	public boolean isAccessTokenValid() {
		// A validity date of 0 means the token does not expire; otherwise it must be later than
		// now, for example 1000 ms ahead is valid and 1 ms behind is not.
		return  !VeldaLiaSettingsProxy.login().isEmpty() &&
				!VeldaLiaSettingsProxy.accessToken().isEmpty() &&
				(
				VeldaLiaSettingsProxy.tokenValidityDateTime() == 0 || System.currentTimeMillis() < VeldaLiaSettingsProxy.tokenValidityDateTime()
				);
	}

	public boolean isAutoModeEnabled() {
		return !VeldaLiaSettingsProxy.forceOnlineMode();
	}

	public boolean isPrivateLifeOn() {
		return VeldaLiaSettingsProxy.privateLifeOn();
	}


	public boolean isUserAuthenticated() {
		// Counts the two download phases as authenticated, because they follow a successful
		// session request.
		return 	this.mSystemState.getState() == SystemState.Ready ||
				this.mSystemState.getState() == SystemState.DownloadingEvents ||
				this.mSystemState.getState() == SystemState.DownloadingSecurityRules;
	}


	public boolean isUserAuthenticatedOrSleeping() {
		return 	isUserAuthenticated() ||
				this.mSystemState.getState() == SystemState.Sleeping;
	}


	public void localEventManagerIsReady() {
		mSystemState.onEventsFullyDownloaded();
	}

	/**
	 * Stores the password credentials and leaves it to the current state to decide whether a
	 * connection or authentication starts.
	 */
	public void login(boolean pForceLogin, String pPassword, String pPasswordCode) {
		VeldaLiaLog.i("login with password");
		this.forceLogin = pForceLogin;
		this.password = pPassword;
		this.passwordCode = pPasswordCode;
		this.mSystemState.onStart();
	}


	public void loginWithDeviceCode(boolean pForceLogin, String deviceCode) {
		VeldaLiaLog.w("login with device code");
		this.forceLogin = pForceLogin;
		// A non-empty device code later makes sendAuthenticationRequest send a device-code request
		// instead of the password one.
		this.deviceCode = deviceCode;
		this.mSystemState.onStart();
	}


	/**
	 * Protection tracking is cleared only on this synchronous path; logoutAsync does not clear it.
	 */
	public void logout() {
		VeldaLiaLog.i("logout");
		ProtectionTrackingUpdateManager.clear();
		mSystemState.onLogout();
	}


	public void logoutAsync() {
		VeldaLiaLog.i("logoutAsync");

		Message lMessage = mStateMgrHandler.obtainMessage();
		lMessage.what = REQ_LOGOUT;
		mStateMgrHandler.sendMessage(lMessage);
	}

	public void onAlarmWakeup()
	{
		OfflineController.onAlarmWakeup();
	}

	public void onBackgroundWakeUp() {
		// With private life on, the state handles the wake-up directly; otherwise it goes through
		// the queued GUI-presence path.
		if (isPrivateLifeOn()) {
			mSystemState.onBackgroundWakeUp();
		}
		else {
			guiPresenceAsync();
		}
	}


	@Override
	public void onGtwMessageReceived(GatewayClientMessage m2c) {
		// Dispatches on the concrete response type; any other message type is ignored.
		if (m2c instanceof MsgLoginResp2) {
			this.onMsgLoginResp2((MsgLoginResp2) m2c);
		} else if (m2c instanceof  MsgCreateUserResp2) {
			this.onMsgCreateUserResp((MsgCreateUserResp2) m2c);
		} else if (m2c instanceof  MsgAuthenticationResp) {
			this.onMsgAuthenticationResp((MsgAuthenticationResp) m2c);
		} else if (m2c instanceof  MsgDeviceCodeResp) {
			this.onMsgDeviceCodeResp((MsgDeviceCodeResp) m2c);
		} else if (m2c instanceof MsgLogoutResp) {
			this.mSystemState.onLogoutResp();
		}
	}


	@Override
	public void onGtwStatusChanged(GatewayClientManager.GatewayClientStatus status) {

		VeldaLiaLog.i("onGtwStatusChanged : received status + "+status);

		if (status == GatewayClientManager.GatewayClientStatus.connected) {
			this.mSystemState.onGatewayConnectionSuccess();
		} else if (status == GatewayClientManager.GatewayClientStatus.connectionPaused) {
			this.mSystemState.onGatewayGoesSleeping();
		} else if (status == GatewayClientManager.GatewayClientStatus.connectionFailed ||
				status == GatewayClientManager.GatewayClientStatus.connectionLost ||
				status == GatewayClientManager.GatewayClientStatus.noInternet ||
				status == GatewayClientManager.GatewayClientStatus.internalError) {
			this.mSystemState.onGatewayConnectionError();
		} else if (status == GatewayClientManager.GatewayClientStatus.disconnected && getSystemState() != SystemState.Disconnected && getSystemState() != SystemState.Disconnecting) {
			connectGateway();
		} else if (status == GatewayClientManager.GatewayClientStatus.exitingConnectionPaused) {
			this.mSystemState.onWakeUp();
		}

	}


	public void onMsgEventListRespReceived() {
		mSystemState.onMsgEventListRespReceived();
	}

	public void requestSession(boolean pForceLogin) {
		VeldaLiaLog.i("requestSession");
		this.forceLogin = pForceLogin;
		this.mSystemState.onStart();
	}

	public void resetOfflineControllerTimers()
	{
		OfflineController.resetTimers();
	}

	public void securityRulesManagerIsReady() {
		mSystemState.onSecurityRulesReady();
	}



	public void sendAuthenticationRequest() {
		VeldaLiaLog.w("sendAuthenticationRequest");
		// Switching to a different login deletes all local events before the new login is
		// recorded, so one account's events are not shown to another.
		if (!VeldaLiaSettingsProxy.login().equals(VeldaLiaSettingsProxy.previousLogin())) {
			mLocalEventHandler.deleteAll();
			VeldaLiaSettingsProxy.previousLogin(VeldaLiaSettingsProxy.login());
		}
		// A device code takes precedence over the password; both requests carry the current time
		// in milliseconds and the app version code.
		if (this.deviceCode != null && !this.deviceCode.equals("")) {
			MsgDeviceCodeReq m2s = new MsgDeviceCodeReq();
			m2s.setDeviceCode(this.deviceCode);
			m2s.setPartnerId(VeldaLiaSettingsProxy.partnerId());
			m2s.setAuthenticationDateTime(Calendar.getInstance().getTime().getTime());
			m2s.setClientVersion(AppConfiguration.getVersionCode());
			m2s.setUseCurrentAppInstance(this.forceLogin ? (byte)1 : (byte)0);
			this.mGtwHandler.sendMessage(m2s);
		} else {
			MsgAuthenticationReq m2s = new MsgAuthenticationReq();
			m2s.setLogin(VeldaLiaSettingsProxy.login());
			m2s.setPwd(this.password);
			m2s.setPwdCode(this.passwordCode);
			m2s.setPartnerId(VeldaLiaSettingsProxy.partnerId());
			m2s.setAuthenticationDateTime(Calendar.getInstance().getTime().getTime());
			m2s.setClientVersion(AppConfiguration.getVersionCode());
			m2s.setUseCurrentAppInstance(this.forceLogin ? (byte)1 : (byte)0);
			this.mGtwHandler.sendMessage(m2s);
		}
	}

	public void sendCreateRequest() {
		VeldaLiaLog.i("sendCreateRequest");
		MsgCreateUserReq2 m2s = new MsgCreateUserReq2();
		m2s.setLogin(VeldaLiaSettingsProxy.login());
		m2s.setPwd(this.password);
		m2s.setPartnerId(VeldaLiaSettingsProxy.partnerId());
		m2s.setCreationDateTime(Calendar.getInstance().getTime().getTime());
		m2s.setClientVersion(AppConfiguration.getVersionCode());
		m2s.setMailAddress(this.createUserMailAddress);
		m2s.setPhoneNumber(this.createUserPhoneNumber);
		m2s.setDisplayName(this.createUserDisplayName);
		this.mGtwHandler.sendMessage(m2s);
	}

	public void sendLoginRequest() {
		VeldaLiaLog.i("sendLoginRequest");
		MsgLoginReq2 m2s = new MsgLoginReq2();
		m2s.setLogin(VeldaLiaSettingsProxy.login());
		m2s.setAccessToken(VeldaLiaSettingsProxy.accessToken());
		m2s.setPartnerId(VeldaLiaSettingsProxy.partnerId());
		m2s.setLoginDateTime(Calendar.getInstance().getTime().getTime());
		m2s.setClientVersion(AppConfiguration.getVersionCode());
		// Here forceLogin is sent as a boolean, while the authentication requests encode it as
		// byte 1 or 0.
		m2s.setDisconnectOtherDevices(this.forceLogin);
		m2s.setProtectionMode(getProtectionMode());
		this.mGtwHandler.sendMessage(m2s);
	}

	public void sendLogoutRequest() {
		// With private life on, the scheduled wake-up and the stored user id and change counter
		// are kept across the logout.
		if (!VeldaLiaSettingsProxy.privateLifeOn()) {
			WakeUpWorker.cancelWakeUp();
			VeldaLiaSettingsProxy.userId(0);
			VeldaLiaSettingsProxy.userChangeInc(0);
		}
		MsgLogoutReq m2s = new MsgLogoutReq();
		// The mode sent follows the auto-mode setting only, giving AUTO_OFF or OFF.
		m2s.setProtectionMode(isAutoModeEnabled() ?
				MsgLoginReq2.GtwAppProtectionMode.GTW_APP_PROTECTION_MODE_AUTO_OFF :
				MsgLoginReq2.GtwAppProtectionMode.GTW_APP_PROTECTION_MODE_OFF);
		mGtwHandler.sendMessage(m2s);
	}

	public void sendRegistrationTokenToServer(String token) {
		MsgRegKeyReq m2s = new MsgRegKeyReq();
		m2s.regKeyPlatform((byte)0);
		m2s.regKeyResult((byte)0);
		m2s.regKey(token);
		this.mGtwHandler.sendMessage(m2s);
	}

	public void setDownloadingEventRetryNumber(int mDownloadingEventRetryNumber) {
		this.mDownloadingEventRetryNumber = mDownloadingEventRetryNumber;
	}


	public void startPrivateLife()
	{
		OfflineController.startPrivateLife();
	}


	public void startTimer(long time)
	{
		// Cancelling first leaves at most one pending timer, so calling this twice restarts the
		// delay instead of firing twice.
		this.stopTimer();
		this.mHandler.postDelayed(this::onTimerFired, time);
	}

	public void stopPrivateLife()
	{
		OfflineController.stopPrivateLife();
	}

	public void stopTimer()
	{
		// A null token removes every callback and message posted to mHandler, which only this
		// timer uses.
		this.mHandler.removeCallbacksAndMessages(null);
	}
}

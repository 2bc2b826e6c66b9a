/*
 * Runs the login exchange once the gateway is connected. Setup sends a login request guarded by a
 * timer, and the reply arrives as onAccessTokenSuccess, onAccessTokenError or onRedirect. Success
 * refreshes the stored server, user and token settings and wipes local data when the server
 * changed. It then flushes queued messages and moves to security-rule download, or to Disconnected
 * when private life is on. Failures are translated into an AuthenticationFailedError stored on the
 * shared SystemStateManager before moving to AuthenticationFailed.
 */
package com.veldalia.state.state

import stringdump.StringDumper

import com.veldalia.database.VeldaLiaDatabase
import com.veldalia.gtwinterface.GatewayClientHandler
import com.veldalia.gtwinterface.messages.connection.MsgLoginResp2
import com.veldalia.gtwinterface.messages.connection.MsgLoginResp2.LoginResult
import com.veldalia.localdbmgr.LocalDBHandler
import com.veldalia.localeventmgr.LocalEventHandler
import com.veldalia.settings.AppConfiguration
import com.veldalia.settings.VeldaLiaSettingsProxy
import com.veldalia.state.statemgr.AuthenticationFailedError
import com.veldalia.state.statemgr.SystemStateManager
import com.veldalia.utils.AppModelEnum
import com.veldalia.utils.WakeUpWorker
import com.veldalia.utils.VeldaLiaLog

class SystemSessionRequestState : SystemBaseState() {
    override val LOGTAG: String = "SystemSessionRequestState"

    override val state: SystemState
        get() = SystemState.SessionRequest

    private val localDBHandler: LocalDBHandler = LocalDBHandler()
    private val gatewayClientHandler: GatewayClientHandler = GatewayClientHandler()
    private val localEventHandler: LocalEventHandler = LocalEventHandler()
    /**
     * Captured once, when this state object is built.
     */
    private val systemStateManager = SystemStateManager.get()

    /** init state  */
    init {
        StringDumper.dump("SystemStateManager state : ", statusLabel)
    }

    override fun initState() {
        // Without a live link no request is sent and no timer is armed; the early return keeps the
        // login from going out after the ConnectionLost transition.
        if (!gatewayClientHandler.isConnected()) {
            // gateway does not exist or is not connected
            systemStateManager.goToState(SystemState.ConnectionLost)
            return
        }

        // no access token is retrieved
        systemStateManager.sendLoginRequest()
        // If no reply arrives before this timer of 3000 expires, onTimerFired requests
        // SessionRequest again; leavingState stops the timer on any exit.
        systemStateManager.startTimer(3000)
    }

    override fun leavingState() {
        // stop the timer
        systemStateManager.stopTimer()
    }

    override fun onAccessTokenError(msgLoginResp2: MsgLoginResp2) {
        VeldaLiaLog.d(::onAccessTokenError, msgLoginResp2)

        // Every LoginResult value is listed, so the when expression is exhaustive without an else,
        // and adding a value to LoginResult stops compilation here until it is mapped.
        val error = when (msgLoginResp2.loginResult) {
            // SUCCESS, BAD_REQUEST, INTERNAL_ERROR, REDIRECT and UNKNOWN all collapse to
            // BAD_REQUEST, differing only in their log level.
            LoginResult.SUCCESS -> {
                VeldaLiaLog.w("onAccessTokenError result is success ${msgLoginResp2.loginResult.resultLabel}")
                AuthenticationFailedError.BAD_REQUEST
            }
            LoginResult.BAD_LOGIN -> AuthenticationFailedError.WRONG_CREDENTIALS
            LoginResult.BAD_TOKEN -> AuthenticationFailedError.WRONG_TOKEN
            LoginResult.BAD_INSTANCE -> AuthenticationFailedError.BAD_INSTANCE
            LoginResult.BAD_REQUEST -> {
                VeldaLiaLog.e("onAccessTokenError result is ${msgLoginResp2.loginResult.resultLabel}")
                AuthenticationFailedError.BAD_REQUEST
            }
            LoginResult.LOGIN_EXIST -> AuthenticationFailedError.LOGIN_ALREADY_EXISTING
            LoginResult.UNSUPPORTED_VERSION -> AuthenticationFailedError.UNSUPPORTED_VERSION
            LoginResult.INTERNAL_ERROR -> {
                VeldaLiaLog.e("onAccessTokenError result is ${msgLoginResp2.loginResult.resultLabel}")
                AuthenticationFailedError.BAD_REQUEST
            }
            LoginResult.REDIRECT -> {
                VeldaLiaLog.w("onAccessTokenError result is success ${msgLoginResp2.loginResult.resultLabel}")
                AuthenticationFailedError.BAD_REQUEST
            }
            LoginResult.UNKNOWN -> {
                VeldaLiaLog.w("onAccessTokenError unknown result ${msgLoginResp2.loginResult.resultLabel}")
                AuthenticationFailedError.BAD_REQUEST
            }
            // This result still leads to AuthenticationFailed below, with NO_ERROR stored as the
            // reason.
            LoginResult.ALREADY_CONNECTED -> AuthenticationFailedError.NO_ERROR
            LoginResult.INCOMPATIBLE_APP -> AuthenticationFailedError.INCOMPATIBLE_APP
        }

        systemStateManager.authenticationFailedError = error
        // Stored on failure too, so the server's minimum version is kept after, for example,
        // UNSUPPORTED_VERSION.
        systemStateManager.minSupportedVersion = msgLoginResp2.minSupportedAndroidVersion
        systemStateManager.goToState(SystemState.AuthenticationFailed)
    }

    override fun onAccessTokenSuccess(msgLoginResp2: MsgLoginResp2) {
        VeldaLiaLog.d(::onAccessTokenSuccess, msgLoginResp2)

        // check means to clean databases if a different server is found

        // check if gateway name / id has changed
        if (VeldaLiaSettingsProxy.serverName() != msgLoginResp2.serverName
            || VeldaLiaSettingsProxy.serverDBId()
            != msgLoginResp2.serverDBId
        ) {
            // A change in either the name or the database id wipes local events and the database
            // before the new identity is saved, so the cleanup runs once per server change rather
            // than on every login.
            localEventHandler.deleteAll()
            VeldaLiaDatabase.getInstance().deleteAll()
            VeldaLiaSettingsProxy.serverName(msgLoginResp2.serverName)
            VeldaLiaSettingsProxy.serverDBId(msgLoginResp2.serverDBId)
        }

        // set the userid parameters
        val userId: Int = msgLoginResp2.userId.objectDbId()
        // The id and the change counter both come from the same userId object; they are passed to
        // getUser before being persisted.
        val userChangeInc: Int = msgLoginResp2.userId.objectChangeInc()

        // check and reschedules wakeup if necessary
        WakeUpWorker.scheduleWakeUp()

        // update persistent information of the login information
        localDBHandler.getUser(userId, userChangeInc)
        VeldaLiaSettingsProxy.userId(userId)
        VeldaLiaSettingsProxy.userChangeInc(userChangeInc)

        // Primary community id
        VeldaLiaSettingsProxy.primaryCommunityId(msgLoginResp2.primaryCommunityId.objectDbId())

        systemStateManager.lastEventToDownload = msgLoginResp2.latestEventIdForUser
        systemStateManager.forceLogin = false
        // Holds the token the server currently has, which is compared just below with the locally
        // stored one.
        systemStateManager.fcmToken = msgLoginResp2.regKeyBottom

        // update firebase token if different from server
        if (msgLoginResp2.regKeyBottom != VeldaLiaSettingsProxy.firebaseToken()) {
            // The local token is sent only on a mismatch, so an unchanged token costs no request.
            systemStateManager.sendRegistrationTokenToServer(VeldaLiaSettingsProxy.firebaseToken())
        }


        if (AppConfiguration.canUseApplicationModelGotFromServer()) {
            // The server-provided model is applied only when the configuration allows it;
            // otherwise the stored model is kept.
            VeldaLiaSettingsProxy.appModel(AppModelEnum.fromValue(msgLoginResp2.applicationModel))
        }

        // capture min supported version for auto update
        systemStateManager.minSupportedVersion = msgLoginResp2.minSupportedAndroidVersion

        // message can be sent now we are connected
        gatewayClientHandler.sendQueueMessages()

        // go to disconnected state when private life is on
        systemStateManager.goToState(
            if ((!(SystemStateManager.get().isPrivateLifeOn))) SystemState.DownloadingSecurityRules else SystemState.Disconnected
        )
    }

    /**
     * A link dropped during login goes to ConnectionLost, which resumes authentication once the
     * gateway reconnects.
     */
    override fun onGatewayConnectionError() {
        systemStateManager.goToState(SystemState.ConnectionLost)
    }

    override fun onRedirect(redirectUrl: String, redirectPort: Int) {
        // Persists the redirect target and clears any earlier authentication error before
        // switching to Redirect, which closes the current link.
        setServerAddressAndPortPreferences(redirectUrl, redirectPort)
        systemStateManager.authenticationFailedError = AuthenticationFailedError.NO_ERROR
        systemStateManager.goToState(SystemState.Redirect)
    }

    /**
     * Requests this same state after the timeout, with no retry counter.
     */
    override fun onTimerFired() {
        // timeout is expired, back to the session request
        systemStateManager.goToState(SystemState.SessionRequest)
    }

    /**
     * Goes straight to Disconnected without the Disconnecting logout exchange, since login has not
     * succeeded in this state.
     */
    override fun onLogout() {
        systemStateManager.goToState(SystemState.Disconnected)
    }
}

/*
 * State used while an existing user signs in, either with credentials or with a device code. On
 * entry it sends the authentication request and arms a 10000 ms timer; the timer is stopped when
 * the state is left. A success stores the returned tokens, flushes the gateway message queue and
 * moves to SessionRequest. A failure result, or the timeout, sets authenticationFailedError on
 * SystemStateManager before it moves to AuthenticationFailed. Redirect, logout and lost connection
 * each move to their own state.
 */
package com.veldalia.state.state

import com.veldalia.gtwinterface.GatewayClientHandler
import com.veldalia.gtwinterface.messages.connection.MsgAuthenticationResp
import com.veldalia.gtwinterface.messages.connection.MsgDeviceCodeResp
import com.veldalia.settings.VeldaLiaSettingsProxy
import com.veldalia.state.statemgr.AuthenticationFailedError
import com.veldalia.state.statemgr.SystemStateManager
import com.veldalia.utils.VeldaLiaLog

internal class SystemAuthenticatingState : SystemBaseState() {

    override val LOGTAG = "SystemAuthenticatingState"

    override val state: SystemState
        get() = SystemState.Authenticating

    private val gatewayClientHandler = GatewayClientHandler()

    init {
        VeldaLiaLog.d("SystemStateManager state : ${statusLabel}")
    }

    override fun initState() {
        // Without a connection, no request is sent and no timer is armed.
        if (!gatewayClientHandler.isConnected()) {
            SystemStateManager.get().goToState(SystemState.ConnectionLost)
            return
        }
        SystemStateManager.get().sendAuthenticationRequest()
        SystemStateManager.get().startTimer(10000)
    }

    override fun leavingState() {
        SystemStateManager.get().stopTimer()
    }

    /**
     * Used after a credential response. It stores the token, the token validity and the password
     * validity.
     */
    override fun onAuthenticationSuccess(msgAuthenticationResp: MsgAuthenticationResp) {
        SystemStateManager.get().authenticationFailedError = AuthenticationFailedError.NO_ERROR
        /* First, store the accessToken */
        VeldaLiaSettingsProxy.accessToken(msgAuthenticationResp.accessToken)
        VeldaLiaSettingsProxy.tokenValidityDateTime(msgAuthenticationResp.accessTokenValidityDateTime)
        VeldaLiaSettingsProxy.passwordValidityDateTime(msgAuthenticationResp.passwordValidityDateTime)
        /* Then, we send all the Msg that have been stored in the queue of the GatewayClient */
        gatewayClientHandler.sendQueueMessages()
        /* And finally we send a SessionRequest */
        SystemStateManager.get().goToState(SystemState.SessionRequest)
    }

    /**
     * Used after a device code response. It also stores the login returned by the gateway, but no
     * password validity, because this response carries none.
     */
    override fun onAuthenticationSuccess(msgDeviceCodeResp: MsgDeviceCodeResp) {
        SystemStateManager.get().authenticationFailedError = AuthenticationFailedError.NO_ERROR
        /* First, store the accessToken */
        VeldaLiaSettingsProxy.login(msgDeviceCodeResp.login)
        VeldaLiaSettingsProxy.accessToken(msgDeviceCodeResp.accessToken)
        VeldaLiaSettingsProxy.tokenValidityDateTime(msgDeviceCodeResp.accessTokenValidityDateTime)
        /* Then, we send all the Msg that have been stored in the queue of the GatewayClient */
        gatewayClientHandler.sendQueueMessages()
        /* And finally we send a SessionRequest */
        SystemStateManager.get().goToState(SystemState.SessionRequest)
    }

    /**
     * Credential failures map one to one where an error exists. BAD_REQUEST and INTERNAL_ERROR
     * collapse to BAD_REQUEST. Unlike the failures, the timeout below also clears creation data
     * and forceLogin.
     */
    override fun onAuthenticationFailed(result: MsgAuthenticationResp.Result) {
        val error: AuthenticationFailedError = when (result) {
            MsgAuthenticationResp.Result.BAD_REQUEST, MsgAuthenticationResp.Result.INTERNAL_ERROR -> {
                VeldaLiaLog.e("onAuthenticationFailed result is ${result.name}")
                AuthenticationFailedError.BAD_REQUEST
            }
            MsgAuthenticationResp.Result.UNSUPPORTED_VERSION -> AuthenticationFailedError.UNSUPPORTED_VERSION
            MsgAuthenticationResp.Result.BAD_CREDENTIALS -> AuthenticationFailedError.WRONG_CREDENTIALS
            MsgAuthenticationResp.Result.INCOMPATIBLE_APP -> AuthenticationFailedError.INCOMPATIBLE_APP
            MsgAuthenticationResp.Result.BAD_INSTANCE_APP -> AuthenticationFailedError.BAD_INSTANCE
            MsgAuthenticationResp.Result.INVALID_PASSWORD_CODE -> AuthenticationFailedError.INVALID_PASSWORD_CODE
            /* These cases are some safety measures, they should not normally happen... */
            MsgAuthenticationResp.Result.SUCCESS -> {
                VeldaLiaLog.w("onAuthenticationFailed result is success ${result.name}")
                // SUCCESS and REDIRECT are reported as BAD_REQUEST here, while the user creation
                // state maps them to UNKNOWN_ERROR.
                AuthenticationFailedError.BAD_REQUEST
            }
            MsgAuthenticationResp.Result.REDIRECT -> {
                VeldaLiaLog.w("onAuthenticationFailed result is success ${result.name}")
                AuthenticationFailedError.BAD_REQUEST
            }
        }
        SystemStateManager.get().authenticationFailedError = error
        SystemStateManager.get().goToState(SystemState.AuthenticationFailed)
    }

    /**
     * A device code failure uses the same error values as a credential failure. For example,
     * INVALID_DEVICE_CODE becomes WRONG_CREDENTIALS, so the caller cannot tell the two flows apart
     * by the error.
     */
    override fun onAuthenticationFailed(result: MsgDeviceCodeResp.Result) {
        val error: AuthenticationFailedError = when (result) {
            MsgDeviceCodeResp.Result.BAD_REQUEST, MsgDeviceCodeResp.Result.INTERNAL_ERROR -> {
                VeldaLiaLog.e("onAuthenticationFailed result is ${result.name}")
                AuthenticationFailedError.BAD_REQUEST
            }
            MsgDeviceCodeResp.Result.UNSUPPORTED_VERSION -> AuthenticationFailedError.UNSUPPORTED_VERSION
            MsgDeviceCodeResp.Result.INVALID_DEVICE_CODE -> AuthenticationFailedError.WRONG_CREDENTIALS
            MsgDeviceCodeResp.Result.INCOMPATIBLE_APP -> AuthenticationFailedError.INCOMPATIBLE_APP
            MsgDeviceCodeResp.Result.BAD_INSTANCE_APP -> AuthenticationFailedError.BAD_INSTANCE
            /* These cases are some safety measures, they should not normally happen... */
            MsgDeviceCodeResp.Result.SUCCESS, MsgDeviceCodeResp.Result.REDIRECT -> {
                VeldaLiaLog.w("onAuthenticationFailed result is success ${result.name}")
                AuthenticationFailedError.BAD_REQUEST
            }
        }
        SystemStateManager.get().authenticationFailedError = error
        SystemStateManager.get().goToState(SystemState.AuthenticationFailed)
    }

    /**
     * Unlike CreatingUser, a timeout here is not retried. It becomes a TIME_OUT failure.
     */
    override fun onTimerFired() {
        //let's generate a failed authentication because we reached
        // a timeout on the authentication process...
        SystemStateManager.get().authenticationFailedError = AuthenticationFailedError.TIME_OUT
        // forceLogin is reset and creation data is cleared, so the next attempt starts from stored
        // settings only.
        SystemStateManager.get().forceLogin = false
        clearUserCreationData()
        SystemStateManager.get().goToState(SystemState.AuthenticationFailed)
    }

    override fun onLogout() {
        SystemStateManager.get().goToState(SystemState.Disconnected)
    }

    override fun onGatewayConnectionError() {
        //the connection was lost
        SystemStateManager.get().goToState(SystemState.ConnectionLost)
    }

    override fun onRedirect(redirectUrl: String, redirectPort: Int) {
        // we record server address/port & we transition to redirect state
        setServerAddressAndPortPreferences(redirectUrl, redirectPort)
        SystemStateManager.get().authenticationFailedError = AuthenticationFailedError.NO_ERROR
        // The error is reset so that the redirect is not shown as a failure.
        SystemStateManager.get().goToState(SystemState.Redirect)
    }
}

/*
 * State used while a new user account is created on the gateway. On entry it sends the creation
 * request and arms a 3000 ms timer; the timer is stopped when the state is left. A success stores
 * the tokens, flushes queued gateway messages and moves to SessionRequest. A failure is mapped to
 * an AuthenticationFailedError and moves to AuthenticationFailed. A timeout, lost connection,
 * logout or redirect each move to the matching state through the SystemStateManager singleton.
 */
package com.veldalia.state.state

import com.veldalia.gtwinterface.GatewayClientHandler
import com.veldalia.gtwinterface.messages.connection.MsgCreateUserResp2
import com.veldalia.settings.VeldaLiaSettingsProxy
import com.veldalia.state.statemgr.AuthenticationFailedError
import com.veldalia.state.statemgr.SystemStateManager
import com.veldalia.utils.VeldaLiaLog

internal class CreatingUserSystemState : SystemBaseState() {

    override val LOGTAG = "CreatingUserSystemState"
    override val state: SystemState
        get() = SystemState.CreatingUser

    /**
     * Each state instance creates its own GatewayClientHandler, used here to check the connection
     * and flush the message queue.
     */
    private val gatewayClientHandler = GatewayClientHandler()

    init {
        VeldaLiaLog.d("SystemStateManager state : ${statusLabel}")
    }

    /**
     * Without a connection, no request is sent and no timer is armed; the state moves straight to
     * ConnectionLost.
     */
    override fun initState() {
        if (!gatewayClientHandler.isConnected()) {
            SystemStateManager.get().goToState(SystemState.ConnectionLost)
            return
        }
        SystemStateManager.get().sendCreateRequest()
        SystemStateManager.get().startTimer(3000)
    }

    override fun leavingState() {
        // The timer is stopped so a pending timeout cannot fire after the state has changed.
        SystemStateManager.get().stopTimer()
    }

    override fun onCreationSuccess(msgCreateUserResp2: MsgCreateUserResp2) {
        SystemStateManager.get().authenticationFailedError = AuthenticationFailedError.NO_ERROR
        /* First, store the accessToken */
        VeldaLiaSettingsProxy.accessToken(msgCreateUserResp2.accessToken)
        VeldaLiaSettingsProxy.tokenValidityDateTime(msgCreateUserResp2.accessTokenValidityDateTime)
        VeldaLiaSettingsProxy.passwordValidityDateTime(msgCreateUserResp2.passwordValidityDateTime)
        // The creation data is cleared only after the tokens are stored, so a later session uses
        // the stored credentials rather than a new creation.
        clearUserCreationData()
        /* Then, we send all the Msg that have been stored in the queue of the GatewayClient */
        gatewayClientHandler.sendQueueMessages()
        /* And finally we send a SessionRequest */
        SystemStateManager.get().goToState(SystemState.SessionRequest)
    }

    override fun onCreationFailed(result: MsgCreateUserResp2.Result) {
        // The when covers every Result value, so any new value must be mapped here. BAD_REQUEST,
        // INTERNAL_ERROR and UNDEFINED all map to the same BAD_REQUEST error.
        val error: AuthenticationFailedError = when (result) {
            MsgCreateUserResp2.Result.BAD_REQUEST, MsgCreateUserResp2.Result.INTERNAL_ERROR, MsgCreateUserResp2.Result.UNDEFINED -> {
                VeldaLiaLog.e("onAuthenticationFailed result is ${result.name}")
                AuthenticationFailedError.BAD_REQUEST
            }
            MsgCreateUserResp2.Result.UNSUPPORTED_VERSION -> AuthenticationFailedError.UNSUPPORTED_VERSION
            MsgCreateUserResp2.Result.ALREADY_EXIST -> AuthenticationFailedError.LOGIN_ALREADY_EXISTING
            MsgCreateUserResp2.Result.UNAUTHORIZED -> AuthenticationFailedError.CREATION_UNAUTHORIZED
            /* These cases are some safety measures, they should not normally happen... */
            MsgCreateUserResp2.Result.SUCCESS -> {
                VeldaLiaLog.w("onCreationFailed result is success ${result.name}")
                AuthenticationFailedError.UNKNOWN_ERROR
            }
            MsgCreateUserResp2.Result.REDIRECT -> {
                VeldaLiaLog.w("onCreationFailed result is success ${result.name}")
                AuthenticationFailedError.UNKNOWN_ERROR
            }
        }
        // The creation data is cleared on failure too, so a later start does not retry creating
        // the same user by itself.
        clearUserCreationData()
        SystemStateManager.get().authenticationFailedError = error
        SystemStateManager.get().goToState(SystemState.AuthenticationFailed)
    }

    /**
     * No retry count is kept, so every 3000 ms without an answer leads to another CreatingUser
     * transition.
     */
    override fun onTimerFired() {
        // we know that we are still in this state, so, we go back
        // to CreatingUser (to retry the process)
        SystemStateManager.get().goToState(SystemState.CreatingUser)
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
        // The error is reset before the redirect so that an earlier failure is not reported for
        // the new server.
        SystemStateManager.get().authenticationFailedError = AuthenticationFailedError.NO_ERROR
        SystemStateManager.get().goToState(SystemState.Redirect)
    }
}

/*
 * Base of the system state machine. SystemStateManager holds the current state and forwards each
 * input to it as an on-method call. By default, every input only logs an undefined transition, so
 * a state handles just the events it overrides. Common helpers are also kept here: choosing the
 * authentication step, clearing creation data and storing a redirect server.
 */
package com.veldalia.state.state

import com.veldalia.gtwinterface.messages.connection.MsgAuthenticationResp
import com.veldalia.gtwinterface.messages.connection.MsgCreateUserResp2
import com.veldalia.gtwinterface.messages.connection.MsgDeviceCodeResp
import com.veldalia.gtwinterface.messages.connection.MsgLoginResp2
import com.veldalia.settings.VeldaLiaSettingsProxy
import com.veldalia.state.statemgr.SystemStateManager
import com.veldalia.utils.VeldaLiaLog

abstract class SystemBaseState {

    abstract val state: SystemState
    /**
     * Defaults to LOGTAG, which subclasses override, so log lines name the concrete state.
     */
    open val statusLabel: String get() {
        return LOGTAG
    }

    val METHOD_TYPE_INPUT = "Input"
    val METHOD_TYPE_OUTPUT = "Output"
    open val LOGTAG = "SystemBaseState"

    /**
     * Logs only; the current state is kept and no exception is thrown.
     */
    private fun logUndefinedTransitionError(methodName: String) {
        VeldaLiaLog.e("State Machine - SystemStateManager Status - " + statusLabel + " [" + methodName
                + "] - error : undefined transition")
    }

    /**
     * Entry hook, empty by default. Subclasses use it to send their request and arm a timer.
     */
    open fun initState() {
    }


    /**
     * Exit hook, empty by default. Each state that arms a timer in initState stops it here.
     */
    open fun leavingState() {
    }


    // function that selects the appropriate Authentication state
    // depending on whether user is creating its login or not.
    open fun nextAuthenticationState() {
        // A new user always goes to CreatingUser. An existing user with a valid access token skips
        // sign-in and goes to SessionRequest. Otherwise the user goes to Authenticating.
        VeldaLiaLog.d("nextAuthenticationState")
        val nextState: SystemState = if (SystemStateManager.get().isCreatingNewUser) {
            SystemState.CreatingUser
        } else { /* user already exists */
            if (SystemStateManager.get().isAccessTokenValid)
                SystemState.SessionRequest
            else
                SystemState.Authenticating
        }
        SystemStateManager.get().goToState(nextState)
    }

    /* Inputs */

    open fun onStart() {
        logUndefinedTransitionError("onStart")
    }

    open fun onGatewayConnectionSuccess() {
        logUndefinedTransitionError("onGatewayConnectionSuccess")
    }

    open fun onGatewayConnectionError() {
        logUndefinedTransitionError("onGatewayConnectionError")
    }

    open fun onAccessTokenSuccess(msgLoginResp2: MsgLoginResp2) {
        logUndefinedTransitionError("onAccessTokenSuccess")
    }

    open fun onAccessTokenError(msgLoginResp2: MsgLoginResp2) {
        logUndefinedTransitionError("onAccessTokenError")
    }

    open fun onCreationSuccess(msgCreateUserResp2: MsgCreateUserResp2) {
        logUndefinedTransitionError("onCreationSuccess")
    }

    open fun onCreationFailed(result: MsgCreateUserResp2.Result) {
        logUndefinedTransitionError("onCreationFailed")
    }

    open fun onAuthenticationSuccess(msgAuthenticationResp: MsgAuthenticationResp) {
        logUndefinedTransitionError("onAuthenticationSuccess")
    }

    open fun onAuthenticationFailed(result: MsgAuthenticationResp.Result) {
        logUndefinedTransitionError("onAuthenticationFailed")
    }

    open fun onLogout() {
        logUndefinedTransitionError("onLogout")
    }

    open fun onLogoutResp() {
        logUndefinedTransitionError("onLogoutResp")
    }

    open fun onRedirect(redirectUrl: String, redirectPort: Int) {
        logUndefinedTransitionError("onRedirect")
    }

    open fun onInternetLost() {
        logUndefinedTransitionError("onInternetLost")
    }

    open fun onInternetRetrieved() {
        logUndefinedTransitionError("onInternetRetrieved")
    }

    open fun onEventsFullyDownloaded() {
        logUndefinedTransitionError("onEventsFullyDownloaded")
    }

    open fun onSecurityRulesReady() {
        logUndefinedTransitionError("onSecurityRulesReady")
    }

    /**
     * Unlike the other inputs, this logs a specific message rather than an undefined transition.
     */
    open fun onTimerFired() {
        // by default if a timer goes off but was not expected, we simply
        // ignore it and we put this information in error logs.
        VeldaLiaLog.e("Timer fired while in state ${statusLabel}")
    }

    open fun onBackgroundWakeUp() {
        logUndefinedTransitionError("onBackgroundWakeUp")
    }

    /* Empty by default, states may override it. */
    open fun onWakeUp(){}

    open fun onMsgEventListRespReceived() {
        logUndefinedTransitionError("onMsgEventListRespReceived")
    }

    open fun onGatewayGoesSleeping() {
        logUndefinedTransitionError("onGatewayGoesSleeping")
    }

    open fun clearUserCreationData() {
        // Delegates to the manager, which owns the creation data.
        SystemStateManager.get().clearUserCreationData()
    }

    open fun setServerAddressAndPortPreferences(redirectUrl: String, redirectPort: Int) {
        /* store changed server address & port */
        VeldaLiaSettingsProxy.serverAddress(redirectUrl)
        // The port is stored as its decimal string, so 8443 is saved as "8443".
        VeldaLiaSettingsProxy.serverPort(redirectPort.toString())
    }

    open fun onAuthenticationSuccess(msgDeviceCodeResp: MsgDeviceCodeResp) {
        logUndefinedTransitionError("onAuthenticationSuccess")
    }

    open fun onAuthenticationFailed(result: MsgDeviceCodeResp.Result) {
        logUndefinedTransitionError("onAuthenticationFailed")
    }


}

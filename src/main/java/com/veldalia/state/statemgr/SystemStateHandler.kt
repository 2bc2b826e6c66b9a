/*
 * Wraps the SystemStateManager singleton in an Android Handler: almost every method forwards
 * directly to SystemStateManager.get(). It also delivers status events on this handler's looper:
 * fireEvent posts a Message, and handleMessage passes STATUS_CHANGED payloads to the listener set
 * by mapCallbackInterface. Events are dropped while no listener is mapped. registerHandler hands
 * this instance to the manager, and deregisterHandler clears the listener before unregistering.
 */
package com.veldalia.state.statemgr

import android.os.Looper
import android.os.Message

import com.veldalia.base.HandlerBase
import com.veldalia.state.state.SystemState
import com.veldalia.utils.VeldaLiaLog

import java.util.Date

class SystemStateHandler : HandlerBase {

    /**
     * Null means events are dropped, both when posted in fireEvent and when handled in
     * handleMessage.
     */
    private var mCbkInterface: IStatusListener? = null

    // Events.
    enum class SystemStateEvent {
        /**
         * Its ordinal, 0, is the Message.what value that handleMessage matches, so whoever calls
         * fireEvent passes the ordinal rather than the enum.
         */
        STATUS_CHANGED
    }

    constructor() : super()

    /**
     * The looper decides which thread runs handleMessage, and therefore the listener callbacks.
     */
    constructor(looper: Looper) : super(looper)

    fun mapCallbackInterface(listener: IStatusListener) {
        mCbkInterface = listener
    }

    fun guiPresence() {
        SystemStateManager.get().guiPresenceAsync()
    }

    fun autoLogin(): Boolean {
        return SystemStateManager.get().autoLogin()
    }

    fun getAuthenticationFailedError(): AuthenticationFailedError {
        return SystemStateManager.get().authenticationFailedError
    }

    fun getFcmToken(): String {
        return SystemStateManager.get().fcmToken
    }

    fun getSystemState(): SystemState {
        return SystemStateManager.get().systemState
    }

    fun onAlarmWakeup() {
        SystemStateManager.get().onAlarmWakeup()
    }

    fun resetOfflineTimers() {
        SystemStateManager.get().resetOfflineControllerTimers()
    }

    fun checkOffLineControllerState() {
        SystemStateManager.get().checkOffLineControllerState()
    }

    fun getNextStartDate(): Date? {
        return SystemStateManager.get().nextStartDate
    }

    fun getNextStopDate(): Date? {
        return SystemStateManager.get().nextStopDate
    }

    fun isUserAuthenticated(): Boolean {
        return SystemStateManager.get().isUserAuthenticated
    }

    fun isUserAuthenticatedOrSleeping(): Boolean {
        return SystemStateManager.get().isUserAuthenticatedOrSleeping
    }

    fun isAccessTokenValid(): Boolean {
        return SystemStateManager.get().isAccessTokenValid
    }

    fun getMinSupportedVersion(): Int {
        return SystemStateManager.get().minSupportedVersion
    }

    fun requestSession(forceLogin: Boolean) {
        SystemStateManager.get().requestSession(forceLogin)
    }

    fun login(forceLogin: Boolean, password: String, passwordCode: String = "") {
        SystemStateManager.get().login(forceLogin, password, passwordCode)
    }

    fun startPrivateLife() {
        SystemStateManager.get().startPrivateLife()
    }

    fun loginWithDeviceCode(forceLogin: Boolean, deviceCode: String) {
        SystemStateManager.get().loginWithDeviceCode(forceLogin, deviceCode)
    }

    fun stopPrivateLife() {
        SystemStateManager.get().stopPrivateLife()
    }

    fun logoutAsync() {
        SystemStateManager.get().logoutAsync()
    }

    fun logout() {
        SystemStateManager.get().logout()
    }

    fun clearUserAuthenticationData(deleteLogin: Boolean) {
        SystemStateManager.get().clearUserAuthenticationData(deleteLogin)
    }

    fun securityRulesManagerIsReady() {
        SystemStateManager.get().securityRulesManagerIsReady()
    }

    fun localEventManagerIsReady() {
        SystemStateManager.get().localEventManagerIsReady()
    }

    fun onMsgEventListRespReceived() {
        SystemStateManager.get().onMsgEventListRespReceived()
    }

    fun onBackgroundWakeUp() {
        SystemStateManager.get().onBackgroundWakeUp()
    }

    fun createUser(
        login: String,
        password: String,
        phoneNumber: String,
        mailAddress: String,
        displayName: String
    ) {
        SystemStateManager.get().createUser(
            login,
            password,
            phoneNumber,
            mailAddress,
            displayName
        )
    }

    fun getLastEventToDownload(): Long {
        return SystemStateManager.get().lastEventToDownload
    }

    public override fun registerHandler() {
        SystemStateManager.get().registerHandler(this)
    }

    public override fun deregisterHandler() {
        // Clearing the listener first means messages already queued are dropped in handleMessage
        // instead of reaching a deregistered listener.
        mCbkInterface = null
        SystemStateManager.get().unregisterHandler(this)
    }

    public override fun fireEvent(eventEnum: Int, param1: Any?, param2: Int, param3: Int) {
        // Skips queuing when there is no listener; handleMessage checks again because
        // deregistration can happen between posting and handling.
        if (mCbkInterface != null) {
            // Maps eventEnum to what, param2 and param3 to arg1 and arg2, and param1 to obj; e.g.
            // a STATUS_CHANGED with a SystemState becomes what 0 with that state as obj.
            val msg = obtainMessage(eventEnum, param2, param3, param1)
            sendMessage(msg)
        }
    }

    override fun handleMessage(message: Message) {

        // Runs the HandlerBase handling before dispatching to the listener.
        super.handleMessage(message)

        if (mCbkInterface != null) {

            // Check event type.
            val eventId = message.what
            if (eventId == SystemStateEvent.STATUS_CHANGED.ordinal) {

                // The cast throws unless obj is a non-null SystemState, so STATUS_CHANGED must
                // always be fired with one.
                val systemState = message.obj as SystemState
                mCbkInterface!!.onSystemStatusChanged(systemState)

            } else {
                // Any other id is logged as an error and not passed to the listener.
                VeldaLiaLog.e("handleMessage - The event type is unknown (value : $eventId )")
            }
        }
    }
}

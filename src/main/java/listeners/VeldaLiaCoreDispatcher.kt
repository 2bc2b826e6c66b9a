/*
 * Sits between the SDK core and the app as a single IVeldaLiaCore. The SDK calls it, and it passes
 * each call to the listeners with the same arguments. Adding, removing and the snapshot taken by
 * getListeners share the object's lock. Each callback then loops over its snapshot without the
 * lock, so a listener may register or unregister from inside a callback. Only the connection state
 * callback does extra work: it logs before forwarding.
 */
package listeners

import com.veldalia.sostriggermgr.TriggerMode
import com.veldalia.state.statemgr.AuthenticationFailedError
import com.veldalia.warymexternlib.AlertState
import com.veldalia.warymexternlib.ConnectionState
import com.veldalia.warymexternlib.IVeldaLiaCore
import com.veldalia.warymexternlib.PersonalAngelSetResult
import com.veldalia.warymexternlib.UpdatePushNotifKeyResult
import com.veldalia.warymexternlib.UserCreationResult
import com.veldalia.warymexternlib.UserUpdateResult
import com.veldalia.warymexternlib.authentication.ChannelType
import com.veldalia.warymexternlib.authentication.CharactersType
import com.veldalia.warymexternlib.authentication.LoginFlowResult
import com.veldalia.warymexternlib.authentication.LoginFlowType
import app.logging.Logging

/**
 * Forwards every IVeldaLiaCore callback to all registered listeners in list order. addListener
 * accepts only VeldaLiaCoreListener, while the list and removeListener take any IVeldaLiaCore.
 */
class VeldaLiaCoreDispatcher : IVeldaLiaCore {

    /**
     * Entries added through addListener are unique, because it checks for the listener first.
     */
    @JvmField
    var listeners: ArrayList<IVeldaLiaCore> = ArrayList()

    @Synchronized
    fun addListener(listener: VeldaLiaCoreListener) {
        // getListeners is called while this lock is already held. JVM monitors are reentrant, so
        // this does not block, and the check runs on a copy equal to the list.
        if (!getListeners().contains(listener)) {
            listeners.add(listener)
        }
    }

    @Synchronized
    fun getListeners(): List<IVeldaLiaCore> {
        return listeners.toList()
    }

    @Synchronized
    fun removeListener(listener: IVeldaLiaCore) {
        // Removing a listener that is not present leaves the list untouched.
        if (getListeners().contains(listener)) {
            listeners.remove(listener)
        }
    }

    /**
     * Listeners run one after another on the thread that delivered the callback. An exception from
     * one listener leaves the loop, so the listeners after it do not get that call.
     */
    override fun onAlertStateChanged(alertId: Long, alertState: AlertState) {
        for (l in getListeners()) {
            l.onAlertStateChanged(alertId, alertState)
        }
    }

    override fun onCurrentAllowedTriggerModeListChanged(newAllowedTriggerModeList: Set<TriggerMode>) {
        for (l in getListeners()) {
            l.onCurrentAllowedTriggerModeListChanged(newAllowedTriggerModeList)
        }
    }

    override fun onJoinAlertResult(joined: Boolean) {
        for (l in getListeners()) {
            l.onJoinAlertResult(joined)
        }
    }

    override fun onLiveAlertNumberChanged(liveAlertNumber: Int) {
        for (l in getListeners()) {
            l.onLiveAlertNumberChanged(liveAlertNumber)
        }
    }

    override fun onLocationAccuracyChanged(accuracyInM: Float) {
        for (l in getListeners()) {
            l.onLocationAccuracyChanged(accuracyInM)
        }
    }

    override fun onLoginFlowResponse(
        result: LoginFlowResult,
        loginFlowType: LoginFlowType,
        charactersType: CharactersType,
        channelList: List<Pair<ChannelType, String>>?,
        pushToken: Byte
    ) {
        // channelList may be null and is forwarded as is.
        for (l in getListeners()) {
            l.onLoginFlowResponse(
                result,
                loginFlowType,
                charactersType,
                channelList,
                pushToken
            )
        }
    }

    override fun onPersonalAngelsSet(insu: Int, result: PersonalAngelSetResult) {
        for (l in getListeners()) {
            l.onPersonalAngelsSet(insu, result)
        }
    }

    override fun onUpdatePushNotifKey(result: UpdatePushNotifKeyResult) {
        for (l in getListeners()) {
            l.onUpdatePushNotifKey(result)
        }
    }

    override fun onUpdateUserResponse(result: UserUpdateResult) {
        for (l in getListeners()) {
            l.onUpdateUserResponse(result)
        }
    }

    override fun onUserChangePasswordResult(changePasswordResult: Boolean) {
        for (l in getListeners()) {
            l.onUserChangePasswordResult(changePasswordResult)
        }
    }

    override fun onUserConnectionStateChanged(
        connectionState: ConnectionState,
        authenticationFailedError: AuthenticationFailedError
    ) {
        // These log calls run before any listener is notified, so the new state is logged even if
        // a listener then throws.
        Logging.log("VeldaLia connection state changed.")
        Logging.log("VeldaLia connection state: $connectionState")
        // The error is logged only when it differs from NO_ERROR; listeners receive it either way.
        if (authenticationFailedError != AuthenticationFailedError.NO_ERROR) {
            Logging.log("VeldaLia authent Failed Error: $authenticationFailedError")
        }
        for (l in getListeners()) {
            l.onUserConnectionStateChanged(connectionState, authenticationFailedError)
        }
    }

    override fun onUserCreationResult(result: UserCreationResult, insu: Int) {
        for (l in getListeners()) {
            l.onUserCreationResult(result, insu)
        }
    }

    override fun onUserProtectionStatusChanged(isProtected: Boolean) {
        for (l in getListeners()) {
            l.onUserProtectionStatusChanged(isProtected)
        }
    }

}

package com.veldalia.warymexternlib

import com.veldalia.sostriggermgr.TriggerMode
import com.veldalia.state.statemgr.AuthenticationFailedError
import com.veldalia.warymexternlib.authentication.ChannelType
import com.veldalia.warymexternlib.authentication.CharactersType
import com.veldalia.warymexternlib.authentication.LoginFlowResult
import com.veldalia.warymexternlib.authentication.LoginFlowType

interface IVeldaLiaCore {
    /**
     * Alerts are keyed by a Long context id, while users are identified by Int ids.
     */
    fun onAlertStateChanged(alertContextId: Long, alertState: AlertState)
    fun onJoinAlertResult(result : Boolean)
    fun onUserChangePasswordResult(result : Boolean)
    fun onCurrentAllowedTriggerModeListChanged(newAllowedTriggerModeList: Set<TriggerMode>)
    fun onUpdateUserResponse(result : UserUpdateResult)
    fun onPersonalAngelsSet(protectedUserId : Int, result : PersonalAngelSetResult)
    fun onUpdatePushNotifKey(result: UpdatePushNotifKeyResult)
    /**
     * This method will be called when we may access to the server or not
     * @param connectionState: current user's state
     */
    fun onUserConnectionStateChanged(connectionState: ConnectionState, authenticationFailedError : AuthenticationFailedError)

    fun onUserCreationResult(result : UserCreationResult, userId : Int)

    fun onUserProtectionStatusChanged(userProtected: Boolean)

    fun onLiveAlertNumberChanged(numberOfLiveAlerts: Int)

    fun onLocationAccuracyChanged(accuracy: Float)

    /**
     * channelList is nullable, and each entry is a Pair of ChannelType and String.
     * characterLength is a Byte, so it can hold at most 127.
     */
    fun onLoginFlowResponse(result: LoginFlowResult, loginFlowType: LoginFlowType, charactersType: CharactersType, channelList: List<Pair<ChannelType, String>>?, characterLength: Byte)
}

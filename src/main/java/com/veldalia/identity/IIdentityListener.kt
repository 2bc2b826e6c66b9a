/*
 * Receives identity events from IdentityHandler.handleMessage, one method per IdentityEvent
 * constant, each with an empty default so an implementer overrides only the events it handles.
 * Values arrive already unpacked from the message object.
 */
package com.veldalia.identity

import com.veldalia.gtwinterface.data.FieldConfiguration
import com.veldalia.gtwinterface.enums.FlowType
import com.veldalia.gtwinterface.messages.connection.MsgDeleteUserResp
import com.veldalia.gtwinterface.messages.connection.MsgUpdateUserResp
import com.veldalia.identity.IdentityManager.CheckSignUpCodeResult
import com.veldalia.identity.IdentityManager.CommunityInvitationResult
import com.veldalia.identity.IdentityManager.LoginResult
import com.veldalia.identity.IdentityManager.PasswordResult
import com.veldalia.identity.IdentityManager.SignUpResult

interface IIdentityListener {
    fun onChangePasswordResponse() {}
    fun onPersonalAngelSetListResponse(userId: Int, result: Byte) {}
    /**
     * The three strings are bound by position, in the order of the Triple that the handler
     * destructures.
     */
    fun onUpdateUserResponse(result: MsgUpdateUserResp.Result, displayName: String, phoneNumber: String, mailAddress: String) {}
    fun onChangePasswordTimeout() {}
    fun onDeleteUserResponse(result: MsgDeleteUserResp.Result) {}
    /**
     * channelList is never null here, because the handler substitutes an empty list when the
     * response has none; it does the same for password-code and sign-up responses.
     */
    fun onLoginFlowResponse(result: LoginResult,
                            flowType: FlowType,
                            type: Byte,
                            channelList: List<*>,
                            characterLength: Byte) {}
    fun onPasswordCodeResponse(result: PasswordResult,
                               type: Byte,
                               channelList: List<*>,
                               characterLength: Byte) {}
    /**
     * Although declared nullable, the text fields and communityId receive CheckSignUpCodeResponse
     * values, which default to empty strings and 0 rather than null.
     */
    fun onCheckSignUpCodeResult(result: CheckSignUpCodeResult,
                                title: String?,
                                appDescription: String?,
                                logoAddress: String?,
                                communityId: Int?,
                                fieldsConfiguration: List<FieldConfiguration>) {}
    fun onCheckInvitationCodeRequest() {}
    fun onSignUpResult(result: SignUpResult,
                       flowType: FlowType,
                       type: Byte,
                       channelList: List<*>,
                       characterLength: Byte) {}
    fun onCommunityInvitationResult(result: CommunityInvitationResult) {}
}

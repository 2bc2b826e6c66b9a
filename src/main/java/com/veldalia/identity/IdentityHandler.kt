/*
 * Relays identity events from the IdentityManager singleton to one IIdentityListener, and forwards
 * account requests to that manager: password change, user update and deletion, login flow,
 * sign-up, invitation codes and the personal angel list. After registerHandler and
 * mapCallbackInterface, fireEvent packs an event id and its parameters into a Message and sends
 * it. handleMessage then matches what against IdentityEvent ordinals, casts obj to the type that
 * event carries and calls the listener. Events fired while no listener is mapped are dropped, and
 * deregisterHandler clears the listener so that messages already queued are ignored.
 */
package com.veldalia.identity

import android.os.Message
import com.veldalia.base.HandlerBase
import com.veldalia.gtwinterface.messages.connection.MsgChangePasswordResp2
import com.veldalia.gtwinterface.messages.connection.MsgDeleteUserResp
import com.veldalia.gtwinterface.messages.connection.MsgUpdateUserResp
import com.veldalia.utils.VeldaLiaLog

class IdentityHandler : HandlerBase() {

    private var mCbkInterface: IIdentityListener? = null

    /**
     * Events are identified by ordinal, from CHANGE_PASSWORD_RESPONSE 0 through
     * COMMUNITY_INVITATION_RESPONSE 10. Inserting or reordering constants shifts every later
     * number, so senders and handleMessage must use the same order.
     */
    enum class IdentityEvent {
        CHANGE_PASSWORD_RESPONSE,
        CHANGE_PASSWORD_TIMEOUT,
        PERSONAL_ANGEL_SET_LIST_RESPONSE,
        UPDATE_USER_RESPONSE,
        DELETE_USER_RESPONSE,
        LOGIN_FLOW_RESPONSE,
        PASSWORD_CODE_RESPONSE,
        CHECK_SIGN_UP_CODE_RESPONSE,
        SIGN_UP_RESPONSE,
        CHECK_INVITATION_CODE_REQUEST,
        COMMUNITY_INVITATION_RESPONSE,
    }

    /**
     * Result of the last password change request: [RESULT_SUCCESS], [RESULT_WRONG_USERNAME_OR_PASSWORD], otherwise 3.
     */
    fun getChangePasswordResult(): Int =
        when(IdentityManager.get().changePasswordResult) {
            MsgChangePasswordResp2.Result.SUCCESS -> RESULT_SUCCESS
            MsgChangePasswordResp2.Result.INVALID_PWD -> RESULT_WRONG_USERNAME_OR_PASSWORD
            else -> 3
        }

    /**
     * Clearing the listener before unregistering means fireEvent stops sending and handleMessage
     * discards messages already queued.
     */
    override fun deregisterHandler() {
        mCbkInterface = null
        IdentityManager.get().unregisterHandler(this)
    }

    override fun registerHandler() {
        IdentityManager.get().registerHandler(this)
    }

    override fun fireEvent(eventEnum: Int, param1: Any?, param2: Int, param3: Int) {
        if (mCbkInterface != null) {
            // The event id goes to what, param1 to obj, param2 to arg1 and param3 to arg2; only
            // PERSONAL_ANGEL_SET_LIST_RESPONSE reads arg1, as the user id.
            val message = obtainMessage()
            message.what = eventEnum
            message.obj = param1
            message.arg1 = param2
            message.arg2 = param3

            sendMessage(message)
        }
    }

    override fun handleMessage(msg: Message) {
        // With no listener, the message is dropped without any further processing.
        val eventInt = mCbkInterface ?: return
        when {
            msg.what == IdentityEvent.CHANGE_PASSWORD_RESPONSE.ordinal -> {
                eventInt.onChangePasswordResponse()
            }
            msg.what == IdentityEvent.CHANGE_PASSWORD_TIMEOUT.ordinal -> {
                eventInt.onChangePasswordTimeout()
            }
            msg.what == IdentityEvent.PERSONAL_ANGEL_SET_LIST_RESPONSE.ordinal -> {
                // obj must be a Byte result here; any other type throws on this cast.
                val resultValue = msg.obj as Byte
                eventInt.onPersonalAngelSetListResponse(msg.arg1, resultValue)
            }
            msg.what == IdentityEvent.UPDATE_USER_RESPONSE.ordinal -> {
                // obj must be a Pair of a MsgUpdateUserResp.Result and a Triple of three strings.
                // A differently shaped or null payload throws on one of these casts, and the
                // Triple's components go to the listener by position.
                val (result, info) = msg.obj as Pair<*, *>
                val (firstName, lastName, email) = info as Triple<*, *, *>
                eventInt.onUpdateUserResponse(result as MsgUpdateUserResp.Result, firstName as String, lastName as String, email as String)
            }
            msg.what == IdentityEvent.DELETE_USER_RESPONSE.ordinal -> {
                val result = msg.obj as MsgDeleteUserResp.Result
                eventInt.onDeleteUserResponse(result)
            }
            msg.what == IdentityEvent.LOGIN_FLOW_RESPONSE.ordinal -> {
                val response = msg.obj as LoginFlowResponse
                // Destructuring follows LoginFlowResponse's declaration order: result, flowType,
                // type, channelList, characterLength.
                val (result, flow, type, channelList, characterLength) = response
                // A null channelList is passed on as an empty list, because the listener parameter
                // is non-null.
                eventInt.onLoginFlowResponse(result, flow, type, channelList ?: emptyList<kotlin.Any>(), characterLength)
            }
            msg.what == IdentityEvent.PASSWORD_CODE_RESPONSE.ordinal -> {
                val response = msg.obj as PasswordCodeResponse
                // Uses the same null-to-empty substitution for channelList as the login flow
                // branch.
                eventInt.onPasswordCodeResponse(response.result, response.type, response.channelList ?: emptyList<kotlin.Any>(), response.characterLength)
            }
            msg.what == IdentityEvent.CHECK_SIGN_UP_CODE_RESPONSE.ordinal -> {
                val response = msg.obj as CheckSignUpCodeResponse
                eventInt.onCheckSignUpCodeResult(response.result, response.title, response.description, response.logo, response.communityId, response.fieldsConfiguration)
            }
            msg.what == IdentityEvent.CHECK_INVITATION_CODE_REQUEST.ordinal -> {
                // This event carries no payload, so obj and the args are ignored.
                eventInt.onCheckInvitationCodeRequest()
            }
            msg.what == IdentityEvent.SIGN_UP_RESPONSE.ordinal -> {
                val response = msg.obj as SignUpResponse
                eventInt.onSignUpResult(response.result, response.flowType, response.type, response.channelList ?: emptyList<kotlin.Any>(), response.characterLength)
            }
            msg.what == IdentityEvent.COMMUNITY_INVITATION_RESPONSE.ordinal -> {
                val response = msg.obj as CommunityInvitationResponse
                eventInt.onCommunityInvitationResult(response.result)
            }
            else -> {
                // Unknown event type: the text is built but not reported
                "handleMessage - The event type is unknown (value : ${msg.what})"
            }
        }
    }

    /**
     * Passing null detaches the listener while the handler stays registered, so later events are
     * dropped.
     */
    fun mapCallbackInterface(cbkInt: IIdentityListener?) {
        mCbkInterface = cbkInt
    }

    fun sendChangePasswordReq(currentPassword: String, newPassword: String): Boolean {
        VeldaLiaLog.v("Sending password change request")
        // Returns the manager's Boolean unchanged.
        return IdentityManager.get().sendChangePasswordReq(currentPassword, newPassword)
    }

    fun setPersonalAngelList(protectedUserId: Int, personalAngelIdList: List<Int>) {
        IdentityManager.get().setPersonalAngelList(protectedUserId, personalAngelIdList)
    }

    fun updateUser(displayName: String, phoneNumber: String, mailAddress: String) {
        IdentityManager.get().updateUser(displayName, phoneNumber, mailAddress)
    }

    fun deleteUser() {
        IdentityManager.get().deleteUser()
    }

    fun canDeleteUser(): Boolean =
            IdentityManager.get().canDeleteUser()

    fun getLoginFlow() {
        IdentityManager.get().getLoginFlow()
    }

    fun getResetPasswordCode() {
        IdentityManager.get().getResetPasswordCode()
    }

    fun signUp(code: String, firstName: String, lastName: String, email: String, phoneNumber: String) {
        IdentityManager.get().signUp(code, firstName, lastName, email, phoneNumber)
    }

    fun checkInvitationCode(code: String) {
        IdentityManager.get().checkInvitationCode(code)
    }

    fun communityJoin(code: String) {
        IdentityManager.get().communityJoin(code)
    }

    companion object {
        const val RESULT_WRONG_USERNAME_OR_PASSWORD = 1
        const val RESULT_SUCCESS = 0
    }

}

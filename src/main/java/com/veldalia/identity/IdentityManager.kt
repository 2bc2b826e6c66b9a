/*
 * Handles account identity work for the current user: it turns UI calls such as login flow,
 * password change, sign-up, invitation checks, profile update and account deletion into gateway
 * messages, and turns the replies into IdentityHandler events sent through notify. Requests go out
 * on two paths. Direct sends through gatewayClientHandler get their replies in
 * onGtwMessageReceived, while SingleServerRequest sends report back through onResponse, which
 * splits them into a success handler and an error handler. The shared state is a timer for the one
 * outstanding password change, a request counter for personal angel lists, and the last
 * password-change result. Local DB loads and the DownloadingSecurityRules state both re-read the
 * user's metadata flags into settings.
 */
package com.veldalia.identity


import com.veldalia.base.ManagerBase
import com.veldalia.gtwinterface.GatewayClientHandler
import com.veldalia.gtwinterface.GatewayClientManager
import com.veldalia.gtwinterface.GatewayClientMessage
import com.veldalia.gtwinterface.IGatewayClientListener
import com.veldalia.gtwinterface.ISingleServerRequestListener
import com.veldalia.gtwinterface.MessageIds
import com.veldalia.gtwinterface.SingleServerRequest
import com.veldalia.gtwinterface.messages.connection.MsgChangePasswordReq2
import com.veldalia.gtwinterface.messages.connection.MsgChangePasswordResp2
import com.veldalia.gtwinterface.messages.connection.MsgCheckInvitationCodeReq
import com.veldalia.gtwinterface.messages.connection.MsgCheckInvitationCodeResp
import com.veldalia.gtwinterface.messages.connection.MsgCommunityInvitationReq
import com.veldalia.gtwinterface.messages.connection.MsgCommunityInvitationResp
import com.veldalia.gtwinterface.messages.connection.MsgDeleteUserReq
import com.veldalia.gtwinterface.messages.connection.MsgDeleteUserResp
import com.veldalia.gtwinterface.messages.connection.MsgLoginFlowReq
import com.veldalia.gtwinterface.messages.connection.MsgLoginFlowResp
import com.veldalia.gtwinterface.messages.connection.MsgPasswordCodeReq
import com.veldalia.gtwinterface.messages.connection.MsgPasswordCodeResp
import com.veldalia.gtwinterface.messages.connection.MsgSignUpReq
import com.veldalia.gtwinterface.messages.connection.MsgSignUpResp
import com.veldalia.gtwinterface.messages.connection.MsgUpdateUserReq
import com.veldalia.gtwinterface.messages.connection.MsgUpdateUserResp
import com.veldalia.gtwinterface.messages.team.MsgPersonalAngelSetListReq
import com.veldalia.gtwinterface.messages.team.MsgPersonalAngelSetListResp
import com.veldalia.localdbmgr.ILocalDBListener
import com.veldalia.localdbmgr.LocalDBHandler
import com.veldalia.localdbmgr.dbObjects.DBObjectType
import com.veldalia.settings.AppConfiguration
import com.veldalia.settings.VeldaLiaSettingsProxy
import com.veldalia.state.state.SystemState
import com.veldalia.state.statemgr.IStatusListener
import com.veldalia.state.statemgr.SystemStateHandler
import com.veldalia.utils.LightweightTimer
import com.veldalia.utils.VeldaLiaLog


/**
 * Listens to four sources (gateway messages, local DB, system state and single-request outcomes);
 * each source is wired to this instance in init.
 */
class IdentityManager: ManagerBase(), IGatewayClientListener, ILocalDBListener, IStatusListener, ISingleServerRequestListener {
    companion object {
        /**
         * Applies only to the password-change timer built in sendChangePasswordReq, which fires
         * after 3000 ms with no response.
         */
        private const val RESPONSE_TIMEOUT_MS = 3000
        /**
         * The volatile field makes the written instance visible to other threads; get() creates it
         * on first use.
         */
        @Volatile private var instance: IdentityManager? = null
        @JvmStatic
        fun handlePasswordChangeTimeout(identityManager: IdentityManager) {
            identityManager.messageResponseTimer?.stop()
            identityManager.notify(IdentityHandler.IdentityEvent.CHANGE_PASSWORD_TIMEOUT)
        }

        /**
         * A second call does not replace the existing instance; it only logs an error.
         */
        private fun instantiate() {
            if (!isInstantiated()) {
                VeldaLiaLog.w("Instantiate IdentityManager")
                instance = IdentityManager()
            } else {
                VeldaLiaLog.e("instantiate : instance already existing")
            }
        }

        /**
         * The first call builds the manager, which runs init and registers the handlers; later
         * calls return that same object.
         */
        fun get(): IdentityManager {
            if (!isInstantiated()) {
                instantiate()
            }
            return instance!!
        }

        fun isInstantiated(): Boolean {
            return instance != null
        }
    }

    /**
     * fromValue scans the entries in order and falls back to UNKNOWN_ERROR, so a byte with no
     * entry, such as 5, becomes UNKNOWN_ERROR. The error path also passes
     * SingleServerRequest.Result.value through this lookup.
     */
    enum class LoginResult(val value: Byte) {
        SUCCESS(0),
        BAD_REQUEST(1),
        UNKNOWN_LOGIN(2),
        UNSUPPORTED_VERSION(3),
        INCOMPATIBLE_APP(4),
        INTERNAL_ERROR(6),
        TIMEOUT(21),
        CONNECTION_LOST(22),
        UNKNOWN_ERROR(23);

        companion object {
            @JvmStatic
            fun fromValue(value: Byte) : LoginResult {
                for (result in values()) {
                    if (result.value == value) return result
                }
                return UNKNOWN_ERROR
            }
        }
    }

    /**
     * Its byte codes differ from LoginResult: 2 maps to INTERNAL_ERROR here but to UNKNOWN_LOGIN
     * there, so a code must be decoded with the enum that matches its request.
     */
    enum class PasswordResult(val value: Byte) {
        SUCCESS(0),
        BAD_REQUEST(1),
        INTERNAL_ERROR(2),
        TIMEOUT(21),
        CONNECTION_LOST(22),
        UNKNOWN_ERROR(23);

        companion object {
            @JvmStatic
            fun fromValue(value: Byte) : PasswordResult {
                for (result in values()) {
                    if (result.value == value) return result
                }
                return UNKNOWN_ERROR
            }
        }
    }

    /**
     * This enum and the two below share one shape. SUCCESS, INVALID and UNSUPPORTED_VERSION come
     * from server results, the server's UNKNOWN, BAD_REQUEST and INTERNAL_ERROR all collapse to
     * UNKNOWN, and TIMEOUT is set only by onSingleServerRequestError.
     */
    enum class CheckSignUpCodeResult {
        UNKNOWN,
        SUCCESS,
        TIMEOUT,
        INVALID,
        UNSUPPORTED_VERSION
    }

    enum class SignUpResult {
        UNKNOWN,
        SUCCESS,
        TIMEOUT,
        INVALID,
        UNSUPPORTED_VERSION
    }

    enum class CommunityInvitationResult {
        UNKNOWN,
        SUCCESS,
        TIMEOUT,
        INVALID,
        UNSUPPORTED_VERSION
    }

    /**
     * Each handler belongs to this manager and is bound to it through mapCallbackInterface in
     * init.
     */
    private val gatewayClientHandler: GatewayClientHandler = GatewayClientHandler()
    private val localDBHandler: LocalDBHandler = LocalDBHandler()
    private val systemStateHandler: SystemStateHandler = SystemStateHandler()

    /**
     * Holds the last server result of a password change. CHANGE_PASSWORD_RESPONSE carries no
     * payload, so listeners read the outcome from this field.
     */
    var changePasswordResult: MsgChangePasswordResp2.Result = MsgChangePasswordResp2.Result.SUCCESS
    /**
     * Non-null while a password change is in flight; both sendChangePasswordReq and
     * onMsgChangePasswordResp2 stop it and clear it.
     */
    private var messageResponseTimer: LightweightTimer? = null
    /**
     * Incremented before each send, so the first request carries id 1.
     */
    private var personalAngelListSetRequestId: Int = 0

    /**
     * Subscribes to the connection and team-management services so their replies reach
     * onGtwMessageReceived, then reads the user flags once at construction.
     */
    init {
        gatewayClientHandler.mapCallbackInterface(this)
        gatewayClientHandler.registerMsgService(MessageIds.Service.SVC_CONNECTION)
        gatewayClientHandler.registerMsgService(MessageIds.Service.SVC_TEAM_MNGT)
        gatewayClientHandler.registerHandler()

        localDBHandler.mapCallbackInterface(this)

        systemStateHandler.mapCallbackInterface(this)

        updateUserConfiguration()
    }

    /**
     * Only these five reply types are handled; any other message is ignored. Login flow, password
     * code, invitation check and sign-up replies come through onResponse instead.
     */
    override fun onGtwMessageReceived(msg: GatewayClientMessage) {
        when (msg) {
            is MsgChangePasswordResp2 -> onMsgChangePasswordResp2(msg)
            is MsgUpdateUserResp -> onMsgUpdateUserResp(msg)
            is MsgPersonalAngelSetListResp -> onMsgPersonalAngelSetListResp(msg)
            is MsgDeleteUserResp -> onMsgDeleteUserResp(msg)
            is MsgCommunityInvitationResp -> onMsgCommunityInvitationResp(msg)
        }
    }

    override fun onGtwStatusChanged(status: GatewayClientManager.GatewayClientStatus) {
        // Nothing.
    }

    override fun onObjectError(objectType: DBObjectType, objectId: Int) {
        // Nothing.
    }

    /**
     * Re-reads the user flags on every load, whatever objectType or objectId was loaded.
     */
    override fun onObjectLoaded(objectType: DBObjectType, objectId: Int) {
        updateUserConfiguration()
    }

    /**
     * Any result other than SUCCESS goes to the error handler, together with the message the
     * request was carrying.
     */
    override fun onResponse(result: SingleServerRequest.Result, gatewayClientMessage: GatewayClientMessage) {
        if (result === SingleServerRequest.Result.SUCCESS) {
            onSingleServerRequestSuccess(gatewayClientMessage)
        } else {
            onSingleServerRequestError(result, gatewayClientMessage)
        }
    }

    override fun onSystemStatusChanged(systemState: SystemState?) {
        // Only this state refreshes the flags; null and every other state are ignored.
        if (systemState === SystemState.DownloadingSecurityRules) {
            updateUserConfiguration()
        }
    }

    fun canDeleteUser(): Boolean {
        // Looks up the primary community with change increment 0. The result is true only when
        // that community exists and its DELETE_ACCOUNT_AUTHORIZED metadata is exactly 1, so
        // missing metadata, 0 or 2 all give false.
        val currentCommunity = localDBHandler.getCommunity(VeldaLiaSettingsProxy.primaryCommunityId(), 0)
        return currentCommunity != null && (1.toLong() == currentCommunity.getMetaDataLongValue("DELETE_ACCOUNT_AUTHORIZED"))
    }

    /** Checks an invitation code used to register a user.
     *
     * @param code invitation code.
     */
    fun checkInvitationCode(code: String) {
        // The reply comes back as CHECK_SIGN_UP_CODE_RESPONSE from the success or error handler.
        // The request event below is raised right after the request is started.
        val msgCheckInvitationCodeReq = MsgCheckInvitationCodeReq()
        msgCheckInvitationCodeReq.setCode(code)
        sendSingleServerRequest(msgCheckInvitationCodeReq)
        // Notify the UI.
        notify(IdentityHandler.IdentityEvent.CHECK_INVITATION_CODE_REQUEST)
    }

    /** Join a community.
     *
     * @param code invitation code.
     */
    fun communityJoin(code: String) {
        // Sent directly, so the reply is handled in onMsgCommunityInvitationResp and no timer or
        // request object tracks it.
        val msgCommunityInvitationReq = MsgCommunityInvitationReq()
        msgCommunityInvitationReq.code = code
        gatewayClientHandler.sendMessage(msgCommunityInvitationReq)
    }

    fun deleteUser() {
        // The outcome arrives in onMsgDeleteUserResp.
        gatewayClientHandler.sendMessage(MsgDeleteUserReq())
    }

    /**
     * Reads login and partner id from settings on every call. The REDIRECT branch in
     * onSingleServerRequestSuccess calls this again after storing the new server address.
     */
    fun getLoginFlow() {
        val msgLoginFlowReq = MsgLoginFlowReq()
        msgLoginFlowReq.login = VeldaLiaSettingsProxy.login()
        msgLoginFlowReq.partnerId = VeldaLiaSettingsProxy.partnerId()
        msgLoginFlowReq.clientVersion = AppConfiguration.getVersionCode()
        sendSingleServerRequest(msgLoginFlowReq)
    }

    fun getResetPasswordCode() {
        val msgPasswordCodeReq = MsgPasswordCodeReq()
        msgPasswordCodeReq.login = VeldaLiaSettingsProxy.login()
        msgPasswordCodeReq.partnerId = VeldaLiaSettingsProxy.partnerId()
        sendSingleServerRequest(msgPasswordCodeReq)
    }

    /**
     * Clears the timer first, then stores the result and notifies. The access token is saved only
     * after notify has been called.
     */
    private fun onMsgChangePasswordResp2(msg: MsgChangePasswordResp2) {
        VeldaLiaLog.i("Received password change response")
        msg.dump()
        // Stop the message response timer if it is still running, and reset it.
        if (messageResponseTimer != null) {
            messageResponseTimer?.stop()
            messageResponseTimer = null
        } else {
            VeldaLiaLog.w("Timer was already disabled, probably because a response was received after the timeout has expired.")
        }
        changePasswordResult = msg.result
        VeldaLiaLog.i("Password change result: " + changePasswordResult.toString() + ".value")
        notify(IdentityHandler.IdentityEvent.CHANGE_PASSWORD_RESPONSE)

        if (msg.result == MsgChangePasswordResp2.Result.SUCCESS) {
            // Update the access token.
            VeldaLiaSettingsProxy.accessToken(msg.accessToken)
        }
    }

    private fun onMsgCommunityInvitationResp(msg: MsgCommunityInvitationResp) {
        val result: CommunityInvitationResult
        // Because result is a val assigned in each branch, this when must cover every enum entry;
        // adding a server result value fails compilation until it is mapped here.
        when (msg.result) {
            MsgCommunityInvitationResp.Result.SUCCESS -> result = CommunityInvitationResult.SUCCESS
            MsgCommunityInvitationResp.Result.INVALID -> result = CommunityInvitationResult.INVALID
            MsgCommunityInvitationResp.Result.UNSUPPORTED_VERSION -> result = CommunityInvitationResult.UNSUPPORTED_VERSION
            MsgCommunityInvitationResp.Result.UNKNOWN, MsgCommunityInvitationResp.Result.BAD_REQUEST, MsgCommunityInvitationResp.Result.INTERNAL_ERROR -> result = CommunityInvitationResult.UNKNOWN
        }// TIMEOUT is not mapped from a server response.

        val communityInvitationResponse = CommunityInvitationResponse(result)
        notify(IdentityHandler.IdentityEvent.COMMUNITY_INVITATION_RESPONSE, communityInvitationResponse)
    }

    /**
     * On SUCCESS it clears the stored user id and change increment to 0, wipes authentication
     * data, turns off auto-login and logs out, in that order. DELETE_USER_RESPONSE is raised for
     * every result and carries the raw message result.
     */
    private fun onMsgDeleteUserResp(msg: MsgDeleteUserResp) {
        // The account has successfully been deleted.
        if (msg.result == MsgDeleteUserResp.Result.SUCCESS) {
            VeldaLiaSettingsProxy.userId(0)
            VeldaLiaSettingsProxy.userChangeInc(0)
            systemStateHandler.clearUserAuthenticationData(true)
            VeldaLiaSettingsProxy.autoLogin(false)
            systemStateHandler.logout()
        }
        val response = msg.result
        notify(IdentityHandler.IdentityEvent.DELETE_USER_RESPONSE, response)
    }

    private fun onMsgPersonalAngelSetListResp(msg: MsgPersonalAngelSetListResp) {
        // Forwards the server's result and userId unchanged; the request id is not used here.
        notify(IdentityHandler.IdentityEvent.PERSONAL_ANGEL_SET_LIST_RESPONSE, msg.result, msg.userId)
    }

    /**
     * Refreshes the cached current user before notifying. The payload is Pair(result,
     * Triple(displayName, phoneNumber, mailAddress)), taken from the reply rather than from the
     * request.
     */
    private fun onMsgUpdateUserResp(msg: MsgUpdateUserResp) {
        // Force refresh of local current user data.
        localDBHandler.forceRefreshCurrentUser()
        // UI event notification.
        val userWrapper = Triple(msg.getDisplayName(), msg.getPhoneNumber(), msg.getMailAddress())
        val response = Pair(MsgUpdateUserResp.Result.fromValue(msg.result), userWrapper)
        notify(IdentityHandler.IdentityEvent.UPDATE_USER_RESPONSE, response)
    }

    /**
     * Login-flow and password-code failures keep the request result code by decoding it through
     * fromValue. Invitation-check and sign-up failures are always reported as TIMEOUT, whatever
     * the actual result was. Other message types raise no event.
     */
    private fun onSingleServerRequestError(result: SingleServerRequest.Result, gatewayClientMessage: GatewayClientMessage) {
        if (gatewayClientMessage is MsgLoginFlowReq) {
            val loginFlowResponse = LoginFlowResponse(LoginResult.fromValue(result.value))
            notify(IdentityHandler.IdentityEvent.LOGIN_FLOW_RESPONSE, loginFlowResponse)
        } else if (gatewayClientMessage is MsgPasswordCodeReq) {
            val passwordCodeResponse = PasswordCodeResponse(PasswordResult.fromValue(result.value))
            notify(IdentityHandler.IdentityEvent.PASSWORD_CODE_RESPONSE, passwordCodeResponse)
        } else if (gatewayClientMessage is MsgCheckInvitationCodeReq) {
            val checkSignUpCodeResponse = CheckSignUpCodeResponse(CheckSignUpCodeResult.TIMEOUT)
            notify(IdentityHandler.IdentityEvent.CHECK_SIGN_UP_CODE_RESPONSE, checkSignUpCodeResponse)
        } else if (gatewayClientMessage is MsgSignUpReq) {
            val signUpResponse = SignUpResponse(SignUpResult.TIMEOUT)
            notify(IdentityHandler.IdentityEvent.SIGN_UP_RESPONSE, signUpResponse)
        } else if (gatewayClientMessage is MsgCommunityInvitationResp) {
            val communityInvitationResponse = CommunityInvitationResponse(CommunityInvitationResult.TIMEOUT)
            notify(IdentityHandler.IdentityEvent.COMMUNITY_INVITATION_RESPONSE, communityInvitationResponse)
        }
    }

    private fun onSingleServerRequestSuccess(gatewayClientMessage: GatewayClientMessage) {
        if (gatewayClientMessage is MsgLoginFlowResp) {
            val msgLoginFlowResp = gatewayClientMessage as MsgLoginFlowResp
            // On REDIRECT it saves the new address, and the port as a string, then sends the
            // login-flow request again; the UI gets no event for the redirect itself.
            if (msgLoginFlowResp.result === MsgLoginFlowResp.Result.REDIRECT) {
                VeldaLiaSettingsProxy.serverAddress(msgLoginFlowResp.redirectUrl)
                VeldaLiaSettingsProxy.serverPort(msgLoginFlowResp.redirectPort.toString())
                getLoginFlow()
            } else {
                // Notify the UI to take action on the received response.
                val destinationTypeList = ArrayList<Pair<Byte, String>>()

                // Flattens each delivery channel into a (type byte, destination) pair for the UI.
                for (destinationType in msgLoginFlowResp.code.channelList) {
                    destinationTypeList.add(Pair(destinationType.type.value, destinationType.destination))
                }

                // Packs the decoded result, the flow type, the code character-type byte, the
                // destinations and the code length into one event payload.
                val loginFlowResponse = LoginFlowResponse(LoginResult.fromValue(msgLoginFlowResp.result.value), msgLoginFlowResp.flowType, msgLoginFlowResp.code.charactersType.value, destinationTypeList, msgLoginFlowResp.code.characterLength)
                notify(IdentityHandler.IdentityEvent.LOGIN_FLOW_RESPONSE, loginFlowResponse)
            }
        } else if (gatewayClientMessage is MsgPasswordCodeResp) {
            val destinationTypeList = ArrayList<Pair<Byte, String>>()
            val msgPasswordCodeResp = gatewayClientMessage as MsgPasswordCodeResp
            for (destinationType in msgPasswordCodeResp.code.channelList) {
                destinationTypeList.add(Pair(destinationType.type.value, destinationType.destination))
            }

            // Same flattening as the login flow, but without a flow type.
            val passwordCodeResponse = PasswordCodeResponse(PasswordResult.fromValue(msgPasswordCodeResp.result.value), msgPasswordCodeResp.code.charactersType.value, destinationTypeList, msgPasswordCodeResp.code.characterLength)
            notify(IdentityHandler.IdentityEvent.PASSWORD_CODE_RESPONSE, passwordCodeResponse)
        } else if (gatewayClientMessage is MsgCheckInvitationCodeResp) {
            val msgCheckInvitationCodeResp = gatewayClientMessage as MsgCheckInvitationCodeResp
            val result: CheckSignUpCodeResult
            when (msgCheckInvitationCodeResp.result) {
                MsgCheckInvitationCodeResp.Result.SUCCESS -> result = CheckSignUpCodeResult.SUCCESS
                MsgCheckInvitationCodeResp.Result.INVALID -> result = CheckSignUpCodeResult.INVALID
                MsgCheckInvitationCodeResp.Result.UNSUPPORTED_VERSION -> result = CheckSignUpCodeResult.UNSUPPORTED_VERSION
                MsgCheckInvitationCodeResp.Result.UNKNOWN, MsgCheckInvitationCodeResp.Result.BAD_REQUEST, MsgCheckInvitationCodeResp.Result.INTERNAL_ERROR -> result = CheckSignUpCodeResult.UNKNOWN
            }
            // Passes the community details from the reply for every mapped result, not only
            // SUCCESS.
            val checkSignUpCodeResponse = CheckSignUpCodeResponse(result, msgCheckInvitationCodeResp.title, msgCheckInvitationCodeResp.description, msgCheckInvitationCodeResp.logo, msgCheckInvitationCodeResp.communityId, msgCheckInvitationCodeResp.fields)
            notify(IdentityHandler.IdentityEvent.CHECK_SIGN_UP_CODE_RESPONSE, checkSignUpCodeResponse)
        } else if (gatewayClientMessage is MsgSignUpResp) {
            val msgSignUpResp = gatewayClientMessage as MsgSignUpResp
            // The server sign-up response gives us the result.
            val result: SignUpResult
            when (msgSignUpResp.result) {
                MsgSignUpResp.Result.SUCCESS -> result = SignUpResult.SUCCESS
                MsgSignUpResp.Result.INVALID -> result = SignUpResult.INVALID
                MsgSignUpResp.Result.UNSUPPORTED_VERSION -> result = SignUpResult.UNSUPPORTED_VERSION
                MsgSignUpResp.Result.UNKNOWN, MsgSignUpResp.Result.BAD_REQUEST, MsgSignUpResp.Result.INTERNAL_ERROR -> result = SignUpResult.UNKNOWN
            }// TIMEOUT is not mapped from a server response.

            // Only a successful sign-up replaces the stored login with the one the server
            // returned.
            if (result == SignUpResult.SUCCESS) {
                // Update the login in the settings.
                VeldaLiaSettingsProxy.login(msgSignUpResp.login)
            }
            // Notify the UI to take action on the received response.
            val destinationTypeList = ArrayList<Pair<Byte, String>>()

            // The code channels are read for every result, including INVALID and UNKNOWN.
            for (destinationType in msgSignUpResp.code.channelList) {
                destinationTypeList.add(Pair(destinationType.type.value, destinationType.destination))
            }

            val signUpResponse = SignUpResponse(result, msgSignUpResp.flowType, msgSignUpResp.code.charactersType.value, destinationTypeList, msgSignUpResp.code.characterLength)
            notify(IdentityHandler.IdentityEvent.SIGN_UP_RESPONSE, signUpResponse)
        }
    }

    private fun sendSingleServerRequest(gatewayClientMessage: GatewayClientMessage) {
        // A new request object is created for each call, with this manager as its listener.
        val singleServerRequest = SingleServerRequest(this, gatewayClientMessage)
        singleServerRequest.start()
    }

    private fun updateUserConfiguration() {
        // Read some settings from the user.
        val user = localDBHandler.getUser(VeldaLiaSettingsProxy.userId(), VeldaLiaSettingsProxy.userChangeInc())
        if (user != null) {
            var metaDataLongValue: Long? = user.getMetaDataLongValue("USER_SIMPLIFIED")
            // A flag is set true only when its metadata is exactly 1; a missing value or 2 both
            // store false.
            VeldaLiaSettingsProxy.simplifiedUser(metaDataLongValue != null && metaDataLongValue == 1.toLong())
            metaDataLongValue = user.getMetaDataLongValue("USER_CRISIS_OBSERVER")
            VeldaLiaSettingsProxy.crisisObserverUser(metaDataLongValue != null && metaDataLongValue == 1.toLong())
        }
    }

    /**
     * Returns false when the gateway refuses the message. In that case the new timer stays
     * assigned but is never started.
     */
    fun sendChangePasswordReq(currentPassword: String, newPassword: String): Boolean {
        VeldaLiaLog.i("Sending change password request")
        val msg = MsgChangePasswordReq2()
        msg.currentPassword = currentPassword
        msg.newPassword = newPassword
        msg.dump()
        // Cancel a previous message response timer if this is the case.
        if (messageResponseTimer != null) {
            VeldaLiaLog.w("Cancelling a timer that was already set, probably because a password change request has been sent whereas a previous request has not yet received a response.")
            messageResponseTimer?.stop()
            messageResponseTimer = null
        }
        // Send a delayed action in case there would be no response.
        messageResponseTimer = LightweightTimer(RESPONSE_TIMEOUT_MS) { handlePasswordChangeTimeout(this) }
        // Send the message
        if (!gatewayClientHandler.sendMessage(msg)) {
            return false
        }
        // Start the timer only if the message was sent.
        messageResponseTimer?.start()
        return true
    }

    fun setPersonalAngelList(protectedUserId: Int, personalAngelIdList: List<Int>) {
        // Increment the request id.
        personalAngelListSetRequestId++
        val msgPersonalAngelSetListReq = MsgPersonalAngelSetListReq()
        msgPersonalAngelSetListReq.userId = protectedUserId
        // toMutableList makes a new list, so later changes to the caller's list do not alter the
        // message.
        msgPersonalAngelSetListReq.personalAngelIdList = personalAngelIdList.toMutableList()
        msgPersonalAngelSetListReq.requestId = personalAngelListSetRequestId
        gatewayClientHandler.sendMessage(msgPersonalAngelSetListReq)
    }

    /**
     * The reply becomes SIGN_UP_RESPONSE from either the success handler or the error handler (as
     * TIMEOUT).
     */
    fun signUp(code: String, firstName: String, lastName: String, email: String, phoneNumber: String) {
        val msgSignUpReq = MsgSignUpReq()
        msgSignUpReq.code = code
        msgSignUpReq.firstName = firstName
        msgSignUpReq.lastName = lastName
        msgSignUpReq.email = email
        msgSignUpReq.phoneNumber = phoneNumber
        sendSingleServerRequest(msgSignUpReq)
    }

    /**
     * Sent directly; onMsgUpdateUserResp refreshes the local user and echoes the values the server
     * returned.
     */
    fun updateUser(displayName: String, phoneNumber: String, mailAddress: String) {
        val msgUpdateUserReq = MsgUpdateUserReq()
        msgUpdateUserReq.setDisplayName(displayName)
        msgUpdateUserReq.setPhoneNumber(phoneNumber)
        msgUpdateUserReq.setMailAddress(mailAddress)
        gatewayClientHandler.sendMessage(msgUpdateUserReq)
    }
}

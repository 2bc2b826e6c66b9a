/*
 * Frames gateway messages in a fixed 22-byte header and turns received frames back into typed
 * message objects. readBuffer checks the header (version 3, a declared length of at least 22,
 * enough bytes for the body) and stores the service and message ids. It then has createMessage
 * pick a concrete message class, lets that object parse its body from a private copy, and stamps
 * the header's exchange, originator and destinator values onto it. writeBuffer goes the other way:
 * it writes the header from the object held in message, then lets AbsMsgUp subclasses append their
 * body. Assigning message keeps serviceId and messageId in step with it, so one envelope describes
 * one message at a time.
 */
package com.veldalia.gtwinterface

import valuedump.DumpValueFormatter

import com.veldalia.gtwinterface.MessageIds.Message
import com.veldalia.gtwinterface.MessageIds.Service
import com.veldalia.gtwinterface.messages.AbsMsgDown
import com.veldalia.gtwinterface.messages.AbsMsgUp
import com.veldalia.gtwinterface.messages.call.MsgTxFrameInd
import com.veldalia.gtwinterface.messages.call.MsgTxOffInd2
import com.veldalia.gtwinterface.messages.call.MsgTxOffResp
import com.veldalia.gtwinterface.messages.call.MsgTxOnInd2
import com.veldalia.gtwinterface.messages.call.MsgTxOnResp2
import com.veldalia.gtwinterface.messages.call.MsgTxReportInd
import com.veldalia.gtwinterface.messages.connection.MsgAuthenticationResp
import com.veldalia.gtwinterface.messages.connection.MsgChangePasswordResp2
import com.veldalia.gtwinterface.messages.connection.MsgCheckInvitationCodeResp
import com.veldalia.gtwinterface.messages.connection.MsgCommunityInvitationResp
import com.veldalia.gtwinterface.messages.connection.MsgCreateUserResp2
import com.veldalia.gtwinterface.messages.connection.MsgDeleteUserResp
import com.veldalia.gtwinterface.messages.connection.MsgDeviceCodeResp
import com.veldalia.gtwinterface.messages.connection.MsgKeepAliveInd
import com.veldalia.gtwinterface.messages.connection.MsgLoginFlowResp
import com.veldalia.gtwinterface.messages.connection.MsgLoginResp2
import com.veldalia.gtwinterface.messages.connection.MsgLogoutResp
import com.veldalia.gtwinterface.messages.connection.MsgPasswordCodeResp
import com.veldalia.gtwinterface.messages.connection.MsgSignUpResp
import com.veldalia.gtwinterface.messages.connection.MsgUpdateUserPropertyResp
import com.veldalia.gtwinterface.messages.connection.MsgUpdateUserResp
import com.veldalia.gtwinterface.messages.crisis.MsgCrisisActionResp
import com.veldalia.gtwinterface.messages.crisis.MsgCrisisBroadcastEmailActionResp
import com.veldalia.gtwinterface.messages.crisis.MsgCrisisBroadcastSmsActionResp
import com.veldalia.gtwinterface.messages.crisis.MsgCrisisCallContactResp
import com.veldalia.gtwinterface.messages.crisis.MsgCrisisSelectActionResp
import com.veldalia.gtwinterface.messages.crisis.MsgCrisisSendEmailActionResp
import com.veldalia.gtwinterface.messages.crisis.MsgCrisisSendSmsActionResp
import com.veldalia.gtwinterface.messages.crisis.MsgCrisisStartCrisisActionResp
import com.veldalia.gtwinterface.messages.crisis.MsgCrisisStartResp
import com.veldalia.gtwinterface.messages.crisis.MsgCrisisStopResp
import com.veldalia.gtwinterface.messages.crisis.MsgCrisisTextInputActionResp
import com.veldalia.gtwinterface.messages.crisis.MsgCrisisUserStatusResp
import com.veldalia.gtwinterface.messages.crisis.MsgFollowUpReportInd
import com.veldalia.gtwinterface.messages.crisis.MsgFollowUpUpdateFieldResp
import com.veldalia.gtwinterface.messages.crisis.MsgHttpStartResp
import com.veldalia.gtwinterface.messages.crisis.MsgInviteGroupResp
import com.veldalia.gtwinterface.messages.crisis.MsgInviteGuestsResp
import com.veldalia.gtwinterface.messages.event.MsgEventListResp2
import com.veldalia.gtwinterface.messages.event.MsgEventMediaInd2
import com.veldalia.gtwinterface.messages.event.MsgEventMediaResp2
import com.veldalia.gtwinterface.messages.event.MsgEventMediaUploadCancelResp
import com.veldalia.gtwinterface.messages.event.MsgEventMediaUploadCreateResp
import com.veldalia.gtwinterface.messages.event.MsgEventMediaUploadDataResp
import com.veldalia.gtwinterface.messages.event.MsgEventMediaUploadResumeResp
import com.veldalia.gtwinterface.messages.event.MsgEventNotifInd2
import com.veldalia.gtwinterface.messages.event.MsgEventRemoveResp
import com.veldalia.gtwinterface.messages.event.MsgRegKeyResp
import com.veldalia.gtwinterface.messages.event.MsgSDSResp
import com.veldalia.gtwinterface.messages.incident.MsgIncidentCreateResp
import com.veldalia.gtwinterface.messages.miscellaneous.MsgClientLogResp
import com.veldalia.gtwinterface.messages.sos.MsgEmergencyStateStartReq
import com.veldalia.gtwinterface.messages.sos.MsgEmergencyStateStartResp
import com.veldalia.gtwinterface.messages.sos.MsgEmergencyStateStopReq
import com.veldalia.gtwinterface.messages.sos.MsgEmergencyStateStopResp
import com.veldalia.gtwinterface.messages.sos.MsgSOSFrameInd
import com.veldalia.gtwinterface.messages.sos.MsgSOSFrameResp
import com.veldalia.gtwinterface.messages.sos.MsgSOSJoinResp
import com.veldalia.gtwinterface.messages.sos.MsgSOSRegisterResp
import com.veldalia.gtwinterface.messages.sos.MsgSOSReportInd
import com.veldalia.gtwinterface.messages.sos.MsgSOSScheduleCancelResp
import com.veldalia.gtwinterface.messages.sos.MsgSOSScheduleResp
import com.veldalia.gtwinterface.messages.sos.MsgSOSSendAlertAudioByEMailResp
import com.veldalia.gtwinterface.messages.sos.MsgSOSSendReportActionResp
import com.veldalia.gtwinterface.messages.sos.MsgSOSStartResp
import com.veldalia.gtwinterface.messages.survey.MsgSurveyAnswerInd
import com.veldalia.gtwinterface.messages.survey.MsgSurveyAnswerResp
import com.veldalia.gtwinterface.messages.survey.MsgSurveyMissingAnswerResp
import com.veldalia.gtwinterface.messages.survey.MsgSurveyReportInd
import com.veldalia.gtwinterface.messages.survey.MsgSurveyStartResp
import com.veldalia.gtwinterface.messages.survey.MsgSurveyStopResp
import com.veldalia.gtwinterface.messages.team.MsgClientLogCollectionResp
import com.veldalia.gtwinterface.messages.team.MsgGetBeaconResp
import com.veldalia.gtwinterface.messages.team.MsgGetDBObjectResp
import com.veldalia.gtwinterface.messages.team.MsgGetGroupMembersResp
import com.veldalia.gtwinterface.messages.team.MsgGetMyAlertRulesResponderStatusResp2
import com.veldalia.gtwinterface.messages.team.MsgGetMyCommunityListResp
import com.veldalia.gtwinterface.messages.team.MsgGetMySecurityRulesResp3
import com.veldalia.gtwinterface.messages.team.MsgPersonalAngelSetListResp
import com.veldalia.gtwinterface.messages.team.MsgSetGroupMembershipResp
import com.veldalia.gtwinterface.messages.team.MsgUpdateActiveAlertRuleResp
import com.veldalia.gtwinterface.messages.team.MsgUpdateBeaconResp
import com.veldalia.gtwinterface.messages.textmemo.MsgSosCreateTextMemoReq
import com.veldalia.gtwinterface.messages.textmemo.MsgSosCreateTextMemoResp
import com.veldalia.gtwinterface.messages.tracking.MsgCheckpointResp
import com.veldalia.gtwinterface.messages.tracking.MsgTrackingResp
import com.veldalia.utils.VeldaLiaLog

import java.nio.Buffer
import java.nio.BufferUnderflowException
import java.nio.ByteBuffer

class GatewayClientEnvelope {
    companion object {
        /**
         * Header size in bytes, matching the write order: 2 (leading short) + 1 (version) + 4
         * (length) + 1 (direction) + 4 (exchangeId) + 1 (serviceId) + 1 (messageId) + 4
         * (originator) + 4 (destinator) = 22; the wire length field counts this header plus the
         * body.
         */
        private const val ENVELOPE_LENGTH = 22
    }

    /**
     * Total frame length, header included, taken from the wire in readBuffer or computed in
     * writeBuffer; it sizes the body copy on read and is shown by dump.
     */
    private var messageLength = 0
    /**
     * Set from the decoded header in readBuffer or copied from an assigned message; createMessage
     * dispatches on this, so it must be set before that call, and a null value sends dispatch to
     * the error branch.
     */
    var serviceId: MessageIds.Service? = null
    var messageId: MessageIds.Message? = null
    /**
     * The setter copies the ids from the new message, so assigning null (as clear does, or as
     * readBuffer does when no class matches) also resets serviceId and messageId to null.
     */
    var message: GatewayClientMessage? = null
        set(message) {
            field = message
            this.serviceId = message?.serviceId
            this.messageId = message?.messageId
        }

    /**
     * Creates a gateway client message according to the current serviceId and messageId
     *
     * @return the created message, or null if the serviceId/messageId pair is unknown
     */
    private fun createMessage(): GatewayClientMessage? {
        // Two-level dispatch: the service picks a group, then the message id picks a class, and
        // each call returns a new, empty instance. Any message id not listed under its service,
        // and a null service, go to createNullMessage. Because every branch returns, a new Service
        // constant must get a branch here, or the function no longer compiles for lack of a
        // return.
        when (serviceId) {
            Service.SVC_CONNECTION -> when (messageId) {
                Message.MSG_KEEP_ALIVE_IND -> return MsgKeepAliveInd()
                Message.MSG_LOGIN_RESP_2 -> return MsgLoginResp2()
                Message.MSG_LOGOUT_RESP -> return MsgLogoutResp()
                Message.MSG_UPDATE_USER_PROPERTY_RESP -> return MsgUpdateUserPropertyResp()
                Message.MSG_UPDATE_USER_RESP -> return MsgUpdateUserResp()
                Message.MSG_DELETE_USER_RESP -> return MsgDeleteUserResp()
                Message.MSG_AUTHENTICATION_RESP -> return MsgAuthenticationResp()
                Message.MSG_CHANGE_PASSWORD_RESP2 -> return MsgChangePasswordResp2()
                Message.MSG_CREATE_USER_RESP2 -> return MsgCreateUserResp2()
                Message.MSG_LOGIN_FLOW_RESP -> return MsgLoginFlowResp()
                Message.MSG_PASSWORD_CODE_RESP -> return MsgPasswordCodeResp()
                Message.MSG_CHECK_INVITATION_CODE_RESP -> return MsgCheckInvitationCodeResp()
                Message.MSG_COMMUNITY_INVITATION_RESP -> return MsgCommunityInvitationResp()
                Message.MSG_SIGN_UP_RESP -> return MsgSignUpResp()
                Message.MSG_DEVICE_CODE_AUTHENT_RESP -> return MsgDeviceCodeResp()
                else -> return createNullMessage()
            }
            Service.SVC_TEAM_MNGT -> when (messageId) {
                Message.MSG_GET_COMMLIST_RESP -> return MsgGetMyCommunityListResp()
                Message.MSG_GET_DBOBJECT_RESP -> return MsgGetDBObjectResp()
                Message.MSG_SET_GROUPMEMBER_RESP -> return MsgSetGroupMembershipResp()
                Message.MSG_PERSONALANGEL_SETLIST_RESP -> return MsgPersonalAngelSetListResp()
                Message.MSG_GET_SECURITYRULES_RESP_3 -> return MsgGetMySecurityRulesResp3()
                Message.MSG_UPDATE_ACTIVE_ALERT_RULE_RESP -> return MsgUpdateActiveAlertRuleResp()
                Message.MSG_GET_ALERTRULES_RESPSTATUS_RESP2 -> return MsgGetMyAlertRulesResponderStatusResp2()
                Message.MSG_GET_GROUP_MEMBERS_RESP -> return MsgGetGroupMembersResp()
                Message.MSG_CLIENT_LOG_COLLECTION_RESP -> return MsgClientLogCollectionResp()
                Message.MSG_GET_BEACON_RESP -> return MsgGetBeaconResp()
                Message.MSG_UPDATE_BEACON_RESP -> return MsgUpdateBeaconResp()
                else -> return createNullMessage()
            }
            Service.SVC_MISCELLANEOUS -> when (messageId) {
                Message.MSG_CLIENT_LOG_RESP -> return MsgClientLogResp()
                else -> return createNullMessage()
            }
            Service.SVC_CALL_MNGT -> when (messageId) {
                Message.MSG_TX_ON_RESP2 -> return MsgTxOnResp2()
                Message.MSG_TX_OFF_RESP -> return MsgTxOffResp()
                Message.MSG_TX_ON_IND2 -> return MsgTxOnInd2()
                Message.MSG_TX_OFF_IND2 -> return MsgTxOffInd2()
                Message.MSG_TX_REPORT_IND -> return MsgTxReportInd()
                Message.MSG_TX_FRAME_IND -> return MsgTxFrameInd()
                else -> return createNullMessage()
            }
            Service.SVC_EVENT_MNGT -> when (messageId) {
                Message.MSG_SDS_RESP -> return MsgSDSResp()
                Message.MSG_REGKEY_RESP -> return MsgRegKeyResp()
                Message.MSG_EVENT_REMOVE_RESP -> return MsgEventRemoveResp()
                Message.MSG_EVENT_MEDIA_UPLOAD_CREATE_RESP -> return MsgEventMediaUploadCreateResp()
                Message.MSG_EVENT_MEDIA_UPLOAD_DATA_RESP -> return MsgEventMediaUploadDataResp()
                Message.MSG_EVENT_MEDIA_UPLOAD_RESUME_RESP -> return MsgEventMediaUploadResumeResp()
                Message.MSG_EVENT_LIST_RESP_2 -> return MsgEventListResp2()
                Message.MSG_EVENT_NOTIF_IND_2 -> return MsgEventNotifInd2()
                Message.MSG_EVENT_MEDIA_RESP_2 -> return MsgEventMediaResp2()
                Message.MSG_EVENT_MEDIA_IND_2 -> return MsgEventMediaInd2()
                Message.MSG_EVENT_MEDIA_UPLOAD_CANCEL_RESP -> return MsgEventMediaUploadCancelResp()
                else -> return createNullMessage()
            }
            Service.SVC_SOS_MNGT -> when (messageId) {
                Message.MSG_SOS_START_RESP -> return MsgSOSStartResp()
                Message.MSG_SOS_FRAME_RESP -> return MsgSOSFrameResp()
                Message.MSG_SOS_FRAME_IND -> return MsgSOSFrameInd()
                Message.MSG_SOS_REGISTER_RESP -> return MsgSOSRegisterResp()
                Message.MSG_SOS_REPORT_IND -> return MsgSOSReportInd()
                Message.MSG_SOS_JOIN_RESP -> return MsgSOSJoinResp()
                Message.MSG_SOS_SEND_ALERT_AUDIO_BY_EMAIL_RESP -> return MsgSOSSendAlertAudioByEMailResp()
                Message.MSG_SOS_SCHEDULE_RESP -> return MsgSOSScheduleResp()
                Message.MSG_SOS_SCHEDULE_CANCEL_RESP -> return MsgSOSScheduleCancelResp()
                Message.MSG_SOS_SEND_REPORT_ACTION_RESP -> return MsgSOSSendReportActionResp()
                // Request-named classes are also listed here; readBuffer parses a body only when
                // the created object is an AbsMsgDown, so whether these get their body read
                // depends on their class.
                Message.MSG_EMERGENCY_STATE_START_REQ -> return MsgEmergencyStateStartReq()
                Message.MSG_EMERGENCY_STATE_START_RESP -> return MsgEmergencyStateStartResp()
                Message.MSG_EMERGENCY_STATE_STOP_REQ -> return MsgEmergencyStateStopReq()
                Message.MSG_EMERGENCY_STATE_STOP_RESP -> return MsgEmergencyStateStopResp()
                Message.MSG_SOS_CREATE_TEXT_MEMO_REQ -> return MsgSosCreateTextMemoReq()
                Message.MSG_SOS_CREATE_TEXT_MEMO_RESP -> return MsgSosCreateTextMemoResp()
                else -> return createNullMessage()
            }
            Service.SVC_CRISIS_MNGT -> when (messageId) {
                Message.MSG_CRISIS_START_RESP -> return MsgCrisisStartResp()
                Message.MSG_CRISIS_STOP_RESP -> return MsgCrisisStopResp()
                Message.MSG_CRISIS_ACTION_RESP -> return MsgCrisisActionResp()
                Message.MSG_CRISIS_INVITE_GROUP_RESP -> return MsgInviteGroupResp()
                Message.MSG_FOLLOWUP_UPDATE_FIELD_RESP -> return MsgFollowUpUpdateFieldResp()
                Message.MSG_FOLLOWUP_REPORT_IND -> return MsgFollowUpReportInd()
                Message.MSG_CRISIS_START_CRISIS_ACTION_RESP -> return MsgCrisisStartCrisisActionResp()
                Message.MSG_CRISIS_SEND_EMAIL_ACTION_RESP -> return MsgCrisisSendEmailActionResp()
                Message.MSG_CRISIS_INVITE_GUESTS_RESP -> return MsgInviteGuestsResp()
                Message.MSG_CRISIS_BROADCAST_SMS_ACTION_RESP -> return MsgCrisisBroadcastSmsActionResp()
                Message.MSG_CRISIS_BROADCAST_EMAIL_ACTION_RESP -> return MsgCrisisBroadcastEmailActionResp()
                Message.MSG_CRISIS_SEND_SMS_ACTION_RESP -> return MsgCrisisSendSmsActionResp()
                Message.MSG_CRISIS_USER_STATUS_RESP -> return MsgCrisisUserStatusResp()
                Message.MSG_CRISIS_TEXT_INPUT_ACTION_RESP -> return MsgCrisisTextInputActionResp()
                Message.MSG_CRISIS_SELECT_ACTION_RESP -> return MsgCrisisSelectActionResp()
                Message.MSG_CRISIS_CALL_CONTACT_RESP -> return MsgCrisisCallContactResp()
                Message.MSG_CRISIS_HTTP_START_RESP -> return MsgHttpStartResp()
                else -> return createNullMessage()
            }
            Service.SVC_SURVEY_MNGT -> when (messageId) {
                Message.MSG_SURVEY_START_RESP -> return MsgSurveyStartResp()
                Message.MSG_SURVEY_STOP_RESP -> return MsgSurveyStopResp()
                Message.MSG_SURVEY_ANSWER_RESP -> return MsgSurveyAnswerResp()
                Message.MSG_SURVEY_ANSWER_IND -> return MsgSurveyAnswerInd()
                Message.MSG_SURVEY_MISSING_ANSWER_RESP -> return MsgSurveyMissingAnswerResp()
                Message.MSG_SURVEY_REPORT_IND -> return MsgSurveyReportInd()
                else -> return createNullMessage()
            }
            Service.SVC_INCIDENT_MNGT -> when (messageId) {
                Message.MSG_INCIDENT_CREATE_RESP -> return MsgIncidentCreateResp()
                else -> return createNullMessage()
            }
            Service.SVC_TRACKING -> when (messageId) {
                Message.MSG_TRACKING_RESP -> return MsgTrackingResp()
                Message.MSG_CHECKPOINT_RESP -> return MsgCheckpointResp()
                else -> return createNullMessage()
            }
            null -> return createNullMessage()
        }
    }

    /**
     * Logs the unmatched pair while serviceId and messageId still hold the decoded values, because
     * the message setter runs only after createMessage returns; readBuffer turns the null result
     * into a DATA_FORMAT_ERROR.
     */
    private fun createNullMessage(): GatewayClientMessage? {
        VeldaLiaLog.e("createMessage - Error : unknown serviceId/messageId (${serviceId}, ${messageId})")
        return null
    }

    /**
     * Verbose trace of the header; exchangeId, originator and destinator are read from the message
     * object, so they print as null when no message is set.
     */
    private fun dump() {
        VeldaLiaLog.v("Gateway Envelope:")
        DumpValueFormatter.logValue("- length: ", messageLength)
        VeldaLiaLog.v("- exchangeId: ${message?.exchangeId}")
        VeldaLiaLog.v("- serviceId/MessageId: $serviceId/$messageId")
        VeldaLiaLog.v("- originator/destinator: ${message?.originator}/${message?.destinator}")
        if (message != null) {
            VeldaLiaLog.v("- Message:")
            message?.dump()
        }
    }

    /**
     * Resets the ids and the message; messageLength is left at its last value, which only affects
     * what dump prints.
     */
    fun clear() {
        this.serviceId = null
        this.messageId = null
        this.message = null
    }

    /**
     * Header size plus body size, e.g. a 10-byte body gives 32; this is the same value writeBuffer
     * puts in the length field, and it is 22 when no message is set.
     */
    fun length(): Int {
        var length = ENVELOPE_LENGTH
        if (message != null)
            length += message!!.length()
        return length
    }

    /**
     * decodes a gateway message in a bytebuffer. If decoding is
     * successful, the message is available with : [message]
     *
     * @throws GatewayClientException if the buffer does not hold a complete and valid message
     */
    @Throws(GatewayClientException::class)
    fun readBuffer(bufferToRead: ByteBuffer) {

        // minimal size reached ?
        if (bufferToRead.remaining() < ENVELOPE_LENGTH) {
            // Nothing has been read yet, so the buffer position is unchanged and the caller can
            // retry once more bytes arrive.
            throw GatewayClientException(GatewayClientException.GatewayClientExceptionError.NOT_ENOUGH_DATA_IN_BUFFER)
        }

        // The two leading bytes are skipped without a check; writeBuffer always writes zero here.
        bufferToRead.getShort()
        val version = bufferToRead.get()
        // Only interface version 3 is accepted. On this throw, and on the length check below, the
        // bytes already read stay consumed; only the short-body case further down rewinds.
        if (version != (3).toByte()) {
            VeldaLiaLog.e("ReadBuffer - unexpected interface version, version= $version")
            throw GatewayClientException(GatewayClientException.GatewayClientExceptionError.DATA_FORMAT_ERROR)
        }

        messageLength = bufferToRead.int
        // The length includes the header, so anything under 22 cannot be a frame; exactly 22 means
        // an empty body.
        if (messageLength < ENVELOPE_LENGTH) {
            VeldaLiaLog.e("ReadBuffer - invalid message length, length= $messageLength")
            throw GatewayClientException(GatewayClientException.GatewayClientExceptionError.DATA_FORMAT_ERROR)
        }
        // Direction byte read and dropped; on the write side it comes from the message.
        bufferToRead.get() // direction is not used
        val exchangeId = bufferToRead.int
        // Ids are stored in the fields right away because createMessage reads them from there, not
        // from locals.
        val serviceId = MessageIds.Service.getFromServiceId(bufferToRead.get())
        this.serviceId = serviceId
        val messageId = MessageIds.Message.getFromServiceMessageId(serviceId, bufferToRead.get())
        this.messageId = messageId
        // Kept in locals and applied to the message only after its body parses.
        val originator = bufferToRead.int
        val destinator = bufferToRead.int

        // check if there is enough data for the full message
        if (bufferToRead.remaining() < messageLength - ENVELOPE_LENGTH) {
            (bufferToRead as Buffer).position(bufferToRead.position() - ENVELOPE_LENGTH)
            // The position is moved back by the 22 header bytes to the frame start, so a partial
            // frame is left whole for the next attempt. For example, a declared length of 40 needs
            // 18 body bytes; with 10 remaining after the header, the buffer is rewound and
            // NOT_ENOUGH_DATA_IN_BUFFER is thrown.
            throw GatewayClientException(GatewayClientException.GatewayClientExceptionError.NOT_ENOUGH_DATA_IN_BUFFER)
        }

        // Read the message
        val messageData = ByteArray(messageLength - ENVELOPE_LENGTH)
        // Read in a bytearray to avoid corruption of the byte buffer in case of not enough data
        bufferToRead.get(messageData)

        // create message
        this.message = createMessage()
        // From here on the whole frame has been consumed from bufferToRead, so the failures below
        // leave the buffer at the start of the next frame.
        if (this.message != null) {
            // Only AbsMsgDown instances parse a body and receive the header fields; any other
            // matched type is kept with its defaults and the body bytes are discarded.
            if (this.message is AbsMsgDown) {
                // The body is parsed from a new buffer wrapped around the copy, so a parser that
                // reads past its declared length hits BufferUnderflowException inside this frame
                // instead of reading into the next one.
                try {
                    (this.message as AbsMsgDown).readBuffer(ByteBuffer.wrap(messageData))
                } catch (e: BufferUnderflowException) {
                    VeldaLiaLog.e("Not enough data in message. serviceId : ${this.serviceId}, messageId : ${this.messageId}")
                    // The ids are reported to the manager before the exception is raised, so that
                    // notice is sent even though readBuffer then fails.
                    GatewayClientManager.get().sendNotEnoughDataException(this.serviceId, this.messageId)
                    throw GatewayClientException(GatewayClientException.GatewayClientExceptionError.NOT_ENOUGH_DATA_IN_MESSAGE, "serviceId: ${this.serviceId}, messageId: ${this.messageId}")
                }
                // Set only after a successful parse, so a message that failed to parse never
                // carries these header values.
                this.message!!.exchangeId = exchangeId
                this.message!!.originator = originator
                this.message!!.destinator = destinator
            }
        } else {
            VeldaLiaLog.e("Invalid Type of message received. serviceId : ${this.serviceId}, messageId : ${this.messageId}")
            throw GatewayClientException(GatewayClientException.GatewayClientExceptionError.DATA_FORMAT_ERROR, "invalid type of message")
        }

        // Trace is logged only after a fully successful decode.
        dump()
    }

    /**
     * encodes a gateway message in a bytebuffer
     */
    fun writeBuffer(bufferToWrite: ByteBuffer) {
        // Local copy allows a smart cast for the rest of the method.
        val msg = this.message

        if (msg != null) {
            // Recomputed from the message on every call, so the length field always matches the
            // current body size. The target buffer needs at least this many bytes remaining, or
            // ByteBuffer put calls throw BufferOverflowException partway through the header or
            // body.
            messageLength = ENVELOPE_LENGTH + msg.length()

            // Header fields are written in the exact order readBuffer reads them; the leading
            // short is always zero and is ignored on read.
            bufferToWrite.putShort(0.toShort())
            // Version 3, the only version readBuffer accepts.
            bufferToWrite.put(3.toByte())
            bufferToWrite.putInt(messageLength)
            // Direction comes from the message; the read side skips this byte.
            bufferToWrite.put(msg.direction)
            bufferToWrite.putInt(msg.exchangeId)
            // Ids are taken from the message rather than the envelope fields; the message setter
            // keeps the two in step.
            bufferToWrite.put(msg.serviceId.serviceId)
            bufferToWrite.put(msg.messageId.messageId)
            bufferToWrite.putInt(msg.originator)
            bufferToWrite.putInt(msg.destinator)

            // Only AbsMsgUp subclasses write a body. For other types just the header is written,
            // while the length field still includes msg.length().
            if (msg is AbsMsgUp) {
                msg.writeBuffer(bufferToWrite)
            }
            dump()
        } else {
            // Nothing is written and no exception is thrown, so the caller's buffer position is
            // unchanged.
            VeldaLiaLog.e("WriteBuffer - Error : The message to send is not set")
        }
    }
}

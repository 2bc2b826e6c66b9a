/*
 * Decodes the reply to a send-report-action request. readBuffer reads a one-byte result code, then
 * a 4-byte item id, then an 8-byte context id, and the getters return them. Until readBuffer runs,
 * the result is UNKNOWN and both ids are 0.
 */
package com.veldalia.gtwinterface.messages.sos;

import logtext.LogTextBuilder;

import app.serialization.AppendHelper;

import logging.LongValueLogger;

import com.veldalia.gtwinterface.MessageIds;
import com.veldalia.gtwinterface.messages.AbsMsgResp;
import com.veldalia.utils.VeldaLiaLog;

import java.nio.ByteBuffer;

public class MsgSOSSendReportActionResp extends AbsMsgResp {
    
    public enum SendReportActionResult {
        SEND_REPORT_ACTION_RESULT_UNDEFINED((byte) 0x00),
        SEND_REPORT_ACTION_RESULT_SUCCESS((byte) 0x01),
        SEND_REPORT_ACTION_RESULT_UNAUTHORIZED((byte) 0x02),
        SEND_REPORT_ACTION_RESULT_DBERROR((byte) 0x03),
        SEND_REPORT_ACTION_RESULT_DBUNAVAILABLE((byte) 0x04),
        SEND_REPORT_ACTION_RESULT_UNKNOWNCTX((byte) 0x05),
        SEND_REPORT_ACTION_RESULT_ALREADYRUNNING((byte) 0x06),
        SEND_REPORT_ACTION_RESULT_NOT_SENT((byte) 0x07),
        SEND_REPORT_ACTION_RESULT_INVALID_NORECIPIENT((byte) 0x08),

        SEND_REPORT_ACTION_RESULT_UNKNOWN((byte) 0x64);

        /**
         * Scans in declaration order. For example, 0x05 gives UNKNOWNCTX and 0x08 gives
         * INVALID_NORECIPIENT, while any byte outside 0x00 to 0x08 and 0x64 gives UNKNOWN.
         */
        public static SendReportActionResult fromId(byte id) {
            for (SendReportActionResult r : SendReportActionResult.values()) {
                if (r.resultId == id) {
                    return r;
                }
            }
            return SEND_REPORT_ACTION_RESULT_UNKNOWN;
        }

        /**
         * This is the byte fromId matches. The same numbers mean different outcomes in the other
         * reply enums: 0x02 is UNAUTHORIZED here but DBERROR in the schedule replies.
         */
        private byte resultId;

        SendReportActionResult(byte id) {
            this.resultId = id;
        }
    }

    private SendReportActionResult mResult;
    private int mItemId;
    private long mSosCtxId;

    public MsgSOSSendReportActionResp() {
        super();
        this.mResult = SendReportActionResult.SEND_REPORT_ACTION_RESULT_UNKNOWN;
        this.mItemId = 0;
        this.mSosCtxId = 0L;
        this.serviceId = MessageIds.Service.SVC_SOS_MNGT;
        this.messageId = MessageIds.Message.MSG_SOS_SEND_REPORT_ACTION_RESP;
    }

    @Override
    public void dump() {
        VeldaLiaLog.v(LogTextBuilder.buildHeader("    MsgSOSSendReportActionResp :", "    - result            : ").append(mResult).toString());
        LongValueLogger.logLong(AppendHelper.appendInt(new StringBuilder("    - Item Id           : "), mItemId, "    - SOS Context Id    : "), mSosCtxId);
    }

    public int itemId() {
        return mItemId;
    }

    @Override
    public int length() {
        return 20;
    }

    @Override
    public void readBuffer(ByteBuffer message) {
        // The read order is fixed: 1 byte for the result, 4 bytes for the item id, then 8 bytes
        // for the context id. Reordering these reads would misplace every field.
        mResult = SendReportActionResult.fromId(message.get());
        mItemId = message.getInt();
        mSosCtxId = message.getLong();
    }

    public SendReportActionResult result() {
        return mResult;
    }

    public long sosCtxId() {
        return mSosCtxId;
    }


}

/*
 * Decodes the reply to a schedule-cancel request. readBuffer takes one byte from the buffer and
 * maps it through SosScheduleCancelResult.fromId into mResult. result() returns that value and
 * dump logs it.
 */
package com.veldalia.gtwinterface.messages.sos;

import logtext.LogTextBuilder;

import com.veldalia.gtwinterface.MessageIds;
import com.veldalia.gtwinterface.messages.AbsMsgResp;
import com.veldalia.utils.VeldaLiaLog;

import java.nio.ByteBuffer;

public class MsgSOSScheduleCancelResp extends AbsMsgResp {

    public enum SosScheduleCancelResult {
        SOS_SCHEDULE_CANCEL_RESULT_UNDEFINED((byte) 0x00),
        SOS_SCHEDULE_CANCEL_RESULT_SUCCESS((byte) 0x01),
        SOS_SCHEDULE_CANCEL_RESULT_DBERROR((byte) 0x02),
        SOS_SCHEDULE_CANCEL_RESULT_NOTFOUND((byte) 0x03),
        SOS_SCHEDULE_CANCEL_RESULT_UNAUTHORIZED((byte) 0x04),

        SOS_SCHEDULE_CANCEL_RESULT_UNKNOWN((byte) 0x64);

        /**
         * Scans values() in declaration order and returns the first constant whose byte matches.
         * For example, 0x03 gives NOTFOUND, while any byte not listed, such as 0x09, falls back to
         * UNKNOWN instead of throwing.
         */
        public static SosScheduleCancelResult fromId(byte id) {
            for (SosScheduleCancelResult r : SosScheduleCancelResult.values()) {
                if (r.resultId == id) {
                    return r;
                }
            }
            return SOS_SCHEDULE_CANCEL_RESULT_UNKNOWN;
        }

        private byte resultId;

        SosScheduleCancelResult(byte id) {
            this.resultId = id;
        }
    }

    private SosScheduleCancelResult mResult;

    public MsgSOSScheduleCancelResp() {
        super();
        // Starts as UNKNOWN rather than UNDEFINED, so a response that was never read reports the
        // same value as an unrecognised byte.
        this.mResult = SosScheduleCancelResult.SOS_SCHEDULE_CANCEL_RESULT_UNKNOWN;
        this.serviceId = MessageIds.Service.SVC_SOS_MNGT;
        this.messageId = MessageIds.Message.MSG_SOS_SCHEDULE_CANCEL_RESP;
    }

    @Override
    public void dump() {
        VeldaLiaLog.v(LogTextBuilder.buildHeader("    MsgSOSScheduleCancelResp :", "    - result            : ").append(mResult).toString());
    }

    @Override
    public int length() {
        return 8;
    }

    @Override
    public void readBuffer(ByteBuffer message) {
        // Consumes exactly one byte and moves the buffer position forward by one.
        mResult = SosScheduleCancelResult.fromId(message.get());
    }

    public SosScheduleCancelResult result() {
        return mResult;
    }

}

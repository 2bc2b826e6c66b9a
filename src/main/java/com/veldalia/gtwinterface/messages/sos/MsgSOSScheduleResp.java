/*
 * Decodes the reply to an SOS schedule request. readBuffer reads one byte and maps it through
 * SosScheduleResult.fromId into mResult, which result() returns and dump logs. Before readBuffer
 * runs, the result is UNKNOWN.
 */
package com.veldalia.gtwinterface.messages.sos;

import logtext.LogTextBuilder;

import com.veldalia.gtwinterface.MessageIds;
import com.veldalia.gtwinterface.messages.AbsMsgResp;
import com.veldalia.utils.VeldaLiaLog;

import java.nio.ByteBuffer;

public class MsgSOSScheduleResp extends AbsMsgResp {

    public enum SosScheduleResult {
        SOS_SCHEDULE_RESULT_UNDEFINED((byte) 0x00),
        SOS_SCHEDULE_RESULT_SUCCESS((byte) 0x01),
        SOS_SCHEDULE_RESULT_DBERROR((byte) 0x02),
        SOS_SCHEDULE_RESULT_UNAUTHORIZED((byte) 0x03),
        SOS_SCHEDULE_RESULT_INVALIDPARAMS((byte) 0x04),

        SOS_SCHEDULE_RESULT_UNKNOWN((byte) 0x64);

        /**
         * The first matching byte in declaration order wins. Values map differently from the
         * cancel reply: here 0x03 is UNAUTHORIZED and 0x04 is INVALIDPARAMS, and unlisted bytes
         * become UNKNOWN.
         */
        public static SosScheduleResult fromId(byte id) {
            for (SosScheduleResult r : SosScheduleResult.values()) {
                if (r.resultId == id) {
                    return r;
                }
            }
            return SOS_SCHEDULE_RESULT_UNKNOWN;
        }

        /**
         * This is the wire value that fromId compares; the constants' ordinal plays no part.
         */
        private byte resultId;

        SosScheduleResult(byte id) {
            this.resultId = id;
        }
    }

    private SosScheduleResult mResult;

    public MsgSOSScheduleResp() {
        super();
        this.mResult = SosScheduleResult.SOS_SCHEDULE_RESULT_UNKNOWN;
        this.serviceId = MessageIds.Service.SVC_SOS_MNGT;
        this.messageId = MessageIds.Message.MSG_SOS_SCHEDULE_RESP;
    }

    @Override
    public void dump() {
        VeldaLiaLog.v(LogTextBuilder.buildHeader("    MsgSOSScheduleResp :", "    - result            : ").append(mResult).toString());
    }

    @Override
    public int length() {
        return 8;
    }

    @Override
    public void readBuffer(ByteBuffer message) {
        // Only the byte at the buffer's current position is consumed.
        mResult = SosScheduleResult.fromId(message.get());
    }

    public SosScheduleResult result() {
        return mResult;
    }

}

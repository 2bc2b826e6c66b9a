/*
 * Builds the request that cancels a scheduled SOS. It carries only the context id, as one 8-byte
 * long. Callers set the id with sosCtxId(long) before writeBuffer serialises it.
 */
package com.veldalia.gtwinterface.messages.sos;

import logtext.LogTextBuilder;

import logging.LongValueLogger;

import com.veldalia.gtwinterface.MessageIds;
import com.veldalia.gtwinterface.messages.AbsMsgReq;

import java.nio.ByteBuffer;

public class MsgSOSScheduleCancelReq extends AbsMsgReq {
    
    /**
     * Stays 0 unless the setter is called, so an unset request writes a zero id.
     */
    private long mSOSCtxId;

    public MsgSOSScheduleCancelReq() {
        super();
        this.mSOSCtxId = 0L;
        this.serviceId = MessageIds.Service.SVC_SOS_MNGT;
        this.messageId = MessageIds.Message.MSG_SOS_SCHEDULE_CANCEL_REQ;
    }

    @Override
    public void dump() {
        LongValueLogger.logLong(LogTextBuilder.buildHeader("    MsgSOSScheduleCancelReq :", "    - SOS Context Id            : "), mSOSCtxId);
    }

    @Override
    public int length() {
        // Matches writeBuffer exactly, since a single putLong writes 8 bytes.
        return 8;
    }

    public long sosCtxId() {
        return mSOSCtxId;
    }
    
    @Override
    public void writeBuffer(ByteBuffer buffer) {
        buffer.putLong(mSOSCtxId);
    }

    public void sosCtxId(long sosCtxId) {
        mSOSCtxId = sosCtxId;
    }

}

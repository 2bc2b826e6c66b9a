/*
 * Decodes an incoming transmit-off indication holding a context id and a one-byte cause.
 * readBuffer reads them in that order, and the getters return them.
 */
package com.veldalia.gtwinterface.messages.call;

import com.veldalia.gtwinterface.MessageIds;
import com.veldalia.gtwinterface.messages.AbsMsgInd;
import com.veldalia.utils.VeldaLiaLog;

import java.nio.ByteBuffer;

public class MsgTxOffInd2 extends AbsMsgInd {

    /**
     * These cause codes are private. Callers of txOffCause() receive only the raw byte and cannot
     * refer to these names.
     */
    private final static byte TX_OFF_CAUSE_UNDEFINED = 0;
    private final static byte TX_OFF_CAUSE_TERMINATED = 1;
    private final static byte TX_OFF_CAUSE_USER_LOST = 2;
    private final static byte TX_OFF_CAUSE_NOT_ENOUGH_DATA = 3;

    private long mContextId = 0;
    /**
     * Holds 0 until readBuffer runs.
     */
    private byte mTxOffCause = TX_OFF_CAUSE_UNDEFINED;

    public MsgTxOffInd2() {
        super();
        serviceId = MessageIds.Service.SVC_CALL_MNGT;
        messageId = MessageIds.Message.MSG_TX_OFF_IND2;
    }

    public long contextId() {
        return mContextId;
    }

    @Override
    public void dump() {
        String str = "    MsgTxOffInd2 :";
        String t = "     - ";
        str = str + t + "Context Id : "+mContextId;
        str = str + t + "tx Off Cause : "+mTxOffCause;
        VeldaLiaLog.v(str);

    }

    @Override
    public int length() {
        // 8-byte context id plus the 1-byte cause.
        return 9;
    }

    @Override
    public void readBuffer(ByteBuffer aBuffer) {
        mContextId = aBuffer.getLong();
        // The byte is stored as read, with no check against the cause codes above, so an unlisted
        // value such as 7 passes through unchanged.
        mTxOffCause = aBuffer.get();
    }

    public byte txOffCause() {
        return mTxOffCause;
    }
}

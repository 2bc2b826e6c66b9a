/*
 * Decodes an incoming transmit report. readBuffer reads a context id and five ints, and the
 * getters return them. The first four ints pair a latest frame id with a received-frame count, for
 * the server and then for the first receiver, and a receiver number ends the body. MsgTxOffResp
 * carries the same counters with a result byte before them, so its body is 29 bytes and this one
 * is 28.
 */
package com.veldalia.gtwinterface.messages.call;

import com.veldalia.gtwinterface.MessageIds;
import com.veldalia.gtwinterface.messages.AbsMsgInd;
import com.veldalia.utils.VeldaLiaLog;

import java.nio.ByteBuffer;

public class MsgTxReportInd extends AbsMsgInd {

    /**
     * All fields stay 0 until readBuffer runs.
     */
    private long mContextId = 0;
    private int mServerLatestFrameId = 0;
    private int mServerReceivedFrameNb = 0;
    private int mFirstReceiverLatestFrameId = 0;
    private int mFirstReceiverReceivedFrameNb = 0;
    private int mReceiverNumber = 0;

    public MsgTxReportInd() {
        super();
        serviceId = MessageIds.Service.SVC_CALL_MNGT;
        messageId = MessageIds.Message.MSG_TX_REPORT_IND;
    }

    public long contextId() {
        return mContextId;
    }

    @Override
    public void dump() {
        String str = "    MsgTxReportInd :";
        String t = "     - ";
        str = str + t + "Context id : "+mContextId;
        str = str + t + "server latest frame id : "+mServerLatestFrameId;
        str = str + t + "server received frame number : "+ mServerReceivedFrameNb;
        str = str + t + "first receiver latest frame id : " + mFirstReceiverLatestFrameId;
        str = str + t + "first receiver received frame number : "+mFirstReceiverReceivedFrameNb;
        str = str + t + "receiver number : "+mReceiverNumber;
        VeldaLiaLog.v(str);
    }

    public int firstReceiverLatestFrameId() {
        return mFirstReceiverLatestFrameId;
    }

    public int firstReceiverReceivedFrameNb() {
        return mFirstReceiverReceivedFrameNb;
    }

    @Override
    public int length() {
        // 8-byte context id plus five 4-byte ints; this must equal what readBuffer consumes.
        return 28;
    }

    @Override
    public void readBuffer(ByteBuffer aBuffer) {
        // Read order is the wire layout. Swapping two int reads would raise no error but would
        // silently exchange the counters.
        mContextId = aBuffer.getLong();
        mServerLatestFrameId = aBuffer.getInt();
        mServerReceivedFrameNb = aBuffer.getInt();
        mFirstReceiverLatestFrameId = aBuffer.getInt();
        mFirstReceiverReceivedFrameNb = aBuffer.getInt();
        mReceiverNumber = aBuffer.getInt();
    }

    public int receiverNumber() {
        return mReceiverNumber;
    }

    public int serverLatestFrameId() {
        return mServerLatestFrameId;
    }

    public int serverReceivedFrameNb() {
        return mServerReceivedFrameNb;
    }
}

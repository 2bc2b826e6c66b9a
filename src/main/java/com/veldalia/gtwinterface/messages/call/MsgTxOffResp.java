/*
 * Decodes the response to a transmit-off request. readBuffer fills a context id, a result byte and
 * five int counters, and the getters return them. The first four counters pair a latest frame id
 * with a received-frame count, once for the server and once for the first receiver. A receiver
 * number follows them, and the body is a fixed 29 bytes.
 */
package com.veldalia.gtwinterface.messages.call;

import com.veldalia.gtwinterface.MessageIds;
import com.veldalia.gtwinterface.messages.AbsMsgResp;
import com.veldalia.utils.VeldaLiaLog;

import java.nio.ByteBuffer;

public class MsgTxOffResp extends AbsMsgResp {
    /** result field : successful */
    public final static byte TX_OFF_RESP_SUCCESS             = 1;
    /** result field : "unauthorized" ERROR AND PROCESS FAILED */
    public final static byte TX_OFF_RESP_UNAUTHORIZED        = 3;
    /** result field : UNDEFINED */
    public final static byte TX_OFF_RESP_UNDEFINED           = 0;
    /** result field : unknown context */
    public final static byte TX_OFF_RESP_UNKNOWN_CTX        = 2;
    /** result field : "dbError" ERROR AND PROCESS FAILED */
    public final static byte TX_OFF_RESP_DBERROR             = 4;
    /** result field : "dbUnavailable" ERROR AND PROCESS FAILED */
    public final static byte TX_OFF_RESP_DBUNAVAILABLE       = 5;

    private long mContextId = 0;
    /**
     * Raw result byte to compare with the TX_OFF_RESP_ codes, where 1 is success. Its initial 0 is
     * also the UNDEFINED code.
     */
    private byte mResult = 0;
    /**
     * Server and first-receiver counters are kept in pairs: latest frame id, then received frame
     * count.
     */
    private int mServerLatestFrameId = 0;
    private int mServerReceivedFrameNb = 0;
    private int mFirstReceiverLatestFrameId = 0;
    private int mFirstReceiverReceivedFrameNb = 0;
    private int mReceiverNumber = 0;

    public MsgTxOffResp() {
        super();
        serviceId = MessageIds.Service.SVC_CALL_MNGT;
        messageId = MessageIds.Message.MSG_TX_OFF_RESP;
    }

    public long contextId() {
        return mContextId;
    }

    @Override
    public void dump() {
        String str = "    MsgTxOffResp :";
        String t = "     - ";
        str = str + t + "Context id : "+mContextId;
        str = str + t + "Result : "+mResult;
        str = str + t + "server latest frame id : "+mServerLatestFrameId;
        str = str + t + "server received frame number : "+mServerReceivedFrameNb;
        str = str + t + "first receiver latest frame id : "+mFirstReceiverLatestFrameId;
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
        // 8 (context id) + 1 (result) + 5 × 4 (ints) = 29; this must match the reads in
        // readBuffer.
        return 29;
    }

    @Override
    public void readBuffer(ByteBuffer aBuffer) {
        // Reads must follow the wire order exactly. The result byte sits between the long and the
        // first int, so dropping or moving that read would shift every counter by one byte.
        mContextId = aBuffer.getLong();
        mResult = aBuffer.get();
        // Each counter is a signed 32-bit int stored as read, with no range check.
        mServerLatestFrameId = aBuffer.getInt();
        mServerReceivedFrameNb = aBuffer.getInt();
        mFirstReceiverLatestFrameId = aBuffer.getInt();
        mFirstReceiverReceivedFrameNb = aBuffer.getInt();
        mReceiverNumber = aBuffer.getInt();
    }

    public int receiverNumber() {
        return mReceiverNumber;
    }

    public byte result() {
        return mResult;
    }

    public int serverLatestFrameId() {
        return mServerLatestFrameId;
    }

    public int serverReceivedFrameNb() {
        return mServerReceivedFrameNb;
    }
}

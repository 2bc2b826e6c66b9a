package com.veldalia.gtwinterface.messages.call;

import com.veldalia.gtwinterface.MessageIds;
import com.veldalia.gtwinterface.messages.AbsMsgResp;
import com.veldalia.utils.VeldaLiaLog;

import java.nio.ByteBuffer;

/**
 * Response to a tx-on request, carrying the context id and one TX_RESULT code.
 */
public class MsgTxOnResp2 extends AbsMsgResp {
    /** result field : UNDEFINED */
    public final static byte TX_RESULT_UNDEFINED        = 0;
    /** result field : successful */
    public final static byte TX_RESULT_SUCCESS          = 1;
    /** result field : "unauthorized" ERROR AND PROCESS FAILED */
    public final static byte TX_RESULT_UNAUTHORIZED     = 2;
    /** result field : "unknownDest" ERROR AND PROCESS FAILED */
    public final static byte TX_RESULT_UNKNOWNDEST      = 3;
    /** result field : "dbError" ERROR AND PROCESS FAILED */
    public final static byte TX_RESULT_DBERROR          = 4;
    /** result field : "dbUnavailable" ERROR AND PROCESS FAILED */
    public final static byte TX_RESULT_DBUNAVAILABLE    = 5;
    /** result field : "busy" ERROR AND PROCESS FAILED */
    public final static byte TX_RESULT_BUSY             = 6;

    private long mContextId = 0;
    /**
     * Holds one of the TX_RESULT codes as received. Only 1 means success, and 2 to 6 are failures
     * per the constant comments. Codes outside 0 to 6 are kept without any check.
     */
    private byte mResult = 0;

    public MsgTxOnResp2() {
        super();
        serviceId = MessageIds.Service.SVC_CALL_MNGT;
        messageId = MessageIds.Message.MSG_TX_ON_RESP2;
    }

    public long contextId() {
        return mContextId;
    }

    @Override
    public void dump() {
        String str = "    MsgTxOnResp2 :";
        String t = "     - ";
        str = str + t + "Context Id : "+mContextId;
        str = str + t + "Result : "+mResult;
        VeldaLiaLog.v(str);

    }

    @Override
    public int length() {
        // 8-byte context id plus 1-byte result = 9.
        return 9;
    }

    @Override
    public void readBuffer(ByteBuffer aBuffer) {
        mContextId = aBuffer.getLong();
        mResult = aBuffer.get();
    }

    public byte result() {
        return mResult;
    }
}

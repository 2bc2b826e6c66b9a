/*
 * Encodes the confirmation for a transmit-on message. It carries a context id and a one-byte
 * result, written in that order, and the request id goes to the constructor.
 */
package com.veldalia.gtwinterface.messages.call;

import com.veldalia.gtwinterface.MessageIds;
import com.veldalia.gtwinterface.messages.AbsMsgConf;
import com.veldalia.utils.VeldaLiaLog;

import java.nio.ByteBuffer;

public class MsgTxOnConf extends AbsMsgConf {

    private long mContextId = 0;
    /**
     * Sent as 0 unless result is called. This class defines no result codes, so any byte is
     * accepted.
     */
    private byte mResult = 0;

    public MsgTxOnConf(int aRequestId) {
        super(aRequestId);
        serviceId = MessageIds.Service.SVC_CALL_MNGT;
        messageId = MessageIds.Message.MSG_TX_ON_CONF;
    }

    public void contextId(long aContextId) {
        mContextId = aContextId;
    }

    @Override
    public void dump() {
        String str = "    MsgTxOnConf :";
        String t = "     - ";
        str = str + t + "Context Id : " + mContextId;
        str = str + t + "Result : " + mResult;
        VeldaLiaLog.v(str);
    }

    @Override
    public int length() {
        // 8-byte context id plus the 1-byte result.
        return 9;
    }

    public void result(byte aResult) {
        mResult = aResult;
    }

    @Override
    public void writeBuffer(ByteBuffer aBuffer) {
        aBuffer.putLong(mContextId);
        // Same order as the fields: the long first, then the result byte.
        aBuffer.put(mResult);
    }
}

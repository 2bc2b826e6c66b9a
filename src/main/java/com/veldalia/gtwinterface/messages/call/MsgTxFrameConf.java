/*
 * Builds an outgoing frame confirmation in the call-management service. The caller passes the
 * request id to the constructor, then sets context id, frame id and received frame count.
 * writeBuffer emits these as a fixed 16-byte body.
 */
package com.veldalia.gtwinterface.messages.call;

import com.veldalia.gtwinterface.MessageIds;
import com.veldalia.gtwinterface.messages.AbsMsgConf;
import com.veldalia.utils.VeldaLiaLog;

import java.nio.ByteBuffer;

public class MsgTxFrameConf extends AbsMsgConf {

    private long mContextId = 0;
    private int mFrameId = 0;
    private int mReceivedFrameNumber = 0;

    public MsgTxFrameConf(int aRequestId) {
        super(aRequestId);
        // Service and message ids are set after super so they tag this message; the request id is
        // handed to the base class.
        serviceId = MessageIds.Service.SVC_CALL_MNGT;
        messageId = MessageIds.Message.MSG_TX_FRAME_CONF;
    }

    public void contextId(long aContextId) {
        mContextId = aContextId;
    }

    @Override
    public void dump() {
        String str = "    MsgTxFrameConf :";
        String t = "     - ";
        str = str + t + "Context id : "+mContextId;
        str = str + t + "Frame Id : "+mFrameId;
        str = str + t + "Received Frame Number : "+mReceivedFrameNumber;
        VeldaLiaLog.v(str);
    }

    public void frameId(int aFrameId) {
        mFrameId = aFrameId;
    }

    @Override
    public int length() {
        // 8 bytes for the long context id plus 4 each for the two ints; this must match what
        // writeBuffer puts.
        return 16;
    }

    public void receivedFrameNumber(int aReceivedFrameNumber) {
        mReceivedFrameNumber = aReceivedFrameNumber;
    }

    @Override
    public void writeBuffer(ByteBuffer aBuffer) {
        // Field order is the wire layout. Values go out in the buffer's current byte order, and
        // any field left unset is written as 0.
        aBuffer.putLong(mContextId);
        aBuffer.putInt(mFrameId);
        aBuffer.putInt(mReceivedFrameNumber);
    }
}

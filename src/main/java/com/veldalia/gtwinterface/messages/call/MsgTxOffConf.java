/*
 * Encodes the confirmation for a transmit-off message, carrying only a context id. The request id
 * reaches the base class through the constructor.
 */
package com.veldalia.gtwinterface.messages.call;

import com.veldalia.gtwinterface.MessageIds;
import com.veldalia.gtwinterface.messages.AbsMsgConf;
import com.veldalia.utils.VeldaLiaLog;

import java.nio.ByteBuffer;

public class MsgTxOffConf extends AbsMsgConf {

    private long mContextId = 0;

    public MsgTxOffConf(int aRequestId) {
        super(aRequestId);
        serviceId = MessageIds.Service.SVC_CALL_MNGT;
        messageId = MessageIds.Message.MSG_TX_OFF_CONF;
    }

    /**
     * Nothing else is settable, so the 8 bytes written are this value, or 0 if it is never set.
     */
    public void contextId(long aContextId) {
        mContextId = aContextId;
    }

    @Override
    public void dump() {
        String str = "    MsgTxOffConf :";
        String t = "     - ";
        str = str + t + "Context Id : " + mContextId;
        VeldaLiaLog.v(str);
    }

    @Override
    public int length() {
        // Only the 8-byte context id; writeBuffer writes nothing else.
        return 8;
    }

    @Override
    public void writeBuffer(ByteBuffer aBuffer) {
        aBuffer.putLong(mContextId);
    }
}

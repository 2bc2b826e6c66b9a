/*
 * Encodes an outgoing transmit-off request. The caller sets a context id and a reason byte, and
 * writeBuffer emits them as a 9-byte body.
 */
package com.veldalia.gtwinterface.messages.call;

import com.veldalia.gtwinterface.MessageIds;
import com.veldalia.gtwinterface.messages.AbsMsgReq;
import com.veldalia.utils.VeldaLiaLog;

import java.nio.ByteBuffer;

public class MsgTxOffReq2 extends AbsMsgReq {

    public final static byte Tx_OFF_REASON_UNDEFINED = 0;
    public final static byte Tx_OFF_REASON_USER_RELEASE = 1;
    public final static byte Tx_OFF_REASON_BAD_RECEPTION = 2;
    public final static byte Tx_OFF_REASON_CANCEL = 3;

    private long mContextId = 0;
    /**
     * Starts at 0, the same value as Tx_OFF_REASON_UNDEFINED, so a request sent without calling
     * reason carries the undefined reason.
     */
    private byte mReason = 0;

    public MsgTxOffReq2() {
        super();
        serviceId = MessageIds.Service.SVC_CALL_MNGT;
        messageId = MessageIds.Message.MSG_TX_OFF_REQ2;
    }

    public void contextId(long aContextId) {
        mContextId = aContextId;
    }

    @Override
    public void dump() {
        String str = "    MsgTxOffReq2 :";
        String t = "     - ";
        str = str + t + "Context Id : "+mContextId;
        str = str + t + "Reason : "+mReason;
        VeldaLiaLog.v(str);
    }

    @Override
    public int length() {
        // 8-byte context id plus the 1-byte reason.
        return 9;
    }

    /**
     * @see #Tx_OFF_REASON_USER_RELEASE
     * @see #Tx_OFF_REASON_BAD_RECEPTION
     */
    public void reason(byte aReason) {
        // Stores any byte as given; nothing limits it to the reason constants.
        mReason = aReason;
    }

    @Override
    public void writeBuffer(ByteBuffer aBuffer) {
        // Long then byte, in the buffer's current byte order, matching the 9 bytes reported by
        // length.
        aBuffer.putLong(mContextId);
        aBuffer.put(mReason);
    }
}

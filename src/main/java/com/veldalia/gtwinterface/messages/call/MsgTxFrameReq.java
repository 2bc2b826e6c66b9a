/*
 * Encodes an outgoing frame request. The caller sets context id, frame id and an AttrFrame.
 * length() then sizes the body, and writeBuffer writes a long, an int and the frame's own
 * encoding, in that order.
 */
package com.veldalia.gtwinterface.messages.call;

import com.veldalia.gtwinterface.MessageIds;
import com.veldalia.gtwinterface.attrs.AttrFrame;
import com.veldalia.gtwinterface.messages.AbsMsgReq;
import com.veldalia.utils.VeldaLiaLog;

import java.nio.ByteBuffer;

public class MsgTxFrameReq extends AbsMsgReq {
    private long mContextId = 0;
    private int mFrameId = 0;
    /**
     * Defaults to a new AttrFrame so length() and writeBuffer work even if frame(AttrFrame) is
     * never called.
     */
    private AttrFrame mFrame = new AttrFrame();

    public MsgTxFrameReq() {
        super();
        serviceId = MessageIds.Service.SVC_CALL_MNGT;
        messageId = MessageIds.Message.MSG_TX_FRAME_REQ;
    }

    public void contextId(long aContextId) {
        mContextId = aContextId;
    }

    @Override
    public void dump() {
        String str = "    MsgTxFrameReq :";
        String t = "     - ";
        str = str + t + "Context id : "+mContextId;
        str = str + t + "Frame Id : "+mFrameId;
        VeldaLiaLog.v(str);
        VeldaLiaLog.v("     - Frame : ");
        mFrame.msgDump();
    }

    public void frame(AttrFrame aFrame) {
        // Keeps the caller's reference, so changes made to that object before writeBuffer runs
        // show up in what is written.
        mFrame = aFrame;
    }

    public void frameId(int aFrameId) {
        mFrameId = aFrameId;
    }

    @Override
    public int length() {
        // Must stay equal to the bytes writeBuffer emits: 12 fixed bytes plus the frame's own
        // length.
        return 12 + mFrame.length();
    }

    @Override
    public void writeBuffer(ByteBuffer aBuffer) {
        aBuffer.putLong(mContextId);
        aBuffer.putInt(mFrameId);
        mFrame.writeBuffer(aBuffer);
    }
}

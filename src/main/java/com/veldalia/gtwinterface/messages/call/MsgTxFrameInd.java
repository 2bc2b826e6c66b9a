/*
 * Decodes an incoming frame indication. readBuffer fills the context id, the frame id and an
 * embedded AttrFrame, and the getters expose them afterwards. Before readBuffer runs, the numbers
 * are zero and the frame is a fresh AttrFrame.
 */
package com.veldalia.gtwinterface.messages.call;

import com.veldalia.gtwinterface.MessageIds;
import com.veldalia.gtwinterface.attrs.AttrFrame;
import com.veldalia.gtwinterface.messages.AbsMsgInd;
import com.veldalia.utils.VeldaLiaLog;

import java.nio.ByteBuffer;

public class MsgTxFrameInd extends AbsMsgInd {
    private long mContextId = 0;
    private int mFrameId = 0;
    /**
     * Created eagerly so frame() never returns null and length() works before decoding. readBuffer
     * fills this same instance, and frame() returns it directly rather than a copy.
     */
    private AttrFrame mFrame = new AttrFrame();

    public MsgTxFrameInd() {
        super();
        serviceId = MessageIds.Service.SVC_CALL_MNGT;
        messageId = MessageIds.Message.MSG_TX_FRAME_IND;
    }

    public long contextId() {
        return mContextId;
    }

    @Override
    public void dump() {
        String str = "    MsgTxFrameInd :";
        String t = "     - ";
        str = str + t + "Context id : "+mContextId;
        str = str + t + "Frame Id : "+mFrameId;
        VeldaLiaLog.v(str);
        VeldaLiaLog.v("     - Frame : ");
        mFrame.msgDump();
    }

    public AttrFrame frame() {
        return mFrame;
    }

    public int frameId() {
        return mFrameId;
    }

    @Override
    public int length() {
        // 12 fixed bytes (8-byte context id, 4-byte frame id) plus whatever AttrFrame reports as
        // its own encoded size.
        return 12 + mFrame.length();
    }

    @Override
    public void readBuffer(ByteBuffer aBuffer) {
        // The order must mirror the sender's layout: a long, an int, then the frame's own fields,
        // which AttrFrame reads itself.
        mContextId = aBuffer.getLong();
        mFrameId = aBuffer.getInt();
        mFrame.readBuffer(aBuffer);
    }
}

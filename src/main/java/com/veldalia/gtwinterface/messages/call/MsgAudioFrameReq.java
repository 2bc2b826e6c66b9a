/*
 * Carries one outgoing audio frame for a call-management transmit session, written as an 8-byte
 * session id, a 2-byte frame length, then the frame bytes. A caller sets the session id and frame,
 * sizes the buffer with length(), then calls writeBuffer(), which writes exactly that many bytes.
 */
package com.veldalia.gtwinterface.messages.call;

import com.veldalia.gtwinterface.Id;
import com.veldalia.gtwinterface.messages.AbsMsgReq;
import com.veldalia.utils.VeldaLiaLog;

import java.nio.ByteBuffer;

public class MsgAudioFrameReq extends AbsMsgReq {

    // For debug
    private final static String LOGTAG = "MsgAudioFrameReq";

    // --------------------------------------------------------------------------------- //
    // ---------------------------------------------------------------------- Attributes //
    // Tx Session Id
    private long             mTxSessionId;

    // Audio Frame
    private byte[]           mAudioFrame;

    // --------------------------------------------------------------------------------- //
    // ----------------------------------------------------------------- Public Methods  //

    public MsgAudioFrameReq() {

        // Init Default values
        mTxSessionId    = 0;
        mAudioFrame     = null;

        serviceId = Id.Service.SVC_CALL_MNGT;
        messageId = Id.Message.MSG_TX_AUDIO_FRAME_REQ;
    }

    public void audioFrame(byte[] audioFrame) {
        mAudioFrame = audioFrame;
    }

    public void dump() {

        VeldaLiaLog.v(LOGTAG, "    MsgAudioFrameReq :");
        VeldaLiaLog.v(LOGTAG, "    - Tx Session Id   : " + mTxSessionId);
        if (mAudioFrame != null) {
            VeldaLiaLog.v(LOGTAG, "    - Audio Frame Len : " + mAudioFrame.length);
        } else {
            VeldaLiaLog.v(LOGTAG, "    - Audio Frame Len : 0");
        }
    }

    /**
     * Matches writeBuffer byte for byte: a 160-byte frame gives 8 + 2 + 160 = 170, and a null
     * frame gives 10, since only the zero length is written.
     */
    public int length() {

        int ret = 0;

        // mTxSessionId = 8 bytes
        ret += 8;

        // The 2 bytes representing the length of the mAudioFrame
        ret += 2 ;

        // The actual mAudioFrame
        if (mAudioFrame != null) {
            ret +=    mAudioFrame.length;
        }

        return ret;
    }

    public void txSessionId(long txSessionId) {
        mTxSessionId = txSessionId;
    }

    public void writeBuffer(ByteBuffer buf) {

        // Write the Tx session id
        buf.putLong(mTxSessionId);

        // Write the audio frame
        if (mAudioFrame != null) {
            // The length goes out as a two-byte short, and the matching indication reads it back
            // with & 0xFFFF, so it is taken as unsigned, 0 to 65535.
            buf.putShort((short)mAudioFrame.length);
            buf.put(mAudioFrame);
        } else {
            // A null frame is sent as a zero length with no payload bytes, and the reader then
            // skips the frame read.
            buf.putShort((short)0);
        }
    }

    public byte[] audioFrame() {
        return mAudioFrame;
    }

    public long txSessionId() {
        return mTxSessionId;
    }
}

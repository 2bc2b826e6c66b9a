package com.veldalia.gtwinterface.messages.call;

import com.veldalia.gtwinterface.Id;
import com.veldalia.gtwinterface.messages.AbsMsgInd;
import com.veldalia.utils.VeldaLiaLog;

import java.nio.ByteBuffer;

/**
 * Indication carrying an audio frame for a Tx session. Wire layout: 8-byte session id, 2-byte
 * length read as unsigned, then that many frame bytes.
 */
public class MsgAudioFrameInd extends AbsMsgInd {

    // For debug
    private final static String LOGTAG = "MsgAudioFrameInd";

    // --------------------------------------------------------------------------------- //
    // ---------------------------------------------------------------------- Attributes //
    // Tx Session Id
    private long             mTxSessionId;

    // Audio Frame
    private byte[]           mAudioFrame;

    // --------------------------------------------------------------------------------- //
    // ----------------------------------------------------------------- Public Methods  //

    public MsgAudioFrameInd() {

        // Init Default values
        mTxSessionId = 0;
        mAudioFrame = null;

        serviceId = Id.Service.SVC_CALL_MNGT;
        messageId = Id.Message.MSG_TX_AUDIO_FRAME_IND;
    }


    public void audioFrame(byte[] audioFrame) {
        mAudioFrame = audioFrame;
    }

    public void dump() {

        VeldaLiaLog.v(LOGTAG, "    MsgAudioFrameInd :");
        VeldaLiaLog.v(LOGTAG, "    - Tx Session Id   : " + mTxSessionId);
        if (mAudioFrame != null) {
            VeldaLiaLog.v(LOGTAG, "    - Audio Frame Len : " + mAudioFrame.length);
        } else {
            VeldaLiaLog.v(LOGTAG, "    - Audio Frame Len : 0");
        }
    }

    /**
     * Must match what readBuffer consumes. A 160-byte frame gives 8 + 2 + 160 = 170, and a null
     * frame gives 10.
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

    public void readBuffer(ByteBuffer buf) {

        // Read Tx Session Id
        mTxSessionId = buf.getLong();

        // Read the audio frame
        int mAudioFrameLength = buf.getShort() & 0xFFFF;
        // A zero length reads no payload and leaves mAudioFrame unchanged, so a fresh instance
        // keeps null.
        if (mAudioFrameLength != 0) {

            // The length is 0 to 65535. Checking it against the remaining bytes stops the read
            // instead of letting get throw, but the session id and length have already been
            // consumed.
            if (mAudioFrameLength > buf.remaining()) {
                VeldaLiaLog.e(LOGTAG, "Audio frame length " + mAudioFrameLength + " exceeds remaining buffer " + buf.remaining());
                return;
            }

            mAudioFrame = new byte[mAudioFrameLength];
            buf.get(mAudioFrame);
        }
    }

    public void txSessionId(long txSessionId) {
        mTxSessionId = txSessionId;
    }

    public byte[] audioFrame() {
        return mAudioFrame;
    }

    public long txSessionId() {
        return mTxSessionId;
    }
}

/*
 * Decodes an incoming call-management indication that holds an event id, a transmit frame id and
 * an audio-frame attribute. readBuffer() reads them in that order and hands the rest of the buffer
 * to AttrAudioFrame, and length() reports the size of the same layout. The getters and setters
 * expose the decoded parts, and audioFrame(AttrAudioFrame) replaces the attribute object rather
 * than copying into it.
 */
package com.veldalia.gtwinterface.messages.call;

import com.veldalia.gtwinterface.Id;
import com.veldalia.gtwinterface.attrs.AttrAudioFrame;
import com.veldalia.gtwinterface.messages.AbsMsgInd;
import com.veldalia.utils.VeldaLiaLog;

import java.nio.ByteBuffer;

public class MsgTxAudioFrameInd extends AbsMsgInd {

    // For debug
    private final static String LOGTAG = "MsgTxAudioFrameInd";

    // --------------------------------------------------------------------------------- //
    // ---------------------------------------------------------------------- Attributes //
    // Event Id
    private long                mEventId;

    // Tx frame Id
    private int                 mTxFrameId;

    // Attribute with audio frame
    private AttrAudioFrame      mAttrAudioFrame;

    // --------------------------------------------------------------------------------- //
    // ----------------------------------------------------------------- Public Methods  //

    public MsgTxAudioFrameInd() {

        // Init default values
        mEventId            = 0;
        mTxFrameId          = 0;
        // Created here so that readBuffer, length and dump can use it without a null check, unless
        // a caller later sets null through audioFrame(AttrAudioFrame).
        mAttrAudioFrame     = new AttrAudioFrame();

        serviceId = Id.Service.SVC_CALL_MNGT;
        messageId = Id.Message.MSG_TX_AUDIO_FRAME_IND;
    }

    public AttrAudioFrame audioFrame() {
        return mAttrAudioFrame;
    }

    public void dump() {

        VeldaLiaLog.v(LOGTAG, "      - MsgTxAudioFrameInd  : ");
        VeldaLiaLog.v(LOGTAG, "        - Event Id          : " + mEventId);
        VeldaLiaLog.v(LOGTAG, "        - TxFrameInd     : " + mTxFrameId);
        VeldaLiaLog.v(LOGTAG, "        - AttrAudioFrame     : ");
        mAttrAudioFrame.msgDump();
    }

    public long eventId() {
        return mEventId;
    }


    public int length() {

        // 12 is the 8-byte event id plus the 4-byte frame id, and the attribute adds its own size
        // on top.
        return (12 + mAttrAudioFrame.length());
    }

    public void readBuffer(ByteBuffer buf) {

        // Read the Event Id
        mEventId = buf.getLong();

        // Read the Tx frame Id
        mTxFrameId = buf.getInt();

        // Read the attribute
        mAttrAudioFrame.readBuffer(buf);
    }

    public int txFrameId() {
        return mTxFrameId;
    }

    public void audioFrame(AttrAudioFrame audioFrame) {
        mAttrAudioFrame =   audioFrame;
    }

    public void eventId(long eventId) {
        mEventId = eventId;
    }

    public void txFrameId(int frameId) {
        mTxFrameId = frameId;
    }
}

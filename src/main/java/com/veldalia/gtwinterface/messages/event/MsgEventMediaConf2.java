/*
 * Builds the confirmation for a media download context, carrying the context id, an
 * acknowledgement code from the MEDIA_ACK_ constants and a last successful message id. writeBuffer
 * writes them as int, byte, int, giving the 9 bytes length returns, and dump prints the
 * acknowledgement by name. All three values start at zero, so an ack that is never set goes out as
 * MEDIA_ACK_UNKNOWN.
 */
package com.veldalia.gtwinterface.messages.event;

import logtext.LogTextBuilder;

import logging.DumpLogger;

import com.veldalia.gtwinterface.MessageIds;
import com.veldalia.gtwinterface.messages.AbsMsgConf;
import com.veldalia.utils.VeldaLiaLog;

import java.nio.ByteBuffer;

// Message MsgEventMediaConf2
//

public class MsgEventMediaConf2 extends AbsMsgConf
{
    /**
     * Acknowledgement codes for mAck; only these four are named, and dump logs any other byte as
     * Unknown at error level.
     */
    public static final byte MEDIA_ACK_UNKNOWN               = (byte)0x00;
    public static final byte MEDIA_ACK_SUCCESS               = (byte)0x01;
    public static final byte MEDIA_ACK_TERMINATED            = (byte)0x02;
    public static final byte MEDIA_ACK_ERROR                 = (byte)0x03;

    private int     mDownloadCtxId;
    private byte    mAck;
    private int     mLastSuccessfulMessageId;

    public MsgEventMediaConf2(int transactionId)
    {
        super(transactionId);

        serviceId = MessageIds.Service.SVC_EVENT_MNGT;
        messageId = MessageIds.Message.MSG_EVENT_MEDIA_CONF_2;

        mDownloadCtxId = 0;
        mAck           = 0x00;
        mLastSuccessfulMessageId = 0;
    }


    public int downloadCtxId()
    {
        return mDownloadCtxId;
    }

    public byte ack()
    {
        return mAck;
    }

    public int lastSuccessfulMessageId()
    {
        return mLastSuccessfulMessageId;
    }

    public void downloadCtxId(int downloadCtxId)
    {
        mDownloadCtxId = downloadCtxId;
    }

    public void ack(byte ack)
    {
        mAck = ack;
    }

    public void lastSuccessfulMessageId(int lastSuccessfulMessageId)
    {
        mLastSuccessfulMessageId = lastSuccessfulMessageId;
    }


    // Transmission
    //

    @Override
    public void writeBuffer(ByteBuffer msg)
    {
        msg.putInt((int) (mDownloadCtxId));
        // The ack goes out as a single byte between the two ints, and its value is not checked
        // against the constants.
        msg.put((byte) (mAck));
        msg.putInt((int) (mLastSuccessfulMessageId));
    }


    @Override
    public int length()
    {
        // 4 + 1 + 4 = 9 bytes, matching the three writes in writeBuffer.
        return /* sizeof(int) */ 4 + /* sizeof(byte) */ 1 + /* sizeof(int) */ 4;
    }


    // Debug Methods
    //

    @Override
    public void dump()
    {
        DumpLogger.dump(
                LogTextBuilder.begin("    MsgEventMediaConf2 :", "    - Download Context Id         : ")
                , mDownloadCtxId);

        switch (mAck)
        {
            case MEDIA_ACK_SUCCESS:
                VeldaLiaLog.v("    - Ack                         : Success");
                break;

            case MEDIA_ACK_TERMINATED:
                VeldaLiaLog.v("    - Ack                         : Terminated");
                break;

            case MEDIA_ACK_ERROR:
                VeldaLiaLog.v("    - Ack                         : Error");
                break;

            // Unknown and unlisted codes share this branch, e.g. an ack of 0x07 prints Unknown
            // through the error-level log.
            case MEDIA_ACK_UNKNOWN:
            default:
                VeldaLiaLog.e("    - Ack                         : Unknown");
                break;
        }

        DumpLogger.dump(
                new StringBuilder("    - Last Successful Message Id  : ")
                , mLastSuccessfulMessageId);
    }
}

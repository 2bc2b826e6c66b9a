/*
 * Decodes an indication carrying one chunk of media: a download context id, event and media ids, a
 * download message id, an offset and then a length-prefixed byte array. readBuffer checks the
 * declared length against the bytes left before allocating, so a negative or oversized length
 * raises BufferUnderflowException instead of creating the array. length adds the array size to 32
 * fixed bytes, and dump logs the fields plus the data length.
 */
package com.veldalia.gtwinterface.messages.event;

import logtext.LogTextBuilder;

import app.serialization.AppendHelper;

import logging.DumpLogger;

import com.veldalia.gtwinterface.MessageIds;
import com.veldalia.gtwinterface.messages.AbsMsgInd;
import com.veldalia.utils.VeldaLiaLog;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

import async.LongAppender;

// Message MsgEventMediaInd2


public class MsgEventMediaInd2 extends AbsMsgInd
{
    private int         mDownloadCtxId;
    private long        mMediaId;
    private long        mEventId;
    private int         mDownloadMsgId;
    private int         mOffset;

    /**
     * Stays null until readBuffer runs; length and dump treat null as zero bytes.
     */
    private byte[]      mData;


    public MsgEventMediaInd2()
    {
        super();

        serviceId   = MessageIds.Service.SVC_EVENT_MNGT;
        messageId   = MessageIds.Message.MSG_EVENT_MEDIA_IND_2;

        mDownloadCtxId   = 0;
        mMediaId         = 0x0;
        mEventId         = 0x0;

        mDownloadMsgId   = 0;

        mOffset          = 0;

        mData            = null;
    }

    public int downloadCtxId()
    {
        return mDownloadCtxId;
    }

    public long mediaId()
    {
        return mMediaId;
    }

    public long eventId()
    {
        return mEventId;
    }

    public int downloadMsgId()
    {
        return mDownloadMsgId;
    }

    public int offset()
    {
        return mOffset;
    }

    public byte[] data()
    {
        return mData;
    }

    // Transmission
    //
    @Override
    public void readBuffer(ByteBuffer msg)
    {
        mDownloadCtxId = msg.getInt();
        // The event id precedes the media id on the wire, the reverse of the field declaration
        // order.
        mEventId       = msg.getLong();
        mMediaId       = msg.getLong();
        mDownloadMsgId = msg.getInt();
        mOffset        = msg.getInt();
        int dataLength = msg.getInt();

        // A length of -1, or 100 when only 60 bytes remain, fails here before any array is made;
        // the fields read above are already overwritten, and mData keeps its previous value.
        if (dataLength < 0 || dataLength > msg.remaining())
        {
            throw new BufferUnderflowException();
        }

        mData          = new byte[dataLength];

        // Reads exactly dataLength bytes, leaving the buffer positioned just after the chunk.
        msg.get(mData);
    }

    @Override
    public int length()
    {
        // 4 + 8 + 8 + 4 + 4 + 4 = 32 fixed bytes, including the length int; with a 1000-byte chunk
        // length returns 1032.
        int sz = /* sizeof(int) */ 4 + /* sizeof(long) */ 8 + /* sizeof(long) */ 8 +
                /* sizeof(int) */ 4 + /* sizeof(int) */ 4 + /* sizeof(int) */ 4;

        if (this.mData != null)
        {
            sz += mData.length;
        }

        return sz;
    }

    // Debug Methods
    //

    @Override
    public void dump()
    {
        DumpLogger.dump(
                AppendHelper.appendInt(
                        LongAppender.appendLong(
                                LongAppender.appendLong(
                                        AppendHelper.appendInt(
                                LogTextBuilder.begin("    MsgEventMediaInd2 :", "    - Download Context Id  : ")
                        , mDownloadCtxId, "    - Event Id             : ")
                        , mEventId, "    - Media Id             : ")
                        , mMediaId, "    - Download Message Id  : ")
                , mDownloadMsgId, "    - Offset               : ")
                , mOffset);

        if (mData != null)
        {
            DumpLogger.dump(
                    new StringBuilder("    - Data length          : ")
                    , mData.length);
        }

        else
        {
            VeldaLiaLog.v("    - Data length          : 0");
        }

    }
}

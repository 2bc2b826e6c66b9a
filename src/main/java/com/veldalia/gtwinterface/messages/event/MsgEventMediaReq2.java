/*
 * Builds the request for a piece of an event's media, identified by event id and media id,
 * starting at a byte offset and tagged with a database object type and id. Values are set through
 * the setters and default to zero. writeBuffer lays them out as long, long, int, byte, int for the
 * 25 bytes length reports, and dump logs every field.
 */
package com.veldalia.gtwinterface.messages.event;

import logtext.LogTextBuilder;

import app.serialization.AppendHelper;

import logging.DumpLogger;

import com.veldalia.gtwinterface.MessageIds;
import com.veldalia.gtwinterface.messages.AbsMsgReq;
import com.veldalia.utils.VeldaLiaLog;

import java.nio.ByteBuffer;

import async.LongAppender;

// Message MsgEventMediaReq2

public class MsgEventMediaReq2 extends AbsMsgReq
{

    private long        mEventId;
    private long        mMediaId;
    private int         mOffset;

    /**
     * Declared as a boxed Byte, but the zero default and the primitive-byte setter keep it
     * non-null before writeBuffer unboxes it.
     */
    private Byte        mDBObjectType;
    private int         mDBObjectId;


    public MsgEventMediaReq2()
    {
        super();

        serviceId   = MessageIds.Service.SVC_EVENT_MNGT;
        messageId   = MessageIds.Message.MSG_EVENT_MEDIA_REQ_2;

        mEventId         = 0x0;
        mMediaId         = 0x0;

        mOffset          = 0;

        mDBObjectType    = 0x0;
        mDBObjectId      = 0;
    }

    // Setters
    //

    public void eventId(long eventId)
    {
        mEventId = eventId;
    }

    public void mediaId(long mediaId)
    {
        mMediaId = mediaId;
    }

    public void offset(int offset)
    {
        mOffset = offset;
    }

    public void dbObjectType(byte dbObjectType)
    {
        mDBObjectType = dbObjectType;
    }

    public void dbObjectId(int dbObjectId)
    {
        mDBObjectId = dbObjectId;
    }


    // Transmission
    //

    @Override
    public void writeBuffer(ByteBuffer msg)
    {
        msg.putLong((long) (mEventId));

        msg.putLong((long) (mMediaId));

        msg.putInt((int) (mOffset));

        // The object type is written as one byte between the offset and the object id.
        msg.put((byte)(mDBObjectType));

        msg.putInt((int) (mDBObjectId));
    }

    @Override
    public int length()
    {
        // 8 + 8 + 4 + 1 + 4 = 25; the doubled plus is a unary plus on the last term and does not
        // change the sum.
        int sz = /* sizeof(long) */ 8 + /* sizeof(long) */ 8 + /* sizeof(int) */ 4 + /* sizeof(byte) */ 1 +
                + /* sizeof(int) */ 4;

        return sz;
    }


    // Debug Methods
    //

    @Override
    public void dump()
    {
        VeldaLiaLog.v(
                AppendHelper.appendInt(
                        LongAppender.appendLong(
                                LongAppender.appendLong(
                                        LogTextBuilder.begin("    MsgEventMediaReq2  :", "    - Event   : ")
                                        , mEventId, "    - Media id  : ")
                                , mMediaId, "    - Offset  : ")
                        , mOffset, "    - Object type : ").append(mDBObjectType).toString());

        DumpLogger.dump(
                new StringBuilder("    - Object id : ")
                , mDBObjectId);
    }
}

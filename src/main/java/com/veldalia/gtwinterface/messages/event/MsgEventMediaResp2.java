/*
 * Decodes the response to a media request: event id, media id, offset, a one-byte result code, a
 * download context id and the media size, read by readBuffer in that order for 29 bytes. The
 * MEDIA_RESULT_ constants name the result codes. resultString and dump map them to the same text,
 * and any byte not listed is reported as Unknown. Only the success code reads as an acceptance;
 * every other named code is worded as a rejection, including MEDIA_RESULT_COMPLETE for a file
 * already fully downloaded.
 */
package com.veldalia.gtwinterface.messages.event;

import logtext.LogTextBuilder;

import app.serialization.AppendHelper;

import logging.DumpLogger;

import com.veldalia.gtwinterface.MessageIds;
import com.veldalia.gtwinterface.messages.AbsMsgResp;
import com.veldalia.utils.VeldaLiaLog;

import java.nio.ByteBuffer;

import async.LongAppender;

// Message MsgEventMediaResp2
//

public class MsgEventMediaResp2 extends AbsMsgResp
{
    /**
     * Result codes as read from the buffer: 0x01 is the only success, and 0x02 to 0x08 are
     * rejections with the reasons given in resultString.
     */
    public static final byte MEDIA_RESULT_UNKNOWN         = (byte)0x00;
    public static final byte MEDIA_RESULT_SUCCESS         = (byte)0x01;
    public static final byte MEDIA_RESULT_NOTEXISTING     = (byte)0x02;
    public static final byte MEDIA_RESULT_INVALIDOFFSET   = (byte)0x03;
    public static final byte MEDIA_RESULT_UNAUTHORIZED    = (byte)0x04;
    public static final byte MEDIA_RESULT_FILELOST        = (byte)0x05;
    public static final byte MEDIA_RESULT_DBERROR         = (byte)0x06;
    public static final byte MEDIA_RESULT_DBUNAVAILABLE   = (byte)0x07;
    public static final byte MEDIA_RESULT_COMPLETE        = (byte)0x08;


    private long        mEventId;
    private long        mMediaId;
    private int         mOffset;

    /**
     * Raw result byte kept exactly as read, so result() can return a value outside 0x00 to 0x08
     * when the byte matches no constant.
     */
    private byte        mResult;

    private int         mDownloadCtxId;
    /**
     * Media size is read as a signed int like the other int fields.
     */
    private int         mMediaSize;

    public MsgEventMediaResp2()
    {
        super();

        serviceId   = MessageIds.Service.SVC_EVENT_MNGT;
        messageId   = MessageIds.Message.MSG_EVENT_MEDIA_RESP_2;

        mEventId         = 0x0;
        mMediaId         = 0x0;

        mOffset          = 0;

        mResult          = 0x0;

        mDownloadCtxId   = 0;
        mMediaSize       = 0;
    }

    // getters
    //

    public long eventId()
    {
        return mEventId;
    }

    public long mediaId()
    {
        return mMediaId;
    }

    public int offset()
    {
        return mOffset;
    }

    public byte result()
    {
        return mResult;
    }

    /**
     * Maps the result byte to a readable reason, e.g. 0x03 gives Rejected - Invalid Offset and
     * 0x09 falls to the default Unknown. dump repeats these strings in its own switch, so the two
     * mappings must be kept in step by hand.
     */
    public String resultString()
    {
        switch (mResult)
        {
            case MEDIA_RESULT_SUCCESS:
                return "Success";

            case MEDIA_RESULT_NOTEXISTING:
                return "Rejected - Event not exsting or no media associated to it";

            case MEDIA_RESULT_INVALIDOFFSET:
                return "Rejected - Invalid Offset";

            case MEDIA_RESULT_UNAUTHORIZED:
                return "Rejected - Unauthorized";

            case MEDIA_RESULT_FILELOST:
                return "Rejected - File lost";

            case MEDIA_RESULT_DBERROR:
                return "Rejected - DB Error";

            case MEDIA_RESULT_DBUNAVAILABLE:
                return "Rejected - DB Unavailable";

            case MEDIA_RESULT_COMPLETE:
                return "Rejected - File already fully downloaded";

            case MEDIA_RESULT_UNKNOWN:
            default:
                return "Unknown";
        }
    }

    public int downloadCtxId()
    {
        return mDownloadCtxId;
    }

    public int mediaSize()
    {
        return mMediaSize;
    }

    // Transmission
    //

    @Override
    public void readBuffer(ByteBuffer msg)
    {
        // Each read advances the buffer position, so this order is the wire layout; moving a line
        // would shift every later field.
        mEventId         = msg.getLong();
        mMediaId         = msg.getLong();

        mOffset          = msg.getInt();

        mResult          = msg.get();

        mDownloadCtxId   = msg.getInt();
        mMediaSize       = msg.getInt();
    }

    @Override
    public int length()
    {
        // 8 + 8 + 4 + 1 + 4 + 4 = 29 bytes, the amount readBuffer consumes.
        return /* sizeof(long) */ 8 + /* sizeof(long) */ 8 +  /* sizeof(int) */ 4 +
               /* sizeof(byte) */ 1 + /* sizeof(int) */ 4  + /* sizeof(int) */ 4;
    }


    // Debug Methods
    //

    @Override
    public void dump()
    {
        DumpLogger.dump(
                LongAppender.appendLong(
                        LongAppender.appendLong(
                                LogTextBuilder.begin("    MsgEventMediaResp2 :", "    - Event Id             : ")
                        , mEventId, "    - Media id             : ")
                , mMediaId, "    - Offset               : ")
        , mOffset);

        // Same mapping as resultString, logged at verbose level except for Unknown, which is
        // logged at error level.
        switch (mResult)
        {
            case MEDIA_RESULT_SUCCESS:
                VeldaLiaLog.v("    - Result               : Success");
                break;

            case MEDIA_RESULT_NOTEXISTING:
                VeldaLiaLog.v("    - Result               : Rejected - Event not exsting or no media associated to it");
                break;

            case MEDIA_RESULT_INVALIDOFFSET:
                VeldaLiaLog.v("    - Result               : Rejected - Invalid Offset");
                break;

            case MEDIA_RESULT_UNAUTHORIZED:
                VeldaLiaLog.v("    - Result               : Rejected - Unauthorized");
                break;

            case MEDIA_RESULT_FILELOST:
                VeldaLiaLog.v("    - Result               : Rejected - File lost");
                break;

            case MEDIA_RESULT_DBERROR:
                VeldaLiaLog.v("    - Result               : Rejected - DB Error");
                break;

            case MEDIA_RESULT_DBUNAVAILABLE:
                VeldaLiaLog.v("    - Result               : Rejected - DB Unavailable");
                break;

            case MEDIA_RESULT_COMPLETE:
                VeldaLiaLog.v("    - Result               : Rejected - File already fully downloaded");
                break;

            case MEDIA_RESULT_UNKNOWN:
            default:
                VeldaLiaLog.e("    - Result               : Unknown");
                break;
        }

        DumpLogger.dump(
                AppendHelper.appendInt(
                        new StringBuilder("    - Download Context Id  : ")
                , mDownloadCtxId, "    - Media Size           : ")
                , mMediaSize);
    }
}

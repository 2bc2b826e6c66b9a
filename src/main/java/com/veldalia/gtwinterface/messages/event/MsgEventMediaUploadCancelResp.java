/*
 * Decodes the response to an upload cancellation: readBuffer reads a one-byte result code, maps it
 * to the MediaUploadCancelResult enum, then reads the 8-byte media id, 9 bytes in all. The enum
 * pairs each constant with its byte code. fromId turns any byte it does not know into
 * MEDIA_UPLOAD_CANCEL_UNKNOWN, so result() never returns null. dump logs the media id and then the
 * enum constant's name.
 */
package com.veldalia.gtwinterface.messages.event;

import logtext.LogTextBuilder;

import com.veldalia.gtwinterface.MessageIds;
import com.veldalia.gtwinterface.messages.AbsMsgResp;
import com.veldalia.utils.VeldaLiaLog;

import java.nio.ByteBuffer;

import async.LongAppender;

// Message MsgEventMediaUploadCancelResp

public class MsgEventMediaUploadCancelResp extends AbsMsgResp
{
        // Enumeration types
        //
        public enum MediaUploadCancelResult
        {
            MEDIA_UPLOAD_CANCEL_UNKNOWN           ((byte)0x00),
            MEDIA_UPLOAD_CANCEL_SUCCESS           ((byte)0x01),
            MEDIA_UPLOAD_CANCEL_INTERNALERROR     ((byte)0x02),
            MEDIA_UPLOAD_CANCEL_INVALIDMEDIAID    ((byte)0x03);

            private final byte resultId;

            MediaUploadCancelResult(byte resultId)
            {
                this.resultId = resultId;
            }

            /**
             * Linear search over the four constants; e.g. 0x03 returns
             * MEDIA_UPLOAD_CANCEL_INVALIDMEDIAID, and 0x7F returns the unknown constant rather
             * than null or an exception.
             */
            public static MediaUploadCancelResult fromId(byte resultId)
            {
                for (MediaUploadCancelResult result : MediaUploadCancelResult.values())
                {
                    if (result.resultId == resultId)
                        return result;
                }

                return MEDIA_UPLOAD_CANCEL_UNKNOWN;
            }
        }

        private MediaUploadCancelResult mResult;
        private long                    mMediaId;

        // Construction
        //

        public MsgEventMediaUploadCancelResp()
        {
            super();

            serviceId   = MessageIds.Service.SVC_EVENT_MNGT;
            messageId   = MessageIds.Message.MSG_EVENT_MEDIA_UPLOAD_CANCEL_RESP;

            mMediaId = 0;
            // Starts as the unknown result, so result() is non-null even before readBuffer runs.
            mResult  = MediaUploadCancelResult.MEDIA_UPLOAD_CANCEL_UNKNOWN;
        }

        // Getters and setters
        //

        public MediaUploadCancelResult result()
        {
            return mResult;
        }

        public long mediaId()
        {
            return mMediaId;
        }

        // Transmission
        //

        @Override
        public void readBuffer(ByteBuffer msg)
        {
            // The result byte precedes the media id in the buffer, the opposite of the field
            // declaration order.
            mResult  = MediaUploadCancelResult.fromId(msg.get());
            mMediaId = msg.getLong();
        }

        @Override
        public int length()
        {
            // One result byte plus one long, 9 bytes, matching the two reads in readBuffer.
            return /* sizeof(byte) */ 1 + /* sizeof(long) */ 8;
        }

        // Debug Methods
        //

        @Override
        public void dump()
        {
            VeldaLiaLog.v(
                    LongAppender.appendLong(
                            LogTextBuilder.begin("    MsgEventMediaUploadCancelResp :", "    - Media id             : ")
                    , mMediaId, "    - Result               : ").append(mResult).toString());
        }

}

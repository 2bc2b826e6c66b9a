/*
 * Builds the request to cancel a media upload, carrying only the media id. The id defaults to 0
 * until mediaId is called. writeBuffer writes it as one 8-byte long, which is the 8 bytes length
 * reports, and dump logs it.
 */
package com.veldalia.gtwinterface.messages.event;

import logtext.LogTextBuilder;

import logging.LongValueLogger;

import com.veldalia.gtwinterface.MessageIds;
import com.veldalia.gtwinterface.messages.AbsMsgReq;

import java.nio.ByteBuffer;

// Message MsgEventMediaUploadCancelReq

public class MsgEventMediaUploadCancelReq extends AbsMsgReq
{
        private long    mMediaId;

        // Construction
        //

        public MsgEventMediaUploadCancelReq()
        {
            super();

            serviceId   = MessageIds.Service.SVC_EVENT_MNGT;
            messageId   = MessageIds.Message.MSG_EVENT_MEDIA_UPLOAD_CANCEL_REQ;

            mMediaId = 0;
        }

        // Setters
        //

        public void mediaId(long mediaId)
        {
            mMediaId = mediaId;
        }


        // Transmission
        //

        @Override
        public void writeBuffer(ByteBuffer msg)
        {
            // The whole payload is this single long, which is why length returns 8; the two must
            // change together.
            msg.putLong((long) (mMediaId));
        }

        @Override
        public int length()
        {
            return /* sizeof(long) */ 8;
        }


        // Debug Methods
        //

        @Override
        public void dump()
        {
            LongValueLogger.dump(
                    LogTextBuilder.begin("    MsgEventMediaUploadCancelReq  :", "    - Media id  : ")
                    , mMediaId);
        }

}

/*
 * Holds the event list request: the id of the next event to acknowledge and the id of the last
 * event to retrieve, both 0 until set. writeBuffer emits them as two 8-byte longs in that order,
 * which is the 16 bytes length reports, and dump logs both values.
 */
package com.veldalia.gtwinterface.messages.event;

import logtext.LogTextBuilder;

import logging.LongValueLogger;

import com.veldalia.gtwinterface.MessageIds;
import com.veldalia.gtwinterface.messages.AbsMsgReq;

import java.nio.ByteBuffer;

import async.LongAppender;

    //
    // Message : MSG_EVENT_LIST_REQ_2
    //

    public class MsgEventListReq2 extends AbsMsgReq
    {
        private long    mNextEventToBeAck;  // Id of the next event to be acknowledged
        private long    mLastEventId;       // Id of the last event to be retrieved, if known


        public MsgEventListReq2()
        {
            super();

            serviceId   = MessageIds.Service.SVC_EVENT_MNGT;
            messageId   = MessageIds.Message.MSG_EVENT_LIST_REQ_2;

            // Both ids start at 0, which is what writeBuffer sends if the setters are never
            // called.
            mNextEventToBeAck = 0x0;
            mLastEventId      = 0x0;
        }


        // Getters and setters
        //

        public long nextEventToBeAck()
        {
            return mNextEventToBeAck;
        }

        public long lastEventId()
        {
            return mLastEventId;
        }


        public void nextEventToBeAck(long nextEventToBeAck)
        {
            mNextEventToBeAck = nextEventToBeAck;
        }

        public void lastEventId(long lastEventId)
        {
            mLastEventId = lastEventId;
        }


        // Transmission
        //

        @Override
        public void writeBuffer(ByteBuffer msg)
        {
            // The order next-to-ack then last-event is the byte layout; swapping these two lines
            // swaps the fields on the wire without changing length.
            msg.putLong((long) (mNextEventToBeAck));
            msg.putLong((long) (mLastEventId));
        }

        @Override
        public int length()
        {
            // Fixed size of two longs, 16 bytes, matching the two writes in writeBuffer.
            return /* sizeof(long) */ 8 + /* sizeof(long) */ 8;
        }


        // Debug Methods
        //

        @Override
        public void dump()
        {
            LongValueLogger.dump(
                    LongAppender.appendLong(
                            LogTextBuilder.begin("    MsgEventListReq2  :", "    - Next Event To Be ack  : ")
                            , mNextEventToBeAck, "    - Last Event (if known) : ")
                    , mLastEventId);
        }
    }

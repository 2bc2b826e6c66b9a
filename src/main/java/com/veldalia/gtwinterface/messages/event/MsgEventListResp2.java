/*
 * Decodes the event list response: readBuffer reads an 8-byte last event id, a one-byte end flag,
 * then hands the rest of the buffer to an AttrList of AttrEventV2 entries. endReached and
 * eventList expose the decoded flag and entries, and dump logs the header fields and then each
 * event. The reads must keep this order because each one consumes bytes from the buffer's current
 * position.
 */
package com.veldalia.gtwinterface.messages.event;

import logtext.LogTextBuilder;

import logging.DumpLogger;

import com.veldalia.gtwinterface.MessageIds;
import com.veldalia.gtwinterface.attrs.AttrEventV2;
import com.veldalia.gtwinterface.attrs.AttrList;
import com.veldalia.gtwinterface.messages.AbsMsgResp;
import com.veldalia.utils.VeldaLiaLog;

import java.nio.ByteBuffer;
import java.util.List;

import async.LongAppender;

//
// Message : MSG_EVENT_LIST_RESP_2
//

public class MsgEventListResp2 extends AbsMsgResp
{
    private long                    mLastEventId;   // Id of the last event
    private byte                    mEndReached;    // Flag indicating whether the end of the event list is reached
    private final AttrList<AttrEventV2> mEventList;     // Event list


    public MsgEventListResp2()
    {
        super();

        serviceId   = MessageIds.Service.SVC_EVENT_MNGT;
        messageId   = MessageIds.Message.MSG_EVENT_LIST_RESP_2;

        mLastEventId   = 0x0;
        mEndReached    = 0x0;
        mEventList     = new AttrList<>(AttrEventV2.class);
    }


    // Getters and setters
    //

    public boolean endReached()
    {
        // Only the byte value 1 counts as reached; 0 or any other value reads as false.
        return (mEndReached == 0x1);
    }

    public List<AttrEventV2> eventList()
    {
        return mEventList.get();
    }

    // Transmission
    //

    @Override
    public void readBuffer(ByteBuffer msg)
    {
        mLastEventId = msg.getLong();
        mEndReached  = msg.get();
        // The list decodes from the position right after the flag byte, so it has to be read last.
        mEventList.readBuffer(msg);
    }


    @Override
    public int length()
    {
        // Nine fixed bytes for the id and flag, plus the list's size as AttrList computes it.
        return /* sizeof(long) */ 8 + /* sizeof(byte) */ 1 + mEventList.length();
    }


    // Debug Methods
    //

    @Override
    public void dump()
    {
        DumpLogger.dump(
                LongAppender.appendLong(
                        LogTextBuilder.begin("    MsgEventListResp2  :", "    - Last Event   : ")
                , mLastEventId, "    - End reached  : ")
                , mEndReached);

        // An empty list logs a single line and stops before the per-event dump.
        if (mEventList.get().isEmpty())
        {
            VeldaLiaLog.v("    - Empty, No event");
            return;
        }

        VeldaLiaLog.v("    - Events in list :" + mEventList.get().size());

        for (AttrEventV2 event : eventList())
        {
            event.msgDump();
        }
    }
}

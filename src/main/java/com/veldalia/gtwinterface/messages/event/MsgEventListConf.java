/*
 * Builds the outgoing confirmation that acknowledges a list of event ids to the event management
 * service. Callers add ids with addAckEvent, then writeBuffer writes a one-byte count followed by
 * one 8-byte id per event. length reports the same size, so the two must stay in step. Both cap
 * the list at 255 entries and log an error when they do, so ids past the first 255 are left out of
 * the buffer.
 */
package com.veldalia.gtwinterface.messages.event;

import com.veldalia.gtwinterface.MessageIds;
import com.veldalia.gtwinterface.messages.AbsMsgConf;
import com.veldalia.utils.VeldaLiaLog;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

//
// Message : MSG_EVENT_LIST_CONF
//

public class MsgEventListConf extends AbsMsgConf
{
    private List<Long> mAckEventList;


    public MsgEventListConf(int transactionId)
    {
        super(transactionId);

        serviceId   = MessageIds.Service.SVC_EVENT_MNGT;
        messageId   = MessageIds.Message.MSG_EVENT_LIST_CONF;

        mAckEventList = new ArrayList<>();
    }


    // Getters and setters
    //

    public List<Long> ackEventList()
    {
        return mAckEventList;
    }


    public void addAckEvent(long eventId)
    {
        mAckEventList.add(eventId);
    }


    // Transmission
    //

    @Override
    public void writeBuffer(ByteBuffer msg)
    {
        int length = mAckEventList.size();

        // A count above 255 cannot fit in the single count byte, so only the first 255 ids are
        // sent; length applies the same cap so the sizes agree.
        if (mAckEventList.size() > 255)
        {
            VeldaLiaLog.e("writeBuffer Error - Too many events in the list to send (maximum = 255) - List troncated");
            length = 255;
        }

        // The event count is sent as an unsigned byte
        msg.put((byte)length);

        int index = 0;

        for (long eventId : mAckEventList)
        {
            // Stops once the capped count is reached, e.g. a list of 300 ids writes only 255 of
            // them.
            if (index >= length)
                break;

            msg.putLong(eventId);
            index++;
        }
    }

    @Override
    public int length()
    {
        int length = mAckEventList.size();

        if (mAckEventList.size() > 255)
        {
            VeldaLiaLog.e("length Error - Too many events in the list to send (maximum = 255) - List troncated");
            length = 255;
        }

        // Eight bytes per id plus the count byte: 3 ids give 3 * 8 + 1 = 25, and 300 ids give 255
        // * 8 + 1 = 2041.
        return length * 8  + /* sizeof(byte) */ 1;
    }


    // Debug Methods
    //

    @Override
    public void dump()
    {
        VeldaLiaLog.v("    MsgEventListConf  :");

        // An empty list logs one line and returns before the count line.
        if (mAckEventList.isEmpty())
        {
            VeldaLiaLog.v("    - Empty, No event");
            return;
        }

        VeldaLiaLog.v("    - Events in list :" + mAckEventList.size());

        for (Long eventId : mAckEventList)
        {
            VeldaLiaLog.v("    - Event :" + eventId);
        }
    }

}

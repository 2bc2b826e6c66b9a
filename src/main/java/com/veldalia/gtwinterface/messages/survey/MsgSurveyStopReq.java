/*
 * Builds the survey-stop request, whose whole body is one event id written as an 8-byte long, so
 * length() is fixed at 8.
 */
package com.veldalia.gtwinterface.messages.survey;

import com.veldalia.gtwinterface.MessageIds;
import com.veldalia.gtwinterface.messages.AbsMsgReq;
import com.veldalia.utils.VeldaLiaLog;

import java.nio.ByteBuffer;

public class MsgSurveyStopReq extends AbsMsgReq
{
    private long mEventId;

    public MsgSurveyStopReq()
    {
        serviceId = MessageIds.Service.SVC_SURVEY_MNGT;
        messageId = MessageIds.Message.MSG_SURVEY_STOP_REQ;

        // Init internal variables
        mEventId = 0;
    }


    @Override
    public void dump()
    {
        VeldaLiaLog.v( "Message MSG_SURVEY_STOP_REQ :" );
        VeldaLiaLog.v( "    - Crisis Event Id    : " + mEventId );
    }

    public long eventId() { return mEventId; }

    @Override
    public int length()
    {
        return 8;
    }

    @Override
    public void writeBuffer(ByteBuffer p_buffer )
    {
        // Written in the buffer's current byte order at its current position, which then moves on
        // by 8.
        p_buffer.putLong(mEventId );
    }

    public void eventId( long eventId ) {
        mEventId = eventId;
    }

}

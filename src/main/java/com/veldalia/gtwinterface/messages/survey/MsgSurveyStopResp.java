/*
 * Holds the reply to a survey-stop request. readBuffer takes a result byte and two event ids from
 * the buffer, and dump logs them with the result code turned into text. The setters let the same
 * fields be filled without a buffer.
 */
package com.veldalia.gtwinterface.messages.survey;

import com.veldalia.gtwinterface.MessageIds;
import com.veldalia.gtwinterface.messages.AbsMsgResp;
import com.veldalia.utils.VeldaLiaLog;

import java.nio.ByteBuffer;

public class MsgSurveyStopResp extends AbsMsgResp
{
    /**
     * 0x00 and any code above 0x04 fall to dump's default branch and are logged at error level as
     * Unknown.
     */
    private static final byte STOP_SURVEY_RESULT_UNDEFINED         = 0x00;
    private static final byte STOP_SURVEY_RESULT_SUCCESS           = 0x01;
    private static final byte STOP_SURVEY_RESULT_UNAUTHORIZED      = 0x02;
    private static final byte STOP_SURVEY_RESULT_UNKNOWNCTX        = 0x03;
    private static final byte STOP_SURVEY_RESULT_ERROR             = 0x04;


    private byte mResult;
    private long mEventId;
    private long mTerminatedEventId;


    public MsgSurveyStopResp()
    {
        serviceId = MessageIds.Service.SVC_SURVEY_MNGT;
        messageId = MessageIds.Message.MSG_SURVEY_STOP_RESP;

        // Init internal variable
        mResult 		    = 0;
        mEventId 		    = 0;
        mTerminatedEventId 	= 0;
    }

    @Override
    public void dump()
    {
        VeldaLiaLog.v( "Message MSG_SURVEY_STOP_RESP :" );
        switch(mResult) {
            case STOP_SURVEY_RESULT_SUCCESS:
                VeldaLiaLog.v( "- Result                        : Success");
                break;
            case STOP_SURVEY_RESULT_UNAUTHORIZED:
                VeldaLiaLog.v( "- Result                        : Rejected - unauthorized");
                break;
            case STOP_SURVEY_RESULT_UNKNOWNCTX:
                VeldaLiaLog.v( "- Result                        : Rejected - unknown survey context");
                break;
            case STOP_SURVEY_RESULT_ERROR:
                VeldaLiaLog.v( "- Result                        : Rejected - Server Error");
                break;
            default:
                VeldaLiaLog.e( "- Result                        : Unknown");
                break;
        }
        VeldaLiaLog.v( "    - Survey Event Id               : " + mEventId );
        VeldaLiaLog.v( "    - Terminated Survey Event Id    : " + mTerminatedEventId );
    }

    public long eventId() { return mEventId; }

    @Override
    public int length()
    {
        // Result byte 1 + event id 8 + terminated event id 8 = 17, the bytes readBuffer consumes.
        return 17;
    }

    @Override
    public void readBuffer(ByteBuffer p_buffer )
    {
        // Relative reads in wire order, result first and then the two longs; the buffer position
        // advances by 17.
        mResult 		   = p_buffer.get();
        mEventId 		   = p_buffer.getLong() ;
        mTerminatedEventId = p_buffer.getLong();
    }

    public byte result() { return mResult; }
    public long terminatedEventId() { return mTerminatedEventId; }

    public void eventId( long eventId ) {
        mEventId = eventId;
    }
    public void result( byte result ) {
        mResult = result;
    }
    public void terminatedEventId( long terminatedEventId ) {
        mTerminatedEventId = terminatedEventId;
    }

}

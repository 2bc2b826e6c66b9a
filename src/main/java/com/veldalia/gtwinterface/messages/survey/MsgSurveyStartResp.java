/*
 * Holds the reply to a survey-start request. readBuffer fills a survey local id, a one-byte result
 * code and an event id from the buffer, and dump logs them with the result turned into text. The
 * result codes are private constants, so callers of result() compare against raw byte values.
 */
package com.veldalia.gtwinterface.messages.survey;

import com.veldalia.gtwinterface.MessageIds;
import com.veldalia.gtwinterface.messages.AbsMsgResp;
import com.veldalia.utils.VeldaLiaLog;

import java.nio.ByteBuffer;

public class MsgSurveyStartResp extends AbsMsgResp
{
    /**
     * Result codes as read from the buffer; 0x00 has no case in dump and is logged at error level
     * as Unknown, like any value above 0x08.
     */
    static private final byte START_SURVEY_RESULT_UNDEFINED         = 0x00;
    static private final byte START_SURVEY_RESULT_SUCCESS           = 0x01;
    static private final byte START_SURVEY_RESULT_UNAUTHORIZED      = 0x02;
    static private final byte START_SURVEY_RESULT_UNKNOWNDEST       = 0x03;
    static private final byte START_SURVEY_RESULT_ALREADYONGOING    = 0x04;
    static private final byte START_SURVEY_RESULT_UNKNOWNAREA       = 0x05;
    static private final byte START_SURVEY_RESULT_DBERROR           = 0x06;
    static private final byte START_SURVEY_RESULT_DBUNAVAILABLE     = 0x07;
    static private final byte START_SURVEY_RESULT_FILEERROR         = 0x08;



    private int mSurveyLocalId;
    private byte mResult;
    private long mEventId;


    public MsgSurveyStartResp()
    {
        serviceId = MessageIds.Service.SVC_SURVEY_MNGT;
        messageId = MessageIds.Message.MSG_SURVEY_START_RESP;

        // Init internal variables
        mSurveyLocalId 		= 0;
        mResult 		    = 0;
        mEventId 		    = 0;
    }

    @Override
    public void dump()
    {
        VeldaLiaLog.v( "Message MSG_SURVEY_START_RESP :" );
        VeldaLiaLog.v( "- Survey Local ID    : " + mSurveyLocalId );
        switch(mResult) {
            case START_SURVEY_RESULT_SUCCESS:
                VeldaLiaLog.v( "- Result             : Success");
                break;
            case START_SURVEY_RESULT_UNAUTHORIZED:
                VeldaLiaLog.v( "- Result             : Rejected - unauthorized");
                break;
            case START_SURVEY_RESULT_UNKNOWNDEST:
                VeldaLiaLog.v( "- Result             : Rejected - unknown destination");
                break;
            case START_SURVEY_RESULT_ALREADYONGOING:
                VeldaLiaLog.v( "- Result             : Rejected - already ongoing");
                break;
            case START_SURVEY_RESULT_UNKNOWNAREA:
                VeldaLiaLog.v( "- Result             : Rejected - unknown area");
                break;
            case START_SURVEY_RESULT_DBERROR:
                VeldaLiaLog.v( "- Result             : Rejected - Database Error");
                break;
            case START_SURVEY_RESULT_DBUNAVAILABLE:
                VeldaLiaLog.v( "- Result             : Rejected - Database Unavailable");
                break;
            case START_SURVEY_RESULT_FILEERROR:
                VeldaLiaLog.v( "- Result             : Rejected - File Error");
                break;
            default:
                VeldaLiaLog.e( "- Result             : Unknown");
                break;
        }
        VeldaLiaLog.v( "- Event ID           : " + mEventId );
    }

    public long eventId() { return mEventId; }

    @Override
    public int length()
    {
        // Matches readBuffer: local id int 4 + result byte 1 + event id long 8 = 13.
        return 13;
    }

    @Override
    public void readBuffer(ByteBuffer p_buffer )
    {
        // Relative gets: the buffer position must sit on the first body byte, and it advances by
        // 13 in this order; reading in any other order would mix up the fields.
        mSurveyLocalId = p_buffer.getInt();
        // Kept as a signed byte; a code of 0x05 reads as 5 and dump prints Rejected - unknown
        // area.
        mResult 	   = p_buffer.get();
        mEventId 	   = p_buffer.getLong();
    }

    public byte result() { return mResult; }

    public void eventId( long eventId ) {
        mEventId = eventId;
    }
    public void result( byte result ) {
        mResult = result;
    }

}

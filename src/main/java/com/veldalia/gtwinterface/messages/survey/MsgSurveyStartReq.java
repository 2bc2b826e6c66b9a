/*
 * Builds the survey-start request for the survey management service. Callers fill its fields
 * through the one-argument setters, then writeBuffer serialises them in a fixed order and length()
 * gives the matching byte count. dump logs every field for tracing. The survey type and area
 * selector are plain int and byte codes; only the declared type constants and selector values 0 to
 * 2 get a named log line.
 */
package com.veldalia.gtwinterface.messages.survey;

import com.veldalia.gtwinterface.MessageIds;
import com.veldalia.gtwinterface.attrs.AttrWString;
import com.veldalia.gtwinterface.messages.AbsMsgReq;
import com.veldalia.utils.VeldaLiaAppContext;
import com.veldalia.utils.VeldaLiaLog;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class MsgSurveyStartReq extends AbsMsgReq
{
    // Normal Survey Ids
    public static final int SURVEY_TYPE_UNKNOWN                 = 0;
    public static final int SURVEY_TYPE_NORMAL_SURVEY           = 1;

    // Crisis Ids
    public static final int SURVEY_TYPE_CRISIS_BROADCAST_SURVEY	    = 2;
    public static final int SURVEY_TYPE_CRISIS_SECURITYTEAM_SURVEY  = 3;

    // SOS Responders Ids
    public static final int SURVEY_TYPE_SOS_RESPONDERS_SURVEY	    = 4;



    /**
     * Declared in the order writeBuffer emits them; the area count byte sent between the selector
     * and the list has no field of its own and comes from the list size.
     */
    private int 	mSurveyLocalId;
    /**
     * Held unconverted; only the copy written by writeBuffer goes through
     * VeldaLiaAppContext.convertTimeFromLinuxToWindows, so surveyDateTime() returns what was set.
     */
    private long 	mSurveyDateTime;
    private int 	mSurveyType;
    private long 	mCrisisCtxId;
    private long 	mSOSCtxId;
    private int          mActionId;
    private int          mMaxDurationInSec;
    private AttrWString  mSurveyDefinition;
    /**
     * dump reads 0 as no area, 1 as all areas included and 2 as all areas excluded; any other
     * value is still sent as-is.
     */
    private byte 	mSurveyAreaSelector;
    /**
     * Not null after construction, but the setter stores whatever reference it gets, so passing
     * null makes length() and writeBuffer throw NullPointerException.
     */
    private List<Integer> mSurveyAreaList;


    public MsgSurveyStartReq()
    {
        serviceId = MessageIds.Service.SVC_SURVEY_MNGT;
        messageId = MessageIds.Message.MSG_SURVEY_START_REQ;

        // Init internal variables
        mSurveyLocalId 		= 0;
        mSurveyDateTime		= 0;
        mSurveyType		    = 0;
        mCrisisCtxId		= 0;
        mSOSCtxId		    = 0;
        mActionId           = 0;
        mMaxDurationInSec   = 0;
        // Starts as an empty AttrWString rather than null so length() and writeBuffer work before
        // surveyDefinition(String) is called.
        mSurveyDefinition   = new AttrWString();
        mSurveyAreaSelector	= 0;
        mSurveyAreaList 	= new ArrayList<>();
    }

    public int actionId() { return mActionId; }
    public long crisisCtxId() { return mCrisisCtxId; }

    @Override
    public void dump()
    {
        VeldaLiaLog.v( "Message MSG_SURVEY_START_REQ :" );
        VeldaLiaLog.v( "- Survey Local ID   : " + mSurveyLocalId );
        VeldaLiaLog.v( "- Survey DateTime   : " + mSurveyDateTime );
        switch(mSurveyType) {
            case SURVEY_TYPE_NORMAL_SURVEY:
                VeldaLiaLog.v( "- Survey Type       : SURVEY_TYPE_NORMAL_SURVEY");
                break;
            case SURVEY_TYPE_CRISIS_BROADCAST_SURVEY:
                VeldaLiaLog.v( "- Survey Type       : SURVEY_TYPE_CRISIS_BROADCAST_SURVEY");
                break;
            case SURVEY_TYPE_CRISIS_SECURITYTEAM_SURVEY:
                VeldaLiaLog.v( "- Survey Type       : SURVEY_TYPE_CRISIS_SECURITYTEAM_SURVEY");
                break;
            case SURVEY_TYPE_SOS_RESPONDERS_SURVEY:
                VeldaLiaLog.v( "- Survey Type       : SURVEY_TYPE_SOS_RESPONDERS_SURVEY");
                break;
            // SURVEY_TYPE_UNKNOWN (0), the constructor default, also lands here, so an unset type
            // shows as an error line with its raw value.
            default:
                VeldaLiaLog.e( "- Survey Type       : SURVEY_TYPE_UNKNOWN " + mSurveyType);
                break;
        }
        VeldaLiaLog.v( "- Crisis context Id : " + mCrisisCtxId );
        VeldaLiaLog.v( "- SOS context Id    : " + mSOSCtxId );
        VeldaLiaLog.v( "- Action Id         : " + mActionId );
        VeldaLiaLog.v( "- Max Duration      : " + mMaxDurationInSec );
        VeldaLiaLog.v( "- Survey Definition : " + mSurveyDefinition );
        switch(mSurveyAreaSelector) {
            case 0:
                VeldaLiaLog.v( "- Area Selector     : No Area");
                break;
            case 1:
                VeldaLiaLog.v( "- Area Selector     : All areas included");
                break;
            case 2:
                VeldaLiaLog.v( "- Area Selector     : All areas excluded");
                break;
            default:
                VeldaLiaLog.e( "- Area Selector     : Unknown");
                break;
        }
        if(mSurveyAreaList.isEmpty())
            VeldaLiaLog.v( "- Area List empty");
        else {
            VeldaLiaLog.v( "- Areas in the list : " + mSurveyAreaList.size());
            for(Integer area : mSurveyAreaList)
                VeldaLiaLog.v( "    - Area          : " + area);
        }
    }
    public int maxDurationInSec() { return mMaxDurationInSec; }
    public long sosCtxId() { return mSOSCtxId; }
    /**
     * Returns the stored list itself, not a copy, so adding areas to it changes what length()
     * counts and writeBuffer sends.
     */
    public List<Integer> surveyAlreaList() { return mSurveyAreaList; }
    public byte surveyAreaSelector() { return mSurveyAreaSelector; }
    public long surveyDateTime() { return mSurveyDateTime; }
    public AttrWString surveyDefinition() { return mSurveyDefinition;}
    public int surveyLocalId() { return mSurveyLocalId; }
    public int surveyType() { return mSurveyType; }

    @Override
    public int length()
    {
        // 42 fixed bytes: local id 4 + date 8 + type 4 + crisis context 8 + SOS context 8 + action
        // 4 + max duration 4 = 40, plus one selector byte and one count byte; then the
        // definition's own encoded length and 4 bytes per area, e.g. three areas add 12.
        return 42 + mSurveyDefinition.length() + mSurveyAreaList.size() * 4;
    }

    @Override
    public void writeBuffer(ByteBuffer p_buffer )
    {
        p_buffer.putInt(mSurveyLocalId );
        p_buffer.putLong(VeldaLiaAppContext.convertTimeFromLinuxToWindows(mSurveyDateTime) );
        p_buffer.putInt(mSurveyType );
        p_buffer.putLong(mCrisisCtxId );
        p_buffer.putLong(mSOSCtxId );
        p_buffer.putInt(mActionId );
        p_buffer.putInt(mMaxDurationInSec);
        mSurveyDefinition.writeBuffer(p_buffer);
        p_buffer.put(mSurveyAreaSelector );
        // The count is cast to a byte, so only its low 8 bits are kept: 200 areas go out as -56
        // and 256 as 0, while every area int is still written after it.
        p_buffer.put((byte) mSurveyAreaList.size() );
        for(Integer surveyArea : mSurveyAreaList)
            p_buffer.putInt(surveyArea );
    }

    public void actionId( int actionId ) {
        mActionId = actionId;
    }
    public void crisisCtxId( long crisisCtxId ) {
        mCrisisCtxId = crisisCtxId;
    }
    public void maxDurationInSec( int maxDurationInSec) { mMaxDurationInSec = maxDurationInSec; }
    public void sosCtxId( long contextId ) {
        mSOSCtxId = contextId;
    }
    public void surveyAlreaList( List<Integer> surveyAreaList ) {
        mSurveyAreaList = surveyAreaList;
    }
    public void surveyAreaSelector( byte surveyAreaSelector ) {
        mSurveyAreaSelector = surveyAreaSelector;

    }
    public void surveyDateTime( long surveyDateTime ) {
        mSurveyDateTime = surveyDateTime;
    }
    /**
     * Wraps the String in a new AttrWString that replaces the previous one; its length then feeds
     * length().
     */
    public void surveyDefinition( String surveyDefinition ) { mSurveyDefinition = new AttrWString(surveyDefinition);}
    public void surveyLocalId( int surveyLocalId ) {
        mSurveyLocalId = surveyLocalId;
    }
    public void surveyType( int surveyType ) {
        mSurveyType = surveyType;
    }

}

/*
 * Builds the request for a range of missing survey answers. Callers set the context id and the
 * first and last answer ids of the range, then writeBuffer serializes them as a 16-byte record,
 * the size that length() reports.
 */
package com.veldalia.gtwinterface.messages.survey;

import com.veldalia.gtwinterface.MessageIds;
import com.veldalia.gtwinterface.messages.AbsMsgReq;
import com.veldalia.utils.VeldaLiaLog;

import java.nio.ByteBuffer;

public class MsgSurveyMissingAnswerReq extends AbsMsgReq 
{
	private long mSurveyCtxId;
	private int mMissingRangFirstAnswerId ;
	private int mMissingRangLastAnswerId ;

	
	public MsgSurveyMissingAnswerReq ()
	{	
		super();

    	serviceId = MessageIds.Service.SVC_SURVEY_MNGT;
    	messageId = MessageIds.Message.MSG_SURVEY_MISSING_ANSWER_REQ;
		
		mSurveyCtxId = 0;
		mMissingRangFirstAnswerId = 0 ;
		mMissingRangLastAnswerId = 0 ;
	}
	
	
	public void dump()
	{
		VeldaLiaLog.v("Message MSG_SURVEY_MISSING_ANSWER_REQ :");
		VeldaLiaLog.v("- Survey Context Id             : " + this.mSurveyCtxId);
		VeldaLiaLog.v("- Missing Range First Answer Id : " + this.mMissingRangFirstAnswerId);
		VeldaLiaLog.v("- Missing Range Last  Answer Id : " + this.mMissingRangLastAnswerId);
	}

	
	public int length()
	{
		// The long context id plus two int bounds; keep this in step with writeBuffer.
		return 8 + 4 + 4;
	}
	
	
	public long surveyCtxId() { return this.mSurveyCtxId; }
	public void surveyCtxId(long id) { this.mSurveyCtxId = id; }

	public int missingRangeFirstAnswerId() { return this.mMissingRangFirstAnswerId; }
	public void missingRangeFirstAnswerId(int id) { this.mMissingRangFirstAnswerId = id; }

	public int missingRangeLastAnswerId() { return this.mMissingRangLastAnswerId; }
	public void missingRangeLastAnswerId(int id) { this.mMissingRangLastAnswerId = id; }

	
	/**
	 * Values go out exactly as set, in the order id, first, last; no ordering between the two
	 * bounds is enforced here.
	 */
	public void writeBuffer(ByteBuffer buffer)
	{
		buffer.putLong(mSurveyCtxId);
		buffer.putInt(mMissingRangFirstAnswerId);
		buffer.putInt(mMissingRangLastAnswerId);
	}


	
}

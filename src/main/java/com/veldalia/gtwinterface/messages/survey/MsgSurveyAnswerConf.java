/*
 * Builds the survey answer confirmation as a fixed 20-byte record. Callers set the survey context
 * id, the latest received answer id and a first/last missing-answer range through the paired
 * accessors, then call writeBuffer to serialize them. length() must stay in step with the field
 * order and sizes in writeBuffer, and dump only logs the current values.
 */
package com.veldalia.gtwinterface.messages.survey;

import com.veldalia.gtwinterface.MessageIds;
import com.veldalia.gtwinterface.messages.AbsMsgConf;
import com.veldalia.utils.VeldaLiaLog;

import java.nio.ByteBuffer;

public class MsgSurveyAnswerConf extends AbsMsgConf
{
	
	private long mSurveyCtxId;
	private int mLatestReceivedAnswerId;
	private int mMissingRangFirstAnswerId ;
	private int mMissingRangLastAnswerId ;
	
	public MsgSurveyAnswerConf(int version)
	{	
		super(version);
    	serviceId = MessageIds.Service.SVC_SURVEY_MNGT;
    	messageId = MessageIds.Message.MSG_SURVEY_ANSWER_CONF;
		
		mSurveyCtxId = 0;
		mLatestReceivedAnswerId = 0;
		mMissingRangFirstAnswerId = 0 ;
		mMissingRangLastAnswerId = 0 ;
	}

	
	public void dump()
	{
		VeldaLiaLog.v("Message MSG_SURVEY_ANSWER_CONF :");
		VeldaLiaLog.v("  - Survey Context Id  : " + this.mSurveyCtxId);
		VeldaLiaLog.v("  - Latest Received Answer Id  : " + this.mLatestReceivedAnswerId);
		VeldaLiaLog.v("  - Missing Range First Answer Id : " + this.mMissingRangFirstAnswerId);
		VeldaLiaLog.v("  - Missing Range Last  Answer Id : " + this.mMissingRangLastAnswerId);
	}

	
	public int length()
	{
		// 8 bytes for the long context id plus three 4-byte ints give 20; change this whenever
		// writeBuffer gains or loses a field.
		return 8 + 4 + 4 + 4;
	}
	
	
	public long surveyCtxId() { return this.mSurveyCtxId; }
	public void surveyCtxId(long id) { this.mSurveyCtxId = id; }

	public int latestReceivedAnswerId() { return this.mLatestReceivedAnswerId; }
	public void latestReceivedAnswerId(int id) { this.mLatestReceivedAnswerId = id; }

	public int missingRangeFirstAnswerId() { return this.mMissingRangFirstAnswerId; }
	public void missingRangeFirstAnswerId(int id) { this.mMissingRangFirstAnswerId = id; }

	public int missingRangeLastAnswerId() { return this.mMissingRangLastAnswerId; }
	public void missingRangeLastAnswerId(int id) { this.mMissingRangLastAnswerId = id; }

	
	/**
	 * Writes in the buffer's current byte order; the buffer needs at least length() bytes
	 * remaining, or ByteBuffer throws BufferOverflowException.
	 */
	public void writeBuffer(ByteBuffer buffer)
	{
		buffer.putLong(mSurveyCtxId);
		buffer.putInt(mLatestReceivedAnswerId);
		buffer.putInt(mMissingRangFirstAnswerId);
		buffer.putInt(mMissingRangLastAnswerId);
	}


	
}

/*
 * Decodes the reply to a survey answer request. readBuffer fills the context id, the local answer
 * id and a one-byte result code, 13 bytes in all. The public constants name the result codes,
 * getResultString turns a code into log text for dump, and result() gives callers the raw byte to
 * compare against the constants.
 */
package com.veldalia.gtwinterface.messages.survey;

import com.veldalia.gtwinterface.MessageIds;
import com.veldalia.gtwinterface.messages.AbsMsgResp;
import com.veldalia.utils.VeldaLiaLog;

import java.nio.ByteBuffer;

public class MsgSurveyAnswerResp extends AbsMsgResp 
{
	/**
	 * These codes differ from those in MsgSurveyMissingAnswerResp, which has no unknown-item code,
	 * so there 4 means bad synchro.
	 */
	public static final byte SURVEY_ANSWER_RESULT_UNDEFINED = 0;
	public static final byte SURVEY_ANSWER_RESULT_SUCCESS = 1;
	public static final byte SURVEY_ANSWER_RESULT_UNAUTHORIZED = 2;
	public static final byte SURVEY_ANSWER_RESULT_UNKNOWNCTX = 3;
	public static final byte SURVEY_ANSWER_RESULT_UNKNOWNITEM = 4;
	public static final byte SURVEY_ANSWER_RESULT_BADSYNCHRO = 5;
	public static final byte SURVEY_ANSWER_RESULT_DBERROR = 6;
	public static final byte SURVEY_ANSWER_RESULT_DBUNAVAILABLE = 7;

	
	private long mSurveyCtxId;
	private int mAnswerLocalId;
	private byte mResult;
	

	public MsgSurveyAnswerResp() 
	{	
		super();
		
    	serviceId = MessageIds.Service.SVC_SURVEY_MNGT;
    	messageId = MessageIds.Message.MSG_SURVEY_ANSWER_RESP;
		
		mSurveyCtxId = 0;
		mAnswerLocalId = 0;
		mResult = 0;
	}

	
	/**
	 * Any code without a case, including UNDEFINED (0) or any byte above 7, falls through to
	 * "Unknown - Error".
	 */
	private String getResultString(byte res)
	{
		switch(res)
		{
			case MsgSurveyAnswerResp.SURVEY_ANSWER_RESULT_SUCCESS:
				return "Success";
			
			case MsgSurveyAnswerResp.SURVEY_ANSWER_RESULT_UNAUTHORIZED:
				return "Rejected - unauthorized";
			
			case MsgSurveyAnswerResp.SURVEY_ANSWER_RESULT_UNKNOWNCTX:
				return "Rejected - unknown survey ctx";
				
			case MsgSurveyAnswerResp.SURVEY_ANSWER_RESULT_UNKNOWNITEM:
				return "Rejected - unknown answer item";

			case MsgSurveyAnswerResp.SURVEY_ANSWER_RESULT_BADSYNCHRO:
				return "Rejected - bad synchro";

			case MsgSurveyAnswerResp.SURVEY_ANSWER_RESULT_DBERROR:
				return "Rejected - Database Error";

			case MsgSurveyAnswerResp.SURVEY_ANSWER_RESULT_DBUNAVAILABLE:
				return "Rejected - Database Unavailable";

			default : break;
		}	

		return "Unknown - Error";
	}

	
	public void dump()
	{
		VeldaLiaLog.v("Message MSG_SURVEY_ANSWER_RESP :");
		
		VeldaLiaLog.v("- Survey Ctx Id    : " + this.mSurveyCtxId);
		VeldaLiaLog.v("- Answer Local Id  : " + this.mAnswerLocalId);
		VeldaLiaLog.v("- Result : " + this.getResultString(this.mResult));
	}

	public int length()
	{
		// 8 for the context id, 4 for the local answer id and 1 for the result, the three reads in
		// readBuffer.
		return 13;
	}
	

	public void readBuffer(ByteBuffer buffer)
	{
		this.mSurveyCtxId = buffer.getLong();
		this.mAnswerLocalId = buffer.getInt();
		this.mResult = buffer.get();
	}

	
	public byte result()
	{
		return this.mResult;
	}

	public void result(byte result)
	{
		this.mResult = result;
	}

	
}

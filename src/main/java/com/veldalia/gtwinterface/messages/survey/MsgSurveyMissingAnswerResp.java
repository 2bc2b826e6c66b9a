/*
 * Decodes the reply to a missing-answer request. readBuffer takes an 8-byte context id, a one-byte
 * result code, a one-byte count and that many AttrSurveyAnswer items, and appends each item to the
 * answer list. The private result constants feed getResultString, which dump uses for its log
 * text, while callers get the raw code through result(). length() recomputes the encoded size from
 * the current list.
 */
package com.veldalia.gtwinterface.messages.survey;

import com.veldalia.gtwinterface.MessageIds;
import com.veldalia.gtwinterface.attrs.AttrSurveyAnswer;
import com.veldalia.gtwinterface.messages.AbsMsgResp;
import com.veldalia.utils.VeldaLiaLog;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class MsgSurveyMissingAnswerResp extends AbsMsgResp 
{
	
	/**
	 * The numbering differs from MsgSurveyAnswerResp: there is no unknown-item code, so bad
	 * synchro is 4, database error 5 and unavailable 6.
	 */
	private static final byte SURVEY_MISSING_ANSWER_RESULT_UNDEFINED = 0;
	private static final byte SURVEY_MISSING_ANSWER_RESULT_SUCCESS = 1;
	private static final byte SURVEY_MISSING_ANSWER_RESULT_UNAUTHORIZED = 2;
	private static final byte SURVEY_MISSING_ANSWER_RESULT_UNKNOWNCTX = 3;
	private static final byte SURVEY_MISSING_ANSWER_RESULT_BADSYNCHRO = 4;
	private static final byte SURVEY_MISSING_ANSWER_RESULT_DBERROR = 5;
	private static final byte SURVEY_MISSING_ANSWER_RESULT_DBUNAVAILABLE = 6;

	
	private long mSurveyCtxId;
	private byte mResult;
	private List<AttrSurveyAnswer> mAnswerList;
	
	
	public MsgSurveyMissingAnswerResp()
	{	
		super();
        
    	serviceId = MessageIds.Service.SVC_SURVEY_MNGT;
    	messageId = MessageIds.Message.MSG_SURVEY_MISSING_ANSWER_RESP;

    	mResult=0;
		mAnswerList = new ArrayList<AttrSurveyAnswer>();
	}
	
	
	/**
	 * Reads mResult directly; 0, negative values and any value above 6 give "Unknown - Error".
	 */
	private String getResultString()
	{
		switch(this.mResult)
		{
			case MsgSurveyMissingAnswerResp.SURVEY_MISSING_ANSWER_RESULT_SUCCESS:
				return "Success";
			
			case MsgSurveyMissingAnswerResp.SURVEY_MISSING_ANSWER_RESULT_UNAUTHORIZED:
				return "Rejected - unauthorized";
			
			case MsgSurveyMissingAnswerResp.SURVEY_MISSING_ANSWER_RESULT_UNKNOWNCTX:
				return "Rejected - unknown survey ctx";
				
			case MsgSurveyMissingAnswerResp.SURVEY_MISSING_ANSWER_RESULT_BADSYNCHRO:
				return "Rejected - bad synchro";

			case MsgSurveyMissingAnswerResp.SURVEY_MISSING_ANSWER_RESULT_DBERROR:
				return "Rejected - Database Error";

			case MsgSurveyMissingAnswerResp.SURVEY_MISSING_ANSWER_RESULT_DBUNAVAILABLE:
				return "Rejected - Database Unavailable";

			default : break;
		}	

		return "Unknown - Error";
	}


	public void dump()
	{
		VeldaLiaLog.v("Message MSG_SURVEY_MISSING_ANSWER_RESP :");
		
		VeldaLiaLog.v("- Survey Ctx Id    : " + this.mSurveyCtxId);
		VeldaLiaLog.v("- Result           : " + this.getResultString());

		VeldaLiaLog.v("  - Answers in list    : " + this.mAnswerList.size());
		for (AttrSurveyAnswer answer : this.mAnswerList)
			answer.msgDump();
		
	}

	
	public int length()
	{
		int listNb = this.mAnswerList.size();
		int answerListLength = (new AttrSurveyAnswer()).length() * listNb;
		// 8 for the context id, 1 for the result and 1 for the count, plus each item counted at
		// the length of a fresh AttrSurveyAnswer; two items give 10 plus twice that length, which
		// is correct only if every item encodes to the same size.
		return 1 + 8 + 1 + answerListLength;
	}
	
	
	public long surveyCtxId() { return this.mSurveyCtxId; }
	/**
	 * The byte is widened to int with sign extension, so the defined codes 0 to 6 come back
	 * unchanged.
	 */
	public int result() { return this.mResult; }
	
	public List<AttrSurveyAnswer> answerList() { return this.mAnswerList; }
	
	public void answerList(List<AttrSurveyAnswer> answerList) { this.mAnswerList = answerList; }
	public void result(byte result) { this.mResult = result; }
	
	
	/**
	 * The context id, the result and the count must be read in this order, because each get
	 * advances the buffer position; a buffer that runs short throws BufferUnderflowException.
	 */
	public void readBuffer(ByteBuffer buffer)
	{
		// Read Survey Context Id
		this.mSurveyCtxId = buffer.getLong();
		
		// Read Result
		this.mResult = buffer.get();

		// Read Answer List
		int listNb = buffer.get() & 0xFF;
		
		// The count byte is read unsigned, allowing up to 255 answers; items are appended to the
		// current list, not replacing it.
		for(int i=0; i<listNb; i++)
		{
			// Read Answer Item
			AttrSurveyAnswer item = new AttrSurveyAnswer();
			item.readBuffer(buffer);
			this.mAnswerList.add(item);
		}
	}

	
	
}

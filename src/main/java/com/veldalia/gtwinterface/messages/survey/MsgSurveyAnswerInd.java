/*
 * Decodes a survey answer indication. readBuffer takes an 8-byte context id, a one-byte item count
 * and that many AttrSurveyAnswer items, and appends each item to the answer list. length()
 * recomputes the encoded size from the list, and dump logs the id and hands each item to its own
 * msgDump.
 */
package com.veldalia.gtwinterface.messages.survey;

import com.veldalia.gtwinterface.MessageIds;
import com.veldalia.gtwinterface.attrs.AttrSurveyAnswer;
import com.veldalia.gtwinterface.messages.AbsMsgInd;
import com.veldalia.utils.VeldaLiaLog;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class MsgSurveyAnswerInd extends AbsMsgInd
{
	
	private long mSurveyCtxId;
	private List<AttrSurveyAnswer> mAnswerList;
	
	public MsgSurveyAnswerInd()
	{	
		super();
    	serviceId = MessageIds.Service.SVC_SURVEY_MNGT;
    	messageId = MessageIds.Message.MSG_SURVEY_ANSWER_IND;
    	
    	mSurveyCtxId=0;
    	mAnswerList = new ArrayList<AttrSurveyAnswer>();
	}
	
	
	public void dump()
	{
		VeldaLiaLog.v("Message MSG_SURVEY_ANSWER_IND :");
		VeldaLiaLog.v("  - Survey Context Id  : " + this.mSurveyCtxId);
		
		if(this.mAnswerList.size() == 0)
		{
			VeldaLiaLog.v("  - Empty, No answer");
		}
		else
		{
			VeldaLiaLog.v("  - Answers in list    : " + this.mAnswerList.size());
			for (AttrSurveyAnswer answer : this.mAnswerList)
			{
				answer.msgDump();
			}

		}
		
		
	}

	
	public int length()
	{
		// Every item is counted at the length of a freshly built AttrSurveyAnswer, so the total is
		// right only if each item encodes to that same size; the 1 and 8 are the count byte and
		// the context id, so 3 items give 9 plus three item lengths.
		int listNb = this.mAnswerList.size();
		int answerListLength = (new AttrSurveyAnswer()).length() * listNb;
		return 1 + 8 + answerListLength;
	}
	
	
	public long surveyCtxId() { return this.mSurveyCtxId; }
	public void surveyCtxId(long id) { this.mSurveyCtxId = id; }

	/**
	 * Returns the live list, so a caller's changes show up in length() and dump.
	 */
	public List<AttrSurveyAnswer> answerList() { return mAnswerList; }
	public void answerList(List<AttrSurveyAnswer> list) { this.mAnswerList = list; }
	
	
	public void readBuffer(ByteBuffer buffer)
	{
		this.mSurveyCtxId = buffer.getLong();

		// The count is one byte read unsigned, so it can reach 255.
		int listNb = buffer.get() & 0xFF;
		
		for(int i=0; i<listNb; i++)
		{
			// Read Answer Item
			AttrSurveyAnswer item = new AttrSurveyAnswer();
			item.readBuffer(buffer);
			// Adds to the list instead of replacing it, so reading into a reused instance or a
			// list set through answerList(...) keeps the earlier entries.
			this.mAnswerList.add(item);
		}
	}
	
}

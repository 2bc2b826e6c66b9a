/*
 * Carries one survey answer to send: a survey context id, a local answer id, a date time, a
 * one-byte answer item, a location attribute and a comment attribute. Setters fill the fields,
 * length() adds the fixed 21 bytes to the lengths of the two attributes, and writeBuffer emits the
 * fields in that same order, passing the location and comment to their own writeBuffer methods.
 * The constructor creates both attributes up front, so length, dump and writeBuffer can use them
 * straight away.
 */
package com.veldalia.gtwinterface.messages.survey;

import com.veldalia.gtwinterface.MessageIds;
import com.veldalia.gtwinterface.attrs.AttrLocation;
import com.veldalia.gtwinterface.attrs.AttrWString;
import com.veldalia.gtwinterface.messages.AbsMsgReq;
import com.veldalia.utils.VeldaLiaAppContext;
import com.veldalia.utils.VeldaLiaLog;

import java.nio.ByteBuffer;

public class MsgSurveyAnswerReq extends AbsMsgReq
{
	private long mSurveyCtxId;
	private int mAnswerLocalId;
	private long mAnswerDateTime;
	private byte mAnswerItem;
	private AttrLocation mAnswerLocation;
	private AttrWString mAnswerComment;
	
	
	public MsgSurveyAnswerReq()
	{	
		super();
		
    	serviceId = MessageIds.Service.SVC_SURVEY_MNGT;
    	messageId = MessageIds.Message.MSG_SURVEY_ANSWER_REQ;
		
		mSurveyCtxId = 0;
		mAnswerLocalId = 0;
		mAnswerDateTime = 0;
		mAnswerItem = 0;
		mAnswerLocation = new AttrLocation();
		mAnswerComment = new AttrWString();
	}
	
	
	
	public String answerComment()
	{
		return mAnswerComment.string();
	}

	/**
	 * Stores the text inside the existing AttrWString instead of replacing the object, so length()
	 * follows the new comment.
	 */
	public void answerComment(String comment)
	{
		this.mAnswerComment.string(comment);
	}
	

	public long answerDateTime()
	{
		return mAnswerDateTime;
	}

	public void answerDateTime(long answerDateTime)
	{
		this.mAnswerDateTime = answerDateTime;
	}
	
	public byte answerItem()
	{
		return mAnswerItem;
	}
	
	public void answerItem(byte answerItem)
	{
		this.mAnswerItem = answerItem;
	}

	public int answerLocalId()
	{
		return mAnswerLocalId;
	}

	public void answerLocalId(int answerLocalId)
	{
		this.mAnswerLocalId = answerLocalId;
	}
	
	public AttrLocation answerLocation()
	{
		return mAnswerLocation;
	}
	
	/**
	 * Replaces the location object itself; if null is passed, later calls to length, dump or
	 * writeBuffer throw NullPointerException.
	 */
	public void answerLocation(AttrLocation answerLocation)
	{
		this.mAnswerLocation = answerLocation;
	}
	
	public long surveyCtxId()
	{
		return mSurveyCtxId;
	}

	public void surveyCtxId(long surveyCtxId)
	{
		this.mSurveyCtxId = surveyCtxId;
	}




	public void dump()
	{
		VeldaLiaLog.v("Message MSG_SURVEY_ANSWER_REQ :");
		VeldaLiaLog.v("      - Survey Context Id  : " + this.mSurveyCtxId);
		VeldaLiaLog.v("      - Answer Local Id    : " + this.mAnswerLocalId);
		VeldaLiaLog.v("      - Answer DateTime    : " + this.mAnswerDateTime);
	
		// The cast prints the byte as a signed number, so item values above 127 show as negative.
		VeldaLiaLog.v("      - Answer Item        : " + (int)this.mAnswerItem);
		
		
		VeldaLiaLog.v("      - Answer Location    :");
		this.mAnswerLocation.msgDump();
	
		VeldaLiaLog.v("      - Answer Comment     : " + this.mAnswerComment.string());
	}

	
	public int length()
	{
		int mLength = 0;
		
		// 8 for the context id, 4 for the local id, 8 for the date time and 1 for the item byte,
		// 21 in all, matching the first four writes.
		mLength = 8 + 4 + 8 + 1;
		mLength += this.mAnswerLocation.length();
		mLength += this.mAnswerComment.length();

		return mLength;
	}
	
	
	
	/**
	 * The date time is the only field not written as stored: it first goes through
	 * VeldaLiaAppContext.convertTimeFromLinuxToWindows, so answerDateTime() and dump show the
	 * unconverted value while the buffer gets the converted one.
	 */
	public void writeBuffer(ByteBuffer buffer)
	{
		// Write Survey Context Id
		buffer.putLong(mSurveyCtxId);
		
		// Write Answer Local Id
		buffer.putInt(mAnswerLocalId);
		
		// Write Answer DateTime
		buffer.putLong(VeldaLiaAppContext.convertTimeFromLinuxToWindows(mAnswerDateTime));
		
		// Write Answer Item
		buffer.put(mAnswerItem);
		
		// Write Answer Location
		this.mAnswerLocation.writeBuffer(buffer);
		
		// Write Answer Comment
		this.mAnswerComment.writeBuffer(buffer);
	}

}

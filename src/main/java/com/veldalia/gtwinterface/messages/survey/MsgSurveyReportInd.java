/*
 * Decodes a survey report indication. readBuffer reads three context ids, an action id, a report
 * date time, the elapsed seconds, the latest answer id, four recipient counters and an answer
 * count, then a one-byte count and that many AttrSurveyAnswerStatus items. length() adds each
 * status item's own length to a fixed 65-byte head, so items of different sizes are summed
 * correctly. Accessor pairs expose every field, and dump logs them along with each status through
 * its msgDump.
 */
package com.veldalia.gtwinterface.messages.survey;

import com.veldalia.gtwinterface.MessageIds;
import com.veldalia.gtwinterface.attrs.AttrSurveyAnswerStatus;
import com.veldalia.gtwinterface.messages.AbsMsgInd;
import com.veldalia.utils.VeldaLiaLog;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class MsgSurveyReportInd extends AbsMsgInd
{

	private long mSurveyCtxId;
	private long mCrisisCtxId;
	private long mSOSCtxId;

	private int mActionId;

	private long mReportDateTime;
	
	private int mElapsedTimeInSec;
	
	private int mLatestAnswerId;
	
	private int mDestinationNumber;
	private int mReceiverNumber;
	private int mReaderNumber;
	private int mUnconcernedNumber;
	
	/**
	 * Filled from its own int in the buffer; neither readBuffer nor anything else here checks it
	 * against the size of the status list.
	 */
	private int mAnswersCount;
	/**
	 * A List kept in the order the items were read; duplicates stay as read.
	 */
	private List<AttrSurveyAnswerStatus> mAnswerStatusMap;
	

	public MsgSurveyReportInd()
	{
		super();

		this.serviceId = MessageIds.Service.SVC_SURVEY_MNGT;
		this.messageId = MessageIds.Message.MSG_SURVEY_REPORT_IND;

		// The other fields start at Java's default of zero; only the list has to be created, so
		// that length and dump work before readBuffer is called.
		mAnswerStatusMap = new ArrayList<AttrSurveyAnswerStatus>();

	}
	

	public void dump()
	{
		VeldaLiaLog.v("Message MSG_SURVEY_REPORT_IND :");
		VeldaLiaLog.v("- Survey Context Id      : " + this.mSurveyCtxId);
		VeldaLiaLog.v("- Crisis Context Id      : " + this.mCrisisCtxId);
		VeldaLiaLog.v("- SOS Context Id         : " + this.mSOSCtxId);
		VeldaLiaLog.v("- Action Id              : " + this.mActionId);
		VeldaLiaLog.v("- Report DateTime        : " + this.mReportDateTime);
		VeldaLiaLog.v("- Elapsed time           : " + this.mElapsedTimeInSec);
		VeldaLiaLog.v("- Latest Answer Id       : " + this.mLatestAnswerId);
		VeldaLiaLog.v("- Number of destinators  : " + this.mDestinationNumber);
		VeldaLiaLog.v("- Number of receivers    : " + this.mReceiverNumber);
		VeldaLiaLog.v("- Number of readers      : " + this.mReaderNumber);
		VeldaLiaLog.v("- Number of unconcerned  : " + this.mUnconcernedNumber);
		
		VeldaLiaLog.v("- Answer Status in list  : " + this.mAnswerStatusMap.size());
		if (!this.mAnswerStatusMap.isEmpty())
			for (AttrSurveyAnswerStatus answerStatus : this.mAnswerStatusMap)
			{
				VeldaLiaLog.v("- Answer Status     : ");
				answerStatus.msgDump();
			}
	}

	
	public int length()
	{
		// 4 longs (the survey, crisis and SOS context ids plus the report date time) make 32
		// bytes, 8 ints make 32 more, and the count byte adds 1, giving 65.
		int len = 65;
		
		// Each status adds its own length(), unlike the answer messages, which multiply one fixed
		// item size.
		for (AttrSurveyAnswerStatus answerStatus : this.mAnswerStatusMap)
			len += answerStatus.length();
		
		return len;
	}
	
	
	public long surveyCtxId() { return this.mSurveyCtxId; }
	public void surveyCtxId(long id) { this.mSurveyCtxId = id; }

	public long crisisCtxId() { return this.mCrisisCtxId; }
	public void crisisCtxId(long id) { this.mCrisisCtxId = id; }

	public long sosCtxId() { return this.mSOSCtxId; }
	public void sosCtxId(long id) { this.mSOSCtxId = id; }

	public int actionId() { return this.mActionId; }
	public void actionId(int id) { this.mActionId = id; }

	public long reportDateTime() { return this.mReportDateTime; }
	public void reportDateTime(long dateTime) { this.mReportDateTime = dateTime; }

	public int elapsedTimeInSec() { return this.mElapsedTimeInSec; }
	public void elapsedTimeInSec(int elapsedTimeInSec) { this.mElapsedTimeInSec = elapsedTimeInSec; }

	public int latestAnswerId() { return this.mLatestAnswerId; }
	public void latestAnswerId(int latestAnswerId) { this.mLatestAnswerId = latestAnswerId; }

	public int destinationNumber() { return this.mDestinationNumber; }
	public void destinationNumber(int destinationNumber) { this.mDestinationNumber = destinationNumber; }
	
	public int receiverNumber() { return this.mReceiverNumber; }
	public void receiverNumber(int receiverNumber) { this.mReceiverNumber = receiverNumber; }
	
	public int readerNumber() { return this.mReaderNumber; }
	public void readerNumber(int readerNumber) { this.mReaderNumber = readerNumber; }
	
	public int unconcernedNumber() { return this.mUnconcernedNumber; }
	public void unconcernedNumber(int unconcernedNumber) { this.mUnconcernedNumber = unconcernedNumber; }

	public int answersCount() { return this.mAnswersCount; }
	public void answersCount(int answersCount) { this.mAnswersCount = answersCount; }
	
	
	/**
	 * Returns the live list; if it is replaced through the setter, later readBuffer calls add into
	 * the supplied list.
	 */
	public List<AttrSurveyAnswerStatus> answerStatusMap() { return this.mAnswerStatusMap; }
	public void answerStatusMap(List<AttrSurveyAnswerStatus> answerStatusMap) { this.mAnswerStatusMap = answerStatusMap; }

	
	public void readBuffer(ByteBuffer buffer)
	{	
		// Each get advances the position, so the reads must follow the buffer layout exactly;
		// moving any line shifts every later field. A buffer shorter than 65 bytes plus the items
		// throws BufferUnderflowException.
		this.mSurveyCtxId = buffer.getLong();
		this.mCrisisCtxId = buffer.getLong();
		this.mSOSCtxId = buffer.getLong();
		
		this.mActionId = buffer.getInt();
		
		// Stored as read, with no conversion, unlike the date time MsgSurveyAnswerReq writes.
		this.mReportDateTime = buffer.getLong();
		
		this.mElapsedTimeInSec = buffer.getInt();
	
		this.mLatestAnswerId = buffer.getInt();
		
		this.mDestinationNumber = buffer.getInt();
		this.mReceiverNumber = buffer.getInt();
		this.mReaderNumber = buffer.getInt();
		this.mUnconcernedNumber = buffer.getInt();
		
		// This int and the status count byte read next are separate values; changing one does not
		// change the other.
		this.mAnswersCount = buffer.getInt();
		
		
		// Read Answer Status List
		int listNb = buffer.get() & 0xFF;
		// The count is one unsigned byte, so at most 255 statuses; they are appended to any already
		// in the list.
		for(int i=0; i<listNb; i++)
		{
			// Read Answer Status Item
			AttrSurveyAnswerStatus item = new AttrSurveyAnswerStatus();
			item.readBuffer(buffer);
			this.mAnswerStatusMap.add(item);
		}
	}
}

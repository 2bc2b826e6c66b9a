package com.veldalia.gtwinterface.messages.sos;

import logtext.LogTextBuilder;

import com.veldalia.gtwinterface.MessageIds;
import com.veldalia.gtwinterface.attrs.AttrSOSReport;
import com.veldalia.gtwinterface.messages.AbsMsgInd;
import com.veldalia.utils.VeldaLiaLog;

import java.nio.ByteBuffer;
import java.util.Date;

import async.LongAppender;

/**
 * This message is sent by the server to the Client Application
 * to report the positions of all users who are joining to the SOS
 */
public class MsgSOSReportInd extends AbsMsgInd {
	
	/** 
	 * The unique SOS Context Identifier
     * (unique accross the GTW and the Server)
	 */
	private long mSOSCtxId;
	
	/** The date time of the report */
	private long mSOSReportDateTime; 
	
	/**  The list of the SOS User Events */
	private AttrSOSReport mSOSReport; // Variable size
	
	/**
	 * The constructor
	 */
	public MsgSOSReportInd() {
		
		super();
		
	    mSOSCtxId		  = 0;
	    mSOSReportDateTime = 0;
	    // The report is created up front, so length(), dump() and readBuffer() work before any
	    // data arrives.
	    mSOSReport		  = new AttrSOSReport();
		
		serviceId	= MessageIds.Service.SVC_SOS_MNGT;
		messageId	= MessageIds.Message.MSG_SOS_REPORT_IND;
		
	}


	@Override
	public void dump() {
		
		// The raw value is read as milliseconds since the Unix epoch, with no conversion applied.
		Date date = new Date(mSOSReportDateTime);
		
		VeldaLiaLog.v(LongAppender.append(LogTextBuilder.begin( "    MsgSOSReportInd :",
				"    - SOS Context Id    : "), mSOSCtxId,
				"    - SOS Report Date Time    : ").append(mSOSReportDateTime).append("(").append(date.toString())
				.append(")").toString());
		
		VeldaLiaLog.v("    - SOS Report    : ");
		mSOSReport.msgDump();
	}
	
	/**
	 * 8 context id + 8 report date time, plus the variable report length.
	 */
	@Override
    public int length() {
		int length = 8 + 8 + mSOSReport.length();
		return length;
	}
	
	@Override
	public void readBuffer(ByteBuffer buffer) {

		mSOSCtxId = buffer.getLong();
		mSOSReportDateTime = buffer.getLong();
		
		// The report is read into the object currently held, so a report installed through
		// sosReport() is the one filled.
		mSOSReport.readBuffer(buffer);
		
	}
	
	
	/**
	 * Gets the mSOSCtxId
	 *
	 * @return mSOSCtxId
	 */
	public long sosCtxId() {
		return mSOSCtxId;
	}
	
	/**
	 * @return the mSOSReport
	 */
	public AttrSOSReport sosReport() {
		return mSOSReport;
	}
	
	/**
	 * @return the mSOSReportDateTime
	 */
	public long sosReportDateTime() {
		return mSOSReportDateTime;
	}
	
	/**
     * Sets new mSOSCtxId
     *
     * @param value
     *            New value of mSOSCtxId
     */
	public void sosCtxId(long value) {
		mSOSCtxId = value;
	}
	
	/**
	 * @param report the mSOSReport to set
	 */
	public void sosReport(AttrSOSReport report) {
		// The reference replaces the one built in the constructor; length(), dump() and
		// readBuffer() then use it directly.
		mSOSReport = report;
	}

	/**
	 * @param sosReportDateTime the mSOSReportDateTime to set
	 */
	public void sosReportDateTime(long sosReportDateTime) {
		mSOSReportDateTime = sosReportDateTime;
	}

}

package com.veldalia.gtwinterface.messages.sos;

import logtext.LogTextBuilder;

import app.serialization.AppendHelper;

import com.veldalia.gtwinterface.MessageIds;
import com.veldalia.gtwinterface.messages.AbsMsgResp;
import com.veldalia.utils.VeldaLiaLog;

import java.nio.ByteBuffer;

import async.LongAppender;

/**
 * This message is sent by the server to the client application to acknowledge
 * or to request the retransmission of a SOS frame
 */
public class MsgSOSFrameResp extends AbsMsgResp {

	/** 
	 * The unique SOS Context Identifier
     * (unique accross the GTW and the Server)
	 */
	private long mSOSCtxId;
	
	/**
	 * In case of a download SOS Context,
     * this parameter denotes the lastly received SOS frame global Id regarding a download context
     * ('0x00000000' When it is unknown for the client application)
	 */
	private int mLastSosFrameGlobalId;
	
	/**
	 * The SOS Frame Global Id that must be sent again to the server ('0xFFFFFFFF' if none)
	 */
	private int mMissingFrameGlobalId;
	
	
	/**
	 * The constructor
	 */
	public MsgSOSFrameResp() {
		
		super();
		
		mSOSCtxId				= 0;
		mLastSosFrameGlobalId	= 0;
		// Both ids start at 0, so before readBuffer the missing id reads as frame 0, not as the
		// "none" marker.
		mMissingFrameGlobalId	= 0;
		
		serviceId	= MessageIds.Service.SVC_SOS_MNGT;
		messageId	= MessageIds.Message.MSG_SOS_FRAME_RESP;
	}
	
	/**
	 * Ids print as signed ints, so the "none" marker 0xFFFFFFFF appears as -1.
	 */
	@Override
	public void dump() {

		VeldaLiaLog.v(AppendHelper.append(LongAppender.append(LogTextBuilder.begin( "    MsgSOSFrameResp :",
				"    - SOS Context Id            : " ), mSOSCtxId,
				"    - Last SOS Frame Global Id  : "), mLastSosFrameGlobalId,
				"    - Missing SOS Frame Global Id  : ").append(mMissingFrameGlobalId)
				.append("(Frame Requested to be sent again)").toString());
	}
	
	/**
	 * @return the mLastSosFrameGlobalId
	 */
	public int lastSosFrameGlobalId() {
		return mLastSosFrameGlobalId;
	}

	/**
	 * 8 context id + 4 last global id + 4 missing global id = 16 bytes.
	 */
	@Override
	public int length() {
		return 8+4+4;
	}
	
	/**
	 * @return the mMissingFrameGlobalId
	 */
	public int missingFrameGlobalId() {
		// The "none" marker 0xFFFFFFFF comes back from getInt as -1; compare against -1, not
		// 4294967295L.
		return mMissingFrameGlobalId;
	}
	
	@Override
	public void readBuffer(ByteBuffer buffer) {

		// Read order: long context id, then the last received global id, then the missing global
		// id.
		mSOSCtxId				= buffer.getLong();
		mLastSosFrameGlobalId	= buffer.getInt();
		mMissingFrameGlobalId	= buffer.getInt();
	}

	/**
	 * @return the mSOSCtxId
	 */
	public long sosCtxId() {
		return mSOSCtxId;
	}
	
	/**
	 * @param lastSosFrameGlobalId the mLastSosFrameGlobalId to set
	 */
	public void lastSosFrameGlobalId(int lastSosFrameGlobalId) {
		mLastSosFrameGlobalId = lastSosFrameGlobalId;
	}
	
	/**
	 * @param missingFrameGlobalId the mMissingFrameGlobalId to set
	 */
	public void missingFrameGlobalId(int missingFrameGlobalId) {
		mMissingFrameGlobalId = missingFrameGlobalId;
	}
	

	/**
	 * @param sosCtxId the mSOSCtxId to set
	 */
	public void sosCtxId(long sosCtxId) {
		mSOSCtxId = sosCtxId;
	}
	
}

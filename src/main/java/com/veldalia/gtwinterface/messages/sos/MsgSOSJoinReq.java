package com.veldalia.gtwinterface.messages.sos;

import logtext.LogTextBuilder;

import logging.LongValueLogger;

import com.veldalia.gtwinterface.MessageIds;
import com.veldalia.gtwinterface.messages.AbsMsgReq;

import java.nio.ByteBuffer;

/**
 * Request to join a sequence of SOS Frame as a Downlink data
 */
public class MsgSOSJoinReq extends AbsMsgReq {

	/** 
	 * The unique SOS Context Identifier
     * (unique accross the GTW and the Server)
	 */
	private long mSOSCtxId;
	
	/**
	 * The constructor
	 * Initialize the object members 
	 */
	public MsgSOSJoinReq() {
		
		super();
		
		mSOSCtxId = 0;
		
		serviceId	= MessageIds.Service.SVC_SOS_MNGT;
		messageId	= MessageIds.Message.MSG_SOS_JOIN_REQ;
	}
	
	@Override
	public void dump() {
		
		LongValueLogger.log(LogTextBuilder.begin("    MsgSOSJoinReq :",
				  "    - SOS Context Id            : "),
					mSOSCtxId );

	}
	
	/**
	 * The body is only the 8-byte SOS context id.
	 */
	@Override
	public int length() {
		return 8;
	}
	
	/**
	 * @return the mSOSCtxId
	 */
	public long sosCtxId() {
		return mSOSCtxId;
	}
	

	@Override
	public void writeBuffer(ByteBuffer buffer) {
		
		// This single long is the whole body, matching the 8 bytes from length().
		buffer.putLong(mSOSCtxId);
	}
	
	/**
	 * @param sosCtxId the mSOSCtxId to set
	 */
	public void sosCtxId(long sosCtxId) {
		mSOSCtxId = sosCtxId;
	}
}

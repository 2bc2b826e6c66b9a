package com.veldalia.gtwinterface.messages.sos;

import logtext.LogTextBuilder;

import logging.LongValueLogger;

import com.veldalia.gtwinterface.MessageIds;
import com.veldalia.gtwinterface.messages.AbsMsgResp;
import com.veldalia.utils.VeldaLiaLog;

import java.nio.ByteBuffer;

/**
 * Response to join a sequence of SOS Frames as a Downlink Data
 */
public class MsgSOSJoinResp extends AbsMsgResp {

	/** undefined join SOS result */
	public static final byte JOIN_SOS_RESULT_UNDEFINED      = 0x00;
	/** SOS Join accepted */
	public static final byte JOIN_SOS_RESULT_SUCCESS        = 0x01;
	/** SOS Join not authorized */
	public static final byte JOIN_SOS_RESULT_UNAUTHORIZED   = 0x02;
	/** SOS not existing */
	public static final byte JOIN_SOS_RESULT_NOTEXISTING    = 0x03;
	
	
	/** 
	 * The unique SOS Context Identifier
     * (unique accross the GTW and the Server)
	 */
	private long mSOSCtxId;
	
	/**
	 * The result of the Join SOS request:
	 * 
	 * Values are:
	 * <ul>
     *    <li><code> JOIN_SOS_RESULT_UNDEFINED    = 0x00;</code>
     *    <li><code> JOIN_SOS_RESULT_SUCCESS      = 0x01;</code>
     *    <li><code> JOIN_SOS_RESULT_UNAUTHORIZED = 0x02;</code>
     *    <li><code> JOIN_SOS_RESULT_NOTEXISTING  = 0x03;</code>
     *</ul>
	 */
	private byte mResult;
	
	
	/**
	 * The constructor
	 * Initialize the object members 
	 */
	public MsgSOSJoinResp() {
		
		super();
		
		mSOSCtxId	= 0;
		// UNDEFINED is the value until readBuffer stores the server's byte.
		mResult		= JOIN_SOS_RESULT_UNDEFINED;
		
		serviceId	= MessageIds.Service.SVC_SOS_MNGT;
		messageId		= MessageIds.Message.MSG_SOS_JOIN_RESP;
	}
	
	@Override
	public void dump() {
		LongValueLogger.log(LogTextBuilder.begin( "    MsgSOSJoinResp :",
				"    - SOS Context Id       : " ),
				mSOSCtxId );
		
		// UNDEFINED (0x00) has no case of its own, so it falls to the default and is logged as
		// Unknown at error level, like any value outside 1..3.
		switch(mResult) {
			case JOIN_SOS_RESULT_SUCCESS:
				VeldaLiaLog.v("    - Result               : JOIN_SOS_RESULT_SUCCESS");
			break;
			
			case JOIN_SOS_RESULT_UNAUTHORIZED:
				VeldaLiaLog.v("    - Result               : JOIN_SOS_RESULT_UNAUTHORIZED");
			break;
		 
			case JOIN_SOS_RESULT_NOTEXISTING:
				VeldaLiaLog.v("    - Result               : JOIN_SOS_RESULT_NOTEXISTING");
			break;
			
			default:
				VeldaLiaLog.e("    - Result               : Unknown");
		}
	}
	
	/**
	 * 8 context id + 1 result byte = 9 bytes.
	 */
	@Override
	public int length() {
		return 8+1;
	}
	
	/**
	 * @return the mResult
	 */
	public byte result() {
		return mResult;
	}
	
	@Override
	public void readBuffer(ByteBuffer buffer) {
		// The context id comes first, then the result byte; any byte value is stored, known or
		// not.
		mSOSCtxId = buffer.getLong();
		mResult	  = buffer.get();
	}

	/**
	 * @return the mSOSCtxId
	 */
	public long sosCtxId() {
		return mSOSCtxId;
	}
	
	/**
	 * @param result the mResult to set
	 */
	public void result(byte result) {
		// The value is stored unchecked, so values outside the four constants are accepted.
		mResult = result;
	}
	

	/**
	 * @param sosCtxId the mSOSCtxId to set
	 */
	public void sosCtxId(long sosCtxId) {
		mSOSCtxId = sosCtxId;
	}
}

package com.veldalia.gtwinterface.messages.sos;

import logtext.LogTextBuilder;

import logging.DumpLogger;

import com.veldalia.gtwinterface.MessageIds;
import com.veldalia.gtwinterface.messages.AbsMsgResp;
import com.veldalia.utils.VeldaLiaLog;

import java.nio.ByteBuffer;

import async.LongAppender;

/**
 * Response to signal the start of a new SOS data sequence
 */
public class MsgSOSRegisterResp extends AbsMsgResp {

	/** UNDEFINED REGISTER SOS RESULT */
	public static final byte REGISTER_SOS_RESULT_UNDEFINED      = 0x00;
	/** SOS Registration is authorized */
	public static final byte REGISTER_SOS_RESULT_SUCCESS        = 0x01;
	/** SOS Registration has been rejected as the user is not allowed to be initiative in this SOS context */
	public static final byte REGISTER_SOS_RESULT_UNAUTHORIZED   = 0x02;
	/** User defined SOS context does not exist (anymore) */
	public static final byte REGISTER_SOS_RESULT_NOTEXISTING    = 0x03;
	
	
	/** 
	 * The unique SOS Context Identifier
     * (unique accross the GTW and the Server)
	 */
	private long mSOSCtxId;
	
	/** 
	 * The local identifier of the register context allocated by the server
     * ('0x00000000' when the result is not REGISTER_SOS_RESULT_SUCCESS)
	 */
	private int mRegisterCtxId;
	
	/**
	 * The result of the register SOS request:
	 * 
	 * Values are:
	 * <ul>
     *    <li><code> REGISTER_SOS_RESULT_UNDEFINED    = 0x00;</code>
     *    <li><code> REGISTER_SOS_RESULT_SUCCESS      = 0x01;</code>
     *    <li><code> REGISTER_SOS_RESULT_UNAUTHORIZED = 0x02;</code>
     *    <li><code> REGISTER_SOS_RESULT_NOTEXISTING  = 0x03;</code>
     *</ul>
	 */
	private byte mResult;
	
	/**
	 * The constructor
	 */
	public MsgSOSRegisterResp() {
		
		super();
		
		mSOSCtxId		= 0;
		mRegisterCtxId	= 0;
		// UNDEFINED is the value until readBuffer stores the server's byte.
		mResult			= REGISTER_SOS_RESULT_UNDEFINED;
		
		serviceId	= MessageIds.Service.SVC_SOS_MNGT;
		messageId	= MessageIds.Message.MSG_SOS_REGISTER_RESP;
	}
	
	@Override
	public void dump() {
		
		DumpLogger.log(LongAppender.append(LogTextBuilder.begin( "    MsgSOSRegisterResp :",
				"    - SOS Context Id       : "), mSOSCtxId,
				"    - Register Context Id  : "), mRegisterCtxId );
		
		// UNDEFINED (0x00) has no case of its own, so it falls to the default and is logged as
		// Unknown at error level, as is any value outside 1..3.
		switch(mResult) {
			case REGISTER_SOS_RESULT_SUCCESS:
				VeldaLiaLog.v("    - Result               : REGISTER_SOS_RESULT_SUCCESS");
			break;
			
			case REGISTER_SOS_RESULT_UNAUTHORIZED:
				VeldaLiaLog.v("    - Result               : REGISTER_SOS_RESULT_UNAUTHORIZED");
			break;
		 
			case REGISTER_SOS_RESULT_NOTEXISTING:
				VeldaLiaLog.v("    - Result               : REGISTER_SOS_RESULT_NOTEXISTING");
			break;
			
			default:
				VeldaLiaLog.e("    - Result               : Unknown");
		}
	}
	
	/**
	 * 8 context id + 4 register context id + 1 result byte = 13 bytes.
	 */
	@Override
	public int length() {
		return 8+4+1;
	}
	
	/**
	 * @return the mResult
	 */
	public byte result() {
		return mResult;
	}
	
	/**
	 * Read order is long, int, byte; the register context id sits between the context id and the
	 * result.
	 */
	@Override
	public void readBuffer(ByteBuffer buffer) {
		mSOSCtxId		= buffer.getLong();
		// The server sends 0 here unless the result is REGISTER_SOS_RESULT_SUCCESS, so this id is
		// only meaningful on success.
		mRegisterCtxId	= buffer.getInt();
		mResult			= buffer.get();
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
		mResult = result;
	}
	

	/**
	 * @param sosCtxId the mSOSCtxId to set
	 */
	public void sosCtxId(long sosCtxId) {
		mSOSCtxId = sosCtxId;
	}

}

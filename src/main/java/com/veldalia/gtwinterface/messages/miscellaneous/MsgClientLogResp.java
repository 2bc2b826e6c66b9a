package com.veldalia.gtwinterface.messages.miscellaneous;

import logging.DumpLogger;

import com.veldalia.gtwinterface.MessageIds;
import com.veldalia.gtwinterface.messages.AbsMsgResp;
import com.veldalia.utils.VeldaLiaLog;

import java.nio.ByteBuffer;

/**
 * The GTW sends this MSG_CLIENT_LOG_RESP to notify the App that his log submission has been processed 
 * (succeeded/failed).
 */
public class MsgClientLogResp extends AbsMsgResp {
	
	/** log submission request is successful */
	private static final byte CLIENT_LOG_RESULT_SUCCESS          = 0x00;
	/** log submission request is rejected because of an internal error */
	private static final byte CLIENT_LOG_RESULT_INTERNALERROR    = 0x01;
	
	/** the result of the request */
	private byte 	mResult	= CLIENT_LOG_RESULT_INTERNALERROR;
	
	/** this local id is used to identify this request */
	private int		mLocalId	= 0;
	
	/**
	 * The constructor
	 */
	public MsgClientLogResp() {
		
		super();
		
		serviceId	= MessageIds.Service.SVC_MISCELLANEOUS;
		messageId	= MessageIds.Message.MSG_CLIENT_LOG_RESP;
	}
	
	@Override
	public void dump() {

		VeldaLiaLog.v("Message MSG_CLIENT_LOG_RESP :");
		// Codes other than the two known ones are still stored and only flagged here at error
		// level.
		switch ( mResult) {
		case CLIENT_LOG_RESULT_SUCCESS:
			VeldaLiaLog.v("- Result    : Success");
			
			break;
		case CLIENT_LOG_RESULT_INTERNALERROR:
			VeldaLiaLog.v("- Result    : Rejected - Internal error");
			
			break;
		default:
			VeldaLiaLog.e("- Result    : Unknown");
			
			break;
		}
		
		DumpLogger.log(new StringBuilder("- Local Id  : "), mLocalId);
	}
	
	/**
	 * 1 result byte + 4 local id = 5 bytes, in the same order readBuffer consumes them.
	 */
	@Override
	public int length() {
		return (byte)1 + 4;
	}
	
	/**
	 * @return the mLocalId
	 */
	public int localId() {
		return mLocalId;
	}
	
	@Override
	public void readBuffer(ByteBuffer buffer) {
		// The result byte comes before the local id; swapping these reads misaligns both values.
		mResult		= buffer.get();
        mLocalId	= buffer.getInt();
	}
	
	/**
	 * @return The result of the request
	 */
	public byte result() {
		return mResult;
	}
	
	/**
	 * @param localId the mLocalId to set
	 */
	public void localId(int localId) {
		mLocalId		= localId;
	}
	/**
	 * @param result the mResult to set
	 */
	public void result(byte result) {
		mResult			= result;
	}
}

/*
 * Decodes the result of an event removal request. The result is a single byte that readBuffer
 * reads and dump turns into readable text.
 */
package com.veldalia.gtwinterface.messages.event;

import com.veldalia.gtwinterface.MessageIds;
import com.veldalia.gtwinterface.messages.AbsMsgResp;
import com.veldalia.utils.VeldaLiaLog;

import java.nio.ByteBuffer;

public class MsgEventRemoveResp extends AbsMsgResp{
	/**
	 * Result byte values. UNKNOWN (0) is also the value held before readBuffer runs.
	 */
	public static final byte REMOVE_EVENT_RESULT_UNKNOWN			= 0;
	public static final byte REMOVE_EVENT_RESULT_SUCCESS			= 1;
	public static final byte REMOVE_EVENT_RESULT_DBERROR			= 2;
	public static final byte REMOVE_EVENT_RESULT_DBUNAVAILABLE	= 3;
	public static final byte REMOVE_EVENT_RESULT_UNAUTHORIZED	= 4;
	public static final byte REMOVE_EVENT_RESULT_NOTEXISTING		= 5;
	
	private byte mResult;
	

	public MsgEventRemoveResp() {
		super();
		
		serviceId = MessageIds.Service.SVC_EVENT_MNGT;
		messageId = MessageIds.Message.MSG_EVENT_REMOVE_RESP;
		
		mResult = REMOVE_EVENT_RESULT_UNKNOWN;			
	}	

	@Override
	public void dump() {
		VeldaLiaLog.v("    MsgEventRemoveResp :");
		// The success code and each known rejection code are logged through v. UNKNOWN and any
		// other byte, for example 9, reach the default branch, which logs through e instead.
		switch(mResult){
		case REMOVE_EVENT_RESULT_SUCCESS:
			VeldaLiaLog.v("    - Result          : Success");
			break;
		case REMOVE_EVENT_RESULT_DBERROR:
			VeldaLiaLog.v("    - Result          : Rejected - DB Error");
			break;
		case REMOVE_EVENT_RESULT_DBUNAVAILABLE:
			VeldaLiaLog.v("    - Result          : Rejected - DB Unavailable");
			break;
		case REMOVE_EVENT_RESULT_UNAUTHORIZED:
			VeldaLiaLog.v("    - Result          : Rejected - Unauthorized");
			break;
		case REMOVE_EVENT_RESULT_NOTEXISTING:
			VeldaLiaLog.v("    - Result          : Rejected - Not existing");
			break;
		default:
			VeldaLiaLog.e("    - Result          : Unknown");
			break;
		}
	}

	
	@Override
	public int length() {
		return 1;
	}

	@Override
	public void readBuffer(ByteBuffer buffer) {
		mResult = buffer.get();
	}

	/**
	 * Returns the byte widened to long. Codes 0 to 5 keep their values, and a negative byte stays
	 * negative after widening.
	 */
	public long result() {
		return mResult;
	}	
	
	/**
	 * Lets the result be set directly without decoding a buffer.
	 */
	public void result(byte result) {
		mResult = result;
	}		
}

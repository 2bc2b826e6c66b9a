/*
 * Holds the gateway's reply to an SOS start request: the SOS context id and a one-byte result
 * code. readBuffer fills both from the incoming buffer in that order. The getters expose them, the
 * setter overloads let a response be built without a buffer, and dump logs the id with the
 * result's constant name.
 */
package com.veldalia.gtwinterface.messages.sos;

import com.veldalia.gtwinterface.MessageIds;
import com.veldalia.gtwinterface.messages.AbsMsgResp;
import com.veldalia.utils.VeldaLiaLog;

import java.nio.ByteBuffer;

public class MsgSOSStartResp extends AbsMsgResp
{
	/**
	 * Result codes carried in the reply's last byte; UNDEFINED is also the field's value before
	 * readBuffer or result(byte) runs.
	 */
	public static final byte	START_SOS_RESULT_UNDEFINED			= 0;
	public static final byte	START_SOS_RESULT_SUCCESS			= 1;
	public static final byte	START_SOS_RESULT_UNAUTHORIZED		= 2;
	public static final byte	START_SOS_RESULT_NOACTIVEANGEL		= 3;
	public static final byte	START_SOS_RESULT_DBERROR			= 4;
	public static final byte	START_SOS_RESULT_DBUNAVAILABLE		= 5;
	public static final byte	START_SOS_RESULT_FILEERROR			= 6;
	public static final byte	START_SOS_RESULT_NOALERTRULE		= 7;

	private long				mSOSCtxId							= 0;
	private byte				mResult								= START_SOS_RESULT_UNDEFINED;

	public MsgSOSStartResp()
	{
		serviceId = MessageIds.Service.SVC_SOS_MNGT;
		messageId = MessageIds.Message.MSG_SOS_START_RESP;
	}

	@Override
	public void dump()
	{
		VeldaLiaLog.v("    MsgSOSStartResp :");
		VeldaLiaLog.v("    - SOS Context Id    : " + mSOSCtxId);

		// Every defined code except UNDEFINED has a case. 0 and any byte above 7 fall to default
		// and are logged at error level as Unknown.
		switch (mResult)
		{
		case START_SOS_RESULT_SUCCESS:
			VeldaLiaLog.v("    - Result            : " + "START_SOS_RESULT_SUCCESS");
			break;

		case START_SOS_RESULT_UNAUTHORIZED:
			VeldaLiaLog.v("    - Result            : " + "START_SOS_RESULT_UNAUTHORIZED");
			break;

		case START_SOS_RESULT_NOACTIVEANGEL:
			VeldaLiaLog.v("    - Result            : " + "START_SOS_RESULT_NOACTIVEANGEL");
			break;

		case START_SOS_RESULT_DBERROR:
			VeldaLiaLog.v("    - Result            : " + "START_SOS_RESULT_DBERROR");
			break;

		case START_SOS_RESULT_DBUNAVAILABLE:
			VeldaLiaLog.v("    - Result            : " + "START_SOS_RESULT_DBUNAVAILABLE");
			break;

		case START_SOS_RESULT_FILEERROR:
			VeldaLiaLog.v("    - Result            : " + "START_SOS_RESULT_FILEERROR");
			break;

		case START_SOS_RESULT_NOALERTRULE:
			VeldaLiaLog.v("    - Result            : " + "START_SOS_RESULT_NoAlertRule");
			break;

		default:
			VeldaLiaLog.e("    - Result            : " + "Unknown");
			break;
		}
	}

	@Override
	public int length()
	{
		// Eight bytes for the context id plus one for the result, the same 9 bytes readBuffer
		// consumes.
		return 8 + 1;
	}

	@Override
	public void readBuffer(ByteBuffer buffer)
	{
		// Reads in wire order, the long id first and then the result byte; swapping them would
		// misread both.
		mSOSCtxId = buffer.getLong();
		mResult = buffer.get();
	}

	public byte result()
	{
		return this.mResult;
	}

	public long sosCtxId()
	{
		return this.mSOSCtxId;
	}

	public void result(byte result)
	{
		// Stores the byte without checking it against the constants above.
		this.mResult = result;
	}

	public void sosCtxId(long sosCtxId)
	{
		this.mSOSCtxId = sosCtxId;
	}

}

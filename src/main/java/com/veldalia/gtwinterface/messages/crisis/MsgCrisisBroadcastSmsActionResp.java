/*
 * Decodes the response to a broadcast SMS request, with the same 21-byte layout as the email
 * response: a result byte, an int item id, then the SOS context id and the crisis context id as
 * longs. The raw result byte is mapped to ActionResult on each call of result() and in dump. Only
 * getters exist, so values come solely from readBuffer and are zero before it runs.
 */
package com.veldalia.gtwinterface.messages.crisis;

import logtext.LogTextBuilder;

import app.serialization.AppendHelper;

import logging.LongValueLogger;

import com.veldalia.gtwinterface.MessageIds;
import com.veldalia.gtwinterface.messages.AbsMsgResp;
import com.veldalia.gtwinterface.messages.ActionResult;
import com.veldalia.utils.VeldaLiaLog;

import java.nio.ByteBuffer;

import async.LongAppender;

public class MsgCrisisBroadcastSmsActionResp extends AbsMsgResp
{

	public MsgCrisisBroadcastSmsActionResp() {
        this.serviceId = MessageIds.Service.SVC_CRISIS_MNGT;
        this.messageId = MessageIds.Message.MSG_CRISIS_BROADCAST_SMS_ACTION_RESP;
	}

	@Override
	public int length() {
		return 1 + 4 + 8 + 8;
	}

	@Override
	public void readBuffer(ByteBuffer inBuffer) {
		// Reads must follow this exact order and consume exactly the 21 bytes length() reports;
		// the SOS id comes before the crisis id here, the reverse of the request.
		this.mResult = inBuffer.get();
		this.mItemId = inBuffer.getInt();
		this.mSosCtxId = inBuffer.getLong();
		this.mCrisisCtxId = inBuffer.getLong();
	}

	@Override
	public void dump() {
        VeldaLiaLog.v(LogTextBuilder.start("    MsgCrisisBroadcastSmsActionResp :", "    - Result           : ")
                .append(ActionResult.fromValue(this.mResult)).toString());
        // The three ids are logged in one entry, separate from the result line.
        LongValueLogger.log(LongAppender.appendLong(AppendHelper.appendInt(new StringBuilder("    - Item Id            : "), this.mItemId,
        		"    - SOS Context Id     : "), this.mSosCtxId, "    - Crisis Context Id  : "), this.mCrisisCtxId);
	}

	private byte mResult = 0;
	public ActionResult result() { return ActionResult.fromValue(this.mResult); }
	
	private int mItemId = 0;
	public int itemId() { return this.mItemId; }
	
	private long mSosCtxId = 0;
	public long sosCtxId() { return this.mSosCtxId; }
	
	private long mCrisisCtxId = 0;
	public long crisisCtxId() { return this.mCrisisCtxId; }
}

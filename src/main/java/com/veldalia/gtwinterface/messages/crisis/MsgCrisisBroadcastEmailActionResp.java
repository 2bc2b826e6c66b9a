/*
 * Decodes the response to a broadcast email request: readBuffer takes a result byte, an int item
 * id, then the SOS and crisis context ids as longs, 1+4+8+8 = 21 bytes, as length() reports.
 * Fields have getters only, so they are filled solely by readBuffer and stay zero until it runs.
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

public class MsgCrisisBroadcastEmailActionResp extends AbsMsgResp
{
	public MsgCrisisBroadcastEmailActionResp() {
        this.serviceId = MessageIds.Service.SVC_CRISIS_MNGT;
        this.messageId = MessageIds.Message.MSG_CRISIS_BROADCAST_EMAIL_ACTION_RESP;
	}

	@Override
	public int length() {
		return 1 + 4 + 8 + 8;
	}

	@Override
	public void readBuffer(ByteBuffer inBuffer) {
		// The context ids come back SOS first and crisis second, the opposite of the order the
		// request writes them, so swapping these reads would exchange the two ids.
		this.mResult = inBuffer.get();
		this.mItemId = inBuffer.getInt();
		this.mSosCtxId = inBuffer.getLong();
		this.mCrisisCtxId = inBuffer.getLong();
	}

	@Override
	public void dump() {
        VeldaLiaLog.v(LogTextBuilder.start("    MsgCrisisBroadcastEmailActionResp :", "    - Result           : ")
                .append(ActionResult.fromValue(this.mResult)).toString());
        // Item id, SOS id and crisis id are chained into one builder and logged together,
        // separately from the result line.
        LongValueLogger.log(LongAppender.appendLong(AppendHelper.appendInt(new StringBuilder("    - Item Id            : "), this.mItemId,
        		"    - SOS Context Id     : "), this.mSosCtxId, "    - Crisis Context Id  : "), this.mCrisisCtxId);
	}

	private byte mResult = 0;
	/**
	 * The raw byte is mapped to ActionResult on every call rather than once when the buffer is
	 * read.
	 */
	public ActionResult result() { return ActionResult.fromValue(this.mResult); }

	private int mItemId = 0;
	public int itemId() { return this.mItemId; }

	private long mSosCtxId = 0;
	public long sosCtxId() { return this.mSosCtxId; }
	
	private long mCrisisCtxId = 0;
	public long crisisCtxId() { return this.mCrisisCtxId; }
}

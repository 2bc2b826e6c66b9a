/*
 * Decodes the response to a crisis action request: readBuffer takes a 4-byte action local id, a
 * 1-byte result and an 8-byte event id in that order, 13 bytes in total, as length() reports. The
 * result byte is stored raw and converted to ActionResult only when result() or dump asks for it.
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

public class MsgCrisisActionResp extends AbsMsgResp
{

	public MsgCrisisActionResp() {
        this.serviceId = MessageIds.Service.SVC_CRISIS_MNGT;
        this.messageId = MessageIds.Message.MSG_CRISIS_ACTION_RESP;
	}

	@Override
	public int length() {
		return 4 + 1 + 8;
	}

	@Override
	public void readBuffer(ByteBuffer inBuffer) {
		// The reads must stay in this order, since the three values sit back to back in the buffer
		// with no tags between them.
		this.mActionLocalId = inBuffer.getInt();
		this.mResult = inBuffer.get();
		this.mEventId = inBuffer.getLong();
	}

	@Override
	public void dump() {
        VeldaLiaLog.v(AppendHelper.appendInt(LogTextBuilder.start("MsgCrisisActionResp :", "- Action Local Id : "), this.mActionLocalId, "- Result : ")
                .append(ActionResult.fromValue(this.mResult)).toString());
        LongValueLogger.log(new StringBuilder("- Event Id : "), this.mEventId);
	}

	private int mActionLocalId = 0;
	public int actionLocalId() { return mActionLocalId; }
    
    private byte mResult = 0;
    public ActionResult result() { return ActionResult.fromValue(mResult); }
    /**
     * Result and event id can also be set without a buffer; the action local id has no setter, so
     * it comes only from readBuffer.
     */
    public void result(byte inResult) { this.mResult = inResult; }
	
	private long mEventId = 0;
	public long eventId() { return mEventId; }
	public void eventId(long inEventId) { this.mEventId = inEventId; }
}

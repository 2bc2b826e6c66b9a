/*
 * Builds a crisis-management action request: callers fill the fields through the setters, then
 * writeBuffer serializes them in a fixed order and length() reports the matching size. The fixed
 * part takes 37 bytes, followed by the comment string, whose size comes from its own length().
 * dump logs the values in two entries, the second ending with the comment text.
 */
package com.veldalia.gtwinterface.messages.crisis;

import logtext.LogTextBuilder;

import app.serialization.AppendHelper;

import attrtext.AttrTextAppender;

import com.veldalia.gtwinterface.MessageIds;
import com.veldalia.gtwinterface.attrs.AttrWString;
import com.veldalia.gtwinterface.messages.AbsMsgReq;
import com.veldalia.utils.VeldaLiaAppContext;
import com.veldalia.utils.VeldaLiaLog;

import java.nio.ByteBuffer;
import java.util.Date;

import async.LongAppender;

public class MsgCrisisActionReq extends AbsMsgReq
{

	public MsgCrisisActionReq() {
        this.serviceId = MessageIds.Service.SVC_CRISIS_MNGT;
        this.messageId = MessageIds.Message.MSG_CRISIS_ACTION_REQ;
	}

	@Override
	public int length() {
		// The fixed fields add up to 4+8+8+8+4+4+1 = 37 bytes, listed here in a different order
		// than they are written; with a comment whose length() is 10 the result is 47. Only the
		// total must match writeBuffer, so a field added there has to be added here too.
		return 4 + 8 + 8 + 8 + mComment.length() + 4 + 4 + 1;
	}

	@Override
	public void writeBuffer(ByteBuffer outBuffer) {
		outBuffer.putInt(this.mActionLocalId);
		// Only the date is transformed before writing: it goes through the application context's
		// time conversion, while the other fields are written exactly as stored.
		outBuffer.putLong(VeldaLiaAppContext.convertTimeFromLinuxToWindows(this.mActionDateTime));
		outBuffer.putLong(this.mCrisisCtxId);
		outBuffer.putLong(this.mSOSCtxId);
		outBuffer.putInt(this.mItemId);
		outBuffer.putInt(this.mItemCurrentStateInc);
		// The requested state goes out as a single raw byte, and the variable-length comment is
		// written last, after every fixed-size field.
		outBuffer.put(this.mRequestedState);
		this.mComment.writeBuffer(outBuffer);
	}

	@Override
	public void dump() {
        // dump logs the stored, unconverted value both as a raw number and as a java.util.Date,
        // which reads it as milliseconds since the epoch.
        final Date aDate = new Date(this.mActionDateTime);
        VeldaLiaLog.v(AppendHelper.appendInt(LogTextBuilder.start("    MsgCrisisActionReq     :", "    Action Local Id        : "), this.mActionLocalId,
        		"    Action Date Time       : ").append(this.mActionDateTime).append(" (").append(aDate.toString())
        		.append(")").toString());
        // Nested helpers each append a value and then the next label; the innermost call runs
        // first, so the entry reads crisis ctx, SOS ctx, item id, state inc, requested state and
        // finally the comment label that the comment text follows.
        final StringBuilder aBuilder = AppendHelper.appendInt(AppendHelper.appendInt(AppendHelper.appendInt(
        		LongAppender.appendLong(LongAppender.appendLong(new StringBuilder("    Crisis Ctx Id          : "),
        		this.mCrisisCtxId, "    SOS Ctx Id             : "), this.mSOSCtxId, "    Item Id                : "), this.mItemId,
        		"    Item current state Inc : "), this.mItemCurrentStateInc, "    requested state        : "),
        		this.mRequestedState, "    Comment                : ");
        AttrTextAppender.appendAndLog(this.mComment, aBuilder);
	}

	/**
	 * All fields default to zero and the comment to an empty AttrWString, so a request written
	 * without any setter call carries zeros for every fixed field.
	 */
	private int mActionLocalId = 0;
	public void actionLocalId(int inActionLocalId) { this.mActionLocalId = inActionLocalId; }
	
	private long mActionDateTime = 0;
	public void actionDateTime(long inDateTime) { this.mActionDateTime = inDateTime; }
	
	private long mCrisisCtxId = 0;
	public void crisisCtxid(long inCrisisCtxId) { this.mCrisisCtxId = inCrisisCtxId; }
	
	private long mSOSCtxId = 0;
	public void sosCtxId(long inSOSCtxId) { this.mSOSCtxId = inSOSCtxId; }
	public long sosCtxId() { return mSOSCtxId; }
	
	private int mItemId = 0;
	public int itemId() { return mItemId; }
	public void itemId(int inItemId) { this.mItemId = inItemId; }
	
	private int mItemCurrentStateInc = 0;
	public void itemCurrentStateInc(int inItemCurrentStateInc) { this.mItemCurrentStateInc = inItemCurrentStateInc; }
	
	private byte mRequestedState = 0;
	public void requestedState(byte inRequestedState) { this.mRequestedState = inRequestedState; }
	
	private AttrWString mComment = new AttrWString();
	public AttrWString comment() { return mComment; }
	/**
	 * Keeps the passed reference rather than copying it, so later changes to that object affect
	 * what length() and writeBuffer see.
	 */
	public void comment(AttrWString inComment) { this.mComment = inComment; }
}

/*
 * Builds the crisis-management request that broadcasts an SMS: the same 28-byte fixed header as
 * the email request (converted date, crisis and SOS context ids, item id), followed by the sender,
 * body and tags strings. Unlike the email variant, its setters take plain Strings and write them
 * into the AttrWString objects the message already owns, so the attribute instances are never
 * replaced. length() reads each string's current length, so it matches what writeBuffer puts only
 * once the setters have run.
 */
package com.veldalia.gtwinterface.messages.crisis;

import logtext.LogTextBuilder;

import app.serialization.AppendHelper;
import app.serialization.ByteArraySerializer;

import attrtext.AttrTextAppender;

import com.veldalia.gtwinterface.MessageIds;
import com.veldalia.gtwinterface.attrs.AttrWString;
import com.veldalia.gtwinterface.messages.AbsMsgReq;
import com.veldalia.utils.VeldaLiaAppContext;
import com.veldalia.utils.VeldaLiaLog;

import java.nio.ByteBuffer;
import java.util.Date;

import async.LongAppender;

public class MsgCrisisBroadcastSmsActionReq extends AbsMsgReq
{
	public MsgCrisisBroadcastSmsActionReq() {
        this.serviceId = MessageIds.Service.SVC_CRISIS_MNGT;
        this.messageId = MessageIds.Message.MSG_CRISIS_BROADCAST_SMS_ACTION_REQ;
	}

	@Override
	public int length() {
		// With a sender of length 8, a body of 40 and tags of 4, the size is 28+8+40+4 = 80 bytes.
		return 8 + 8 + 8 + 4
				+ mSender.length()
				+ mBody.length()
				+ mTags.length();
	}

	@Override
	public void writeBuffer(ByteBuffer outBuffer) {
		// The date goes through the application context's time conversion before being written,
		// while dump shows the stored value.
		outBuffer.putLong(VeldaLiaAppContext.convertTimeFromLinuxToWindows(this.mDateTime));
		outBuffer.putLong(this.mCrisisCtxId);
		outBuffer.putLong(this.mSosCtxId);
		outBuffer.putInt(this.mItemId);
		// Sender, body and tags, in this order, define the layout after the fixed header.
		this.mSender.writeBuffer(outBuffer);
		this.mBody.writeBuffer(outBuffer);
		this.mTags.writeBuffer(outBuffer);
	}

	@Override
	public void dump() {
        final Date aDate = new Date(this.mDateTime);
        VeldaLiaLog.v(LogTextBuilder.start("    MsgCrisisBroadcastSmsActionReq :", "    - DateTime          : ").append(this.mDateTime)
        		.append("(").append(aDate.toString()).append(")").toString());
        final StringBuilder aBuilder = AppendHelper.appendInt(LongAppender.appendLong(LongAppender.appendLong(
        		new StringBuilder("    - Crisis Context Id : "), this.mCrisisCtxId,
        		"    - SOS Context Id    : "), this.mSosCtxId, "    - Item Id           : "), this.mItemId,
        		"    - Sender            : ");
        // Each appendAttr adds one attribute's text plus the next label, so sender, body and tags
        // form one chain that ends in the tags call.
        final StringBuilder aBodyBuilder = ByteArraySerializer.appendAttr(this.mSender, aBuilder, "    - Body              : ");
        final StringBuilder aTagsBuilder = ByteArraySerializer.appendAttr(this.mBody, aBodyBuilder, "    - Tags              : ");
        AttrTextAppender.appendAndLog(this.mTags, aTagsBuilder);
	}

	private long mDateTime = 0;
	public void dateTime(long inTime) { this.mDateTime = inTime; }

	private long mCrisisCtxId = 0;
	public void crisisCtxId(long inCrisisCtxId) { this.mCrisisCtxId = inCrisisCtxId; }

	private long mSosCtxId = 0;
	public void sosCtxId(long inSosCtxId) { this.mSosCtxId = inSosCtxId; }

	private int mItemId = 0;
	public void itemId(int inItemId) { this.mItemId = inItemId; }

	private AttrWString mSender = new AttrWString();
	/**
	 * Updates the owned attribute in place through string(...) instead of storing a new object.
	 */
	public void sender(String inString) { this.mSender.string(inString); }

	private AttrWString mBody = new AttrWString();
	public void body(String inString) { this.mBody.string(inString); }

	private AttrWString mTags = new AttrWString();
	public void tags(String inString) { this.mTags.string(inString); }
}

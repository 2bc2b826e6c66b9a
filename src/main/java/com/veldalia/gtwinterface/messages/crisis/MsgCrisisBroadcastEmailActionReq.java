/*
 * Builds the crisis-management request that broadcasts an email. A converted date, the crisis and
 * SOS context ids and an item id form a 28-byte fixed header, followed by seven AttrWString fields
 * written in the order subject, body, from name, from address, reply-to name, reply-to address,
 * tags. length() adds the fixed 28 bytes to each string's own length(), so its result changes
 * whenever a string is replaced. Every string setter stores the given object itself.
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

public class MsgCrisisBroadcastEmailActionReq extends AbsMsgReq
{
	public MsgCrisisBroadcastEmailActionReq() {
        this.serviceId = MessageIds.Service.SVC_CRISIS_MNGT;
        this.messageId = MessageIds.Message.MSG_CRISIS_BROADCAST_EMAIL_ACTION_REQ;
	}

	@Override
	public int length() {
		// 8+8+8+4 = 28 covers the date, the two context ids and the item id; if each of the seven
		// strings reports a length of 6, the total is 28+42 = 70.
		return 8 + 8 + 8 + 4
				+ mSubject.length()
				+ mBody.length()
				+ mFromName.length()
				+ mFromAddress.length()
				+ mReplyToName.length()
				+ mReplyToAddress.length()
				+ mTags.length();
	}

	@Override
	public void writeBuffer(ByteBuffer outBuffer) {
		// The stored date goes through the application context's time conversion before being
		// written; dump logs the unconverted value.
		outBuffer.putLong(VeldaLiaAppContext.convertTimeFromLinuxToWindows(this.mDateTime));
		outBuffer.putLong(this.mCrisisCtxId);
		outBuffer.putLong(this.mSosCtxId);
		outBuffer.putInt(this.mItemId);
		// The strings follow the fixed header in exactly this order, so reordering these calls
		// changes the wire layout even though length() would return the same total.
		this.mSubject.writeBuffer(outBuffer);
		this.mBody.writeBuffer(outBuffer);
		this.mFromName.writeBuffer(outBuffer);
		this.mFromAddress.writeBuffer(outBuffer);
		this.mReplyToName.writeBuffer(outBuffer);
		this.mReplyToAddress.writeBuffer(outBuffer);
		this.mTags.writeBuffer(outBuffer);
	}

	@Override
	public void dump() {
        final Date aDate = new Date(this.mDateTime);
        VeldaLiaLog.v(LogTextBuilder.start("    MsgCrisisBroadcastEmailActionReq :", "    - DateTime      : ").append(this.mDateTime)
        		.append("(").append(aDate.toString()).append(")").toString());
        // The first builder ends with the subject label, and each appendAttr call adds one
        // attribute's text followed by the next label, so the subject, body and from lines chain
        // into a single log entry.
        final StringBuilder aBuilder = AppendHelper.appendInt(LongAppender.appendLong(LongAppender.appendLong(
        		new StringBuilder("    - Crisis Context Id : "), this.mCrisisCtxId,
        		"    - SOS Context Id    : "), this.mSosCtxId, "    - Item Id           : "), this.mItemId,
        		"    - Subject           : ");
        final StringBuilder aBodyBuilder = ByteArraySerializer.appendAttr(this.mSubject, aBuilder, "    - Body              : ");
        VeldaLiaLog.v(ByteArraySerializer.appendAttr(this.mBody, aBodyBuilder, "    - From              : ").append(this.mFromName.string()).append(" (")
        		.append(this.mFromAddress.string()).append(")").toString());
        // Reply-to name and address are logged as a separate entry built by plain string
        // concatenation.
        VeldaLiaLog.v("    - ReplyTo           : " + this.mReplyToName.string() + " (" + this.mReplyToAddress.string() + ")");
        final StringBuilder aTagsBuilder = new StringBuilder("    - Tags              : ");
        // Tags get a final entry of their own, started from a fresh builder.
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

	private AttrWString mSubject = new AttrWString();
	/**
	 * Setters keep the passed reference; a null argument only shows up later, when length(),
	 * writeBuffer or dump dereferences it.
	 */
	public void subject(AttrWString inString) { this.mSubject = inString; }

	private AttrWString mBody = new AttrWString();
	public void body(AttrWString inString) { this.mBody = inString; }

	private AttrWString mFromName = new AttrWString();
	public void fromName(AttrWString inString)  {this.mFromName = inString; }

	private AttrWString mFromAddress = new AttrWString();
	public void fromAddress(AttrWString inString)  { this.mFromAddress = inString; }

	private AttrWString mReplyToName = new AttrWString();
	public void replyToName(AttrWString inString)  { this.mReplyToName = inString; }

	private AttrWString mReplyToAddress = new AttrWString();
	public void replyToAddress(AttrWString inString) { this.mReplyToAddress = inString; }

	private AttrWString mTags = new AttrWString();
	public void tags(AttrWString inString) { this.mTags = inString; }
}

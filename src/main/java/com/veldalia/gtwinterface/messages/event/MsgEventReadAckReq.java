/*
 * Encodes a read acknowledgement for an event: a long event id followed by one byte giving the
 * acknowledgement type, 9 bytes in all. Both values are set through the setters before
 * writeBuffer.
 */
package com.veldalia.gtwinterface.messages.event;

import logtext.LogTextBuilder;

import logging.DumpLogger;

import com.veldalia.gtwinterface.MessageIds;
import com.veldalia.gtwinterface.messages.AbsMsgReq;

import java.nio.ByteBuffer;

import async.LongAppender;

public class MsgEventReadAckReq extends AbsMsgReq{
	/**
	 * Values for the acknowledgement type byte; the constructor starts from EVENT_READACK_READ.
	 */
	public static final byte EVENT_READACK_READ				= 0;
	public static final byte EVENT_READACK_UNCONCERNED	= 1;	
	
	private long mEventId;	
	private byte mEventReadAckType;	
	
	public MsgEventReadAckReq() {
		super();
		
		serviceId = MessageIds.Service.SVC_EVENT_MNGT;
		messageId = MessageIds.Message.MSG_EVENT_READ_ACK_REQ;
		
		mEventId = 0;
		mEventReadAckType = EVENT_READACK_READ;
	}	

	@Override
	public void dump() {
		DumpLogger.b(LongAppender.appendLong(LogTextBuilder.begin("    MsgEventReadAckReq  :","    - Event   : "), mEventId, "    - Event ack type   : "), mEventReadAckType);
	}
	
	public long eventId() {
		return mEventId;
	}	
	
	public byte eventReadAckType() {
		return mEventReadAckType;
	}	

	
	@Override
	public int length() {
		return 8 + 1;
	}
	
	@Override
	public void writeBuffer(ByteBuffer buffer) {
		buffer.putLong(mEventId);
		// The type byte goes after the id. writeBuffer puts whatever byte was set, without
		// checking it against the two constants.
		buffer.put(mEventReadAckType);
		
	}
	
	public void eventId(long eventId) {
		mEventId = eventId;
	}

	public void eventReadAckType(byte eventReadAckType) {
		mEventReadAckType = eventReadAckType;
	}	
}

/*
 * Encodes a confirmation for an event notification. The transaction id goes to the base class, and
 * the only payload is the long event id set through eventId, 8 bytes written by writeBuffer.
 */
package com.veldalia.gtwinterface.messages.event;

import logtext.LogTextBuilder;

import logging.LongValueLogger;

import com.veldalia.gtwinterface.MessageIds;
import com.veldalia.gtwinterface.messages.AbsMsgConf;

import java.nio.ByteBuffer;

public class MsgEventNotifConf2 extends AbsMsgConf {
	private long mEventId;
		
	public MsgEventNotifConf2(int transId) {
		super(transId);
		
		serviceId = MessageIds.Service.SVC_EVENT_MNGT;
		messageId = MessageIds.Message.MSG_EVENT_NOTIF_CONF_2;
		
		// Stays 0 unless eventId(long) is called before writeBuffer.
		mEventId = 0;
	}

	@Override
	public void dump() {
		LongValueLogger.e(LogTextBuilder.begin("    MsgEventNotifConf2  :","    - Event  : "), mEventId);
	}

	public long eventId() {
		return mEventId;
	}	
	
	@Override
	public int length() {
		return 8;
	}
	
	@Override
	public void writeBuffer(ByteBuffer buffer) {
		buffer.putLong(mEventId);
	}

	public void eventId(long eventId) {
		mEventId = eventId;
	}

}

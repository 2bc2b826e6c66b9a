/*
 * Decodes an event notification by handing all parsing, sizing and dumping to the single
 * AttrEventV2 the message holds.
 */
package com.veldalia.gtwinterface.messages.event;

import com.veldalia.gtwinterface.MessageIds;
import com.veldalia.gtwinterface.attrs.AttrEventV2;
import com.veldalia.gtwinterface.messages.AbsMsgInd;
import com.veldalia.utils.VeldaLiaLog;

import java.nio.ByteBuffer;

public class MsgEventNotifInd2  extends AbsMsgInd {
	private AttrEventV2 mEvent;
	
	public MsgEventNotifInd2() {
		super();
		
		serviceId = MessageIds.Service.SVC_EVENT_MNGT;
		messageId = MessageIds.Message.MSG_EVENT_NOTIF_IND_2;
		
		// Created up front so readBuffer has an instance to fill, and so length and dump work even
		// before any decode.
		mEvent = new AttrEventV2();
	}

	@Override
	public void dump() {
		VeldaLiaLog.v("    MsgEventNotifInd2  :");
		mEvent.msgDump();
	}

	public AttrEventV2 event() {
		return mEvent;
	}
	
	@Override
	public int length() {
		return mEvent.length(); 
	}

	@Override
	public void readBuffer(ByteBuffer buffer) {
		mEvent.readBuffer(buffer);	
	}

	public void event(AttrEventV2 event) {
		// Stores a new AttrEventV2 built from the argument rather than the caller's own instance.
		mEvent = new AttrEventV2(event);
	}
}

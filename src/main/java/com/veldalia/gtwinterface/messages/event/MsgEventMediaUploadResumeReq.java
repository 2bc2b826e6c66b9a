/*
 * Encodes a request to resume a media upload. Its only payload is the long media id set through
 * mediaId, and length reports the 8 bytes that writeBuffer puts.
 */
package com.veldalia.gtwinterface.messages.event;

import logtext.LogTextBuilder;

import logging.LongValueLogger;

import com.veldalia.gtwinterface.MessageIds;
import com.veldalia.gtwinterface.messages.AbsMsgReq;

import java.nio.ByteBuffer;

public class MsgEventMediaUploadResumeReq extends AbsMsgReq{
	private long	mMediaId;
	
	public MsgEventMediaUploadResumeReq() {
		super();
		
		serviceId = MessageIds.Service.SVC_EVENT_MNGT;
		messageId = MessageIds.Message.MSG_EVENT_MEDIA_UPLOAD_RESUME_REQ;
		
		// Stays zero until mediaId is called, so a request written without it carries id 0.
		mMediaId = 0;		
	}	

	@Override
	public void dump() {
		LongValueLogger.e(LogTextBuilder.begin("    MsgEventMediaUploadResumeReq  :","    - Media Id   : "), mMediaId);
	}

	@Override
	public int length() {
		return 8;
	}

	@Override
	public void writeBuffer(ByteBuffer buffer) {
		buffer.putLong(mMediaId);	
	}

	public void mediaId(long mediaId) {
		mMediaId = mediaId;
	}	
}

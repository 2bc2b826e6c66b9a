/*
 * Encodes one chunk of a media upload. Callers set the media id, offset, declared size and data
 * bytes through the setters, then writeBuffer emits the long id, the int offset, the int size and
 * the raw bytes, in that order.
 */
package com.veldalia.gtwinterface.messages.event;

import logtext.LogTextBuilder;

import app.serialization.AppendHelper;

import logging.DumpLogger;

import com.veldalia.gtwinterface.MessageIds;
import com.veldalia.gtwinterface.messages.AbsMsgReq;

import java.nio.ByteBuffer;

import async.LongAppender;

public class MsgEventMediaUploadDataReq extends AbsMsgReq{
	private byte[]	mData;
	private long	mMediaId;
	private int		mDataSize;
	private int		mOffset;	
	
	public MsgEventMediaUploadDataReq() {
		super();
		
		serviceId = MessageIds.Service.SVC_EVENT_MNGT;
		messageId = MessageIds.Message.MSG_EVENT_MEDIA_UPLOAD_DATA_REQ;
		
		mData = null;
		mMediaId = 0;
		mDataSize = 0;
		mOffset = 0;		
	}	

	@Override
	public void dump() {
		DumpLogger.b(AppendHelper.append(LongAppender.appendLong(LogTextBuilder.begin("    MsgEventMediaUploadDataReq  :","    - Media Id            : "), mMediaId, "    - Offset              : "), mOffset, "    - Data Size           : "), mDataSize);
	}

	@Override
	public int length() {
		// 16 header bytes plus the chunk, so a 1000-byte array gives 1016, and a null array counts
		// as zero bytes.
		return 8 + 4 + 4 + (mData != null ? mData.length : 0);
	}

	@Override
	public void writeBuffer(ByteBuffer buffer) {
		buffer.putLong(mMediaId);
		buffer.putInt(mOffset);
		// The size written is the value given to dataSize, not the array's length, so the two are
		// kept in step by the caller.
		buffer.putInt(mDataSize);
		buffer.put(mData);		
	}

	public void mediaId(long mediaId) {
		mMediaId = mediaId;
	}
	
	public void dataSize(int dataSize) {
		mDataSize = dataSize;
	}	
	
	public void offset(int offset) {
		mOffset = offset;
	}	

	public void data(byte[] data) {
		mData = data;
	}		

}

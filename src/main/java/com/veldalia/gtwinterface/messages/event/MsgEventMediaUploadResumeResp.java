/*
 * Decodes the reply to a resume request. readBuffer reads a one-byte result, the long media id, an
 * int initial offset and an int maximum chunk size, in that order. The fields keep their UNKNOWN
 * and zero defaults until decoding. The getters then expose the decoded values, and dump writes
 * them as labelled lines.
 */
package com.veldalia.gtwinterface.messages.event;

import logtext.LogTextBuilder;

import app.serialization.AppendHelper;

import logging.DumpLogger;

import com.veldalia.gtwinterface.MessageIds;
import com.veldalia.gtwinterface.messages.AbsMsgResp;
import com.veldalia.utils.VeldaLiaLog;

import java.nio.ByteBuffer;

import async.LongAppender;

public class MsgEventMediaUploadResumeResp extends AbsMsgResp{
	public  enum MediaUploadResumeResult{
		MEDIA_UPLOAD_RESUME_UNKNOWN((byte)0x00),
		MEDIA_UPLOAD_RESUME_SUCCESS((byte)0x01),
		MEDIA_UPLOAD_RESUME_INTERNALERROR((byte)0x02),
		MEDIA_UPLOAD_RESUME_INVALIDMEDIAID((byte)0x03);		
		
		private final byte resultId;
		
		private MediaUploadResumeResult(byte resultId) {
			this.resultId = resultId;
		}
		
		/**
		 * Matches the byte against each constant's code. Anything from 0x04 up, or any negative
		 * byte, returns MEDIA_UPLOAD_RESUME_UNKNOWN.
		 */
		public static MediaUploadResumeResult fromId(byte id) {
			for(MediaUploadResumeResult result : values()) {
				if(result.resultId == id) {
					return result;
				}
			}
			
			return MEDIA_UPLOAD_RESUME_UNKNOWN;
		}
	}
	
	private long			mMediaId;
	private int				mInitialOffset;
	private int				mMaxChunkSize;
	private MediaUploadResumeResult	mResult;	
	
	public MsgEventMediaUploadResumeResp() {
		super();
		
		serviceId = MessageIds.Service.SVC_EVENT_MNGT;
		messageId = MessageIds.Message.MSG_EVENT_MEDIA_UPLOAD_RESUME_RESP;
		
		mResult = MediaUploadResumeResult.MEDIA_UPLOAD_RESUME_UNKNOWN;
		
		mMediaId = 0;
		mInitialOffset = 0;
		mMaxChunkSize = 0;			
	}	

	@Override
	public void dump() {
		VeldaLiaLog.v(LogTextBuilder.begin("    MsgEventMediaUploadResumeResp :","    - Result                : ").append(mResult).toString());
		DumpLogger.b(AppendHelper.append(LongAppender.appendLong(new StringBuilder("    - Media Id              : "), mMediaId, "    - Initial Offset        : "), mInitialOffset, "    - Max Chunk Size        : "), mMaxChunkSize);
	}

	@Override
	public int length() {
		// 17 bytes: the result byte, the 8-byte media id, then two 4-byte ints for the initial
		// offset and the maximum chunk size.
		return 1 + 8 + 4 + 4; 
	}

	@Override
	public void readBuffer(ByteBuffer buffer) {
		// The result byte comes first and is always consumed, even when it maps to UNKNOWN, so the
		// fields after it stay aligned.
		mResult = MediaUploadResumeResult.fromId(buffer.get());
		mMediaId = buffer.getLong();
		mInitialOffset = buffer.getInt();
		mMaxChunkSize = buffer.getInt();
	}

	public MediaUploadResumeResult result() {
		return mResult;
	}
	
	public long mediaId() {
		return mMediaId;
	}	
	
	public int initialOffset() {
		return mInitialOffset;
	}
	
	public int maxChunkSize() {
		return mMaxChunkSize;
	}		
}

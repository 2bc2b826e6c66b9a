/*
 * Decodes the gateway's reply to a media upload creation request. readBuffer reads a one-byte
 * result code, a long media id and an int maximum chunk size, in that order. The constructor fixes
 * the service and message ids and leaves the fields at UNKNOWN and zero until readBuffer fills
 * them. The getters then return the decoded values, and dump writes them out as labelled lines.
 */
package com.veldalia.gtwinterface.messages.event;

import logtext.LogTextBuilder;

import logging.DumpLogger;

import com.veldalia.gtwinterface.MessageIds;
import com.veldalia.gtwinterface.messages.AbsMsgResp;
import com.veldalia.utils.VeldaLiaLog;

import java.nio.ByteBuffer;

import async.LongAppender;

public class MsgEventMediaUploadCreateResp extends AbsMsgResp{
	public  enum MediaUploadCreateResult{
		MEDIA_UPLOAD_CREATE_UNKNOWN((byte)0x00),
		MEDIA_UPLOAD_CREATE_SUCCESS((byte)0x01),
		MEDIA_UPLOAD_CREATE_INTERNALERROR((byte)0x02),
		MEDIA_UPLOAD_CREATE_UNSUPPORTEDMEDIATYPE((byte)0x03),
		MEDIA_UPLOAD_CREATE_UNSUPPORTEDMEDIACATEGORY((byte)0x04),
		MEDIA_UPLOAD_CREATE_INVALIDMEDIASIZE((byte)0x05),		
		MEDIA_UPLOAD_CREATE_MAXSIMULTANEOUSUPLOADREACHED((byte)0x06);
		
		private final byte resultId;
		
		private MediaUploadCreateResult(byte resultId) {
			this.resultId = resultId;
		}
		
		/**
		 * Scans every constant for a matching code. Any byte with no match, such as 0x07, maps to
		 * MEDIA_UPLOAD_CREATE_UNKNOWN, so decoding never throws on an unexpected code.
		 */
		public static MediaUploadCreateResult fromId(byte id) {
			for(MediaUploadCreateResult result : values()) {
				if(result.resultId == id) {
					return result;
				}
			}
			
			return MEDIA_UPLOAD_CREATE_UNKNOWN;
		}
	}
	
	private long		mMediaId;
	private int			mMaxChunkSize;
	
	private MediaUploadCreateResult	mResult;	
	
	public MsgEventMediaUploadCreateResp() {
		super();
		
		serviceId = MessageIds.Service.SVC_EVENT_MNGT;
		messageId = MessageIds.Message.MSG_EVENT_MEDIA_UPLOAD_CREATE_RESP;
		
		mResult = MediaUploadCreateResult.MEDIA_UPLOAD_CREATE_UNKNOWN;
		
		mMediaId = 0;
		mMaxChunkSize = 0;			
	}	

	@Override
	public void dump() {
		VeldaLiaLog.v(LogTextBuilder.begin("    MsgEventMediaUploadCreateResp :","    - Result                    : ").append(mResult).toString());
		DumpLogger.b(LongAppender.appendLong(new StringBuilder("    - Media Id                  : "), mMediaId, "    - Max Chunk Size            : "), mMaxChunkSize);
	}

	@Override
	public int length() {
		// 13 bytes: one result byte, an 8-byte media id and a 4-byte chunk size, matching exactly
		// what readBuffer consumes.
		return 1 + 8 + 4; 
	}

	@Override
	public void readBuffer(ByteBuffer buffer) {
		mResult = MediaUploadCreateResult.fromId(buffer.get());
		mMediaId = buffer.getLong();
		mMaxChunkSize = buffer.getInt();
	}

	public MediaUploadCreateResult result() {
		return mResult;
	}
	
	public long mediaId() {
		return mMediaId;
	}	
	
	public int maxChunkSize() {
		return mMaxChunkSize;
	}	
}

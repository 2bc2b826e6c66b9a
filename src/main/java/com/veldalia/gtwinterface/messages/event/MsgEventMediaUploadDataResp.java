/*
 * Decodes the gateway's answer to an uploaded data chunk. readBuffer reads a one-byte result code,
 * the long media id, an int offset and an int count of missing data, in that order. The fields
 * stay UNKNOWN and zero until readBuffer runs. The getters return the decoded values and dump
 * writes them as labelled lines.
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

public class MsgEventMediaUploadDataResp extends AbsMsgResp{
	public  enum MediaUploadDataResult{
		MEDIA_UPLOAD_DATA_UNKNOWN((byte)0x00),
		MEDIA_UPLOAD_DATA_SUCCESS((byte)0x01),
		MEDIA_UPLOAD_DATA_UNKNOWNCTX((byte)0x02),
		MEDIA_UPLOAD_DATA_NOTINPROGRESS((byte)0x03),
		MEDIA_UPLOAD_DATA_CHUNKTOOLARGE((byte)0x04),
		MEDIA_UPLOAD_DATA_WRONGOFFSET((byte)0x05),
		MEDIA_UPLOAD_DATA_INVALIDDATASIZE((byte)0x06),		
		MEDIA_UPLOAD_DATA_INVALIDMEDIASIZE((byte)0x07);
		
		private final byte resultId;
		
		private MediaUploadDataResult(byte resultId) {
			this.resultId = resultId;
		}
		
		/**
		 * Linear search over the constants. Codes outside 0x00 to 0x07, including negative bytes,
		 * fall back to MEDIA_UPLOAD_DATA_UNKNOWN rather than throwing, and 0x00 itself also maps
		 * to UNKNOWN.
		 */
		public static MediaUploadDataResult fromId(byte id) {
			for(MediaUploadDataResult result : values()) {
				if(result.resultId == id) {
					return result;
				}
			}
			
			return MEDIA_UPLOAD_DATA_UNKNOWN;
		}
	}
	
	private long		mMediaId;
	private int			mOffset;
	private int			mMissingData;
	private MediaUploadDataResult	mResult;
	
	public MsgEventMediaUploadDataResp() {
		super();
		
		serviceId = MessageIds.Service.SVC_EVENT_MNGT;
		messageId = MessageIds.Message.MSG_EVENT_MEDIA_UPLOAD_DATA_RESP;
		
		mResult = MediaUploadDataResult.MEDIA_UPLOAD_DATA_UNKNOWN;
		mMediaId = 0;
		mOffset = 0;
		mMissingData = 0;
	}	

	@Override
	public void dump() {
		VeldaLiaLog.v(LogTextBuilder.begin("    MsgEventMediaUploadDataResp :","    - Result                    : ").append(mResult).toString());
		DumpLogger.b(AppendHelper.append(LongAppender.appendLong(new StringBuilder("    - Media Id                  : "), mMediaId, "    - Offset                    : "), mOffset, "    - Missing Data              : "), mMissingData);
	}

	@Override
	public int length() {
		// 17 bytes: 1 for the result, 8 for the media id and 4 each for the offset and the missing
		// data count.
		return 1 + 8 + 4 + 4;
	}

	@Override
	public void readBuffer(ByteBuffer buffer) {
		// The read order must match the layout on the wire; reading the offset before the id would
		// shift every later field.
		mResult = MediaUploadDataResult.fromId(buffer.get());
		mMediaId = buffer.getLong();
		mOffset = buffer.getInt();
		mMissingData = buffer.getInt();
	}

	public MediaUploadDataResult result() {
		return mResult;
	}
	
	public long mediaId() {
		return mMediaId;
	}	
	
	public int offset() {
		return mOffset;
	}
	
	public int missingData() {
		return mMissingData;
	}	
}

package com.veldalia.gtwinterface.messages.sos;

import logtext.LogTextBuilder;

import logging.LongValueLogger;

import com.veldalia.gtwinterface.MessageIds;
import com.veldalia.gtwinterface.attrs.AttrSOSFrame;
import com.veldalia.gtwinterface.messages.AbsMsgReq;
import com.veldalia.utils.VeldaLiaLog;

import java.nio.ByteBuffer;

/**
 * This message is sent by the client application in order to send a SOS frame
 */
public class MsgSOSFrameReq extends AbsMsgReq {

	/** 
	 * The unique SOS Context Identifier
     * (unique accross the GTW and the Server)
	 */
	private long mSOSCtxId;
	
	/** Up link SOS Frames */
	private AttrSOSFrame mSOSFrame;
	
	/**
	 * The constructor
	 * Initialize the object members 
	 */
	public MsgSOSFrameReq() {
		
		super();
		
		mSOSCtxId = 0;
		mSOSFrame = null;	
		
		serviceId		= MessageIds.Service.SVC_SOS_MNGT;
		messageId		= MessageIds.Message.MSG_SOS_FRAME_REQ;
	}
	
	@Override
	public void dump() {

		LongValueLogger.log(LogTextBuilder.begin( "    MsgSOSFrameReq :",
				"    - SOS Context Id    : " ),
				mSOSCtxId );
		
		if(mSOSFrame != null) {
			mSOSFrame.msgDump();
		} else {
			VeldaLiaLog.e("MsgSOSFrameReq.dump - Error : The SOS Frame is null");
		}
	}

	/**
	 * 8 bytes for the context id plus the frame length. With no frame this gives 8, which matches
	 * what writeBuffer then writes.
	 */
	@Override
	public int length() {
		int length = 8;
		if (mSOSFrame != null) {
			length += mSOSFrame.length();
		} else {
			VeldaLiaLog.e("MsgSOSFrameReq.length - Error : The SOS Frame is null");
		}
		
		return length;
	}
	
	/**
	 * @return the sosCtxId
	 */
	public long sosCtxId() {
		return mSOSCtxId;
	}
	
	/**
	 * @return the sosFrame
	 */
	public AttrSOSFrame sosFrame() {
		return mSOSFrame;
	}
	
	@Override
	public void writeBuffer(ByteBuffer buffer) {

		buffer.putLong(mSOSCtxId);
		
		// With no frame only the context id is written and an error is logged; no exception is
		// raised.
		if (mSOSFrame != null) {
			mSOSFrame.writeBuffer(buffer);
		} else {
			VeldaLiaLog.e("MsgSOSFrameReq.writeBuffer - Error : The SOS Frame to send is null");
		}
	}
	

	/**
	 * @param sosCtxId the mSOSCtxId to set
	 */
	public void sosCtxId(long sosCtxId) {
		mSOSCtxId = sosCtxId;
	}
	
	/**
	 * @param sosFrame the mSOSFrame to set
	 */
	public void sosFrame(AttrSOSFrame sosFrame) {
		// The reference is stored as given; later changes to that frame are seen by length() and
		// writeBuffer().
		mSOSFrame = sosFrame;
	}

}

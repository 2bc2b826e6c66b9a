package com.veldalia.gtwinterface.messages.sos;

import logtext.LogTextBuilder;

import app.serialization.AppendHelper;

import logging.DumpLogger;

import com.veldalia.gtwinterface.MessageIds;
import com.veldalia.gtwinterface.attrs.AttrSOSFrame;
import com.veldalia.gtwinterface.messages.AbsMsgInd;
import com.veldalia.utils.VeldaLiaLog;

import java.nio.ByteBuffer;

import async.LongAppender;

/**
 * This message is sent by the server to the client application
 * in order to send a SOS frame.
 */
public class MsgSOSFrameInd extends AbsMsgInd {

	/** 
	 * The unique SOS Context Identifier
     * (unique accross the GTW and the Server)
	 */
	private long mSOSCtxId;
	
	/** 
	 * The local identifier of the register context allocated by the server during a previous registration
     * ('0x00000000' when this info is unknown)
	 */
	private int mRegisterCtxId;
	
	/**
	 * '1' if it is the last frame for this SOS (for downloaded SOS)
	 * '0' otherwise
	 */ 
	private byte mFinished;
	
	/**
	 * Last SOS Frame identifier received by the server during the SOS
	 */
	private int mLastKnownSOSFrameId;
	
	/**
	 * The transaction Identifier,
	 * allocated by the server sending this frame
	 */ 
	private int mTXFrameId; 
	
	/**
	 * '1' if a confirmation is expected,
	 * when the whole sequence of frames is received
	 * '0' otherwise.
	 */
	private byte mConfirmExpected;
	
	/**
	 * The SOS Frame Attribute
	 */
	private AttrSOSFrame mSOSFrame;
	
	
	/**
	 * The constructor
	 * Initializing the object 
	 */
	public MsgSOSFrameInd() {
		
		super();
		
		mSOSCtxId			= 0;
		mRegisterCtxId		= 0;
		mFinished			= 0;
		mLastKnownSOSFrameId	= 0;
		mTXFrameId			= 0;
		mConfirmExpected	= 0;
		// The frame stays null until readBuffer runs, so dump() and length() must cope with a null
		// frame.
		mSOSFrame			= null;
		
	    serviceId	= MessageIds.Service.SVC_SOS_MNGT;
		messageId	= MessageIds.Message.MSG_SOS_FRAME_IND;
	}
	
	/**
	 * @return true if mConfirmExpected is 1.
	 */
	public boolean confirmExpected() {
		// Any nonzero byte counts as true, not only 1.
		return (mConfirmExpected != 0);
	}
	
	
	@Override
	public void dump() {

		DumpLogger.log(AppendHelper.append(AppendHelper.append(AppendHelper.append(AppendHelper.append(
				LongAppender.append(LogTextBuilder.begin("    MsgSOSFrameInd :",
				"    - SOS Context Id          : "), mSOSCtxId,
				"    - Register Context Id     : "), mRegisterCtxId,
				"    - Finished                : "), mFinished,
				"    - Last Knwon SOS Frame Id : "), mLastKnownSOSFrameId,
				"    - TX Frame Id             : "), mTXFrameId,
				"    - Confirm Expected        : "), mConfirmExpected
				);
		
		// A missing frame is logged, not thrown, so dumping an unread message does not fail.
		if(mSOSFrame != null) {
			mSOSFrame.msgDump();
		} else {
			VeldaLiaLog.e("MsgSOSFrameInd.dump - Error : The SOS Frame is null");
		}
	}
	
	/**
	 * @return true if mFinished is 1
	 */
	public boolean finished() {
		// Any nonzero byte counts as true, not only 1.
		return (mFinished != 0);
	}
	
	/**
	 * Fixed header: 8 context id + 4 register context id + 1 finished + 4 last known frame id + 4
	 * TX frame id + 1 confirm flag = 22 bytes. With a null frame the result is only these 22
	 * bytes.
	 */
	@Override
	public int length() {
		int length = 8+4+1+4+4+1;
		
		if(mSOSFrame != null) {
			length += mSOSFrame.length();
		} else {
			VeldaLiaLog.e("MsgSOSFrameInd.length - Error : The SOS Frame is null");
		}
		
		return length;
	}
	
	@Override
	public void readBuffer(ByteBuffer buffer) {

		// Read order is the wire layout: long, int, byte, int, int, byte, then the frame.
		mSOSCtxId			= buffer.getLong();
		mRegisterCtxId		= buffer.getInt();
		mFinished			= buffer.get();
		mLastKnownSOSFrameId	= buffer.getInt();
		mTXFrameId			= buffer.getInt();
		mConfirmExpected	= buffer.get();
		
		// Every read allocates a new frame, so a frame returned earlier by sosFrame() is not
		// updated.
		mSOSFrame = new AttrSOSFrame();
		mSOSFrame.readBuffer(buffer);
	}
	
	/**
	 * @return the sosCtxId
	 */
	public long sosCtxId() {
		return mSOSCtxId;
	}
	
	/**
	 * @return the mSOSFrame
	 */
	public AttrSOSFrame sosFrame() {
		return mSOSFrame;
	}
	
	/**
	 * @return the txFrameId
	 */
	public int txFrameId() {
		return mTXFrameId;
	}
	
	/**
	 * Set finished to true if finished is true.
	 * 
	 * @param finished
	 */
	public void finished(boolean finished) {
		// Always stores exactly 1 or 0.
		if(finished) { 
			mFinished = 1; 
		} else { 
			mFinished = 0; 
		}
	}
	
	/**
	 * @param sosCtxId the mSOSCtxId to set
	 */
	public void sosCtxId(long sosCtxId) {
		mSOSCtxId = sosCtxId;
	}
}

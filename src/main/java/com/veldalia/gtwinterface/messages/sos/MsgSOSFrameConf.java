package com.veldalia.gtwinterface.messages.sos;

import logtext.LogTextBuilder;

import app.serialization.AppendHelper;

import logging.DumpLogger;

import com.veldalia.gtwinterface.MessageIds;
import com.veldalia.gtwinterface.messages.AbsMsgConf;

import java.nio.ByteBuffer;

import async.LongAppender;

/**
 * Confirmation message indicating that a sequence of SOS frame has been sent.
 */
public class MsgSOSFrameConf extends AbsMsgConf{

	/** 
	 * The unique SOS Context Identifier
     * (unique accross the GTW and the Server)
	 */
	private long mSOSCtxId;
	
	/** 
	 * The local identifier of the register context allocated by the App Layer during a previous registration
	 */
	private int mRegisterCtxId;
	
	/**
	 * The last frame identifier sent by the server to the GTW confirming the 
	 * GTW that he must send all frames ranking before this one
	 */
	private int mLastTXFrameId;

	
	/**
	 * The Constructor
	 * Initialize the object's members
	 * @param confFor the value handed to the parent constructor
	 */
	public MsgSOSFrameConf(int confFor) {
		
		// confFor is only handed to the parent; this class does not keep or use it.
		super(confFor);
		
		mSOSCtxId	= 0;
		mRegisterCtxId	= 0;
		mLastTXFrameId	= 0;
		
		serviceId	= MessageIds.Service.SVC_SOS_MNGT;
		messageId	= MessageIds.Message.MSG_SOS_FRAME_CONF;
	}

	/**
	 * The SOS context id is a long and uses the long appender; the other two ids are ints.
	 */
	@Override
	public void dump() {
		
		DumpLogger.log(AppendHelper.append(LongAppender.append(LogTextBuilder.begin("    MsgSOSFrameConf :",
				"    - SOS Context Id         : " ), mSOSCtxId,
				"    - Register Context Id    : "), mRegisterCtxId,
				"    - Last TX Frame Id       : "), mLastTXFrameId );
	}

	/**
	 * @return the mLastTXFrameId
	 */
	public int lastTXFrameId() {
		return mLastTXFrameId;
	}
	
	/**
	 * 8 SOS context id + 4 register context id + 4 last TX frame id = 16 bytes; the terms are
	 * listed in another order, but the total matches writeBuffer.
	 */
	@Override
	public int length() {
		return 4+8	+4;
	}

	/**
	 * @return the mRegisterCtxId
	 */
	public int registerCtxId() {
		return mRegisterCtxId;
	}
	
	/**
	 * @return the mSOSCtxId
	 */
	public long sosCtxId() {
		return mSOSCtxId;
	}

	/**
	 * @param buffer The data buffer containing the message
	 */
	@Override
	public void writeBuffer(ByteBuffer buffer) {

		// Wire order is context id, register context id, last TX frame id; length() must stay in
		// step with this.
		buffer.putLong(mSOSCtxId);
		buffer.putInt(mRegisterCtxId);
		buffer.putInt(mLastTXFrameId);
	}
	

	/**
	 * @param lastTXFrameId the mLastTXFrameId to set
	 */
	public void lastTXFrameId(int lastTXFrameId) {
		mLastTXFrameId = lastTXFrameId;
	}

	/**
	 * @param registerCtxId the mRegisterCtxId to set
	 */
	public void registerCtxId(int registerCtxId) {
		mRegisterCtxId = registerCtxId;
	}
	
	/**
	 * @param sosCtxId the mSOSCtxId to set
	 */
	public void sosCtxId(long sosCtxId) {
		mSOSCtxId = sosCtxId;
	}
}

/*
 * Requests the members of one group. groupId sets the id, and writeBuffer sends it as a single
 * 4-byte int; the id is 0 until set.
 */
package com.veldalia.gtwinterface.messages.team;

import logtext.LogTextBuilder;

import logging.DumpLogger;

import com.veldalia.gtwinterface.MessageIds;
import com.veldalia.gtwinterface.messages.AbsMsgReq;

import java.nio.ByteBuffer;

public class MsgGetGroupMembersReq extends AbsMsgReq {

	private int mGroupId;

	public MsgGetGroupMembersReq() {
		mGroupId = 0;
		
		this.serviceId = MessageIds.Service.SVC_TEAM_MNGT;
		this.messageId = MessageIds.Message.MSG_GET_GROUP_MEMBERS_REQ;
	}
	
	@Override
	public void dump() {
		DumpLogger.logWithInt(LogTextBuilder.logAndStart("    MsgGetGroupMembersReq :", "    - Group Id : "), mGroupId);
	}

	public void groupId(int groupId) {
		mGroupId = groupId;
	}

	@Override
	public int length() {
		// This stays constant because the body is only the one int written by writeBuffer.
		return 4;
	}

	@Override
	public void writeBuffer(ByteBuffer buffer) {
		buffer.putInt(mGroupId);
	}
}

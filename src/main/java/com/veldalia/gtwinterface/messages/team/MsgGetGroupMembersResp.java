/*
 * Decodes the reply to a group member request. readBuffer reads a 4-byte group id, a result byte
 * and then an AttrList of AttrObjectId entries, and length() adds up those same three parts.
 * result() maps the stored byte through GetGroupMembersResult.fromId, members() returns the list's
 * contents, and dump logs all of it.
 */
package com.veldalia.gtwinterface.messages.team;

import logtext.LogTextBuilder;

import app.serialization.AppendHelper;

import com.veldalia.gtwinterface.MessageIds;
import com.veldalia.gtwinterface.attrs.AttrList;
import com.veldalia.gtwinterface.attrs.AttrObjectId;
import com.veldalia.gtwinterface.messages.AbsMsgResp;
import com.veldalia.utils.VeldaLiaLog;

import java.nio.ByteBuffer;
import java.util.List;

public class MsgGetGroupMembersResp extends AbsMsgResp {
	
	public enum GetGroupMembersResult {
		GET_GROUPMEMBERS_RESULT_UNDEFINED((byte) 0),
		GET_GROUPMEMBERS_RESULT_SUCCESS((byte) 1),
		GET_GROUPMEMBERS_RESULT_UNAUTHORIZED((byte) 2),
		GET_GROUPMEMBERS_RESULT_INVALIDGROUP((byte) 3),
		GET_GROUPMEMBERS_RESULT_DBERROR((byte) 4),
		GET_GROUPMEMBERS_RESULT_DBUNAVAILABLE((byte) 5),
		
		GET_GROUPMEMBERS_RESULT_UNKNOWN((byte) 100);
		
		private byte resultId;
		
		private GetGroupMembersResult(byte id) {
			resultId = id;
		}
		
		/**
		 * A linear scan over the values; a byte with no match, for example 6, returns UNKNOWN (id
		 * 100) instead of failing.
		 */
		public static GetGroupMembersResult fromId(byte id) {
			for (GetGroupMembersResult possibleResult : GetGroupMembersResult.values() ) {
				if (possibleResult.resultId == id) {
					return possibleResult;
				}
			}
			return GET_GROUPMEMBERS_RESULT_UNKNOWN;
		}
		
		public static byte resultIdOf(GetGroupMembersResult result) {
			return result.resultId;
		}
	}

	private int mGroupId;
	private byte mResultId;
	private AttrList<AttrObjectId> mMembers;
	
	public MsgGetGroupMembersResp() {
		mGroupId = 0;
		// A response that was never read reports UNKNOWN, whereas the log collection response
		// defaults to INTERNALERROR.
		mResultId = GetGroupMembersResult.resultIdOf(GetGroupMembersResult.GET_GROUPMEMBERS_RESULT_UNKNOWN);
		mMembers = new AttrList<> ( AttrObjectId.class );
		
		serviceId = MessageIds.Service.SVC_TEAM_MNGT;
		messageId = MessageIds.Message.MSG_GET_GROUP_MEMBERS_RESP;
	}
	
	@Override
	public void dump() {
		// The result is shown as the enum name followed by the raw byte, so unmatched codes stay
		// visible.
		VeldaLiaLog.v(AppendHelper.appendInt(LogTextBuilder.logAndStart("    MsgGetGroupMembersResp :", "    - Group Id     : "),
				mGroupId, "    - Result       : ")
				.append(result().name()).append("[").append(mResultId).append("]").toString());

		// The member count is logged even when it is zero; the entries themselves are listed one
		// per line only when there are any.
		VeldaLiaLog.v("    - Members      : " + members().size() + " users");		
		if (!members().isEmpty()) {
			for (AttrObjectId objectId : members()) {
				VeldaLiaLog.v("            - " + objectId.dumpLine());
			}
		}
	}

	public int groupId() {
		return mGroupId;
	}

	@Override
	public int length() {
		int l = 0;
		
		// 4 bytes for the group id int, then 1 for the result byte, in the order readBuffer reads
		// them.
		l += 4;
		l += 1;
		
		l += mMembers.length();
		
		return l;
	}

	public List<AttrObjectId> members() {
		return mMembers.get();
	}
	
	@Override
	public void readBuffer(ByteBuffer buffer) {
		mGroupId = buffer.getInt();
		mResultId = buffer.get();
		mMembers.readBuffer(buffer);
	}

	public GetGroupMembersResult result() {
		return GetGroupMembersResult.fromId(mResultId);
	}
	
}

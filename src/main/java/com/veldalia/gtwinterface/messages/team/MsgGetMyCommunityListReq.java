/*
 * Asks for the caller's community list with an empty body: the service and message ids alone
 * identify the request, so length() is 0 and writeBuffer writes nothing.
 */
package com.veldalia.gtwinterface.messages.team;

import com.veldalia.gtwinterface.MessageIds;
import com.veldalia.gtwinterface.messages.AbsMsgReq;
import com.veldalia.utils.VeldaLiaLog;

import java.nio.ByteBuffer;

public class MsgGetMyCommunityListReq extends AbsMsgReq {

	public MsgGetMyCommunityListReq() {
		this.serviceId = MessageIds.Service.SVC_TEAM_MNGT;
		this.messageId = MessageIds.Message.MSG_GET_COMMLIST_REQ;

	}
	@Override
	public void dump() {
		VeldaLiaLog.v("    MsgGetMyCommunityListReq :" );
		VeldaLiaLog.v("    - No argument" );
	}

	@Override
	public int length() {
		// This has to match writeBuffer, which writes no bytes.
		return 0;
	}

	@Override
	public void writeBuffer(ByteBuffer buffer) {
	}
	
}

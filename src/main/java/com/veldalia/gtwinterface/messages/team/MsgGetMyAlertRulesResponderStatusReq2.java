/*
 * A request with an empty body: only its service and message ids identify it, so length() returns
 * 0 and writeBuffer writes nothing.
 */
package com.veldalia.gtwinterface.messages.team;

import com.veldalia.gtwinterface.MessageIds;
import com.veldalia.gtwinterface.messages.AbsMsgReq;
import com.veldalia.utils.VeldaLiaLog;

import java.nio.ByteBuffer;

public class MsgGetMyAlertRulesResponderStatusReq2 extends AbsMsgReq {

	public MsgGetMyAlertRulesResponderStatusReq2() {
		this.serviceId = MessageIds.Service.SVC_TEAM_MNGT;
		this.messageId = MessageIds.Message.MSG_GET_ALERTRULES_RESPSTATUS_REQ2;

	}
	@Override
	public void dump() {
		VeldaLiaLog.v("    MsgGetMyAlertRulesResponderStatusReq2 :" );
		VeldaLiaLog.v("    - No argument" );

	}

	@Override
	public int length() {
		// This must stay 0 as long as writeBuffer writes no bytes.
		return 0;
	}

	@Override
	public void writeBuffer(ByteBuffer buffer) {
	}
	
}

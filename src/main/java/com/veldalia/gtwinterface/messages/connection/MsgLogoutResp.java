/*
 * Represents the incoming logout response of the connection service; it has no payload, so
 * length() is zero, readBuffer reads nothing, and dump only logs that no argument is present.
 */
package com.veldalia.gtwinterface.messages.connection;

import com.veldalia.gtwinterface.MessageIds;
import com.veldalia.gtwinterface.messages.AbsMsgResp;
import com.veldalia.utils.VeldaLiaLog;

import java.nio.ByteBuffer;

public class MsgLogoutResp extends AbsMsgResp
{

	public MsgLogoutResp() {
        this.serviceId = MessageIds.Service.SVC_CONNECTION;
        this.messageId = MessageIds.Message.MSG_LOGOUT_RESP;
	}

	@Override
	public int length() {
		return 0;
	}

	@Override
	public void readBuffer(ByteBuffer inBuffer) {
	}

	@Override
	public void dump() {
        VeldaLiaLog.v("    MsgLogoutResp :");
        VeldaLiaLog.v("    - No argument");
	}
}

/*
 * Represents the incoming connection-service keep-alive indication, which carries no payload:
 * length() is zero and readBuffer consumes no bytes, so the buffer position is left unchanged, and
 * dump only logs that there is no argument.
 */
package com.veldalia.gtwinterface.messages.connection;

import com.veldalia.gtwinterface.MessageIds;
import com.veldalia.gtwinterface.messages.AbsMsgInd;
import com.veldalia.utils.VeldaLiaLog;

import java.nio.ByteBuffer;

public class MsgKeepAliveInd extends AbsMsgInd
{

	public MsgKeepAliveInd() {
		this.serviceId = MessageIds.Service.SVC_CONNECTION;
		this.messageId = MessageIds.Message.MSG_KEEP_ALIVE_IND;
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
		VeldaLiaLog.v("    MsgKeepAliveInd :");
		VeldaLiaLog.v("    - No argument");
	}
}

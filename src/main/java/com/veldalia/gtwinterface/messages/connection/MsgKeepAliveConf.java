/*
 * Builds the connection-service keep-alive confirmation, an outgoing message with no payload:
 * length() reports zero bytes and writeBuffer leaves the buffer untouched, so only the ids set in
 * the constructor identify it.
 */
package com.veldalia.gtwinterface.messages.connection;

import com.veldalia.gtwinterface.MessageIds;
import com.veldalia.gtwinterface.messages.AbsMsgConf;
import com.veldalia.utils.VeldaLiaLog;

import java.nio.ByteBuffer;

public class MsgKeepAliveConf extends AbsMsgConf
{

	public MsgKeepAliveConf(int inMasterId) {
		// The id given by the caller is passed to the base class unchanged before the service and
		// message ids are set.
		super(inMasterId);
		this.serviceId = MessageIds.Service.SVC_CONNECTION;
		this.messageId = MessageIds.Message.MSG_KEEP_ALIVE_CONF;
	}

	@Override
	public int length() {
		return 0;
	}

	@Override
	public void writeBuffer(ByteBuffer outBuffer) {
	}

	@Override
	public void dump() {
		VeldaLiaLog.v("    MsgKeepAliveConf :");
		VeldaLiaLog.v("    - No argument");
	}
}

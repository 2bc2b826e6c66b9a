/*
 * Builds the connection-service logout request, whose one-byte payload is the protection mode. The
 * mode defaults to off and may be changed through setProtectionMode before the message is written.
 * length() returns 1 to match the single byte that writeBuffer puts.
 */
package com.veldalia.gtwinterface.messages.connection;

import logtext.LogTextBuilder;

import com.veldalia.gtwinterface.MessageIds;
import com.veldalia.gtwinterface.messages.AbsMsgReq;
import com.veldalia.utils.VeldaLiaLog;

import java.nio.ByteBuffer;

public class MsgLogoutReq extends AbsMsgReq
{
	public MsgLogoutReq() {
        this.serviceId = MessageIds.Service.SVC_CONNECTION;
        this.messageId = MessageIds.Message.MSG_LOGOUT_REQ;
	}

	@Override
	public int length() {
		return 1;
	}

	@Override
	public void writeBuffer(ByteBuffer outBuffer) {
		// getValue() supplies the byte that is sent, using the enum declared on the login request,
		// so both messages share the same mode values.
		outBuffer.put(this.protectionMode.getValue());
	}
	
	private MsgLoginReq2.GtwAppProtectionMode protectionMode = MsgLoginReq2.GtwAppProtectionMode.GTW_APP_PROTECTION_MODE_OFF;
	
	public void setProtectionMode(MsgLoginReq2.GtwAppProtectionMode inMode) {
		this.protectionMode = inMode;
	}

	@Override
	public void dump() {
    	VeldaLiaLog.v(LogTextBuilder.start("MsgLogoutReq :", "- protectionMode : ").append(this.protectionMode)
                .toString());
	}
}

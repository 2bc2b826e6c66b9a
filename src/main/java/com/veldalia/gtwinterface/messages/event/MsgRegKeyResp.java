/*
 * Represents the reply to a registration key request, which carries no payload: length is 0 and
 * readBuffer consumes nothing.
 */
package com.veldalia.gtwinterface.messages.event;

import com.veldalia.gtwinterface.MessageIds;
import com.veldalia.gtwinterface.messages.AbsMsgResp;
import com.veldalia.utils.VeldaLiaLog;

import java.nio.ByteBuffer;

public class MsgRegKeyResp extends AbsMsgResp {
    public MsgRegKeyResp() {
        this.serviceId = MessageIds.Service.SVC_EVENT_MNGT;
        this.messageId = MessageIds.Message.MSG_REGKEY_RESP;
    }

    public void dump() {
        VeldaLiaLog.v("    MsgRegKeyResp :");
        VeldaLiaLog.v("    - No argument");
    }

    public int length() {
        return 0;
    }

    /**
     * Leaves the buffer position unchanged, consistent with a length of 0.
     */
    public void readBuffer(ByteBuffer byteBuffer) {
    }
}

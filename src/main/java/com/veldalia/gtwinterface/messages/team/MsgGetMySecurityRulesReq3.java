/*
 * Builds the team-management request for the caller's security rules, which has no payload: length
 * is zero and writeBuffer puts nothing.
 */
package com.veldalia.gtwinterface.messages.team;

import com.veldalia.gtwinterface.MessageIds;
import com.veldalia.gtwinterface.messages.AbsMsgReq;
import com.veldalia.utils.VeldaLiaLog;

import java.nio.ByteBuffer;

/**
 * Provides request to receive my security rules.
 */
public class MsgGetMySecurityRulesReq3 extends AbsMsgReq
{
    public  MsgGetMySecurityRulesReq3()
    {
        serviceId = MessageIds.Service.SVC_TEAM_MNGT;
        messageId = MessageIds.Message.MSG_GET_SECURITYRULES_REQ_3;
    }

    @Override
    public void dump()
    {
        VeldaLiaLog.v("    MsgGetMySecurityRulesReq3 :");

        VeldaLiaLog.v("    - No argument");
    }

    @Override
    public int length()
    {
        // Must match writeBuffer, which writes no bytes; only the service and message ids set in
        // the constructor identify this request.
        return 0;
    }

    @Override
    public void writeBuffer(ByteBuffer buffer)
    {
    }
}

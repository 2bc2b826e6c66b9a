/*
 * Decodes the reply to the send-SMS crisis request: a result byte, the action id and two context
 * ids. Callers read these through getters once readBuffer has run. length() gives the fixed size
 * and dump() logs the values.
 */
package com.veldalia.gtwinterface.messages.crisis;

import com.veldalia.gtwinterface.MessageIds;
import com.veldalia.gtwinterface.messages.AbsMsgResp;
import com.veldalia.gtwinterface.messages.ActionResult;
import com.veldalia.utils.VeldaLiaLog;

import java.nio.ByteBuffer;

public class MsgCrisisSendSmsActionResp extends AbsMsgResp {

    private byte        mResult             = 0;
    private int         mActionId           = 0;
    private long        mSosCtxId           = 0L;
    private long        mCrisisCtxId        = 0L;

    public MsgCrisisSendSmsActionResp() {
        super();
        serviceId = MessageIds.Service.SVC_CRISIS_MNGT;
        messageId = MessageIds.Message.MSG_CRISIS_SEND_SMS_ACTION_RESP;
    }

    public int actionId() {
        return mActionId;
    }

    public long crisisCtxId() {
        return mCrisisCtxId;
    }

    public ActionResult result() {
        return ActionResult.fromValue(mResult);
    }

    public long sosCtxId() {
        return mSosCtxId;
    }

    @Override
    public void readBuffer(ByteBuffer buffer) {
        // The layout is a 1-byte result, a 4-byte action id, then the SOS context id before the
        // crisis context id.
        mResult = buffer.get();
        mActionId = buffer.getInt();
        mSosCtxId = buffer.getLong();
        mCrisisCtxId = buffer.getLong();
    }

    @Override
    public int length() {
        // 20 covers the 4-byte action id and the two 8-byte context ids; the extra 1 is the result
        // byte, 21 in all.
        return 20 + 1;
    }

    @Override
    public void dump() {
        VeldaLiaLog.v("    MsgCrisisSendSmsActionResp :");
        VeldaLiaLog.v("    - Result             : " + ActionResult.fromValue(mResult));
        VeldaLiaLog.v("    - Action Id          : " + mActionId);
        VeldaLiaLog.v("    - SOS Context Id     : " + mSosCtxId);
        VeldaLiaLog.v("    - Crisis Context Id  : " + mCrisisCtxId);
    }
}

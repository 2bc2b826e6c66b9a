/*
 * Decodes the reply to the start-crisis-action request: a result byte, the local and item ids, and
 * two context ids. Every field also has a setter, so an instance can be filled without a buffer.
 * readBuffer reads the fixed 25-byte layout, and dump() logs the values with the result decoded.
 */
package com.veldalia.gtwinterface.messages.crisis;

import com.veldalia.gtwinterface.MessageIds;
import com.veldalia.gtwinterface.messages.AbsMsgResp;
import com.veldalia.gtwinterface.messages.ActionResult;
import com.veldalia.utils.VeldaLiaLog;

import java.nio.ByteBuffer;

public class MsgCrisisStartCrisisActionResp extends AbsMsgResp {

    private byte        mResult             = 0;
    private int         mLocalId            = 0;
    private int         mItemId             = 0;
    private long        mSosCtxId           = 0L;
    private long        mCrisisCtxId        = 0L;

    public MsgCrisisStartCrisisActionResp() {
        super();
        serviceId = MessageIds.Service.SVC_CRISIS_MNGT;
        messageId = MessageIds.Message.MSG_CRISIS_START_CRISIS_ACTION_RESP;
    }

    public long crisisCtxId() {
        return mCrisisCtxId;
    }

    public void crisisCtxId(long crisisCtxId) {
        mCrisisCtxId = crisisCtxId;
    }

    public int itemId() {
        return mItemId;
    }

    public void itemId(int itemId) {
        mItemId = itemId;
    }

    public int localId() {
        return mLocalId;
    }

    public void localId(int localId) {
        mLocalId = localId;
    }

    /**
     * Unlike the other responses, this class exposes the raw result byte; only dump() converts it
     * with ActionResult.fromValue.
     */
    public void result(byte result) {
        mResult = result;
    }

    public byte result() {
        return mResult;
    }

    public long sosCtxId() {
        return mSosCtxId;
    }

    public void sosCtxId(long sosCtxId) {
        mSosCtxId = sosCtxId;
    }

    @Override
    public void readBuffer(ByteBuffer buffer) {
        // The result byte comes first, then the local id and item id, then the SOS context id
        // before the crisis context id.
        mResult = buffer.get();
        mLocalId = buffer.getInt();
        mItemId = buffer.getInt();
        mSosCtxId = buffer.getLong();
        mCrisisCtxId = buffer.getLong();
    }

    @Override
    public int length() {
        // 25 = 1 (result) + 4 + 4 (local and item ids) + 8 + 8 (two context ids).
        return 25;
    }

    @Override
    public void dump() {
        VeldaLiaLog.v("    MsgCrisisStartCrisisActionResp :");
        VeldaLiaLog.v("    - Result             : " + ActionResult.fromValue(mResult));
        VeldaLiaLog.v("    - Local ID  : " + mLocalId);
        VeldaLiaLog.v("    - Item Id            : " + mItemId);
        VeldaLiaLog.v("    - SOS Context Id     : " + mSosCtxId);
        VeldaLiaLog.v("    - Crisis Context Id  : " + mCrisisCtxId);
    }
}

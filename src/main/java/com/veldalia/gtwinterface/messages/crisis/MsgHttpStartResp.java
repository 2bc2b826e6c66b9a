/*
 * Decodes a fixed-size crisis-management response from a ByteBuffer. The response holds a result
 * byte, two int ids and two long context ids. The constructor stamps the service and message ids.
 * readBuffer fills the private fields in wire order, and length reports the bytes that order
 * consumes. Accessors expose the decoded values, and setters fill the same fields without a
 * buffer.
 */
package com.veldalia.gtwinterface.messages.crisis;

import com.veldalia.gtwinterface.MessageIds;
import com.veldalia.gtwinterface.messages.AbsMsgResp;
import com.veldalia.gtwinterface.messages.ActionResult;
import com.veldalia.utils.VeldaLiaLog;

import java.nio.ByteBuffer;

public class MsgHttpStartResp extends AbsMsgResp {

    // private fields
    private byte mResult = 0;
    /**
     * Read from the buffer and shown by toString, but no accessor returns it.
     */
    private int mActionLocalId = 0;
    private int mItemId = 0;
    private long mCrisisCtxId = 0L;
    private long mSosCtxId = 0L;
    
    /**
     * Service and message ids are inherited fields; setting them here lets every instance identify
     * itself as this response type.
     */
    public MsgHttpStartResp() {
        serviceId   = MessageIds.Service.SVC_CRISIS_MNGT;
        messageId   = MessageIds.Message.MSG_CRISIS_HTTP_START_RESP;
    }
    
    public long crisisCtxId() {
        return mCrisisCtxId;
    }

    @Override
    public void dump() {
        VeldaLiaLog.v(toString());
    }

    public int itemId() {
        return mItemId;
    }

    @Override
    public int length() {
        // 1 result byte + 4 + 4 for the two ints + 8 + 8 for the two longs = 25, exactly what
        // readBuffer consumes.
        return 25;
    }

    @Override
    public void readBuffer(ByteBuffer bb) {
        // Relative gets advance the buffer position, so this order must match the sender's layout;
        // here the SOS context id precedes the crisis context id.
        mResult         = bb.get();
        mActionLocalId  = bb.getInt();
        mItemId         = bb.getInt();
        mSosCtxId       = bb.getLong();
        mCrisisCtxId    = bb.getLong();
    }

    public ActionResult result() {
        // The raw byte is kept and converted on each call, so result(byte) can store any value.
        return ActionResult.fromValue(mResult);
    }
    
    public long sosCtxId() {
        return mSosCtxId;
    }

    @Override
    public String toString() {
        return  "MsgInviteGroupResp{mResult="           + ActionResult.fromValue(mResult) +
                ", mCrisisCtxId="                       + mCrisisCtxId +
                ", mSosCtxId="                          + mSosCtxId +
                ", mActionLocalId="                     + mActionLocalId +
                ", mItemId="                            + mItemId +
                '}';
    }
    
    public void crisisCtxId(long crisisCtxId) {
        mCrisisCtxId = crisisCtxId;
    }

    public void itemId(int itemId) {
        mItemId = itemId;
    }

    public void result(byte result) {
        mResult = result;
    }
    
    public void sosCtxId(long sosCtxId) {
        mSosCtxId = sosCtxId;
    }
}

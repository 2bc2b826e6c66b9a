/*
 * Decodes the crisis-management response to a group invitation from a ByteBuffer. The response
 * holds a result byte followed by the same fixed fields as the group-invite request: local id,
 * crisis and SOS context ids, group id and role. readBuffer consumes them in order. length reports
 * their fixed total, and accessors and setters expose the values.
 */
package com.veldalia.gtwinterface.messages.crisis;

import com.veldalia.gtwinterface.MessageIds;
import com.veldalia.gtwinterface.messages.AbsMsgResp;
import com.veldalia.gtwinterface.messages.ActionResult;
import com.veldalia.utils.VeldaLiaLog;

import java.nio.ByteBuffer;

public class MsgInviteGroupResp extends AbsMsgResp {
    
    // private fields
    private byte mResult = 0;
    /**
     * Decoded but returned by no accessor and left out of toString.
     */
    private int  mInviteLocalId = 0;
    private long mCrisisCtxId  = 0L;
    private long mSosCtxId     = 0L;
    private int  mGroupId      = 0;
    private byte mInviteRole   = 0;

    /**
     * Identifies instances as the invite-group response within the crisis-management service.
     */
    public MsgInviteGroupResp() {
        serviceId   = MessageIds.Service.SVC_CRISIS_MNGT;
        messageId   = MessageIds.Message.MSG_CRISIS_INVITE_GROUP_RESP;
    }
    
    public long crisisCtxId() {
        return mCrisisCtxId;
    }

    @Override
    public void dump() {
        VeldaLiaLog.v(toString());
    }

    public int groupId() {
        return mGroupId;
    }

    public byte inviteRole() {
        return mInviteRole;
    }

    @Override
    public int length() {
        // 1 result + 4 local id + 8 + 8 context ids + 4 group id + 1 role = 26 bytes.
        return 26;
    }

    @Override
    public void readBuffer(ByteBuffer bb) {
        // Order must match the sender: after the result byte it mirrors MsgInviteGroupReq's
        // layout, crisis context id before SOS context id.
        mResult         = bb.get();
        mInviteLocalId  = bb.getInt();
        mCrisisCtxId    = bb.getLong();
        mSosCtxId       = bb.getLong();
        mGroupId        = bb.getInt();
        mInviteRole     = bb.get();
    }
    
    public ActionResult result() {
        // Converted on each call from the stored byte, which result(byte) may overwrite directly.
        return ActionResult.fromValue(mResult);
    }
    
    public long sosCtxId() {
        return mSosCtxId;
    }
    
    @Override
    public String toString() {
        return  "MsgInviteGroupResp{mResult=" + ActionResult.fromValue(mResult) +
                ", mCrisisCtxId="  + mCrisisCtxId +
                ", mSosCtxId="     + mSosCtxId +
                ", mGroupId="      + mGroupId +
                ", mInviteRole="   + mInviteRole +
                '}';
    }
    
    public void crisisCtxId(long crisisCtxId) {
        mCrisisCtxId = crisisCtxId;
    }

    public void groupId(int groupId) {
        mGroupId = groupId;
    }

    public void inviteRole(byte inviteRole) {
        mInviteRole = inviteRole;
    }

    /**
     * Takes the raw wire byte, not an ActionResult, so result() converts it later like a decoded
     * value.
     */
    public void result(byte result) {
        mResult = result;
    }
    
    public void sosCtxId(long sosCtxId) {
        mSosCtxId = sosCtxId;
    }
}

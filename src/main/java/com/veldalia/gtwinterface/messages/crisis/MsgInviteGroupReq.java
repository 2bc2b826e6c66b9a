/*
 * Encodes a crisis-management request that invites a group. writeBuffer writes an int local id,
 * two long context ids, an int group id, a role byte and a wide-string message into a ByteBuffer.
 * Callers fill fields through the one-argument setters. length then sizes the buffer, and
 * writeBuffer fills it in the same order. The message text lives in an AttrWString that sizes and
 * encodes itself.
 */
package com.veldalia.gtwinterface.messages.crisis;

import com.veldalia.gtwinterface.MessageIds;
import com.veldalia.gtwinterface.attrs.AttrWString;
import com.veldalia.gtwinterface.messages.AbsMsgReq;
import com.veldalia.utils.VeldaLiaLog;

import java.nio.ByteBuffer;

public class MsgInviteGroupReq extends AbsMsgReq {

    /**
     * Equals the default of both context id fields, so a context id that is never set goes out as
     * undefined.
     */
    public static final byte CTX_UNDEFINED          = 0;
    /**
     * Values for inviteRole; mInviteRole defaults to 0, so a request whose role is never set is
     * sent as INVITE_ROLE_DESTINATION.
     */
    public static final byte INVITE_ROLE_DESTINATION= 0;
    public static final byte INVITE_ROLE_MANAGER    = 1;

    // private fields
    private int     mInviteLocalId  = 0;
    private long    mCrisisCtxId    = 0L;
    private long    mSosCtxId       = 0L;
    private int     mGroupId        = 0;
    private byte    mInviteRole     = 0;
    /**
     * Created with the object, so length, writeBuffer and toString can use it before
     * inviteMessage(String) is ever called.
     */
    private AttrWString mInviteMessage = new AttrWString();
    
    public MsgInviteGroupReq() {
        serviceId   = MessageIds.Service.SVC_CRISIS_MNGT;
        messageId   = MessageIds.Message.MSG_CRISIS_INVITE_GROUP_REQ;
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

    public int inviteLocalId() {
        return mInviteLocalId;
    }

    public String inviteMessage() {
        return mInviteMessage.string();
    }

    public byte inviteRole() {
        return mInviteRole;
    }

    @Override
    public int length() {
        // Fixed part is 4 + 8 + 8 + 4 + 1 = 25 bytes, for the fields written before the message;
        // the message adds whatever its own encoding takes.
        return mInviteMessage.length() + 25;
    }
    
    public long sosCtxId() {
        return mSosCtxId;
    }

    @Override
    public String toString() {
        return "MsgInviteGroupReq{" +
                "mInviteLocalId=" + mInviteLocalId +
                ", mCrisisCtxId=" + mCrisisCtxId +
                ", mSosCtxId=" + mSosCtxId +
                ", mGroupId=" + mGroupId +
                ", mInviteRole=" + mInviteRole +
                ", mInviteMessage=\"" + mInviteMessage.string() + "\"" +
                '}';
    }

    @Override
    public void writeBuffer(ByteBuffer bb) {
        // Relative puts advance the position, and ByteBuffer throws BufferOverflowException if
        // fewer than length() bytes remain; the crisis id precedes the SOS id in this layout.
        bb.putInt  (mInviteLocalId);
        bb.putLong (mCrisisCtxId);
        bb.putLong (mSosCtxId);
        bb.putInt  (mGroupId);
        bb.put     (mInviteRole);
        
        // The variable-length message goes last, after the 25 fixed bytes.
        mInviteMessage.writeBuffer(bb);
    }
    
    public void crisisCtxId(long crisisCtxId) {
        mCrisisCtxId = crisisCtxId;
    }

    public void groupId(int groupId) {
        mGroupId = groupId;
    }
    
    public void inviteLocalId(int inviteLocalId) {
        mInviteLocalId = inviteLocalId;
    }

    public void inviteMessage(String inviteMessage) {
        mInviteMessage.string(inviteMessage);
    }

    public void inviteRole(byte inviteRole) {
        mInviteRole = inviteRole;
    }

    public void sosCtxId(long sosCtxId) {
        mSosCtxId = sosCtxId;
    }
}

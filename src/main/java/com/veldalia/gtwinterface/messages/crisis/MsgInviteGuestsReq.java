/*
 * Encodes a crisis-management request that invites a list of guests. writeBuffer writes the SOS
 * and crisis context ids, a role byte, a wide-string message and an AttrList of AttrGuest entries
 * into a ByteBuffer. Setters fill the fields. length adds the fixed 17 bytes to the sizes reported
 * by the message and list attributes, and writeBuffer emits them in that same order. dump logs the
 * scalar fields, then hands the guest list to its own msgDump.
 */
package com.veldalia.gtwinterface.messages.crisis;

import com.veldalia.gtwinterface.MessageIds;
import com.veldalia.gtwinterface.attrs.AttrGuest;
import com.veldalia.gtwinterface.attrs.AttrList;
import com.veldalia.gtwinterface.attrs.AttrWString;
import com.veldalia.gtwinterface.messages.AbsMsgReq;
import com.veldalia.utils.VeldaLiaLog;

import java.nio.ByteBuffer;
import java.util.List;

/**
 * This class implements the request message to invite guests.
 */
public class MsgInviteGuestsReq extends AbsMsgReq {

    // Context types
    private static final byte CTX_UNDEFINED = 0;
    // Guest roles
    private static final byte ROLE_UNDEFINED = 0;

    // private fields
    private long            mSosCtxId       = CTX_UNDEFINED;
    /**
     * The byte constant 0 widens to 0L, so an unset context id is written as zero.
     */
    private long            mCrisisCtxId    = CTX_UNDEFINED;
    private byte            mRole           = ROLE_UNDEFINED;
    private AttrWString     mMessage        = new AttrWString();
    /**
     * Non-null from construction, so length, writeBuffer and dump work even when guests(List) was
     * never called.
     */
    private AttrList<AttrGuest> mGuests     = new AttrList<>(AttrGuest.class);
    
    public MsgInviteGuestsReq() {
        serviceId   = MessageIds.Service.SVC_CRISIS_MNGT;
        messageId   = MessageIds.Message.MSG_CRISIS_INVITE_GUESTS_REQ;
    }
    
    public long crisisCtxId() {
        return mCrisisCtxId;
    }
    
    @Override
    public void dump() {
        VeldaLiaLog.v(new StringBuilder("    MsgInviteGuestsReq :")
                .append("    - SOS context id      : ").append(mSosCtxId)
                .append("    - Crisis context id   : ").append(mCrisisCtxId)
                .append("    - Role                : ").append(mRole)
                .append("    - Message             : ").append(mMessage.string())
                .toString());
        VeldaLiaLog.v("    - Guests              : ");
        // Guest entries are logged by the list itself, after the header lines above.
        mGuests.msgDump();
    }

    public List<AttrGuest> guests() {
        // Returns whatever AttrList.get gives back.
        return mGuests.get();
    }

    @Override
    public int length() {
        // 8 SOS id + 8 crisis id + 1 role = 17 fixed bytes; the message and guest list add their
        // own encoded lengths.
        return 8 + 8 + 1 + mMessage.length() + mGuests.length();
    }

    public String message() {
        return mMessage.string();
    }

    public byte role() {
        return mRole;
    }

    public long sosCtxId() {
        return mSosCtxId;
    }

    @Override
    public void writeBuffer(ByteBuffer bb) {
        // SOS context id comes first here, the reverse of MsgInviteGroupReq; the order must match
        // what the receiver reads.
        bb.putLong(mSosCtxId);
        bb.putLong(mCrisisCtxId);
        bb.put(mRole);
        mMessage.writeBuffer(bb);
        // The list writes itself last, after the variable-length message.
        mGuests.writeBuffer(bb);
    }
    
    public void crisisCtxId(long crisisCtxId) {
        mCrisisCtxId = crisisCtxId;
    }

    public void guests(List<AttrGuest> guests) {
        // Delegates to AttrList.set, which decides how the given list is held.
        mGuests.set(guests);
    }

    public void message(String message) {
        mMessage.string(message);
    }

    public void role(byte role) {
        mRole = role;
    }

    public void sosCtxId(long sosCtxId) {
        mSosCtxId = sosCtxId;
    }
}

/*
 * Decodes the crisis-management response to a guest invitation from a ByteBuffer. readBuffer reads
 * the result byte, the SOS and crisis context ids and a role byte. It then lets an AttrList of
 * AttrGuest read the remaining guest entries. The response carries no message text, unlike the
 * matching request. length sums the 18 fixed bytes and the list's own size, and accessors expose
 * the decoded values.
 */
package com.veldalia.gtwinterface.messages.crisis;

import com.veldalia.gtwinterface.MessageIds;
import com.veldalia.gtwinterface.attrs.AttrGuest;
import com.veldalia.gtwinterface.attrs.AttrList;
import com.veldalia.gtwinterface.messages.AbsMsgResp;
import com.veldalia.gtwinterface.messages.ActionResult;
import com.veldalia.utils.VeldaLiaLog;

import java.nio.ByteBuffer;
import java.util.List;

/**
 * This class implements the response message to invite guests.
 */
public class MsgInviteGuestsResp extends AbsMsgResp {

    // private fields
    private byte        mResult     = 0;
    private long        mSosCtxId   = 0L;
    private long        mCrisisCtxId = 0L;
    private byte        mRole       = 0;
    /**
     * The element class is handed to the list so it has the AttrGuest type when it reads entries.
     */
    private AttrList<AttrGuest>    mGuests     = new AttrList<>(AttrGuest.class);

    public MsgInviteGuestsResp() {
        serviceId   = MessageIds.Service.SVC_CRISIS_MNGT;
        messageId   = MessageIds.Message.MSG_CRISIS_INVITE_GUESTS_RESP;
    }

    public long crisisCtxId() {
        return mCrisisCtxId;
    }

    @Override
    public void dump() {
        VeldaLiaLog.v(new StringBuilder("    MsgInviteGuestsResp :")
                .append("    - Result              : ")
                .append(ActionResult.fromValue(mResult)).toString());
        VeldaLiaLog.v(new StringBuilder()
                .append("    - SOS context id      : ").append(mSosCtxId)
                .append("    - Crisis context id   : ").append(mCrisisCtxId)
                .append("    - Role                : ").append(mRole)
                .toString());
        VeldaLiaLog.v("    - Guests              : ");
        mGuests.msgDump();
    }

    public List<AttrGuest> guests() {
        // Returns whatever AttrList.get gives back after readBuffer has filled it.
        return mGuests.get();
    }

    @Override
    public int length() {
        // 1 result + 8 + 8 context ids + 1 role = 18 fixed bytes, plus the encoded guest list.
        return 1 + 8 + 8 + 1 + mGuests.length();
    }

    @Override
    public void readBuffer(ByteBuffer bb) {
        // Same order as the request minus its message, with the result byte prefixed; SOS context
        // id before crisis context id.
        mResult     = bb.get();
        mSosCtxId   = bb.getLong();
        mCrisisCtxId = bb.getLong();
        mRole       = bb.get();
        // The list consumes the rest of this message from the current buffer position, so it must
        // be read after the fixed fields.
        mGuests.readBuffer(bb);
    }

    public ActionResult result() {
        // Converted from the raw stored byte on each call.
        return ActionResult.fromValue(mResult);
    }

    public byte role() {
        return mRole;
    }

    public long sosCtxId() {
        return mSosCtxId;
    }
}

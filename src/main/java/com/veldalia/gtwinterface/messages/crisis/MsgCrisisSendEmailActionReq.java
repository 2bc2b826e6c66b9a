/*
 * Serializes a crisis-management request that asks for an email to be sent, and logs its contents.
 * The setters fill scalar ids, a timestamp, subject and body strings, and recipient and guest
 * lists. writeBuffer then emits the fixed-size scalars in a set order, followed by the
 * variable-size attributes. length() must return exactly the number of bytes writeBuffer produces,
 * so the two methods have to change together. dump() prints every field through VeldaLiaLog for
 * tracing.
 */
package com.veldalia.gtwinterface.messages.crisis;

import com.veldalia.gtwinterface.MessageIds;
import com.veldalia.gtwinterface.attrs.AttrContact;
import com.veldalia.gtwinterface.attrs.AttrGuest;
import com.veldalia.gtwinterface.attrs.AttrList;
import com.veldalia.gtwinterface.attrs.AttrWString;
import com.veldalia.gtwinterface.messages.AbsMsgReq;
import com.veldalia.utils.VeldaLiaAppContext;
import com.veldalia.utils.VeldaLiaLog;

import java.nio.ByteBuffer;
import java.util.Date;
import java.util.List;

/**
 * Message class for Send Email action during crisis
 */

public class MsgCrisisSendEmailActionReq extends AbsMsgReq {

    private int                         mLocalId            = 0;
    private long                        mDateTime           = 0L;
    private long                        mSosCtxId           = 0L;
    private long                        mCrisisCtxId        = 0L;
    private int                         mItemId             = 0;
    /**
     * Recipient and guest lists are AttrList wrappers that exist from construction, so setters
     * pass a List into set() and getters read back through get().
     */
    private AttrList<AttrContact>       mRecipients         = new AttrList<>(AttrContact.class);
    private AttrWString                 mSubject            = new AttrWString();
    private AttrWString                 mBody               = new AttrWString();
    private AttrList<AttrGuest>         mGuests             = new AttrList<>(AttrGuest.class);

    /**
     * The inherited serviceId and messageId tag this instance as the crisis-management send-email
     * request.
     */
    public MsgCrisisSendEmailActionReq() {
        super();

        serviceId = MessageIds.Service.SVC_CRISIS_MNGT;
        messageId = MessageIds.Message.MSG_CRISIS_SEND_EMAIL_ACTION_REQ;
    }

    public long crisisCtxId() {
        return mCrisisCtxId;
    }

    public void crisisCtxId(long crisisCtxId) {
        mCrisisCtxId = crisisCtxId;
    }

    public long dateTime() {
        return mDateTime;
    }

    public void dateTime(long dateTime) {
        mDateTime = dateTime;
    }

    public void guests(List<AttrGuest> guests) {
        mGuests.set(guests);
    }

    public List<AttrGuest> guests() {
        return mGuests.get();
    }

    public void itemId(int itemId) {
        mItemId = itemId;
    }

    public int itemId() {
        return mItemId;
    }

    public int localId() {
        return mLocalId;
    }

    public void localId(int localId) {
        mLocalId = localId;
    }

    public void recipients(List<AttrContact> recipients) {
        mRecipients.set(recipients);
    }

    public List<AttrContact> recipients() {
        return mRecipients.get();
    }

    public long sosCtxId() {
        return mSosCtxId;
    }

    public void sosCtxId(long sosCtxId) {
        mSosCtxId = sosCtxId;
    }

    public AttrWString body() {
        return mBody;
    }

    /**
     * Replaces the AttrWString object itself, so passing null here makes writeBuffer, length and
     * dump throw NullPointerException.
     */
    public void body(AttrWString body) {
        mBody = body;
    }

    /**
     * There is no matching getter; the subject can only be read back through dump().
     */
    public void subject(AttrWString subject) {
        mSubject = subject;
    }

    @Override
    public void writeBuffer(ByteBuffer buffer) {
        // The fixed header is the local id, then the converted time, then the crisis context id
        // before the SOS context id, then the item id. Position alone identifies each field on the
        // wire, so this order must not change.
        buffer.putInt(mLocalId);
        // mDateTime is stored as given and converted only here, so dateTime() and dump() still
        // return the unconverted value.
        buffer.putLong(VeldaLiaAppContext.convertTimeFromLinuxToWindows(mDateTime));
        buffer.putLong(mCrisisCtxId);
        buffer.putLong(mSosCtxId);
        buffer.putInt(mItemId);

        // Variable-length attributes follow the header, and each encodes itself; their write order
        // must match what the receiver expects.
        mRecipients.writeBuffer(buffer);
        mSubject.writeBuffer(buffer);
        mBody.writeBuffer(buffer);
        mGuests.writeBuffer(buffer);
    }

    @Override
    public int length() {
        // The fixed part is 4 (local id) + 8 + 8 + 8 (time and two context ids) + 4 (item id) = 32
        // bytes, written as 8 * 4, plus each attribute's own length.
        return 8 * 4 + mRecipients.length() + mSubject.length() + mBody.length() + mGuests.length();
    }

    @Override
    public void dump() {
        // Date(long) reads the stored value as milliseconds since the epoch, which is the form
        // this class keeps before conversion.
        Date dateTime = new Date(mDateTime);

        VeldaLiaLog.v("    MsgCrisisSendEmailActionReq :");
        VeldaLiaLog.v("    - Local Id      : " + mLocalId);
        VeldaLiaLog.v("    - DateTime      : " + mDateTime + "(" + dateTime.toString() + ")");
        VeldaLiaLog.v("    - Crisis Context Id : " + mCrisisCtxId);
        VeldaLiaLog.v("    - SOS Context Id    : " + mSosCtxId);
        VeldaLiaLog.v("    - Item Id           : " + mItemId);
        VeldaLiaLog.v("    - Recipients        : " + recipients().size() + " recipients");

        for (AttrContact attr: recipients()) {
            VeldaLiaLog.v("            - " + attr.dumpLine());
        }

        VeldaLiaLog.v("    - Subject           : " + mSubject.dumpLine());
        VeldaLiaLog.v("    - Body              : " + mBody.dumpLine());
        VeldaLiaLog.v("    - Guests            : " + guests().size() + " guests");

        for (AttrGuest attr: guests()) {
            VeldaLiaLog.v("            - " + attr.dumpLine());
        }
    }
}

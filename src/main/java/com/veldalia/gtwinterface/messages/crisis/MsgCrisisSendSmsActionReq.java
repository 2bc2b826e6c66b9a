/*
 * Serializes a crisis-management request that asks for an SMS to be sent, and logs its contents.
 * The setters fill a timestamp, crisis and SOS context ids, an action id, sender and content
 * strings, and recipient and guest lists. writeBuffer writes the fixed scalars first and then the
 * four variable-size attributes. length() mirrors that layout, and dump() logs each field.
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

public class MsgCrisisSendSmsActionReq extends AbsMsgReq {

    private long                    mDateTime           = 0L;
    private long                    mCrisisCtxId        = 0L;
    private long                    mSosCtxId           = 0L;
    /**
     * The list attributes are created once here; guests() and recipients() set and read their
     * contents rather than replacing the wrappers.
     */
    private AttrList<AttrContact>   mRecipients         = new AttrList<>(AttrContact.class);
    private AttrWString             mSender             = new AttrWString();
    private AttrWString             mContent            = new AttrWString();
    /**
     * The action id goes on the wire right after the three longs and before any list or string,
     * even though it is declared after them.
     */
    private int                     mActionId           = 0;
    private AttrList<AttrGuest>     mGuests             = new AttrList<>(AttrGuest.class);

    public MsgCrisisSendSmsActionReq() {
        super();

        serviceId = MessageIds.Service.SVC_CRISIS_MNGT;
        messageId = MessageIds.Message.MSG_CRISIS_SEND_SMS_ACTION_REQ;
    }

    public void actionId(int actionId) {
        mActionId = actionId;
    }

    /**
     * Like sender(), this replaces the AttrWString object, so a null argument makes writeBuffer,
     * length and dump throw NullPointerException.
     */
    public void content(AttrWString content) {
        mContent = content;
    }

    public void crisisCtxId(long crisisCtxId) {
        mCrisisCtxId = crisisCtxId;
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

    public void recipients(List<AttrContact> recipients) {
        mRecipients.set(recipients);
    }

    public List<AttrContact> recipients() {
        return mRecipients.get();
    }

    public void sender(AttrWString sender) {
        mSender = sender;
    }

    public void sosCtxId(long sosCtxId) {
        mSosCtxId = sosCtxId;
    }

    @Override
    public void writeBuffer(ByteBuffer buffer) {
        // Unlike the email request, there is no leading local id; the buffer starts with the
        // converted timestamp.
        buffer.putLong(VeldaLiaAppContext.convertTimeFromLinuxToWindows(mDateTime));
        buffer.putLong(mCrisisCtxId);
        buffer.putLong(mSosCtxId);
        buffer.putInt(mActionId);

        // Recipients, sender, content and guests follow in this order, each writing its own
        // variable-length encoding.
        mRecipients.writeBuffer(buffer);
        mSender.writeBuffer(buffer);
        mContent.writeBuffer(buffer);
        mGuests.writeBuffer(buffer);
    }

    @Override
    public int length() {
        // The fixed part is three longs (time and two context ids, 24 bytes) plus the 4-byte
        // action id, 28 bytes in all, before the attribute lengths.
        return 3 * 8 + 4 + mRecipients.length() + mSender.length() + mContent.length() + mGuests.length();
    }

    @Override
    public void dump() {
        // The stored, unconverted value is shown as epoch milliseconds through Date.
        Date dateTime = new Date(mDateTime);

        VeldaLiaLog.v("    MsgCrisisSendSmsActionReq :");
        VeldaLiaLog.v("    - DateTime      : " + mDateTime + "(" + dateTime.toString() + ")");
        VeldaLiaLog.v("    - Crisis Context Id : " + mCrisisCtxId);
        VeldaLiaLog.v("    - SOS Context Id    : " + mSosCtxId);
        VeldaLiaLog.v("    - Action Id         : " + mActionId);
        VeldaLiaLog.v("    - Recipients        : " + recipients().size() + " recipients");

        for (AttrContact attr: recipients()) {
            VeldaLiaLog.v("            - " + attr.dumpLine());
        }

        VeldaLiaLog.v("    - Sender            : " + mSender.dumpLine());
        VeldaLiaLog.v("    - Content           : " + mContent.dumpLine());
        VeldaLiaLog.v("    - Guests            : " + guests().size() + " guests");

        for (AttrGuest attr: guests()) {
            VeldaLiaLog.v("            - " + attr.dumpLine());
        }
    }
}

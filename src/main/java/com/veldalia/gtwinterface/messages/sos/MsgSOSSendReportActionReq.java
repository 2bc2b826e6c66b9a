/*
 * Builds the request that sends a report action for an SOS context. It carries a date-time, the
 * context id, an item id, lists of recipient contacts and guests, and a comment. writeBuffer emits
 * the three fixed fields first, then lets each attribute object write its own variable-length
 * encoding. length() adds those sizes to the fixed 20 bytes. The date-time is stored as given and
 * is converted by VeldaLiaAppContext.convertTimeFromLinuxToWindows only when written, so
 * dateTime() returns the unconverted value.
 */
package com.veldalia.gtwinterface.messages.sos;

import logtext.LogTextBuilder;

import app.serialization.AppendHelper;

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

import attrtext.AttrTextAppender;

import async.LongAppender;

public class MsgSOSSendReportActionReq extends AbsMsgReq {

    private long mDateTime;
    private long mSosCtxId;
    private int mItemId;
    /**
     * These containers are final, so the setters replace their contents through set but never the
     * container itself. length and writeBuffer therefore always see these same two objects.
     */
    private final AttrList<AttrContact> mRecipients;
    private final AttrList<AttrGuest> mGuests;
    private AttrWString mComment;

    public MsgSOSSendReportActionReq() {
        super();
        this.mDateTime = 0L;
        this.mSosCtxId = 0L;
        this.mItemId = 0;
        this.mRecipients = new AttrList<>(AttrContact.class);
        this.mGuests = new AttrList<>(AttrGuest.class);
        this.mComment = new AttrWString();
        this.serviceId = MessageIds.Service.SVC_SOS_MNGT;
        this.messageId = MessageIds.Message.MSG_SOS_SEND_REPORT_ACTION_REQ;
    }

    public AttrWString comment() {
        return mComment;
    }

    public long dateTime() {
        return mDateTime;
    }

    @Override
    public void dump() {
        // new Date(mDateTime) reads the value as milliseconds since the epoch, so the log shows
        // both the raw number and its calendar form.
        VeldaLiaLog.v(LogTextBuilder.buildHeader("    MsgSOSSendReportActionReq :", "    - DateTime          : ").append(mDateTime).append("(").append(new Date(mDateTime).toString()).append(")").toString());
        VeldaLiaLog.v(AppendHelper.appendInt(LongAppender.appendLong(new StringBuilder("    - SOS Context Id    : "), mSosCtxId, "    - Item Id           : "), mItemId, "    - Recipients        : ").append(recipients().size()).append(" recipients").toString());
        if (!recipients().isEmpty()) {
            for (AttrContact attrContact : recipients()) {
                VeldaLiaLog.v("            - " + attrContact.dumpLine());
            }
        }
        VeldaLiaLog.v("    - Guests            : " + guests().size() + " guests");
        if (!guests().isEmpty()) {
            for (AttrGuest attrGuest : guests()) {
                VeldaLiaLog.v("            - " + attrGuest.dumpLine());
            }
        }
        StringBuilder sb = new StringBuilder("    - Comment           : ");
        AttrTextAppender.appendTo(mComment, sb);
    }

    public List<AttrGuest> guests() {
        return mGuests.get();
    }

    public int itemId() {
        return mItemId;
    }

    @Override
    public int length() {
        // 20 = 8 (date-time) + 8 (context id) + 4 (item id). The other three terms are the
        // variable-length parts, and their order here does not matter because only the sum counts.
        return mComment.length() + mGuests.length() + mRecipients.length() + 20;
    }

    public List<AttrContact> recipients() {
        return mRecipients.get();
    }

    public long sosCtxId() {
        return mSosCtxId;
    }

    @Override
    public void writeBuffer(ByteBuffer message) {
        message.putLong(VeldaLiaAppContext.convertTimeFromLinuxToWindows(mDateTime));
        message.putLong(mSosCtxId);
        message.putInt(mItemId);
        // Recipients, then guests, then comment: this order, after the 20 fixed bytes, is the wire
        // layout the receiver parses.
        mRecipients.writeBuffer(message);
        mGuests.writeBuffer(message);
        mComment.writeBuffer(message);
    }

    /**
     * Replaces the comment object by reference, unlike the lists, whose holders stay fixed.
     */
    public void comment(AttrWString comment) {
        mComment = comment;
    }

    public void dateTime(long dateTime) {
        mDateTime = dateTime;
    }

    public void guests(List<AttrGuest> guests) {
        mGuests.set(guests);
    }

    public void itemId(int itemId) {
        mItemId = itemId;
    }

    public void recipients(List<AttrContact> recipients) {
        mRecipients.set(recipients);
    }

    public void sosCtxId(long sosCtxId) {
        mSosCtxId = sosCtxId;
    }

}

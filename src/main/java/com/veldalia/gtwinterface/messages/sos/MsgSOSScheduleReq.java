/*
 * Builds the request that schedules an SOS. The setters fill the context id, alert rule id,
 * geographic area id, location, expiration and reminder. writeBuffer lays these out in a fixed
 * order, with the location's own encoding in the middle. length() must stay in step with that
 * layout, because it adds the location's variable size to the fixed fields. dump logs the same
 * fields and hands the location to its msgDump.
 */
package com.veldalia.gtwinterface.messages.sos;

import logtext.LogTextBuilder;

import app.serialization.AppendHelper;

import com.veldalia.gtwinterface.MessageIds;
import com.veldalia.gtwinterface.attrs.AttrLocation;
import com.veldalia.gtwinterface.messages.AbsMsgReq;
import com.veldalia.utils.VeldaLiaLog;

import java.nio.ByteBuffer;

import async.LongAppender;

import logging.LongValueLogger;

public class MsgSOSScheduleReq extends AbsMsgReq {

    private long mSOSCtxId;
    private int mAlertRuleId;
    private int mGeographicAreaId;
    private AttrLocation mLocation;
    private long mExpiration;
    private long mReminder;

    public MsgSOSScheduleReq() {
        super();
        this.mSOSCtxId = 0;
        this.mAlertRuleId = 0;
        this.mGeographicAreaId = 0;
        this.mLocation = new AttrLocation();
        this.mExpiration = 0;
        this.mReminder = 0;
        this.serviceId = MessageIds.Service.SVC_SOS_MNGT;
        this.messageId = MessageIds.Message.MSG_SOS_SCHEDULE_REQ;
    }

    @Override
    public void dump() {
        VeldaLiaLog.v(AppendHelper.appendInt(LongAppender.appendLong(LogTextBuilder.buildHeader("    MsgSOSScheduleReq :", "    - SOS Context Id      : "), mSOSCtxId, "    - AlertRule Id        : "), mAlertRuleId, "    - GeographicArea Id   : ").append(mGeographicAreaId).toString());
        VeldaLiaLog.v("    - Location            : ");
        mLocation.msgDump();
        LongValueLogger.logLong(LongAppender.appendLong(new StringBuilder("    - Expiration          : "), mExpiration, "    - Reminder            : "), mReminder);
    }

    @Override
    public int length() {
        // 32 is the fixed part written by writeBuffer: 8 (context id) + 4 (alert rule) + 4 (area)
        // + 8 (expiration) + 8 (reminder).
        return mLocation.length() + 32;
    }

    @Override
    public void writeBuffer(ByteBuffer message) {
        message.putLong(mSOSCtxId);
        message.putInt(mAlertRuleId);
        message.putInt(mGeographicAreaId);
        mLocation.writeBuffer(message);
        message.putLong(mExpiration);
        message.putLong(mReminder);
    }

    public void alertRuleId(int arId) {
        mAlertRuleId = arId;
    }

    /**
     * Keeps the caller's object itself, so later changes to it affect both length and writeBuffer.
     */
    public void location(AttrLocation location) {
        mLocation = location;
    }

    public void expiration(long expiration) {
        mExpiration = expiration;
    }

    public void geographicAreaId(int areaId) {
        mGeographicAreaId = areaId;
    }

    public void reminder(long reminder) {
        mReminder = reminder;
    }

    public void sosCtxId(long sosCtxId) {
        mSOSCtxId = sosCtxId;
    }

}
